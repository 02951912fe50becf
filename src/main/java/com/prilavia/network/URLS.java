/*
 * Holds the endpoint addresses used by the network layer. Each address is a fixed path appended to
 * one base address, which a system property may override. Only the social sign-in address is built
 * per call, from a name the caller gives.
 */
package com.prilavia.network;

import android.net.Uri;

public class URLS {
    /**
     * Every endpoint below is built on this prefix.
     */
    public static final String BASE_URL = System.getProperty("prilavia.base_url", "https://app.reports.example");
    /**
     * All these constants are computed once, when the class loads, so setting the property
     * afterwards changes none of them. This private prefix is only reached through
     * buildLoginForSocial.
     */
    private static final String SIGN_IN_SOCIAL = BASE_URL + "/redirect/";
    public static final String AUTOLOGIN_SOCIAL = BASE_URL + "/auth/socialAutoLogin";
    public static final String SIGN_IN = BASE_URL + "/api/auth/register";
    public static final String LOGIN = BASE_URL + "/api/auth/login";
    public static final String USER_ACCEPT_TERMS = BASE_URL + "/api/user/acceptTerms";
    public static final String USER_INFO = BASE_URL + "/api/user/info";
    public static final String REFRESH_TOKEN = BASE_URL + "/api/auth/refresh";
    public static final String FACEBOOK_LOGIN = BASE_URL + "/api/facebook";
    public static final String TERMS_AND_CONDITIONS = BASE_URL + "/api/general/terms";

    public static final String SECURITY_TRACE = BASE_URL + "/api/trace/security";
    public static final String VOTE = BASE_URL + "/api/report/vote";
    public static final String NEAR = BASE_URL + "/api/report/near";
    public static final String HEATMAP = BASE_URL + "/api/report/heatmap";
    public static final String CREATE = BASE_URL + "/api/report/create";
    public static final String CREATE_TRACE = BASE_URL + "/api/trace/create";
    public static final String UPLOAD_IMAGE = BASE_URL + "/api/user/image";
    public static final String UPDATE_DEVICE = BASE_URL + "/api/user/updateDevice";
    public static final String DETAILS = BASE_URL + "/api/report/detail";

    public static String buildLoginForSocial(String social) {
        // Appends the name as one encoded path segment, so abc gives the base address plus
        // /redirect/abc. A space or slash in the name is percent-escaped rather than starting a
        // new segment.
        Uri uri = Uri.parse(SIGN_IN_SOCIAL).buildUpon()
                .appendPath(social).build();
        return uri.toString();
    }
}
