/*
 * Supplies the custom info window for map markers. It finds the MapMarker for a marker through
 * MapMarkerManager and fills one shared ViewAlertInfoWindow, which is created once in the
 * constructor and reused for every marker.
 */
package com.prilavia.objects;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.prilavia.graphics.ViewAlertInfoWindow;
import com.prilavia.objects.managers.MapMarkerManager;

/**
 * Classe che gestisce la info window dei marker.
 */

public class MarkerInfoWindow implements GoogleMap.InfoWindowAdapter {

    // ************ INTERNAL DATA ****************** //
    private MapMarkerManager mapMarkerManager;
    private ViewAlertInfoWindow view;

    // ****************** METHODS ************************ //
    public MarkerInfoWindow(MapMarkerManager mapMarkerManager, Context context) {
        this.mapMarkerManager = mapMarkerManager;
        this.view = new ViewAlertInfoWindow(context);
    }

    // ****************** OVERRIDE METHODS ******************** //

    @Override
    public View getInfoWindow(Marker marker) {
        MapMarker mapMarker = mapMarkerManager.getMapMarker(marker);
        // For an unknown marker it returns null, and Google Maps then calls getInfoContents, which
        // also returns null, so the default window is used.
        if (mapMarker == null) {
            return null;
        } else {
            view.setData(mapMarker);
            return view;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
