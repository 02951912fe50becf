/*
 * Carries the SocialAutoLogin reply: a success flag and two token strings. There are no setters or
 * constructors, so the private fields can only be filled by reflection-based deserialization.
 */
package com.prilavia.network.response;

/**
 * Classe risposta dal servizio "SocialAutoLogin".
 * <p>Vedi {@link com.prilavia.network.request.access.RequestAccessAutoSocial}.</p>
 */

public class ResponseSocialAutoLogin {

    // ********************* FIELDS ************************* //
    private boolean success;
    private String access_token;
    private String token;

    // ********************* METHODS ************************* //

    public boolean isSuccess() {
        return success;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getToken() {
        return token;
    }
}
