/*
 * Stand-in for Fast Android Networking's ParsedRequestListener
 * (com.androidnetworking.interfaces), which is not served here: hears, on the main thread, the
 * response body parsed by the parser factory, or the error.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface ParsedRequestListener<T> {

    void onResponse(T response);

    void onError(ANError anError);
}
