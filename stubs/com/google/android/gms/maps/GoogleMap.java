/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), which draws nothing
 * here: it keeps what a real map would hold (markers, polylines, circles, tile overlays, UI
 * settings, the camera position and every listener and adapter it is given).
 *
 * moveCamera and animateCamera set the camera at once and tell the OnCameraMoveListener;
 * animateCamera's callback hears onFinish on the main thread. The zoom stays within
 * [MIN_ZOOM, MAX_ZOOM] and the bearing within [0, 360).
 *
 * Hooks for a test or a run playing the user (the real map gets these from touches):
 * performMarkerClick, performMapClick and performMarkerDrag; the getters give what the map holds
 * and the listeners it was given. A test reaches the map by calling getMapAsync on the app's
 * SupportMapFragment or MapView: they hand on the same map.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;

    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int nextMarkerId = 0;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    private OnCameraMoveListener onCameraMoveListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    /**
     * The map view's size; before it is laid out, the screen's.
     */
    int getWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int getHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    //region Camera

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(this, cameraPosition));
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        setCamera(update.apply(this, cameraPosition));
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        float bearing = (position.bearing % 360 + 360) % 360;
        cameraPosition = new CameraPosition(position.target, zoom, position.tilt, bearing);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    //endregion

    //region Shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /**
     * The markers on the map (removed ones are dropped).
     */
    public List<Marker> getMarkers() {
        List<Marker> out = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                out.add(marker);
            }
        }
        markers.retainAll(out);
        return out;
    }

    public List<Polyline> getPolylines() {
        List<Polyline> out = new ArrayList<>();
        for (Polyline polyline : polylines) {
            if (!polyline.isRemoved()) {
                out.add(polyline);
            }
        }
        polylines.retainAll(out);
        return out;
    }

    public List<Circle> getCircles() {
        List<Circle> out = new ArrayList<>();
        for (Circle circle : circles) {
            if (!circle.isRemoved()) {
                out.add(circle);
            }
        }
        circles.retainAll(out);
        return out;
    }

    public List<TileOverlay> getTileOverlays() {
        List<TileOverlay> out = new ArrayList<>();
        for (TileOverlay overlay : tileOverlays) {
            if (!overlay.isRemoved()) {
                out.add(overlay);
            }
        }
        tileOverlays.retainAll(out);
        return out;
    }

    //endregion

    //region Listeners and adapter

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public OnCameraMoveListener getOnCameraMoveListener() {
        return onCameraMoveListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public OnInfoWindowCloseListener getOnInfoWindowCloseListener() {
        return onInfoWindowCloseListener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public OnMarkerDragListener getOnMarkerDragListener() {
        return onMarkerDragListener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    //endregion

    //region The user's touches (hooks for a test or a run)

    /**
     * The user taps the marker: the OnMarkerClickListener hears it; unless it returns true, the
     * map does its default: the camera centres on the marker and its info window opens.
     */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        setCamera(new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing));
        marker.showInfoWindow();
    }

    /**
     * The user taps the map away from markers: an open info window closes, then the
     * OnMapClickListener hears the point.
     */
    public void performMapClick(LatLng point) {
        for (Marker marker : getMarkers()) {
            marker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * The user long-presses a draggable marker and drags it through the given points: the
     * OnMarkerDragListener hears the start, each move (the marker already there) and the end.
     */
    public void performMarkerDrag(Marker marker, LatLng... points) {
        if (!marker.isDraggable()) {
            return;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        for (LatLng point : points) {
            marker.setPosition(point);
            if (onMarkerDragListener != null) {
                onMarkerDragListener.onMarkerDrag(marker);
            }
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    //endregion
}
