/*
 * A parser that serializes any object to a JSON request body with Gson, sent with the UTF-8 JSON
 * media type.
 */
package com.prilavia.network.factory;

import com.androidnetworking.interfaces.Parser;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GsonRequestBodyParser<T> implements Parser<T, RequestBody> {
    /**
     * The media type is parsed once and shared by every parser instance.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private Gson gson;

    public GsonRequestBodyParser(Gson gson) {
        this.gson = gson;
    }

    /**
     * Serializes by the object's runtime class.
     */
    @Override
    public RequestBody convert(T value) {
        // OkHttp encodes the string with the media type's UTF-8 charset.
        return RequestBody.create(MEDIA_TYPE, gson.toJson(value));
    }
}
