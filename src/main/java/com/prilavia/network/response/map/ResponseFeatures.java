/*
 * Mirrors one element of the NEAR features array: an id, a geometry block holding outline
 * polygons, and a properties block holding the point, report type and weight. The getters reach
 * into the two nested blocks. getLocation and getLatLng turn the same latitude and longitude into
 * platform location types, and each call returns a new object.
 */
package com.prilavia.network.response.map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.enums.EnumReport;
import com.prilavia.network.geometry.GeometryPolygon;

import java.util.List;

/**
 * Classe wrapper del contenuto dell'array features della risposta NEAR.
 * <p>Usata in {@link com.prilavia.network.response.ResponseNear}</p>
 */

public class ResponseFeatures {

    // *************** FIELDS ****************** //
    private long id;
    private String type = "Feature";
    private ObjectGeometry geometry;
    private Properties properties;

    // *************** GETTERS ****************** //
    public EnumReport getType() {
        // Properties and geometry are set only by deserialization, so these getters need the JSON
        // to have contained those blocks.
        return properties.type;
    }

    public double getWeight() {
        return properties.weight;
    }

    public List<GeometryPolygon> getGeometry() {
        return geometry.coordinates;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return properties.latitude;
    }

    public double getLongitude() {
        return properties.longitude;
    }

    /**
     * @return android Location class
     */
    public Location getLocation() {
        // The provider string is a fixed label. Only latitude and longitude are set, so time,
        // accuracy and altitude keep their Location defaults.
        Location location = new Location("none");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    /**
     * @return google maps LatLng class
     */
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    // *************** CLASSES CONTENT ******************** //

    private class ObjectGeometry {
        /** No formatting required for this field */
        private String type;
        /** Required formatter is {@link com.prilavia.network.serializers.GsonGeometryPointSerializerDeserializer} */
        private List<GeometryPolygon> coordinates;


    }

    private class Properties {
        private double latitude;
        private double longitude;
        private EnumReport type;
        private double weight;
    }
}
