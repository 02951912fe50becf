/*
 * Builds a body whose single near object holds a centre point and a search range. The public
 * constructors fix the range to the heat-map constant, while subclasses pass their own range
 * through the protected constructor.
 */
package com.prilavia.network.request.report;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.network.request.AbstractRequest;
import com.prilavia.utils.Constants;

public class RequestHeatMap extends AbstractRequest {
    protected NearObject near;

    public RequestHeatMap(Location location) {
        // Converts the Location to a LatLng only to reuse the LatLng constructor, so both public
        // paths end with the same range.
        this(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    protected RequestHeatMap(double latitude, double longitude, int range) {
        near = new NearObject(latitude, longitude, range);
    }

    public RequestHeatMap(LatLng currentPosition) {
        this(currentPosition.latitude, currentPosition.longitude, Constants.AREA_HEATMAP_M);
    }

    private class NearObject {
        private double latitude;
        private double longitude;
        private double range;

        public NearObject(double latitude, double longitude, double range) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.range = range;
        }

        public void setRange(double range) {
            this.range = range;
        }
    }
}
