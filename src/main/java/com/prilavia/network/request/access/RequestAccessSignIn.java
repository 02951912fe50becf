package com.prilavia.network.request.access;

import com.prilavia.network.request.AbstractRequest;

/**
 * The body is {"name", "email", "password"}; Gson uses the field names as the JSON keys.
 */
public class RequestAccessSignIn extends AbstractRequest {
    private String name;
    private String email;
    private String password;

    public RequestAccessSignIn(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
    }
}
