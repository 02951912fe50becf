package com.prilavia.network.request.report;

import android.location.Location;

public class RequestNear extends RequestHeatMap {
    /**
     * Gson sends this as weight: false alongside the inherited near object.
     */
    private boolean weight = false;

    public RequestNear(Location location) {
        super(location.getLatitude(), location.getLongitude(), 3500);
    }
}
