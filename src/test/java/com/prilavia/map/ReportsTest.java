/*
 * Checks that report markers around the user come from the test backend once ServiceBase runs, and
 * that tapping a marker shows its details. Reports are placed with offset at known distances, so
 * the type filter, the fetch range and the re-fetch distance each show up in the marker count. The
 * second test gives a report fixed vote figures to check the info window's text. It then removes a
 * report from the server and takes a marker off the map through BusMarkers to check the failure
 * paths. Positions are compared as sets of LatLng built from the markers and from the server's
 * reports.
 */
package com.prilavia.map;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prilavia.R;
import com.prilavia.enums.EnumSettings;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.objects.eventbus.service.BusMarkers;
import com.prilavia.persistance.sharedPreferences.SpFilters;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 11: the reports around the user on the map, and a report's details. */
public class ReportsTest extends MapTestBase {

    /** The filters live in the enum for the whole process; the process dies between tests. */
    @Test
    public void nearbyReportsFollowTheUser() throws Exception {
        // Four reports: type 0 at 300 m north, type 1 at 500 m east, type 2 at 700 m south and
        // type 3 at 6000 m north. Only the first and third should be drawn at the start.
        double lat = 44.50, lng = 10.50;
        double[] a = offset(lat, lng, 300, 0), b = offset(lat, lng, 0, 500), c = offset(lat, lng, -700, 0);
        long velox = server.addReport(a[0], a[1], 0);
        server.addReport(b[0], b[1], 1);               // a police check: the user turned those off
        long works = server.addReport(c[0], c[1], 2);
        double[] far = offset(lat, lng, 6000, 0);
        server.addReport(far[0], far[1], 3);            // beyond the range asked
        // DANGER is disabled and saved to SpFilters before the app starts, which hides the type-1
        // report.
        EnumSettings.DANGER.setEnabled(false);
        new SpFilters(app()).save();

        openMap("near@test.example");
        // Markers are fetched only once the service runs; runService consumes the start intent
        // that openMap left queued.
        runService();
        fix(lat, lng);
        // Exactly the two allowed reports must be drawn, at the server's own coordinates.
        idleUntil(() -> reportMarkers().size() == 2);
        assertEquals(positions(server.getReport(velox), server.getReport(works)), positions());

        // A report added on the server shows once the user is beyond 2500 m of the last fetch.
        double[] added = offset(lat, lng, 2000, 0);
        // A type-3 report is added 2000 m north. Moving 1000 m north keeps the user within 2500 m
        // of the first fetch, so after 300 ms there are still 2 markers.
        long fresh = server.addReport(added[0], added[1], 3);
        double[] step = offset(lat, lng, 1000, 0);
        fix(step[0], step[1]);
        idle(300);
        assertEquals(2, reportMarkers().size());
        // At 2600 m north a new fetch runs, and the count reaches 4. It now includes the added
        // report and the one at 6000 m, 3400 m from here.
        double[] moved = offset(lat, lng, 2600, 0);
        fix(moved[0], moved[1]);
        idleUntil(() -> reportMarkers().size() == 4);
        assertTrue(positions().contains(new LatLng(server.getReport(fresh).lat, server.getReport(fresh).lng)));
    }

    @Test
    public void tappedMarkerShowsItsDetails() throws Exception {
        double lat = 43.70, lng = 11.20;
        double[] a = offset(lat, lng, 400, 0), b = offset(lat, lng, -400, 0), c = offset(lat, lng, 0, 400);
        // 30 confirmations and 10 denials give 30 / 40 = 75% reliability and 40 votes, shown as
        // "25+". A last vote of 0 cast just over three hours ago gives the "3 ore fa" text.
        BackendServer.Report report = server.getReport(server.addReport(a[0], a[1], 2));
        report.confirmations = 30;
        report.denials = 10;
        report.lastVote = 0;
        report.lastVoteAt = System.currentTimeMillis() - 3 * 3600 * 1000 - 60000;
        long removed = server.addReport(b[0], b[1], 0);
        long leaving = server.addReport(c[0], c[1], 3);

        openMap("details@test.example");
        runService();
        fix(lat, lng);
        idleUntil(() -> reportMarkers().size() == 3);
        final Marker marker = markerAt(report.lat, report.lng);
        // The selection circle is drawn at once, while the window waits for the details request.
        map.performMarkerClick(marker);
        assertEquals(1, map.getCircles().size());
        idleUntil(marker::isInfoWindowShown);
        View window = marker.getInfoWindowView();
        assertEquals(activity.getString(R.string.setting_working), text(window, R.id.text_layout_infowindow_velox_title));
        assertEquals("Affidabilità: 75%", text(window, R.id.text_layout_infowindow_velox_probability));
        assertEquals("25+ voti", text(window, R.id.text_layout_infowindow_velox_number_of_votes));
        assertEquals("Smentita 3 ore fa", text(window, R.id.text_layout_infowindow_confirm));
        assertEquals("Segnalatore", text(window, R.id.text_layout_infowindow_velox_name));
        assertEquals(View.VISIBLE, window.findViewById(R.id.layout_infowindow_velox_image_container).getVisibility());

        // A report gone from the server: the toast, no window.
        LatLng gone = new LatLng(server.getReport(removed).lat, server.getReport(removed).lng);
        // Removes the report from the server's reports field through reflection, inside
        // synchronized(server).
        synchronized (server) {
            ReflectionHelpers.<Map<Long, BackendServer.Report>>getField(server, "reports").remove(removed);
        }
        final Marker other = markerAt(gone.latitude, gone.longitude);
        map.performMarkerClick(other);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // A failed details load shows the error toast and leaves the window closed.
        assertEquals(activity.getString(R.string.error_loading_infowindow), ShadowToast.getTextOfLatestToast());
        assertFalse(other.isInfoWindowShown());

        // A marker taken off the map while its details are on the way: no window, no crash.
        final Marker left = markerAt(c[0], c[1]);
        map.performMarkerClick(left);
        // Sending the report's id in the first list of BusMarkers takes its marker off the map
        // while its details are still loading. 500 ms later no window has opened.
        new BusMarkers(Collections.singletonList(leaving), Collections.<ObjectCoord>emptyList()).dispatch();
        idle(500);
        assertFalse(left.isInfoWindowShown());
    }

    private Marker markerAt(double lat, double lng) {
        // Exact LatLng equality works because markers sit at the server's coordinates.
        for (Marker marker : reportMarkers()) if (marker.getPosition().equals(new LatLng(lat, lng))) return marker;
        return null;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private Set<LatLng> positions() {
        Set<LatLng> out = new HashSet<>();
        // The set of drawn report positions, ignoring order and duplicates.
        for (Marker marker : reportMarkers()) out.add(marker.getPosition());
        return out;
    }

    private static Set<LatLng> positions(BackendServer.Report... reports) {
        Set<LatLng> out = new HashSet<>();
        // The expected set, built from server reports in the same LatLng form.
        for (BackendServer.Report report : reports) out.add(new LatLng(report.lat, report.lng));
        return out;
    }
}
