/*
 * Walks the add-report flow from the map's add button. The button causes MainActivity to be
 * started again, so openAddFlow delivers that intent with controller.newIntent before choosing a
 * type and pressing next. A report can be placed at the current point or on a route drawn from
 * recent fixes. Each new report is awaited both in the server's store and as a marker on the main
 * map. A tap outside the flow asks in a dialog whether to stay, and a report intent that arrives
 * while signed out opens nothing over the login.
 */
package com.prilavia.report;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.fragments.access.FragmentLogin;
import com.prilavia.fragments.add.FragmentAddHere;
import com.prilavia.fragments.add.FragmentAddMap;
import com.prilavia.fragments.add.FragmentAddType;
import com.prilavia.objects.ReportParcelable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the map's add button leads through the type and place screens to a new report on the server and the map. */
public class AddReportTest extends ReportTestBase {

    @Test
    public void reportHereAfterAskingOnTapOutside() throws Exception {
        startSignedIn("add.here@example.com");
        // Fixes move north from 44.9000 to 44.9018 at lng 9.60; the last one is where a report
        // "here" lands.
        drive(44.9000, 44.9018, 9.60);
        openAddFlow(R.id.layout_fragment_add_type_police);

        // Tapping outside the card opens the leave dialog; its positive button keeps the flow
        // open.
        click(R.id.view_fragment_add_here_root);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // stay
        idle(50);
        assertNotNull(shown(activity, FragmentAddHere.class));

        click(R.id.layout_fragment_add_here_here);
        // The report lands exactly at the last fix.
        BackendServer.Report report = newReport(44.9018, 9.60);
        assertEquals(1, report.type); // DANGER
        assertNull(shown(activity, FragmentAddHere.class));
    }

    @Test
    public void reportOnTheRouteChosenOnTheMap() throws Exception {
        startSignedIn("add.map@example.com");
        // Fixes are placed every 0.00025° of longitude from 9.6000 to 9.6050, 21 points in all.
        // The 9.60501 bound absorbs floating-point drift in the repeated sum so the last point is
        // still included.
        for (double lng = 9.6000; lng < 9.60501; lng += 0.00025) fix(44.9500, lng); // due east, 20 m apart
        openAddFlow(R.id.layout_fragment_add_type_warning);
        click(R.id.layout_fragment_add_here_better);
        GoogleMap routeMap = addMap();
        View tutorial = activity.findViewById(R.id.layout_fragment_add_map_overlay_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        click(R.id.layout_fragment_add_map_overlay_tutorial);
        assertEquals(View.GONE, tutorial.getVisibility());

        List<LatLng> route = routeMap.getPolylines().get(0).getPoints(); // the last 200 m or so, every 5 m
        assertTrue(route.size() > 20);
        assertEquals(9.6050, route.get(route.size() - 1).longitude, 1e-6);
        routeMap.performMapClick(new LatLng(44.9503, 9.604625)); // halfway between two fixes
        Marker marker = reportMarker(routeMap);
        // The marker snaps onto the route. The tap's latitude of 44.9503 becomes the route's
        // 44.9500, and the longitude stays within 0.00003° of the tap.
        assertTrue(route.contains(marker.getPosition()));
        assertEquals(44.9500, marker.getPosition().latitude, 1e-9);
        assertEquals(9.604625, marker.getPosition().longitude, 0.00003);
        click(R.id.text_fragment_add_map_report_button);
        BackendServer.Report report = newReport(marker.getPosition().latitude, marker.getPosition().longitude);
        assertEquals(2, report.type); // WARNING

        // On the second pass the map tutorial stays hidden, because it was dismissed on the first.
        openAddFlow(R.id.layout_fragment_add_type_velox);
        click(R.id.layout_fragment_add_here_better);
        addMap();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fragment_add_map_overlay_tutorial).getVisibility());
        // Tapping outside the map screen and choosing negative leaves the whole flow, so neither
        // the type screen nor the map screen remains.
        click(R.id.view_fragment_add_map_root);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertNull(shown(activity, FragmentAddType.class));
        assertNull(shown(activity, FragmentAddMap.class));
    }

    /** A report intent while signed out (e.g. from a notification left over) opens nothing over the login. */
    @Test
    public void reportIntentWhileSignedOutIsNotShown() throws Exception {
        activity = startApp();
        idleUntil(() -> shown(activity, FragmentLogin.class) != null);
        // The report intent is queued on the application and handed to the signed-out activity;
        // FragmentAddType must not be added.
        MainActivity.startActivityForAddReport(app(), new ReportParcelable());
        controller.newIntent(shadowOf(app()).getNextStartedActivity());
        idle(50);
        assertNull(shown(activity, FragmentAddType.class));
    }

    /** The map's add button; the service asks MainActivity (the host delivers the intent), then a type and next. */
    private void openAddFlow(int typeId) {
        click(R.id.image_fragment_map_add);
        controller.newIntent(shadowOf(app()).getNextStartedActivity());
        idle(50);
        // The add button alone shows nothing until the queued intent is delivered to the running
        // activity.
        assertNotNull(shown(activity, FragmentAddType.class));
        click(typeId);
        click(R.id.text_fragment_add_type_report_button);
        assertNotNull(shown(activity, FragmentAddHere.class));
    }

    private GoogleMap addMap() throws Exception {
        // The array cell lets the anonymous callback hand the map out, and idleUntil runs the
        // looper until the callback fires.
        final GoogleMap[] out = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_fragment_add_map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                out[0] = googleMap;
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    /** Waits for the server to hold a report at the position and for its marker to show on the main map. */
    private BackendServer.Report newReport(final double lat, final double lng) throws Exception {
        final BackendServer.Report[] out = new BackendServer.Report[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Uses exact double comparison, so the report must land at precisely the chosen
                // coordinates.
                for (BackendServer.Report r : server.getReports().values()) if (r.lat == lat && r.lng == lng) out[0] = r;
                return out[0] != null && reportMarkerAt(lat, lng);
            }
        });
        return out[0];
    }

    private boolean reportMarkerAt(double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            // Skips the flat user arrow and matches report markers by exact coordinates.
            if (!m.isFlat() && m.getPosition().latitude == lat && m.getPosition().longitude == lng) return true;
        }
        return false;
    }

    /** The report's marker (the user's arrow is the flat one). */
    private static Marker reportMarker(GoogleMap on) {
        // Returns the first non-flat marker, which on the route map is the one placed by the tap.
        for (Marker m : on.getMarkers()) if (!m.isFlat()) return m;
        return null;
    }
}
