/*
 * Holds static constant values: a map zoom level, timings in milliseconds, distances and radii in
 * metres, and limits such as password length, photo size and certificate validity.
 */
package com.prilavia.utils;

public class Constants {

    public static final String NOTIFICATION_ID = "com.prilavia.notifiction";

    // GraphicCicles settings
    public static final int MARKER_DEFAULT_ZOOM = 17;
    public static final double NEW_REPORT_RADIUS_M = 150.0;
    public static final int NEW_REPORT_VERTEX_COUNT = 8;
    //General
    public static final int TIME_GPS_UPDATE_MS = 1000;
    public static final long AUTOFOLLOW_DELAY_MS = 5000;
    public static final int[] PROGRESSBAR_TIMER_MS = {60000, 60}; //time, count
    public static final int TIME_MAP_ANIMATION_MS = 500;

    public static final int NOTIFICATION_ALERT_LINEAR_DISTANCE = 200;
    public static final int ALERT_AREA_LINEAR_DISTANCE_MAX_M = 3000;
    public static final int ALERT_AREA_LINEAR_DISTANCE_MIN_M = 1000;
    /**
     * With MIN 1000 and MAX 3000, (3000 + 1000) / 2 = 2000; this value must be changed by hand if
     * either bound changes.
     */
    public static final int ALERT_AREA_LINEAR_DISTANCE_DEFAULT_M = 2000; // int((MAX+MIN)/2)

    public static final int AREA_HEATMAP_M = 40000;
    public static final int AREA_MARKER_RADIUS_M = 100;

    // Geocaching dist
    public static final int GC_DISTANCE_M = 300;
    public static final int HEATMAP_RADIUS = 50;

    public static final int CERTIFICATE_VALIDITY_YEARS = 10;
    public static final int[] USER_PHOTO_SIZE = {600, 600};
    public static final int MIN_PASSWORD_LENGTH = 5;
    public static final long MAX_RADIUS_MARKERS_M = 10000;
    public static final int MIN_DISTANCE_TO_ASK_SECURE_PATH_M = 1000;
    public static final int RANGE_REQUEST_NORMAL_M = 3500;
    public static final int MAX_POINTS_DISTANCE_FOR_ADD_M = 200;
    public static final int ALERT_NEGATIVE_DEGREES = 60;
    public static final int MAX_WAIT_UPDATE_MIN = 10;

    public static final long MIN_BUTTON_DELAY_MS = 500;
}
