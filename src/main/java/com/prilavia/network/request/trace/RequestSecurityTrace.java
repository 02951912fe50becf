/*
 * Body pairing an id with a boolean security flag, both serialized as given.
 */
package com.prilavia.network.request.trace;

import com.prilavia.network.request.AbstractRequest;

public class RequestSecurityTrace extends AbstractRequest {
    private long id;
    private boolean security;

    public RequestSecurityTrace(long id, boolean security) {
        this.id = id;
        this.security = security;

    }
}
