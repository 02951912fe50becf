package com.prilavia.network.request.access;

import com.prilavia.network.request.AbstractRequest;

/**
 * The body is {"email", "password"}; Gson uses the field names as the JSON keys.
 */
public class RequestAccessLogin extends AbstractRequest {
    private String email;
    private String password;

    public RequestAccessLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
