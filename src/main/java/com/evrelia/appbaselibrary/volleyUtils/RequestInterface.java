/*
 * A base class for requests queued by RequestManager. useInterfaceListener and
 * useInterfaceErrorListener give create() wrappers that forward Volley callbacks to the caller's
 * listeners. Those listeners are read when each callback fires, so listeners set through
 * setListeners after create() still receive the result.
 */
package com.evrelia.appbaselibrary.volleyUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrelia.appbaselibrary.utils.Log;

/**
 * A request that RequestManager sends: create() builds the Volley request, whose result of type T
 * reaches the caller's listener as R, and whose error reaches its error listener.
 */
public abstract class RequestInterface<T, R> {

    private static final String TAG = RequestInterface.class.getSimpleName();
    private Response.Listener<R> listener;
    private Response.ErrorListener errorListener;

    public abstract Request create();

    public RequestInterface<T, R> setListeners(Response.Listener<R> listener, Response.ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
        return this;
    }

    /**
     * Erasure makes the cast to R unchecked, so T and R must match at run time or the caller's
     * listener fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    protected Response.Listener<T> useInterfaceListener() {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // With no listener set, the response is dropped.
                if (listener != null) listener.onResponse((R) response);
            }
        };
    }

    protected Response.ErrorListener useInterfaceErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only subclasses that also implement OnNetworkErrorLog get their method, URL and
                // bodies logged, and Log prints them only while SHOW_LOG is on.
                if (RequestInterface.this instanceof Log.OnNetworkErrorLog) {
                    Log.OnNetworkErrorLog details = (Log.OnNetworkErrorLog) RequestInterface.this;
                    Log.e(TAG, details.getRequestMethod() + " " + details.getUrl() + "\nRQ: " + details.getJsonRQ()
                            + "\nRS: " + details.getJsonRS() + "\n" + error);
                }
                // The caller's error listener runs after the logging step, whether or not anything
                // was logged.
                if (errorListener != null) errorListener.onErrorResponse(error);
            }
        };
    }
}
