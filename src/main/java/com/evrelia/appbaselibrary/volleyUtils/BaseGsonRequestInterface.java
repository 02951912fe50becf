/*
 * Builds a Volley GsonRequest that sends a JSON body and maps the reply to clazz with Gson, and
 * keeps the URL, request JSON, method and raw reply JSON so the getters can read them back.
 * Requests default to POST with a 10 second timeout. enableGet and setNetworkTimeoutSeconds change
 * these, and only requests built by later create calls see the change.
 */
package com.evrelia.appbaselibrary.volleyUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.gson.Gson;

public class BaseGsonRequestInterface<T> extends RequestInterface<T, T>
        implements GsonRequest.OnJsonResponseCallback, Log.OnNetworkErrorLog {
    private int requestMethod = Request.Method.POST;
    private String json = "";
    private Class<T> clazz;
    private Gson gson;
    private String jsonResponse;
    private int networkTimeoutSeconds = 10;
    private String url = "";

    public BaseGsonRequestInterface(String json, String url, Gson gson, Class<T> clazz) {
        this.json = json;
        this.gson = gson;
        this.url = url;
        this.clazz = clazz;
    }

    /**
     * The object is serialized with the same Gson that later parses the reply.
     */
    public BaseGsonRequestInterface(Object object, String url, Gson gson, Class<T> clazz) {
        this(gson.toJson(object), url, gson, clazz);
    }

    public void setNetworkTimeoutSeconds(int networkTimeout) {
        this.networkTimeoutSeconds = networkTimeout;
    }

    public void enableGet() {
        this.requestMethod = Request.Method.GET;
    }

    @Override
    public Request create() {
        // Passing this as the callback makes GsonRequest hand over the raw reply text before Gson
        // parses it, so getJsonRS holds it even when Gson parsing fails.
        GsonRequest<T> request = new GsonRequest<>(
                requestMethod,
                url,
                json,
                clazz,
                gson,
                this,
                useInterfaceListener(), useInterfaceErrorListener());

        // One retry is allowed; with a backoff multiplier of 1.0 Volley doubles the timeout for
        // it, so the default gives 10000 ms and then 20000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                networkTimeoutSeconds * 1000,//Timeout in milliseconds
                1,//Retry counter
                1.0f);//Back off multiplier
        request.setRetryPolicy(retryPolicy);

        return request;
    }

    @Override
    public void onJsonParsed(String result) {
        this.jsonResponse = result;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getJsonRQ() {
        return json;
    }

    @Override
    public String getJsonRS() {
        // Null until a reply has been received.
        return jsonResponse;
    }

    @Override
    public String getRequestMethod() {
        // Only POST and GET can be set on this class, so in practice one of those two names is
        // returned.
        switch (requestMethod) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                return "DEPRECATED_GET_OR_POST";
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
        }
        return "UNIDENTIFIED";
    }
}
