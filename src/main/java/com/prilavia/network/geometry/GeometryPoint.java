/*
 * Stores one latitude and longitude pair and converts it to and from Location, the maps LatLng and
 * GeoLatLon. It can also be written to and read from a Parcel to cross process boundaries.
 */
package com.prilavia.network.geometry;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.utils.geo.GeoLatLon;

public class GeometryPoint implements Parcelable {
    /**
     * Parcelable requires this creator so points can be rebuilt from a Parcel.
     */
    public static final Creator<GeometryPoint> CREATOR = new Creator<GeometryPoint>() {
        @Override
        public GeometryPoint createFromParcel(Parcel in) {
            return new GeometryPoint(in);
        }

        @Override
        public GeometryPoint[] newArray(int size) {
            return new GeometryPoint[size];
        }
    };
    private double latitude;
    private double longitude;

    public GeometryPoint(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    public GeometryPoint(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public GeometryPoint(LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public GeometryPoint(GeoLatLon geoLatLon) {
        this(geoLatLon.getLat(), geoLatLon.getLon());
    }

    public GeometryPoint(Parcel in) {
        // Java evaluates arguments left to right, so the first double read becomes the latitude,
        // matching the order writeToParcel writes them. Swapping either side would flip the
        // coordinates.
        this(in.readDouble(), in.readDouble());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Location getLocation() {
        // Each call returns a fresh Location carrying only the two coordinates, with no time or
        // accuracy set.
        Location location = new Location("none");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
