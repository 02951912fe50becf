/*
 * Plugs a shared Gson instance into the networking library. The two parser classes then decode
 * response bodies into the requested type and encode request objects as JSON bodies.
 */
package com.prilavia.network.factory;

import com.androidnetworking.interfaces.Parser;
import com.google.gson.Gson;

import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FactoryGson extends Parser.Factory {

    private Gson gson;

    public FactoryGson(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Parser<ResponseBody, ?> responseBodyParser(Type type) {
        return new GsonResponseBodyParser<>(gson, type);
    }

    @Override
    public Parser<?, RequestBody> requestBodyParser(Type type) {
        return new GsonRequestBodyParser<>(gson);
    }
}
