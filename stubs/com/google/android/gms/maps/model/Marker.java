/*
 * Stand-in for Google Play services' Marker (com.google.android.gms.maps.model): a marker on a
 * GoogleMap stand-in. showInfoWindow asks the map's InfoWindowAdapter for the window's view
 * (getInfoWindow, else getInfoContents) and keeps it (getInfoWindowView); one window is open on a
 * map at a time, and closing one tells the map's OnInfoWindowCloseListener. getIcon, isRemoved
 * and getInfoWindowView let a test or a run look at what the map would draw.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final boolean flat;
    private float rotation;
    private boolean draggable;
    private boolean visible = true;
    private boolean removed = false;
    private boolean infoWindowShown = false;
    private View infoWindowView;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.position;
        icon = options.icon;
        flat = options.flat;
        rotation = options.rotation;
        draggable = options.draggable;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isFlat() {
        return flat;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        hideInfoWindow();
        removed = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public View getInfoWindowView() {
        return infoWindowView;
    }

    public void showInfoWindow() {
        if (removed) {
            return;
        }
        for (Marker other : map.getMarkers()) {
            if (other != this) {
                other.hideInfoWindow();
            }
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        // Without a view (and, here, without a title) the map has no window to open.
        infoWindowView = view;
        infoWindowShown = view != null;
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            infoWindowView = null;
            GoogleMap.OnInfoWindowCloseListener listener = map.getOnInfoWindowCloseListener();
            if (listener != null) {
                listener.onInfoWindowClose(this);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
