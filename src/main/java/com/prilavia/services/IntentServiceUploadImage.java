/*
 * Uploads a user image to the server as a Base64 string on a background worker, and retries failed
 * requests after a delay. The static starter builds an intent holding the path and the attempt
 * count. onHandleIntent converts the file, posts it, and on success stores the returned user in
 * SingletonParams. On a network error it schedules a retry that goes back through the starter with
 * the count raised by one, so the limit is checked only in the starter.
 */
package com.prilavia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.utils.Log;
import com.evrelia.croplibrary.helper.ImageToBase64;
import com.google.gson.reflect.TypeToken;
import com.prilavia.network.URLS;
import com.prilavia.network.request.user.ObjectUploadImage;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseUser;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonParams;

public class IntentServiceUploadImage extends IntentService
{
  private static final String TAG = IntentServiceUploadImage.class.getSimpleName();
  private static final String KEY_IMAGE_PATH = "image_path";
  private static final String KEY_ATTEMPTS = "upload attempts";

  private static final int MAX_ATTEMPTS = 5;
  private static final int DELAY_BETWEEN_ATTEMPTS_MS = 180000; // 3 minutes

  public static void startUploadingImage(Context context, @NonNull String imagePath)
  {
    startUploadingImage(context, imagePath, 0);
  }

  /**
   * Does nothing for a null or empty path. Counts 0 through MAX_ATTEMPTS start the service, so one
   * upload gets up to six tries; a retry that arrives with 6 is only logged. A negative count is
   * stored as 0.
   */
  public static void startUploadingImage(Context context, @NonNull String imagePath, int attempts)
  {
    if (attempts > 0) Log.d(TAG, "Attempt: " + attempts + " to upload the user image...");
    if (!TextUtils.isEmpty(imagePath)) {
      if (attempts > MAX_ATTEMPTS) Log.e(TAG, "Maximum number of attempts (" + MAX_ATTEMPTS + ") reached! Aborting...");
      else {
        Intent intent = new Intent(context, IntentServiceUploadImage.class);
        intent.putExtra(KEY_IMAGE_PATH, imagePath);
        intent.putExtra(KEY_ATTEMPTS, attempts < 0 ? 0 : attempts);
        context.startService(intent);
      }
    }
  }

  /**
   * Holds the count of the intent being handled; each new intent overwrites it.
   */
  private int attempts = 0;

  public IntentServiceUploadImage(String name)
  {
    super(name);
  }

  /**
   * Android creates the service through this no-argument constructor; the tag names the worker
   * thread.
   */
  public IntentServiceUploadImage()
  {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    final String imagePath = intent.getStringExtra(KEY_IMAGE_PATH);
    attempts = intent.getIntExtra(KEY_ATTEMPTS, 0);
    // This intent's count, for the retry runnable: the field may hold a later intent's when it fires.
    final int attempt = attempts;
    ImageToBase64 imageToBase64 = new ImageToBase64(imagePath);
    try {
      final String converted = imageToBase64.convert();
      ObjectUploadImage objectUploadImage = new ObjectUploadImage(converted);
      final SingletonParams singletonParams = SingletonParams.getInstance();
      SingletonManageConnections.getInstance(this).performPostRequest(
          URLS.UPLOAD_IMAGE,
          TAG,
          Priority.MEDIUM,
          objectUploadImage,
          new TypeToken<ResponseBase<ResponseUser>>()
          {
          },
          new ParsedRequestListener<ResponseBase<ResponseUser>>()
          {
            @Override
            public void onResponse(ResponseBase<ResponseUser> response)
            {
              // Only a successful response replaces the stored user.
              singletonParams.setUser(response.getData());
            }


            @Override
            public void onError(ANError anError)
            {
              Log.e(TAG, "Error: " + anError.getErrorBody());
              // The delay is posted to the main looper because it keeps running after this
              // intent's worker has finished, so the retry still fires three minutes later.
              new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
              {
                @Override
                public void run()
                {
                  startUploadingImage(IntentServiceUploadImage.this, imagePath, attempt + 1);
                }
              }, DELAY_BETWEEN_ATTEMPTS_MS);
            }
          }
      );
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException anywhere in the block is only logged, and no retry is
      // scheduled for it.
      Log.e(TAG, e.getMessage());
    }
  }
}
