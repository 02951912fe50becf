/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api). The
 * stand-in's calls finish at once, so the result is known when this is made; the callback gets
 * it through the main looper, as the service's answer would arrive.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
