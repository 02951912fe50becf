/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which is not served here: a small
 * working replacement on okhttp3. initialize gives the OkHttpClient every request goes through
 * (with its interceptors), setParserFactory the parsers of getAsParsed, enableLogging logs each
 * request's method, URL and status; get and post start a request's builder.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.Parser;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;
    private static Parser.Factory parserFactory;
    private static boolean logging = false;

    private AndroidNetworking() {
    }

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void setParserFactory(Parser.Factory factory) {
        parserFactory = factory;
    }

    public static void enableLogging() {
        logging = true;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    /**
     * The client given to initialize; before that, a plain one.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static Parser.Factory getParserFactory() {
        return parserFactory;
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }
}
