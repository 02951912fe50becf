/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login). Facebook's login is a screen
 * started for a result: the Intent has action ACTION_LOGIN, the read permissions under
 * EXTRA_PERMISSIONS, and request code REQUEST_CODE. That screen is the host's part: a run or a
 * test answers it with RESULT_OK and the token under EXTRA_TOKEN (success), RESULT_CANCELED
 * (cancel), or a message under EXTRA_ERROR (error). The token of the last success is
 * AccessToken.getCurrentAccessToken() until logOut().
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";
    public static final String EXTRA_ERROR = "com.facebook.ERROR";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Turns the answer of Facebook's login screen into the callback's outcome.
     */
    public void onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("No access token"));
        } else {
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
    }
}
