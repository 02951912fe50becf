package com.evrelia.appbaselibrary.volleyUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Make a request and return a parsed object from JSON.
 *
 * @param <T> JSON type of response expected
 */
public class GsonRequest<T> extends JsonRequest<T> {

    private static final String TAG = GsonRequest.class.getSimpleName();
    private Class<T> clazz;
    private OnJsonResponseCallback callback;
    private Gson gson;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method        Request method
     * @param url           URL of the request to make
     * @param requestBody   Request JSON
     * @param clazz         Relevant class object, for Gson's reflection
     * @param gson          Gson object for response mapping
     * @param callback      Receives the raw JSON response, may be null
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GsonRequest(int method, String url, String requestBody, Class<T> clazz, Gson gson,
                       OnJsonResponseCallback callback,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        Log.d(TAG, "Gson request:\n" + requestBody);

        this.clazz = clazz;
        this.callback = callback;
        this.gson = gson;
    }

    /**
     * Runs on a Volley worker thread. Every exception becomes a ParseError delivered to the error
     * listener.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;

        try {
            // The charset comes from the Content-Type header, and Volley's default charset is used
            // when none is named.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d(getClass().getSimpleName(), "Gson response:\n" + json);
            // The callback gets the raw text before Gson mapping, so the raw body is still
            // available when mapping throws.
            if (callback != null)
                callback.onJsonParsed(json);
            result = Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // The body is not logged again here, because decoding it with the same charset would
            // throw again.
            result = returnError(false, response, e);
        } catch (NullPointerException e) {
            result = returnError(false, response, e);
        } catch (JsonSyntaxException e) {
            result = returnError(true, response, e);
        } catch (Exception e) {
            result = returnError(true, response, e);
        }

        return result;
    }

    /**
     * When printJson is true, the raw body is decoded and logged as well. Any failure while doing
     * that is swallowed so that the ParseError is always returned.
     */
    private Response<T> returnError(boolean printJson, NetworkResponse response, Exception e) {
        if (printJson)
            try {
                String json = new String(
                        response.data, HttpHeaderParser.parseCharset(response.headers));
                Log.e(TAG, json);
            } catch (Exception ignored) {
            }
        e.printStackTrace();
        return Response.error(new ParseError(e));
    }

    public interface OnJsonResponseCallback {
        void onJsonParsed(String result);
    }
}
