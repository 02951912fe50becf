/*
 * Stand-in for Fast Android Networking's Parser (com.androidnetworking.interfaces), which is not
 * served here: converts a value of type F into a T. The Factory gives the parser of response
 * bodies into a Type (Parser<ResponseBody, ?>) and of objects into request bodies
 * (Parser<?, RequestBody>).
 */
package com.androidnetworking.interfaces;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface Parser<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {

        public Parser<ResponseBody, ?> responseBodyParser(Type type) {
            return null;
        }

        public Parser<?, RequestBody> requestBodyParser(Type type) {
            return null;
        }
    }
}
