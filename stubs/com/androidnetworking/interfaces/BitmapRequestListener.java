/*
 * Stand-in for Fast Android Networking's BitmapRequestListener
 * (com.androidnetworking.interfaces), which is not served here: hears, on the main thread, the
 * response body decoded as a Bitmap, or the error.
 */
package com.androidnetworking.interfaces;

import android.graphics.Bitmap;

import com.androidnetworking.error.ANError;

public interface BitmapRequestListener {

    void onResponse(Bitmap response);

    void onError(ANError anError);
}
