package com.prilavia.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prilavia.AppTestBase;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.fragments.FragmentSafeDrivingMessage;
import com.prilavia.persistance.sharedPreferences.SpTutorial;
import com.prilavia.services.ServiceBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map screen of a signed-in returning user, location granted as the user would. */
abstract class MapTestBase extends AppTestBase {
    protected MainActivity activity;
    protected GoogleMap map;

    /**
     * Runs what the last click left posted, as the device's looper would: ButterKnife re-enables
     * its (process-wide) click debounce there, and later tests' clicks depend on it.
     */
    /** Signs in (tutorial already seen), closes the safe-driving message and grants location. */
    protected void openMap(String email) throws Exception {
        signedInUser(email);
        new SpTutorial(app()).save();
        activity = startApp();
        idleUntil(() -> shown(activity, FragmentSafeDrivingMessage.class) != null);
        activity.findViewById(R.id.text_fragment_safe_driving_message_close).performClick();
        idleUntil(() -> shown(activity, FragmentSafeDrivingMessage.class) == null);
        grantLocation();
        final GoogleMap[] found = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) shown(activity, FragmentMap.class).getChildFragmentManager()
                .findFragmentById(R.id.fragment_fragment_map_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                found[0] = googleMap;
            }
        });
        idleUntil(() -> found[0] != null);
        map = found[0];
    }

    /** The system's permission dialog answered "allow"; the activity hears the result. */
    protected void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(50);
    }

    /** Runs ServiceBase as the host would once the app has asked for it. */
    protected void runService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceBase.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(ServiceBase.class, intent).create().startCommand(0, 1);
    }

    /** The report markers on the map (all but the user's flat arrow). */
    protected List<Marker> reportMarkers() {
        List<Marker> out = new ArrayList<>();
        for (Marker marker : map.getMarkers()) if (!marker.isFlat()) out.add(marker);
        return out;
    }

    /** A point north and east of (lat, lng) by the given metres. */
    protected static double[] offset(double lat, double lng, double northM, double eastM) {
        return new double[]{lat + Math.toDegrees(northM / BackendServer.EARTH_RADIUS_M),
                lng + Math.toDegrees(eastM / (BackendServer.EARTH_RADIUS_M * Math.cos(Math.toRadians(lat))))};
    }

    /** The user's arrow (MarkerUser is the only flat marker). */
    protected Marker userMarker() {
        for (Marker marker : map.getMarkers()) if (marker.isFlat()) return marker;
        return null;
    }
}
