/*
 * Runs in the foreground while a route is recorded. It takes each location update and passes it to
 * the trace, the alert points, the marker manager and a running distance. Marker changes and
 * proximity alerts from GenericMarkerManager come back through its callback and are forwarded as
 * bus events or notifications. Notification actions arrive over the event bus and either stop the
 * service or open the report screen with the collected alert points. When the service is destroyed
 * after covering more than the minimum distance, it hands the trace to IntentServiceUploadTrace,
 * then resets all route state.
 */
package com.prilavia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.google.android.gms.common.ConnectionResult;
import com.prilavia.activities.MainActivity;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.objects.NotificationStatus;
import com.prilavia.objects.TraceContainer;
import com.prilavia.objects.alertPoints.PointsForAlerts;
import com.prilavia.objects.eventbus.service.BusMarkers;
import com.prilavia.objects.eventbus.service.BusNextAlertMarkers;
import com.prilavia.objects.eventbus.service.BusNotificationAction;
import com.prilavia.objects.managers.GenericMarkerManager;
import com.prilavia.singletons.SingletonNotificationManager;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;
import com.prilavia.utils.localization.GoogleLocalizationInterfaces;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

import java.util.ArrayList;
import java.util.List;

public class ServiceBase extends Service implements GoogleLocalizationInterfaces.OnLocationChanged, AbstractEventBus.BusInterface<BusNotificationAction>
{
  private static final String TAG = ServiceBase.class.getSimpleName();

  public static void startService(Context context)
  {
    context.startService(new Intent(context, ServiceBase.class));
  }

  public static void stopService(Context context)
  {
    context.stopService(new Intent(context, ServiceBase.class));
  }

  /**
   * Every location received so far, used only to grow the distance.
   */
  private List<Location> points = new ArrayList<>();
  /**
   * Running route length, reset by initialize() along with the other route state.
   */
  private double distance = 0;

  private SingletonGoogleLocalization singletonGoogleLocalization;
  private GenericMarkerManager genericMarkerManager;
  private PointsForAlerts pointsForAlerts;
  private TraceContainer traceContainer;

  @Nullable
  @Override
  public IBinder onBind(Intent intent)
  {
    // Returning null makes this a started-only service that cannot be bound.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    final SingletonNotificationManager singletonNotificationManager = SingletonNotificationManager.getInstance();
    singletonNotificationManager.startServiceForeground(this, getBaseContext());
    // START_STICKY has the system recreate the service after it is killed, possibly with a null
    // intent, which does no harm because the intent is never read here.
    return START_STICKY;
  }

  /**
   * Creates fresh route state; onDestroy calls it only after the old trace has been passed on for
   * upload.
   */
  private void initialize()
  {
    pointsForAlerts = new PointsForAlerts(Constants.MAX_POINTS_DISTANCE_FOR_ADD_M);
    traceContainer = new TraceContainer();
    points = new ArrayList<>();
    distance = 0;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    initialize();
    AbstractEventBus.register(this);
    singletonGoogleLocalization = SingletonGoogleLocalization.getInstance(this);
    // Every callback here is empty, so connection failures and the user's choice about enabling
    // location are ignored.
    singletonGoogleLocalization.addEventListener(new GoogleLocalizationInterfaces.OnEvent()
    {
      @Override
      public void onConnectionFailed(ConnectionResult connectionResult)
      {

      }


      @Override
      public void onConnectionSuspended(int i)
      {

      }


      @Override
      public void onUserChooseToNotEnable()
      {

      }


      @Override
      public void onUserChooseToEnable()
      {

      }


      @Override
      public void impossibleToEnable()
      {

      }
    });

    genericMarkerManager = new GenericMarkerManager(this, new GenericMarkerManager.OnUpdateInterface()
    {
      @Override
      public void onUpdateEnded(List<Long> idListToBeRemoved, List<ObjectCoord> objectCoordToBeAdd)
      {
        BusMarkers busMarkers = new BusMarkers(idListToBeRemoved, objectCoordToBeAdd);
        busMarkers.dispatch();
      }


      @Override
      public void onAlertList(List<Long> alertCoordIds)
      {
        new BusNextAlertMarkers(alertCoordIds).dispatch();
      }


      @Override
      public void onAlert(ObjectCoord objectCoord)
      {
        SingletonNotificationManager.getInstance().showProximityAlertNotification(getBaseContext(), objectCoord);
        pointsForAlerts.onAlert(objectCoord);
      }
    });

    // Location updates are registered last, after the trace, the alert points and the marker
    // manager exist, because onLocationChanged uses all of them.
    singletonGoogleLocalization.addLocalizationListeners(this);
  }

  @Override
  public void onDestroy()
  {
    // The upload has to start before initialize() below replaces traceContainer with an empty one.
    if (distance > Constants.MIN_DISTANCE_TO_ASK_SECURE_PATH_M) IntentServiceUploadTrace.startUploadingTrace(this, traceContainer.getGeometryPolyline());
    super.onDestroy();
    AbstractEventBus.unregister(this);
    singletonGoogleLocalization.stopUpdates();
    initialize();
  }

  @Override
  public void onLocationChanged(Location location)
  {
    traceContainer.add(location);
    pointsForAlerts.addPoint(location);
    genericMarkerManager.updateMarkers(location, false);
    points.add(location);
    int sizeOfList = points.size();
    // Adds the segment between the third-last and second-last points, so the newest segment is
    // counted one update later: with points A, B, C the distance is d(A, B), and a fourth point D
    // adds d(B, C).
    if (sizeOfList > 2) distance += Utils.calculateDistance(points.get(sizeOfList - 3), points.get(sizeOfList - 2));
    // Once the threshold is passed, this call repeats on every later update.
    if (distance > Constants.MIN_DISTANCE_TO_ASK_SECURE_PATH_M) SingletonNotificationManager.getInstance().canShowSecurePathNotification();
  }

  @Override
  public void onEvent(BusNotificationAction busNotificationAction)
  {
    NotificationStatus notificationStatus = busNotificationAction.getNotificationStatus();
    // Passing this, a Context, calls the static stopService(Context) helper, which stops the
    // service through an intent.
    if (notificationStatus.isCloseApp()) ServiceBase.this.stopService(this);
    else if (notificationStatus.isForCreate()) MainActivity.startActivityForAddReport(this, pointsForAlerts.getPoints());
  }
}
