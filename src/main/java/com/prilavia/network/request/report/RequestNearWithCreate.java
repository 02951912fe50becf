/*
 * Combines a nearby search around the user with a new report shaped like a GeoJSON Feature. Its
 * properties hold the report position and type. Its MultiPolygon geometry holds one polygon built
 * around the user's location, not around the report position.
 */
package com.prilavia.network.request.report;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.enums.EnumReport;
import com.prilavia.network.geometry.GeometryPolygon;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RequestNearWithCreate extends RequestNear {

    private Report report;

    public RequestNearWithCreate(Location userLocation, LatLng reportPosition, EnumReport type) {
        super(userLocation);
        report = new Report();
        // Two type keys appear in the JSON. The one under properties holds the report kind, while
        // the Report's own type stays Feature.
        report.properties.type = type;
        report.properties.latitude = reportPosition.latitude;
        report.properties.longitude = reportPosition.longitude;
        // area around the user: regular octagon with a 150 m radius
        report.geometry.coordinates.add(Utils.generateRegularPolygon(userLocation, Constants.NEW_REPORT_VERTEX_COUNT, Constants.NEW_REPORT_RADIUS_M));
    }

    private class Report {
        private String type = "Feature";

        private Property properties;
        private Geometry geometry;

        public Report() {
            properties = new Property();
            geometry = new Geometry();
        }
    }

    private class Property {
        private double latitude;
        private double longitude;

        private EnumReport type;
    }

    private class Geometry {
        private String type = "MultiPolygon";

        private List<GeometryPolygon> coordinates;

        public Geometry() {
            // Starts empty so the outer constructor can add the single polygon.
            coordinates = new ArrayList<>();
        }
    }

}
