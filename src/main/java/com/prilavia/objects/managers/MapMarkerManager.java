/*
 * Mirrors the reports chosen by GenericMarkerManager as MapMarker objects on a GoogleMap and
 * handles taps on them. udpdateMarkers applies removal and addition lists; BusNextAlertMarkers
 * events move the drawn alert areas to the listed ids; thermalRoutineOn hides or redraws every
 * marker. Construction installs the info window adapter and click and close listeners, registers
 * on the bus and dispatches BusClearShowedMarkers so the next diff resends every nearby report as
 * an addition.
 */
package com.prilavia.objects.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.objects.MapMarker;
import com.prilavia.objects.MarkerInfoWindow;
import com.prilavia.objects.eventbus.BusClearShowedMarkers;
import com.prilavia.objects.eventbus.service.BusNextAlertMarkers;
import com.prilavia.utils.Constants;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapMarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowCloseListener, AbstractEventBus.BusInterface<BusNextAlertMarkers> {
    private static final String TAG = MapMarkerManager.class.getSimpleName();

    private Context context;
    private GoogleMap gMap;
    /**
     * One MapMarker per report id, hidden or not.
     */
    private Map<Long, MapMarker> showedMarkers = new HashMap<>();
    /**
     * Ids whose alert area is drawn.
     */
    private Set<Long> reportIdList = new HashSet<>();
    /**
     * While true, new markers are created hidden.
     */
    private boolean hideAllMarkers = false;
    
    public MapMarkerManager(Context context, GoogleMap gMap) {
        this.context = context;
        this.gMap = gMap;
        this.gMap.setInfoWindowAdapter(new MarkerInfoWindow(this, context));
        this.gMap.setOnMarkerClickListener(this);
        this.gMap.setOnInfoWindowCloseListener(this);
        
        AbstractEventBus.register(this);

        new BusClearShowedMarkers().dispatch();
    }

    public void udpdateMarkers(List<Long> toBeRemoved, List<ObjectCoord> tobeAdded) {
        for (long key : toBeRemoved) {
            showedMarkers.get(key).hideInfoWindow();
            MapMarker m = showedMarkers.remove(key);
            if (m != null) {
                m.removeMarker();
            }
        }
        for (ObjectCoord o : tobeAdded) {
            BitmapDescriptor icon = o.getReportEnum().getBitmapDescriptor(context);
            // Last argument shows the marker unless the thermal routine is on.
            MapMarker m = new MapMarker(context, o, gMap, icon, !hideAllMarkers);
            showedMarkers.put(m.getId(), m);
        }
    }

    /**
     * Linear search matching the map marker id; null when the marker is not tracked here.
     */
    public MapMarker getMapMarker(@NonNull Marker marker) {
        for (MapMarker m : showedMarkers.values()) {
            if (marker.getId().equals(m.getMarkerId())) {
                return m;
            }
        }
        return null;
    }

    public void closeAllInfowindows() {
        for (MapMarker m : showedMarkers.values()) {
            m.removeCircle();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Clears every circle first, so only the tapped marker can keep one.
        closeAllInfowindows();

        MapMarker mapMarker = getMapMarker(marker);
        if (mapMarker == null) {
            // False leaves the map's default click handling in place.
            return false;
        }
        boolean canBeClicked = mapMarker.createCircle(gMap, context);
        if (canBeClicked || mapMarker.isProximity()) {
            CameraPosition cameraPosition = new CameraPosition.Builder(gMap.getCameraPosition()).target
                    (marker.getPosition()).build();
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), Constants.TIME_MAP_ANIMATION_MS, null);
            mapMarker.loadDataAndShowInfoWindow(context);
            // True consumes the click, so the map skips its default camera move and info window;
            // this method animates and opens its own.
            return true;
        }
        return false;
    }

    @Override
    public void onInfoWindowClose(Marker marker) {
        if (getMapMarker(marker) != null) {
            getMapMarker(marker).removeCircle();
        }
    }

    @Override
    public void onEvent(BusNextAlertMarkers busNextAlertMarkers) {
        // Ids that had an area but are no longer listed lose it; ids without a marker are skipped.
        Set<Long> updatedSet = new HashSet<>(reportIdList);
        updatedSet.removeAll(busNextAlertMarkers.getAlert());
        for (long key : updatedSet) {
            if (showedMarkers.get(key) != null) {
                showedMarkers.get(key).removeArea();
            }
        }
        // Replaces the set, then draws areas for every listed id, including ones already drawn.
        reportIdList = new HashSet<>();
        reportIdList.addAll(busNextAlertMarkers.getAlert());
        for (long key : reportIdList) {
            if (showedMarkers.get(key) != null) {
                showedMarkers.get(key).createArea(gMap, context);
            }
        }
        if (reportIdList.size() > 0) {
            Log.d(TAG, "Alerts showed: " + reportIdList.size());
        }
    }

    /**
     * Enabling removes markers from the map but keeps them in showedMarkers, so disabling can
     * redraw them; markers added meanwhile start hidden.
     */
    public synchronized void thermalRoutineOn(boolean enable) {
        closeAllInfowindows();
        hideAllMarkers = enable;
        for (MapMarker m : showedMarkers.values()) {
            if (!enable) {
                m.createMarker(gMap);
            } else {
                m.removeMarker();
            }
        }
    }

    /**
     * Live view of showedMarkers, hidden markers included; later updates change its contents.
     */
    public Collection<MapMarker> getVisible() {
        return showedMarkers.values();
    }
}
