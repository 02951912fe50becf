/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook): the token a Facebook login gives;
 * the last login's token is the current one until LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
