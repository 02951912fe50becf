/*
 * Ties one report to its drawings on a GoogleMap: a marker, optional red outline polylines, a
 * click circle and a proximity area, plus detail data that is loaded on demand. The constructor
 * copies the ObjectCoord values and may draw the marker at once; createMarker(GoogleMap) can
 * redraw it later from the stored icon. isClicked and isProximity track which overlay is shown,
 * and the two overlays exclude each other: createCircle refuses while an area is shown, and
 * createArea removes the circle first. loadDataAndShowInfoWindow posts a Details request, stores
 * the reply, downloads the author image and then opens the info window, whose view
 * MarkerInfoWindow fills from this object.
 */
package com.prilavia.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.prilavia.R;
import com.prilavia.enums.EnumReport;
import com.prilavia.network.URLS;
import com.prilavia.network.geometry.GeometryPolygon;
import com.prilavia.network.request.report.RequestDetail;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseDetail;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

/**
 * Classe che rappresenta un marker da disegnare sulla mappa.
 */

public class MapMarker {

    // ********************** STATIC VAR ALL LIFE ************************** //
    private static final String TAG = MapMarker.class.getSimpleName();
    /**
     * Sizes passed to CircleOptions radius and strokeWidth for the click circle; the radius is
     * measured in metres on the map.
     */
    private static final int CIRCLE_CLICKED_MARKER_RADIUS_M = 20;
    private static final int CIRCLE_CLICKED_MARKER_STROKE_M = 15;
    /**
     * A constant switch; while it is false, createArea draws nothing.
     */
    private static final boolean SHOW_ALERT_AREAS = true;

    // ********************** INTERNAL DATA *************************** //
    private int userImageWH = 0;
    /**
     * True while the click circle is on the map. createCircle sets it and removeCircle clears it.
     */
    private boolean isClicked = false;
    /**
     * True while the proximity area is shown. It blocks createCircle and a second createArea, and
     * is cleared by removeArea and removeMarker.
     */
    private boolean isProximity = false;

    // ****************************** DATA FOR MARKER ******************************** //
    private List<Polyline> polylines = new ArrayList<>();
    private Marker marker;                          // Per fare update dei dati da qui bisogna remuovere il marker da mappa
    private Circle circle;                          // Per fare update dei dati da qui bisogna remuovere il marker da mappa
    private Circle area;                          // Per fare update dei dati da qui bisogna remuovere il marker da mappa
    /**
     * The author image set by fetchImage. It stays null until a download succeeds and is read
     * through getUserBitmapIcon.
     */
    private Bitmap userBitmapIcon;

    // ********************** DATA FOR UPDATE ************************** //
    private long id;
    private double lat;
    private double lng;
    private EnumReport reportEnum;
    private List<GeometryPolygon> geometries;
    private BitmapDescriptor icon;

    // ********************** DATA FOR UPDATE ************************** //
    private ResponseDetail responseDetail;

    // **********************************************************************************************
    // ****************************************** METHOD CONSTRUCTORS *******************************
    // **********************************************************************************************
    public MapMarker(Context context, ObjectCoord coord, GoogleMap gMap, BitmapDescriptor icon, boolean createMarker) {
        // Pixel size taken from the dimension resource, used as the maximum width and height when
        // the author image is decoded.
        userImageWH = context.getResources().getDimensionPixelSize(R.dimen.wh_infowindow_image);

        id = coord.getId();
        lat = coord.getLat();
        lng = coord.getLng();
        this.reportEnum = coord.getReportEnum();
        this.geometries = coord.getGeometry();
        this.icon = icon;
        // With createMarker false nothing is drawn yet, and getMarker and getMarkerId return null
        // until createMarker(GoogleMap) runs.
        if (createMarker) createMarker(gMap, icon);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public EnumReport getReportEnum() {
        return reportEnum;
    }

    /**
     * @return LatLng per google maps GPS location.
     */
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        return "ObjectCoord{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", reportEnum=" + reportEnum +
                '}';
    }

    // ****************************************** METHODS ********************************************

    // ****************************** DATA FOR MARKER ******************************** //

    public String getMarkerId() {
        // Null while no marker is drawn, either before the first createMarker or after
        // removeMarker.
        return marker != null ? marker.getId() : null;
    }

    public long getId() {
        return id;
    }

    public Bitmap getUserBitmapIcon() {
        return userBitmapIcon;
    }

    private void createMarker(GoogleMap gMap, BitmapDescriptor icon) {

        // An anchor of 0.5, 0.5 centres the icon on the report point instead of the default
        // bottom-centre tip.
        this.marker = gMap.addMarker(new MarkerOptions()
                .position(getPosition())
                .icon(icon)
                .anchor(0.5f, 0.5f));
// ------------------------------------------- DRAW ALERT POLYLINES ----------------------------------------- //
        if (Log.SHOW_LOG) {
            // Outline polylines are drawn only when Log.SHOW_LOG is set, and each one is kept in
            // polylines so removeMarker can take it off the map. Any exception, including a null
            // geometry list, is only logged, and the polylines drawn before it stay in place.
            try {
                for (GeometryPolygon p : geometries) {
                    Polyline polyline = gMap.addPolyline((new PolylineOptions())
                            .addAll(p.getPolyline())
                            .color(Color.RED));
                    polylines.add(polyline);
                }
                Log.d(TAG, "Created polyline for marker: " + lat + " " + lng);
            } catch (Exception e) {
                Log.e(TAG, "can't create polyline for marker: " + lat + " " + lng);
            }
        }
    }

    /**
     * Method to be called for re-setup the marker.
     */
    public void createMarker(GoogleMap gMap) {
        // The guard stops a second marker being added while one is already drawn. After
        // removeMarker it redraws the marker with the icon saved by the constructor.
        if (marker == null) createMarker(gMap, icon);
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Metodo che disegna il cerchio attorno al marker.
     *
     * @param gMap    mappa google
     * @param context attuale di androd.
     * @return se il cerchio è stato disegnato sulla mappa.
     */
    public boolean createCircle(GoogleMap gMap, Context context) {
        boolean out;
        // Returns false without drawing while the area or a circle is already shown, so repeated
        // clicks add at most one circle. Drawing needs a marker, because the centre is read from
        // it.
        if (isProximity || isClicked) {
            out = false;
        } else {
            out = true;
            circle = gMap.addCircle(new CircleOptions()
                    .center(marker.getPosition())
                    .radius(CIRCLE_CLICKED_MARKER_RADIUS_M)
                    .strokeWidth(CIRCLE_CLICKED_MARKER_STROKE_M)
                    .fillColor(context.getResources().getColor(R.color.marker_click_internal_color))
                    .strokeColor(getReportEnum().getColor(context)));
            isClicked = true;
        }
        return out;
    }

    public void hideInfoWindow() {
        if (marker != null) marker.hideInfoWindow();
    }

    /**
     * Metodo di remozione del cerchio (decorativo e non) e di hide della info window.
     */
    public void removeCircle() {
        // Clears the flag and the reference even when no circle exists, so calling this twice does
        // no harm. It also closes any open info window.
        isClicked = false;
        if (circle != null) circle.remove();
        if (marker != null) marker.hideInfoWindow();
        circle = null;
    }

    public void createArea(GoogleMap gMap, Context context) {
        // Skipped while an area is already shown, when no marker is drawn, or when
        // SHOW_ALERT_AREAS is off.
        if (isProximity || marker == null || !SHOW_ALERT_AREAS) {
            //nothing to do
        } else {
            // The click circle is removed first, so the two overlays never show together.
            if (isClicked) removeCircle();
            // The report colour, passed through Utils.adjustAlpha with 0.3, serves as both stroke
            // and fill of the area.
            int color = Utils.adjustAlpha(getReportEnum().getColor(context), .3f);
            area = gMap.addCircle(new CircleOptions()
                    .center(marker.getPosition())
                    .radius(Constants.AREA_MARKER_RADIUS_M)
                    .strokeWidth(1.f)
                    .strokeColor(color)
                    .fillColor(color));
            isProximity = true;
        }
    }

    public void removeArea() {
        // Unlike removeMarker, this leaves the marker, the polylines and the click circle alone.
        isProximity = false;
        if (area != null) {
            area.remove();
            area = null;
        }
    }

    public void removeMarker() {
        // Clears both state flags and the click circle first. Polylines and area are taken off
        // only when a marker is drawn; the marker reference is then nulled so
        // createMarker(GoogleMap) can draw again.
        isProximity = false;
        removeCircle();
        if (marker != null) {
            // The click circle, polylines and the area go with the marker.
            marker.remove();
            if (polylines.size() > 0) {
                for (Polyline p : polylines) p.remove();
                // A fresh list replaces the removed polylines, so a later createMarker starts from
                // an empty list.
                polylines = new ArrayList<>();
            }
            if (area != null) {
                area.remove();
                area = null;
            }
        }
        marker = null;
    }

    // ****************************** DATA FOR UPDATE ******************************** //
    public int getPercentage() {
        // These getters read responseDetail, which is set only in the Details response callback,
        // so they need a successful loadDataAndShowInfoWindow first.
        return responseDetail.getValidity_percentage();
    }

    public boolean isLastVoteConfirmed() {
        return responseDetail.getVote();
    }

    public int getVotes() {
        return responseDetail.getVotes();
    }

    public String getUser() {
        return responseDetail.getName();
    }

    public LocalDateTime getLastVoteTime() {
        LocalDateTime now = LocalDateTime.now();
        // issued_time is taken as seconds elapsed: with 90, the result is 90 seconds before the
        // current local time.
        return now.minusSeconds(responseDetail.getIssued_time());
    }

    public String getUserImageUrl() {
        return responseDetail.getUser_image();
    }

    public boolean isClicked() {
        return isClicked;
    }

    public boolean isProximity() {
        return isProximity;
    }

    // ************* LOAD METHODS ******************** //

    public void loadDataAndShowInfoWindow(final Context context) {
        // Posts a RequestDetail for this id at immediate priority, tagged with TAG; the reply is
        // parsed as ResponseBase<ResponseDetail>.
        SingletonManageConnections.getInstance(context)
                .performPostRequest(
                        URLS.DETAILS,
                        TAG, Priority.IMMEDIATE, new RequestDetail(id),
                        new TypeToken<ResponseBase<ResponseDetail>>() {
                        },
                        new ParsedRequestListener<ResponseBase<ResponseDetail>>() {
                            @Override
                            public void onResponse(ResponseBase<ResponseDetail> response) {
                                // The detail is stored before the image request starts, so the
                                // info window opened after the download already has the data.
                                responseDetail = response.getData();
                                fetchImage(responseDetail.getUser_image());
                            }

                            @Override
                            public void onError(ANError anError) {
                                // On failure responseDetail keeps its previous value and the info
                                // window is not opened; the user only sees a toast.
                                Log.e(TAG, "Error: " + anError.getErrorBody());
                                Toast.makeText(context, R.string.error_loading_infowindow, Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    private void fetchImage(String url) {
        // Both maximum sides are set to userImageWH, so the decoded bitmap is bounded by the info
        // window image size.
        Log.e(TAG, "starting prefetch");
        AndroidNetworking
                .get(url)
                .setTag(TAG)
                .setPriority(Priority.IMMEDIATE)
                .setBitmapMaxHeight(userImageWH)
                .setBitmapMaxWidth(userImageWH)
                .build()
                .getAsBitmap(new BitmapRequestListener() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        Log.e(TAG, "saved image");
                        userBitmapIcon = bitmap;
                        // Shown only after the bitmap is stored, because opening the window asks
                        // the adapter for a fresh view; not for a marker removed meanwhile.
                        if (marker != null) marker.showInfoWindow();
                    }

                    @Override
                    public void onError(ANError error) {
                        // The window opens even without the image, and userBitmapIcon keeps its
                        // previous value, which is null on the first load.
                        Log.e(TAG, "Cannot load user image: " + getUserImageUrl());
                        if (marker != null) marker.showInfoWindow();
                    }
                });
    }
}
