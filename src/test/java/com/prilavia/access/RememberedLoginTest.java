/*
 * Starts the app with credentials already stored and checks the automatic sign-in. It then breaks
 * the server session in different ways before opening the menu, whose request for the user shows
 * the outcome. Token loss is made by clearing the server's access-token map and token expiry by
 * expireTokens. A refused sign-in is made by changing the user's password hash on the server. The
 * offline case stops the server and restarts it on the same port.
 */
package com.prilavia.access;

import android.content.Intent;
import android.net.Uri;

import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.fragments.access.FragmentLogin;
import com.prilavia.network.URLS;
import com.prilavia.persistance.sharedPreferences.SpCredentials;
import com.prilavia.singletons.SingletonParams;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 6: a start with stored credentials signs in by itself; a request answered 401 signs in again
 * and is replayed (or logs out when that fails), one answered 400 refreshes the token and is replayed.
 * Opening the menu asks the server for the user: a name changed on the server shows only if the
 * request got through.
 */
public class RememberedLoginTest extends AccessTestBase {

    @Test
    public void storedPasswordSignsInAndA401SignsInAgain() throws Exception {
        final BackendServer.User user = signedInUser("paolo@neri.it");
        MainActivity activity = startApp();
        idleUntil(mapShown(activity));

        // Clearing the server's tokens makes the app's next request come back 401.
        forgetTokens(); // e.g. the server restarted
        // The name changes only on the server, so the menu can show it only after a fresh request
        // for the user succeeded.
        user.name = "Paolo Neri";
        openMenu(activity);
        idleUntil(menuShows(activity, "Paolo Neri"));
    }

    @Test
    public void storedSocialTokenSignsInAndA400RefreshesTheToken() throws Exception {
        // The social login URL redirects to a callback carrying a refresh token; reading it
        // without following gives a token the server already knows, as findUserByToken below
        // relies on.
        HttpURLConnection connection = (HttpURLConnection) new URL(URLS.buildLoginForSocial("google")).openConnection();
        connection.setInstanceFollowRedirects(false);
        String refreshToken = Uri.parse(connection.getHeaderField("Location")).getQueryParameter("token");
        new SpCredentials(app()).saveSocialToken(refreshToken);
        MainActivity activity = startApp();
        idleUntil(mapShown(activity));
        // The user is loaded after the map appears, so the test waits for it before comparing
        // names.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SingletonParams.getInstance().getUser() != null;
            }
        });
        BackendServer.User user = server.findUserByToken(refreshToken);
        assertEquals(user.name, SingletonParams.getInstance().getUser().getName());

        server.expireTokens();
        user.name = "Giulia Social";
        openMenu(activity);
        idleUntil(menuShows(activity, "Giulia Social"));
    }

    @Test
    public void aFailedSignInAfterA401LogsOut() throws Exception {
        BackendServer.User user = signedInUser("elena@gialli.it");
        MainActivity activity = startApp();
        idleUntil(mapShown(activity));

        forgetTokens();
        // With the hash changed the stored password no longer matches, so the sign-in after the
        // 401 is refused.
        user.passwordHash = "changed elsewhere";
        openMenu(activity);
        // Logging out restarts MainActivity in a new task, and clears both the user in memory and
        // the stored credentials.
        Intent restart = nextStarted(MainActivity.class);
        assertNull(SingletonParams.getInstance().getUser());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(new SpCredentials(app()).getCredentials());
    }

    @Test
    public void aStartWithoutNetworkKeepsTheStoredPassword() throws Exception {
        signedInUser("luca@blu.it");
        int port = server.getPort();
        // With the server stopped the start cannot sign in and the login shows, but the stored
        // password must remain.
        server.stop();
        final MainActivity offline = startApp();
        idleUntil(() -> shown(offline, FragmentLogin.class) != null);

        // Restarting on the same port keeps the base URL the app read valid; the new server has no
        // users, so the user is added again.
        server = new BackendServer(port);
        server.start();
        server.addUser("Luca Blu", "luca@blu.it", "password1").terms = true;
        MainActivity activity = startApp();
        idleUntil(mapShown(activity));
    }

    private static void forgetTokens() {
        // Clears every access token in the server's map while holding the server object's monitor.
        synchronized (server) {
            ((Map<?, ?>) ReflectionHelpers.getField(server, "accessTokens")).clear();
        }
    }

    private static void openMenu(MainActivity activity) {
        activity.findViewById(R.id.layout_fragment_header_menu_button).performClick();
        // Runs the main looper over one second of looper time so the menu's posted work runs
        // before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Callable<Boolean> menuShows(final MainActivity activity, final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds once the menu's name field shows exactly the expected name.
                return name.equals(text(activity, R.id.text_layout_menu_name));
            }
        };
    }
}
