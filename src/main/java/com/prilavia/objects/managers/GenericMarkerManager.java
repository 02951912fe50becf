/*
 * Keeps the reports shown around the user in step with the server and picks which report ahead
 * should raise an alert. Locations enter through the public updateMarkers, which runs checkAlerts
 * on the cached reports and, when needed, posts a NEAR request whose reply is diffed against
 * showedMarkers and handed to OnUpdateInterface.onUpdateEnded. A BusCreateReport event posts a
 * CREATE request, blacklists the returned report at that exact position, and feeds the reply
 * through the same diff. While isDownloading is set, incoming locations are only recorded.
 * BusFilter reloads the per-type filter and forces a refresh; BusClearShowedMarkers empties the
 * cache and rechecks alerts.
 */
package com.prilavia.objects.managers;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.prilavia.enums.EnumReport;
import com.prilavia.enums.EnumSettings;
import com.prilavia.network.URLS;
import com.prilavia.network.request.report.RequestNear;
import com.prilavia.network.request.report.RequestNearWithCreate;
import com.prilavia.network.response.ResponseNear;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.objects.eventbus.BusClearShowedMarkers;
import com.prilavia.objects.eventbus.BusFilter;
import com.prilavia.objects.eventbus.BusNotificationAlert;
import com.prilavia.objects.eventbus.service.BusCreateReport;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;
import com.prilavia.utils.geo.GeoLatLon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericMarkerManager implements AbstractEventBus.BusInterface<BusFilter> {
    private static final String TAG = GenericMarkerManager.class.getSimpleName();
    /**
     * Ten minutes in milliseconds, added to the current time to give a blacklist entry's expiry.
     */
    private static final int BLACKLIST_EXPIRY = 10 * 60 * 1000; // 10 minutes

    private OnUpdateInterface onUpdateInterface;
    /**
     * Position alert checks and create requests use; set when a diff ends and, while updates are
     * skipped, to each incoming location.
     */
    private Location startLocation;
    /**
     * Latest location given to the public updateMarkers, reused when a filter change forces a
     * refresh.
     */
    private Location lastLocation;
    /**
     * Where the last NEAR request was sent from; movement and elapsed time are measured against
     * it.
     */
    private Location originalLocation;
    private boolean isReady = true;
    private Context context;
    /**
     * Reports currently handed to the map, keyed by id.
     */
    private Map<Long, ObjectCoord> showedMarkers = new HashMap<>();
    /**
     * Report id mapped to the time in milliseconds after which it may raise an alert again.
     */
    private Map<Long, Long> blackList = new HashMap<>();
    private Map<EnumReport, Boolean> filter = new HashMap<>();
    /**
     * Report currently alerted on, or null; onAlert fires only when this changes.
     */
    private ObjectCoord alertedMarker = null;

    private boolean isDownloading = false;

    public GenericMarkerManager(final Context context, OnUpdateInterface onUpdateInterface) {
        this.onUpdateInterface = onUpdateInterface;

        this.context = context;
        AbstractEventBus.register(this);
        // Loaded before any reply is diffed, since the diff and checkAlerts read a flag for every
        // report type.
        loadFilters();

        AbstractEventBus.register(new AbstractEventBus.BusInterface<BusCreateReport>() {
            @Override
            public void onEvent(final BusCreateReport busCreateReport) {
                RequestNearWithCreate request =
                        new RequestNearWithCreate(startLocation, busCreateReport.getPosition(), busCreateReport.getType());
                // Keeps the public updateMarkers from fetching until this reply's diff or onError
                // clears the flag.
                isDownloading = true;
                SingletonManageConnections.getInstance(context).performPostRequest(URLS.CREATE, TAG, Priority.MEDIUM, request,
                        new TypeToken<ResponseNear>() {
                        }, new ParsedRequestListener<ResponseNear>() {
                            @Override
                            public void onResponse(ResponseNear response) {
                                Map<Long, ObjectCoord> objectCoordMap = response.getObjectCoordMap();
                                // Runs before the diff so the report just created cannot become
                                // the alert for ten minutes.
                                populateBlackList(busCreateReport.getPosition(), objectCoordMap);
                                // Diffed around startLocation, so the visible radius stays centred
                                // on the user, not on the reported position.
                                updateMarkers(startLocation, objectCoordMap);
                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.e(TAG, "Error: " + anError.getErrorBody());
                                isDownloading = false;
                            }
                        });
            }
        });

        AbstractEventBus.register(new AbstractEventBus.BusInterface<BusClearShowedMarkers>() {
            @Override
            public void onEvent(BusClearShowedMarkers busClearShowedMarkers) {
                // With the cache empty, the next diff lists every nearby report as added.
                showedMarkers.clear();
                // startLocation is the only location checkAlerts accepts with an empty cache; here
                // it just sends an empty alert list and may end the active alert.
                checkAlerts(startLocation);
            }
        });
    }

    /**
     * Populate the blacklist for {@link GenericMarkerManager#BLACKLIST_EXPIRY} milliseconds
     * @param positionToExclude {@link LatLng} to be excluded
     * @param newObjects {@link Map} of {@link Long} as key and {@link ObjectCoord} as value.
     *                   Integrated by blacklist.
     */
    private void populateBlackList(LatLng positionToExclude, Map<Long, ObjectCoord> newObjects) {
        // Compares coordinates with exact double equality; only the first exact match is
        // blacklisted, and none if nothing matches.
        for (Long key : newObjects.keySet()) {
            if (positionToExclude.latitude == newObjects.get(key).getLat() &&
                    positionToExclude.longitude == newObjects.get(key).getLng()) {
                blackList.put(key, System.currentTimeMillis() + BLACKLIST_EXPIRY);
                break;
            }
        }
    }

    /**
     * A report qualifies when its type is enabled, it lies within GC_DISTANCE_M of the great
     * circle along the user's heading, and it is not behind. Qualifying reports within
     * ALERT_AREA_LINEAR_DISTANCE_DEFAULT_M go to onAlertList; the first non-blacklisted one within
     * NOTIFICATION_ALERT_LINEAR_DISTANCE becomes the candidate.
     */
    private void checkAlerts(@NonNull Location newLocation) {
        if (newLocation == null || (showedMarkers.size() == 0 && newLocation != startLocation)) return;

        GeoLatLon user = new GeoLatLon(newLocation);
        GeoLatLon marker;
        ObjectCoord alerted = null;
        double bearing;
        double bearingComputed;
        // Relative bearings from 120 through 240 degrees count as behind the user.
        double expectedAngle_inf = 120d;
        double expectedAngle_sup = 240d;
        double distance;
        List<Long> alertMarkersId = new ArrayList<>();

        for (Long key : showedMarkers.keySet()) {
            ObjectCoord coord = showedMarkers.get(key);
            boolean filterForCoord = filter.get(coord.getReportEnum());
            if (!filterForCoord) continue;

            marker = new GeoLatLon(coord.getPosition());
            distance = Math.abs(marker.crossTrackDistanceTo(user, newLocation.getBearing()));
            if (!(distance <= Constants.GC_DISTANCE_M)) {
                continue;
            }

            bearing = user.bearingTo(marker);
            // Adding 360 before the modulo keeps bearings from 0 to 360 in range: marker at 30
            // with heading 350 gives 40, ahead; heading 200 gives 190, skipped.
            bearingComputed = 360 + bearing - newLocation.getBearing();
            bearingComputed = bearingComputed % 360;

            // skip markers lying behind the direction of travel
            if (!(bearingComputed < expectedAngle_inf) && !(bearingComputed > expectedAngle_sup)) {
                continue;
            }

            // From here distance is the straight-line distance used by both thresholds below.
            distance = Utils.calculateDistance(coord.getPosition(), newLocation);
            if (distance <= Constants.ALERT_AREA_LINEAR_DISTANCE_DEFAULT_M) {
                alertMarkersId.add(key);
            }
            // Expired entries are removed only when their report passes the checks above.
            if (blackList.containsKey(key) && blackList.get(key) < System.currentTimeMillis()) {
                blackList.remove(key);
            }
            // The candidate is the first in HashMap iteration order, not the closest.
            if (!blackList.containsKey(key) && alerted == null && distance <= Constants.NOTIFICATION_ALERT_LINEAR_DISTANCE ) {
                alerted = coord;
            }
        }

        // A new candidate replaces nothing: while an alert is active, other candidates are
        // ignored.
        if (alerted != null && this.alertedMarker == null) {
            this.alertedMarker = alerted;
            this.onUpdateInterface.onAlert(alerted);
        } else if (this.alertedMarker != null && alerted == null) {
            // The alert ends once the user leaves NEW_REPORT_RADIUS_M of it; while still near, a
            // BusNotificationAlert with null is dispatched instead.
            if (!Utils.isNear(this.alertedMarker.getPosition(), newLocation, new Double(Constants.NEW_REPORT_RADIUS_M).intValue())) {
                this.alertedMarker = null;
                this.onUpdateInterface.onAlert(null);
            } else {
                new BusNotificationAlert(null).dispatch();
            }
        }
        // Sent on every check, even when empty, so stale alert areas can be cleared.
        onUpdateInterface.onAlertList(alertMarkersId);
    }

    /**
     * Skips everything, storing the location as startLocation, when not ready, given null or while
     * downloading. Otherwise checks alerts, then fetches when forced, when nothing is cached, when
     * the user is no longer near originalLocation (2500 passed to Utils.isNear) or when more than
     * MAX_WAIT_UPDATE_MIN minutes have passed since it.
     */
    public void updateMarkers(@NonNull Location newLocation, boolean force) {
        lastLocation = newLocation;
        if (!isReady || newLocation == null || isDownloading) {
            startLocation = newLocation;
            return;
        }
        checkAlerts(newLocation);

        if (force || (showedMarkers.size() == 0) ||
                (!Utils.isNear(newLocation, originalLocation, 2500L) ||
                Utils.calculateElapsedTimeInMinutes(newLocation.getTime(), originalLocation.getTime()) > Constants.MAX_WAIT_UPDATE_MIN)) {

            isDownloading = true;
            // Set before sending, so a failed request still resets the movement and age baseline.
            originalLocation = newLocation;
            RequestNear request = new RequestNear(newLocation);

            SingletonManageConnections.getInstance(context).performPostRequest(URLS.NEAR,
                    TAG, Priority.MEDIUM, request, new TypeToken<ResponseNear>() {
                    }, new ParsedRequestListener<ResponseNear>() {
                        @Override
                        public void onResponse(ResponseNear response) {
                            // Diffed around the location the request was sent from.
                            updateMarkers(newLocation, response.getObjectCoordMap());
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e(TAG, "Error: " + anError.getErrorBody());
                            isDownloading = false;
                        }
                    });

        }
    }

    /**
     * Reports of disabled types or beyond MAX_RADIUS_MARKERS_M of newLocation are removed if
     * shown; others not yet shown are added. Shown reports missing from the reply stay, since only
     * reply keys are visited.
     */
    private void updateMarkers(Location newLocation, Map<Long, ObjectCoord> originalMap) {

        List<Long> toBeRemovedList = new ArrayList<>();
        List<ObjectCoord> toBeAdded = new ArrayList<>();

        for (Long key : originalMap.keySet()) {
            ObjectCoord originalCoord = originalMap.get(key);

            boolean filterEnabled = filter.get(originalMap.get(key).getReportEnum());
            if (!filterEnabled) {
                if (showedMarkers.containsKey(key)) {
                    toBeRemovedList.add(key);
                    showedMarkers.remove(key);
                }
                continue; // disabled
            }
            boolean near = Utils.isNear(originalCoord.getPosition(), newLocation, Constants.MAX_RADIUS_MARKERS_M);
            if (!near) {
                if (showedMarkers.containsKey(key)) {
                    toBeRemovedList.add(key);
                    showedMarkers.remove(key);
                }
                continue;
            }

            if (!showedMarkers.containsKey(key)) {
                toBeAdded.add(originalCoord);
                showedMarkers.put(originalCoord.getId(), originalCoord);
            }
        }

        // Later alert checks use this position.
        startLocation = newLocation;
        onUpdateInterface.onUpdateEnded(toBeRemovedList, toBeAdded);
        // Cleared last, after the listener has both lists.
        isDownloading = false;
    }

    /**
     * If a download is pending or no location is known yet, the forced call only records it, and
     * the new filter applies at the next diff.
     */
    @Override
    public void onEvent(BusFilter busFilter) {
        Log.d(TAG, "Updating filters!");
        loadFilters();
        // Forced so filter changes reach the map without waiting for movement, at the user's latest
        // position.
        updateMarkers(lastLocation, true);
    }

    /**
     * Overwrites the flag of each report type that has a setting, then logs the whole map.
     */
    private void loadFilters() {
        for (EnumSettings es : EnumSettings.values()) {
            if (es.getReportForFilter() != null) {
                filter.put(es.getReportForFilter(), es.isEnabled());
            }
        }

        String out = "Filter status:\n";
        for (EnumReport s : filter.keySet()) {
            out += "\t" + s.toString() + ":\t" + filter.get(s) + "\n";
        }
        Log.d(TAG, out);
    }

    /**
     * onAlert receives null when the active alert ends; onAlertList gets the alert-area ids after
     * every check.
     */
    public interface OnUpdateInterface {
        public void onUpdateEnded(List<Long> toBeRemoved, List<ObjectCoord> toBeAdded);
        public void onAlert(ObjectCoord alertedMarker);
        public void onAlertList(List<Long> tobeAlerted);
    }
}
