/*
 * Stand-in for Fast Android Networking's JSONObjectRequestListener
 * (com.androidnetworking.interfaces), which is not served here: hears, on the main thread, the
 * response body as a JSONObject, or the error.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
