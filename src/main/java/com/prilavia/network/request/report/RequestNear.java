/*
 * Sends the same near object as the heat-map request but with the normal range. It adds a weight
 * flag, which is serialized as false.
 */
package com.prilavia.network.request.report;

import android.location.Location;

import com.prilavia.utils.Constants;

public class RequestNear extends RequestHeatMap {
    private boolean weight = false;

    public RequestNear(Location location) {
        super(location.getLatitude(), location.getLongitude(), Constants.RANGE_REQUEST_NORMAL_M);
    }
}
