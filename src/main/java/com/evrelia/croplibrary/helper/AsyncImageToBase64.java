/*
 * Runs an ImageToBase64 conversion on a background AsyncTask and reports the outcome through
 * OnConversionCompleted on the main thread. Size and quality are forwarded to the wrapped
 * converter and need to be set before start. The process field holds the running task so that
 * cancel can stop it and report an InterruptedException. It is cleared when the task finishes or
 * is cancelled.
 */
package com.evrelia.croplibrary.helper;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class AsyncImageToBase64 {

    private static final String TAG = AsyncImageToBase64.class.getSimpleName();
    private OnConversionCompleted onConversionCompleted;
    private ImageToBase64 imageToBase64;
    private AsyncTask process;


    public AsyncImageToBase64(@NonNull String imagePath, OnConversionCompleted onConversionCompleted) {
        this.imageToBase64 = new ImageToBase64(imagePath);
        this.onConversionCompleted = onConversionCompleted;
    }

    public void setImageSize(int widthPx, int heightPx) {
        this.imageToBase64.setImageSize(widthPx, heightPx);
    }

    public void setQuality(int quality) {
        this.imageToBase64.setQuality(quality);
    }

    public void start(){
        process = new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                // Slot 1 receives the base64 text and slot 2 the error message; onPostExecute
                // never reads slot 0.
                String[] out = new String[]{"jpeg", "", ""};
                try {
                    out[1] = imageToBase64.convert();
                } catch(IllegalArgumentException e){
                    out[2] = e.getMessage();
                }
                return out;
            }

            @Override
            protected void onPostExecute(String[] strings) {
                // Finished: a later cancel has nothing to interrupt.
                process = null;
                // An IllegalArgumentException whose message is null or empty is reported as a
                // success with an empty string.
                if(!TextUtils.isEmpty(strings[2])){
                    onConversionCompleted.onExceptionRaised(new IllegalArgumentException(strings[2]));
                } else {
                    onConversionCompleted.onOperationCompleted(strings[1]);
                }
            }
        }.execute();
    }

    /**
     * Reports the interruption to the callback straight away. Once cancelled, the task's
     * onPostExecute is not called, and repeat calls, or calls after the result, do nothing.
     */
    public void cancel(){
        if(process != null){
            process.cancel(true);
            process = null;
            onConversionCompleted.onExceptionRaised(new InterruptedException("Interrupted by user"));
        }
    }

    public interface OnConversionCompleted{
        void onExceptionRaised(Exception e);
        void onOperationCompleted(String base64image);
    }
}
