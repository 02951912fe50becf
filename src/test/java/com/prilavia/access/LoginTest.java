/*
 * Drives the login screen through MainActivity against the test server. It covers an empty start
 * that shows the login and local checks that refuse bad input with a toast. It then tries a wrong
 * password followed by the right one, and Facebook and Google sign-ins whose host-side steps, the
 * result from Facebook's screen and the WebView's redirect, are played by the test. Each
 * successful case waits for the map and header, then checks the stored credentials against the
 * server's users.
 */
package com.prilavia.access;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.login.LoginManager;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.fragments.access.FragmentLogin;
import com.prilavia.network.URLS;
import com.prilavia.objects.Credentials;
import com.prilavia.persistance.sharedPreferences.SpCredentials;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 4 and 5: the start, and logging in by e-mail, Facebook and Google. */
public class LoginTest extends AccessTestBase {

    @Test
    public void startWithNothingStoredShowsTheLogin() {
        MainActivity activity = startApp();
        // With no stored credentials the login fragment is added and the map is not.
        assertNotNull(shown(activity, FragmentLogin.class));
        assertNull(shown(activity, FragmentMap.class));
    }

    @Test
    public void refusedInputsShowTheirToastAndClearThePassword() throws Exception {
        MainActivity activity = startApp();
        // Each row holds the e-mail, the password and the expected toast: an empty e-mail, an
        // address with no @, and a four-character password.
        Object[][] cases = {
                {"", "password1", R.string.login_error_missing_fields},
                {"mario.rossi", "password1", R.string.login_error_invalid_mail},
                {"mario@rossi.it", "1234", R.string.login_error_password_too_short}};
        for (Object[] input : cases) {
            type(activity, R.id.edittext_fragment_login_email, (String) input[0]);
            type(activity, R.id.edittext_fragment_login_password, (String) input[1]);
            click(activity, R.id.text_fragment_login_login);
            assertEquals(activity.getString((Integer) input[2]), ShadowToast.getTextOfLatestToast());
            assertEquals("", text(activity, R.id.edittext_fragment_login_password));
        }
        // None of the refused attempts stores credentials.
        assertNull(new SpCredentials(app()).getCredentials());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneOpensTheMap() throws Exception {
        final BackendServer.User user = server.addUser("Luca Bianchi", "luca@bianchi.it", "segreta1");
        final MainActivity activity = startApp();
        type(activity, R.id.edittext_fragment_login_email, "luca@bianchi.it");
        type(activity, R.id.edittext_fragment_login_password, "sbagliata");
        click(activity, R.id.text_fragment_login_login);
        final String refused = activity.getString(R.string.login_error_cannot_access);
        // A wrong password is refused only after a server round trip, so the toast is awaited
        // rather than checked right after the click.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", text(activity, R.id.edittext_fragment_login_password));

        type(activity, R.id.edittext_fragment_login_password, "segreta1");
        click(activity, R.id.text_fragment_login_login);
        // The right password signs in; both the user name and the password must then be stored
        // locally.
        idleUntil(mapShown(activity));
        Credentials stored = new SpCredentials(app()).getCredentials();
        assertEquals("luca@bianchi.it", stored.getUserName());
        assertEquals("segreta1", stored.getPassword());
        // signed in with the token of the access_token header, the app tells the server its device
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.device != null;
            }
        });
    }

    @Test
    public void facebookLoginOpensTheMap() throws Exception {
        MainActivity activity = startApp();
        click(activity, R.id.layout_fragment_login_fb);
        // the host's part: Facebook's screen answers with a token
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        // The click starts Facebook's login activity for a result, which the test answers with a
        // token as Facebook's screen would.
        assertEquals(LoginManager.ACTION_LOGIN, facebook.intent.getAction());
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token-1"));
        idleUntil(mapShown(activity));

        BackendServer.User user = null;
        // The server keeps the Facebook token on the user it made or found for it; the loop keeps
        // the last match.
        for (BackendServer.User u : server.getUsers().values()) if ("fb-token-1".equals(u.facebookToken)) user = u;
        assertNotNull(user);
        String stored = new SpCredentials(app()).getCredentials().getSocial();
        // The social credential the app stores is a server token, not the Facebook token, and it
        // must resolve to that same user.
        assertEquals(user.id, server.findUserByToken(stored).id);
    }

    @Test
    public void googleLoginReadsTheCallbackTheServerRedirectsTo() throws Exception {
        MainActivity activity = startApp();
        click(activity, R.id.layout_fragment_login_gp);
        WebView webView = activity.findViewById(R.id.webview_fragment_login_social);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Google sign-in loads the server's social login URL in the in-app WebView rather than
        // starting another activity.
        assertEquals(URLS.buildLoginForSocial("google"), url);

        // the WebView's part: it follows the redirect and tells its client about the callback page
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the callback URL
        // carrying the token, can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String callback = connection.getHeaderField("Location");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The shadow WebView loads nothing, so the client's page callbacks are called by hand with
        // the callback URL.
        client.onPageStarted(webView, callback, null);
        client.onPageFinished(webView, callback);
        idleUntil(mapShown(activity));

        // The callback's token parameter is what the app must store and what the server must know
        // as a Google user.
        String refreshToken = Uri.parse(callback).getQueryParameter("token");
        assertEquals(refreshToken, new SpCredentials(app()).getCredentials().getSocial());
        assertEquals("google", server.findUserByToken(refreshToken).social);
    }
}
