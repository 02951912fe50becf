package com.prilavia.report;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.prilavia.AppTestBase;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.services.ServiceBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Signed in, the map and header shown, location granted and ServiceBase run as the host runs it. */
public abstract class ReportTestBase extends AppTestBase {
    protected MainActivity activity;
    protected ServiceController<ServiceBase> service;
    protected GoogleMap map;

    protected BackendServer.User startSignedIn(String email) throws Exception {
        BackendServer.User user = signedInUser(email);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = startApp();
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app()).getNextStartedService();
                if (next != null && next.getComponent().getClassName().equals(ServiceBase.class.getName())) started[0] = next;
                return started[0] != null;
            }
        });
        service = Robolectric.buildService(ServiceBase.class, started[0]).create().startCommand(0, 1);
        SupportMapFragment mapFragment = (SupportMapFragment) shown(activity, FragmentMap.class).getChildFragmentManager().findFragmentById(R.id.fragment_fragment_map_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map != null;
            }
        });
        return user;
    }

    /** Fixes about 100 m apart heading north (bearing 0) from one latitude to another. */
    protected void drive(double fromLat, double toLat, double lng) {
        for (double lat = fromLat; lat <= toLat + 1e-9; lat += 0.0009) {
            fix(lat, lng);
        }
    }

    /** The user taps a view of the app's screen. */
    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    /** The user taps a button of the notification shown. */
    protected void tap(Notification notification, int buttonId) {
        notification.bigContentView.apply(app(), new FrameLayout(app())).findViewById(buttonId).performClick();
        idle(100);
    }

    /** Runs the main looper's fake clock forward, for Handler delays. */
    protected static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the fake clock on until the app restores the standard notification, which its timer thread posts. */
    protected void untilStandardNotification() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                later(600);
                return notification().bigContentView.getLayoutId() == R.layout.layout_notification_standard;
            }
        });
    }

    protected Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
