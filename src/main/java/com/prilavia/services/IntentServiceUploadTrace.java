/*
 * Sends a recorded route to the server to create a trace, on a background worker. The static
 * starter puts the polyline's points into a Bundle inside the intent; onHandleIntent reads them
 * back, rebuilds the polyline and posts it. A successful response stores the new trace id in
 * SpTrace and then prepares the secure path notification. A failure is only logged, with no retry.
 */
package com.prilavia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.gson.reflect.TypeToken;
import com.prilavia.network.URLS;
import com.prilavia.network.geometry.GeometryPoint;
import com.prilavia.network.geometry.GeometryPolyline;
import com.prilavia.network.request.trace.RequestCreateTrace;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseCreateTrace;
import com.prilavia.persistance.sharedPreferences.SpTrace;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonNotificationManager;

import java.util.ArrayList;

public class IntentServiceUploadTrace extends IntentService
{
  private static final String TAG = IntentServiceUploadTrace.class.getSimpleName();
  private static final String KEY_GEOMETRY = "geometry";

  public static void startUploadingTrace(Context context, @NonNull GeometryPolyline geometryPolyline)
  {
    Intent intent = new Intent(context, IntentServiceUploadTrace.class);
    Bundle bundle = new Bundle();
    // The polyline goes in as a parcelable array list, nested in a Bundle under the same key that
    // the intent extra uses.
    bundle.putParcelableArrayList(KEY_GEOMETRY, geometryPolyline);
    intent.putExtra(KEY_GEOMETRY, bundle);
    context.startService(intent);
  }

  public IntentServiceUploadTrace(String name)
  {
    super(name);
  }

  /**
   * Android creates the service through this no-argument constructor; the tag names the worker
   * thread.
   */
  public IntentServiceUploadTrace()
  {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Expects an intent built by startUploadingTrace, since the bundle and the list are read
    // without any check.
    Bundle bundle = intent.getBundleExtra(KEY_GEOMETRY);
    ArrayList<GeometryPoint> geometryPointList = bundle.getParcelableArrayList(KEY_GEOMETRY);
    GeometryPolyline geometryPolyline = new GeometryPolyline(geometryPointList);
    RequestCreateTrace requestCreateTrace = new RequestCreateTrace(geometryPolyline);
    SingletonManageConnections.getInstance(this).performPostRequest(
        URLS.CREATE_TRACE,
        TAG,
        Priority.MEDIUM,
        requestCreateTrace,
        new TypeToken<ResponseBase<ResponseCreateTrace>>()
        {
        },
        new ParsedRequestListener<ResponseBase<ResponseCreateTrace>>()
        {
          @Override
          public void onResponse(ResponseBase<ResponseCreateTrace> response)
          {
            SpTrace spTrace = new SpTrace(IntentServiceUploadTrace.this);
            spTrace.setId(response.getData().getTrace_id());
            SingletonNotificationManager.getInstance().prepareNotificationForSecurePath(IntentServiceUploadTrace.this);
          }


          @Override
          public void onError(ANError anError)
          {
            // Unlike the image upload, nothing is retried or kept when this request fails.
            Log.e(TAG, "Error: " + anError.getErrorBody());
          }
        }
    );
  }
}
