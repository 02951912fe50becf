package com.prilavia.network.response;

/**
 * Classe risposta dal servizio "FacebookLogin".
 */

public class ResponseFacebookLogin {

    // ********************* FIELDS ************************* //
    private String token;

    // ********************* METHODS ************************* //

    public String getToken() {
        // Null when the server response carries no token field.
        return token;
    }
}
