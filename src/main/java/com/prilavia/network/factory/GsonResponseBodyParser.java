/*
 * Turns an HTTP response body into an object of the type fixed at construction, reading the body
 * through Gson as a character stream.
 */
package com.prilavia.network.factory;

import com.androidnetworking.interfaces.Parser;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class GsonResponseBodyParser<T> implements Parser<ResponseBody, T> {
    private Gson gson;
    private Type type;

    public GsonResponseBodyParser(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The finally block closes the body even when Gson throws, so the response is released in
        // both cases.
        try {
            return gson.fromJson(value.charStream(), type);
        } finally {
            value.close();
        }
    }
}
