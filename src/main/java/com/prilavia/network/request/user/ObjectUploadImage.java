/*
 * Body with one image string, stored exactly as passed; no encoding happens here.
 */
package com.prilavia.network.request.user;

import com.prilavia.network.request.AbstractRequest;

public class ObjectUploadImage extends AbstractRequest {
    private String image;

    public ObjectUploadImage(String base64) {
        this.image = base64;
    }
}
