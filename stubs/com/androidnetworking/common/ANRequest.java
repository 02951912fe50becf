/*
 * Stand-in for Fast Android Networking's ANRequest (com.androidnetworking.common), which is not
 * served here: one request, built by AndroidNetworking.get/post, sent through the OkHttpClient
 * given to AndroidNetworking.initialize (okhttp's own background threads) when one of the getAs
 * methods is called. The listener hears the outcome on the main thread: an answer of 400 and up is
 * an ANError with that status and the body; no answer is an ANError with code 0, and so is a body
 * that cannot be parsed (through the parser factory), read as JSON or decoded as an image.
 */
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.Parser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final String TAG = "AndroidNetworking";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static class GetRequestBuilder {
        private final String url;
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private int bitmapMaxWidth = 0;
        private int bitmapMaxHeight = 0;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * This stub stores the priority but never reads it, so requests run in the order okhttp
         * takes them. The library's own executor orders queued requests by priority.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public GetRequestBuilder setBitmapMaxWidth(int maxWidth) {
            bitmapMaxWidth = maxWidth;
            return this;
        }

        public GetRequestBuilder setBitmapMaxHeight(int maxHeight) {
            bitmapMaxHeight = maxHeight;
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, tag, priority, null, bitmapMaxWidth, bitmapMaxHeight);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private JSONObject body;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject;
            return this;
        }

        public ANRequest build() {
            return new ANRequest("POST", url, tag, priority, body, 0, 0);
        }
    }

    /**
     * Reads a successful answer's body into what the listener takes (on okhttp's thread).
     */
    private interface BodyReader<T> {
        T read(ResponseBody body) throws Exception;
    }

    /**
     * Hands the outcome to the listener (on the main thread).
     */
    private interface Delivery<T> {
        void onResponse(T response);

        void onError(ANError error);
    }

    private final String method;
    private final String url;
    private final Object tag;
    private final Priority priority;
    private final JSONObject body;
    private final int bitmapMaxWidth;
    private final int bitmapMaxHeight;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ANRequest(String method, String url, Object tag, Priority priority, JSONObject body, int bitmapMaxWidth, int bitmapMaxHeight) {
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.priority = priority;
        this.body = body;
        this.bitmapMaxWidth = bitmapMaxWidth;
        this.bitmapMaxHeight = bitmapMaxHeight;
    }

    public <T> void getAsParsed(final TypeToken<T> typeToken, final ParsedRequestListener<T> listener) {
        execute(new BodyReader<T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T read(ResponseBody body) throws Exception {
                Parser<ResponseBody, ?> parser = AndroidNetworking.getParserFactory().responseBodyParser(typeToken.getType());
                return (T) parser.convert(body);
            }
        }, new Delivery<T>() {
            @Override
            public void onResponse(T response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new BodyReader<JSONObject>() {
            @Override
            public JSONObject read(ResponseBody body) throws Exception {
                return new JSONObject(body.string());
            }
        }, new Delivery<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsBitmap(final BitmapRequestListener listener) {
        execute(new BodyReader<Bitmap>() {
            @Override
            public Bitmap read(ResponseBody body) throws Exception {
                return decodeBitmap(body.bytes());
            }
        }, new Delivery<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Decodes the image, scaled down (keeping its proportions) to fit the maximum width and
     * height set on the builder; a maximum of 0 leaves that side free.
     */
    private Bitmap decodeBitmap(byte[] data) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        float scale = scaleToFit(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 * scale <= 1) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode the image");
        }
        scale = scaleToFit(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private float scaleToFit(int width, int height) {
        float scale = 1;
        if (bitmapMaxWidth > 0 && width > bitmapMaxWidth) {
            scale = Math.min(scale, (float) bitmapMaxWidth / width);
        }
        if (bitmapMaxHeight > 0 && height > bitmapMaxHeight) {
            scale = Math.min(scale, (float) bitmapMaxHeight / height);
        }
        return scale;
    }

    private <T> void execute(final BodyReader<T> reader, final Delivery<T> delivery) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if ("POST".equals(method)) {
            builder.post(RequestBody.create(JSON, body != null ? body.toString() : ""));
        }
        AndroidNetworking.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("no answer: " + e);
                ANError error = new ANError("connectionError");
                error.initCause(e);
                deliverError(delivery, error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                log(String.valueOf(response.code()));
                ResponseBody responseBody = response.body();
                try {
                    if (response.code() >= 400) {
                        deliverError(delivery, new ANError("responseFromServerError", response.code(), responseBody.string()));
                    } else {
                        final T result = reader.read(responseBody);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                delivery.onResponse(result);
                            }
                        });
                    }
                } catch (Exception e) {
                    ANError error = new ANError("parseError");
                    error.initCause(e);
                    deliverError(delivery, error);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final Delivery<?> delivery, final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                delivery.onError(error);
            }
        });
    }

    private void log(String outcome) {
        if (AndroidNetworking.isLoggingEnabled()) {
            Log.d(TAG, method + " " + url + " -> " + outcome);
        }
    }
}
