/*
 * Static holder of one Volley queue. initializeWith must run before send, which adds the request
 * built by create() and returns it.
 */
package com.evrelia.appbaselibrary.volleyUtils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the application's Volley queue.
 */
public class RequestManager {

    private static RequestQueue queue;

    public static void initializeWith(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static Request send(RequestInterface<?, ?> request) {
        return queue.add(request.create());
    }
}
