/*
 * Drives two access flows against the in-process backend. In the first, a user with stored
 * credentials reaches the terms page, ticks the checkbox and proceeds; the server then records
 * acceptance, location is requested, ServiceBase starts and the tutorial appears. In the second, a
 * signed-in user logs out from the settings screen. Before logging out it fills every preference
 * store, so the later checks show that each one was emptied. It then builds a new MainActivity
 * from the intent that logout queued, to confirm that it opens on the login.
 */
package com.prilavia.access;

import android.Manifest;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.enums.EnumSettings;
import com.prilavia.fragments.FragmentSettings;
import com.prilavia.fragments.access.FragmentLogin;
import com.prilavia.fragments.access.FragmentTermsAndConditions;
import com.prilavia.fragments.tutorial.FragmentTutorial;
import com.prilavia.network.URLS;
import com.prilavia.persistance.sharedPreferences.SpAddTutorial;
import com.prilavia.persistance.sharedPreferences.SpCredentials;
import com.prilavia.persistance.sharedPreferences.SpFilters;
import com.prilavia.persistance.sharedPreferences.SpMenu;
import com.prilavia.persistance.sharedPreferences.SpTrace;
import com.prilavia.persistance.sharedPreferences.SpTutorial;
import com.prilavia.services.ServiceBase;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: a new user accepts the terms; logout from the settings screen. */
public class TermsAndLogoutTest extends AccessTestBase {

    @Test
    public void aNewUserAcceptsTheTermsThenLocationTheServiceAndTheTutorialStart() throws Exception {
        // The account is created on the server, and the same email and password are saved in
        // SpCredentials so that startApp signs in with them.
        final BackendServer.User user = server.addUser("Sara Blu", "sara@blu.it", "password1");
        new SpCredentials(app()).saveUserNameAndPassword("sara@blu.it", "password1");
        final MainActivity activity = startApp();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The terms fragment is added asynchronously, so the test runs the looper until it
                // is present.
                return shown(activity, FragmentTermsAndConditions.class) != null;
            }
        });
        WebView page = activity.findViewById(R.id.webview_fragment_term_and_conditions_disclaimer);
        // The page must carry a bearer Authorization header. Stripping the "Bearer " prefix and
        // looking the token up on the server proves the page was requested as this very user.
        assertEquals(URLS.TERMS_AND_CONDITIONS, shadowOf(page).getLastLoadedUrl());
        String authorization = shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization");
        assertEquals(user.id, server.findUserByToken(authorization.substring("Bearer ".length())).id);

        View proceed = activity.findViewById(R.id.text_fragment_term_and_conditions_accept);
        // Proceed is disabled until the checkbox is ticked.
        assertFalse(proceed.isEnabled());
        activity.findViewById(R.id.checkbox_fragment_term_and_conditions_accept).performClick();
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        // The loading overlay covers the wait for the acceptance request and must be GONE again
        // once the terms fragment has left.
        View loading = activity.findViewById(R.id.layout_activity_main_loading);
        assertEquals(View.VISIBLE, loading.getVisibility()); // it takes a second tap until the answer
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, FragmentTermsAndConditions.class) == null;
            }
        });
        // The acceptance reached the server's user record before the fragment closed.
        assertTrue(user.terms);
        assertEquals(View.GONE, loading.getVisibility());

        // Accepting leads straight on to the fine-location request, the start of ServiceBase and
        // the tutorial. getNextStartedService consumes the first queued service intent.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceBase.class.getName(), service.getComponent().getClassName());
        assertNotNull(shown(activity, FragmentTutorial.class));
    }

    @Test
    public void logoutFromTheSettingsClearsEveryStoreAndShowsTheLogin() throws Exception {
        // Waits for the map screen before touching any store, so that start-up writes cannot
        // overwrite the values set below.
        signedInUser("carla@viola.it");
        MainActivity activity = startApp();
        idleUntil(mapShown(activity));
        // Each store gets a non-default value: tutorial and add-tutorial seen, trace id 7,
        // distance 1500, and the first setting disabled and saved as a filter. This makes the
        // emptiness checks after logout meaningful.
        new SpTutorial(app()).save();
        new SpAddTutorial(app()).save();
        new SpTrace(app()).setId(7);
        SpMenu menu = new SpMenu(app());
        menu.setDistance(1500);
        menu.save();
        EnumSettings.values()[0].setEnabled(false);
        new SpFilters(app()).save();

        // menu, its settings entry, logout
        activity.findViewById(R.id.layout_fragment_header_menu_button).performClick();
        // Lets the sliding menu open before its settings entry is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(activity, R.id.layout_layout_menu_settings);
        assertNotNull(shown(activity, FragmentSettings.class));
        click(activity, R.id.text_fragment_settings_logout);

        // Logout finishes the activity and stops ServiceBase.
        assertTrue(activity.isFinishing());
        assertEquals(ServiceBase.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The default SharedPreferences printing as {} means every key written above was removed.
        assertEquals("{}", PreferenceManager.getDefaultSharedPreferences(app()).getAll().toString());
        // The enum holds its enabled state for the whole process, so logout must turn the disabled
        // first setting back on as well as clearing the stored filters.
        assertTrue(EnumSettings.values()[0].isEnabled());
        // The in-memory user and the connection state are cleared too, not just the disk.
        assertNull(SingletonParams.getInstance().getUser());
        assertFalse(SingletonManageConnections.getInstance(app()).isLoggedIn());

        // The activity that logout queued is built from its intent to check that the new screen is
        // the login.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        assertNotNull(shown(restarted, FragmentLogin.class));
    }
}
