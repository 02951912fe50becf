/*
 * Request body carrying one token, which becomes its only JSON field when serialized.
 */
package com.prilavia.network.request.access;

import com.prilavia.network.request.AbstractRequest;

public class RequestAccessAutoSocial extends AbstractRequest {
    private String token;

    public RequestAccessAutoSocial(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
