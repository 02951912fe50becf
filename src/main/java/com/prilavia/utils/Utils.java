package com.prilavia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.R;
import com.prilavia.network.geometry.GeometryPoint;
import com.prilavia.network.geometry.GeometryPolygon;
import com.prilavia.network.geometry.GeometryPolyline;
import com.prilavia.utils.geo.GeoLatLon;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the app: distances, map zoom, geometry, colours and small UI helpers.
 */
public class Utils {

    /**
     * Length of the equator in metres; at zoom 0 the map shows it on one 256 dp tile.
     */
    private static final double EQUATOR_LENGTH_M = 40075004;
    private static final int TILE_SIZE_DP = 256;
    private static final int MAX_ZOOM = 21;

    //region Distances

    /**
     * Distance in metres between two locations.
     */
    public static float calculateDistance(Location l1, Location l2) {
        return calculateDistance(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude());
    }

    public static float calculateDistance(LatLng p1, LatLng p2) {
        return calculateDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
    }

    public static float calculateDistance(LatLng p1, Location l2) {
        return calculateDistance(p1.latitude, p1.longitude, l2.getLatitude(), l2.getLongitude());
    }

    private static float calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * True when the two points are at most distanceM metres apart.
     */
    public static boolean isNear(LatLng p1, Location l2, long distanceM) {
        return calculateDistance(p1, l2) <= distanceM;
    }

    public static boolean isNear(Location l1, Location l2, long distanceM) {
        return calculateDistance(l1, l2) <= distanceM;
    }

    /**
     * Whole minutes from time2 to time1, both in milliseconds.
     */
    public static long calculateElapsedTimeInMinutes(long time1, long time2) {
        return (time1 - time2) / (60 * 1000);
    }

    //endregion

    //region Map

    public static LatLng convertLocationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Highest zoom at which the screen width still shows distanceKm. Without an activity the
     * default zoom is returned.
     */
    public static int calculateZoomLevelHorizontally(Activity activity, double distanceKm, int defaultZoom) {
        if (activity == null) return defaultZoom;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return calculateZoomLevel(metrics.widthPixels / metrics.density, distanceKm);
    }

    /**
     * Highest zoom at which the screen height still shows distanceKm. Without an activity the
     * default zoom is returned.
     */
    public static int calculateZoomLevelVertically(Activity activity, double distanceKm, int defaultZoom) {
        if (activity == null) return defaultZoom;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return calculateZoomLevel(metrics.heightPixels / metrics.density, distanceKm);
    }

    /**
     * Each zoom step halves the metres per dp. Example: 320 dp and 40 km give zoom 10.
     */
    private static int calculateZoomLevel(double screenSizeDp, double distanceKm) {
        double distanceM = distanceKm * 1000;
        double metersPerDp = EQUATOR_LENGTH_M / TILE_SIZE_DP;
        int zoomLevel = 0;
        while (zoomLevel < MAX_ZOOM && (metersPerDp / 2) * screenSizeDp >= distanceM) {
            metersPerDp /= 2;
            zoomLevel++;
        }
        return zoomLevel;
    }

    /**
     * One closed ring of the given number of vertices around the location, radiusM metres away,
     * the first vertex due north; the first point is repeated at the end.
     */
    public static GeometryPolygon generateRegularPolygon(Location center, int vertexCount, double radiusM) {
        GeoLatLon geoCenter = new GeoLatLon(center);
        GeometryPolyline ring = new GeometryPolyline();
        for (int i = 0; i < vertexCount; i++) {
            ring.add(new GeometryPoint(geoCenter.destinationPoint(radiusM, 360.0 * i / vertexCount)));
        }
        ring.add(ring.get(0));

        GeometryPolygon polygon = new GeometryPolygon();
        polygon.add(ring);
        return polygon;
    }

    /**
     * Start and end angles for turning from one angle to the other the short way round. Example:
     * 350 to 10 gives {350, 370}, 10 to 350 gives {370, 350}.
     */
    public static float[] calculateRotation(float from, float to) {
        if (to - from > 180) {
            from += 360;
        } else if (from - to > 180) {
            to += 360;
        }
        return new float[]{from, to};
    }

    //endregion

    //region Colours

    /**
     * The colour with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The colour with red, green and blue multiplied by factor; alpha is kept.
     */
    public static int darkenColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    //endregion

    //region Views

    /**
     * Every view under root, at any depth, whose tag equals the given one.
     */
    public static List<View> getViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
        }
        return views;
    }

    public static void showConfirmationToast(Activity activity, @StringRes int message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so OK, which runs the listener, is the only way out.
     */
    public static void showErrorDialog(Activity activity, @StringRes int message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(R.string.ok, onClickListener)
                .show();
    }

    /**
     * Opens the share chooser with the message followed by the app's store link.
     */
    public static void shareAppLink(Context context, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, null));
    }

    //endregion
}
