/*
 * Body describing this device: a fixed device type, the Android ID read from secure settings, and
 * a token. The token defaults to that ID unless the caller supplies one.
 */
package com.prilavia.network.request.user;

import android.content.Context;
import android.provider.Settings;

import com.prilavia.network.request.AbstractRequest;

public class RequestUpdateDevice extends AbstractRequest {
    private final String device_type = "gcm";
    private String device_token = "";
    private String device_id;

    public RequestUpdateDevice(Context context) {
        device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        device_token = device_id;
    }

    public RequestUpdateDevice(Context context, String device_token) {
        device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.device_token = device_token;
    }
}
