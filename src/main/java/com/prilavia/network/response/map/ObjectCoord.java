/*
 * A snapshot of one report taken from a parsed feature: its id, point coordinates, report type and
 * outline polygons. The values are copied once in the constructor and then only read. getPosition
 * builds a new Google Maps LatLng on each call, so callers can keep the result without touching
 * this object.
 */
package com.prilavia.network.response.map;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.enums.EnumReport;
import com.prilavia.network.geometry.GeometryPolygon;

import java.util.List;

/**
 * Classe che definisce un oggetto da disegnare sulla mappa.
 */

public class ObjectCoord {

    // ********************** FIELDS *************************** //
    private long id;
    private double lat;
    private double lng;
    private EnumReport reportEnum;
    private List<GeometryPolygon> geometry;

    // ****************** CONSTRUCTORS ***************************** //
    public ObjectCoord(ResponseFeatures features) {
        // Reads each value through the feature's getters, which dereference its properties and
        // geometry blocks, so both blocks must be present. The polygon list is kept by reference,
        // not copied.
        this.id = features.getId();
        this.lat = features.getLatitude();
        this.lng = features.getLongitude();
        this.reportEnum = features.getType();
        this.geometry = features.getGeometry();
    }

    // ******************** METHODS *********************** //
    public long getId() {
        return id;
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
     * @return oggetto coordinate per google maps.
     */
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    public List<GeometryPolygon> getGeometry() {
        return geometry;
    }

    // ************* OVERRIDE METHODS ******************* //
    @Override
    public String toString() {
        return "ObjectCoord{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", reportEnum=" + reportEnum +
                '}';
    }
}
