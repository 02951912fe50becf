/*
 * Request body naming one item by its id, which is its only serialized field.
 */
package com.prilavia.network.request.report;

import com.prilavia.network.request.AbstractRequest;

public class RequestDetail extends AbstractRequest {
    private long id;

    public RequestDetail(long id) {
        this.id = id;

    }
}
