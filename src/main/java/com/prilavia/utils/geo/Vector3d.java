package com.prilavia.utils.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Three-dimensional vector used by {@link GeoLatLon} for calculations on the unit sphere: the x
 * axis points to (0, 0), the y axis to (0, 90E) and the z axis to the north pole.
 */
public class Vector3d {

    private double x;
    private double y;
    private double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3d plus(Vector3d v) {
        return new Vector3d(x + v.x, y + v.y, z + v.z);
    }

    public Vector3d times(double factor) {
        return new Vector3d(x * factor, y * factor, z * factor);
    }

    private double dot(Vector3d v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3d cross(Vector3d v) {
        return new Vector3d(
                y * v.z - z * v.y,
                z * v.x - x * v.z,
                x * v.y - y * v.x);
    }

    private double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Same direction, length 1. The zero vector is returned as it is.
     */
    public Vector3d unit() {
        double length = length();
        if (length == 1 || length == 0) return this;
        return new Vector3d(x / length, y / length, z / length);
    }

    /**
     * Angle to the other vector in radians, 0..π.
     */
    public double angleTo(Vector3d v) {
        return Math.atan2(cross(v).length(), dot(v));
    }

    /**
     * Angle to the other vector in radians, -π..π: positive when this × v points the same way as
     * n, negative when it points the other way.
     */
    public double angleTo(Vector3d v, Vector3d n) {
        Vector3d cross = cross(v);
        double sin = cross.length() * Math.signum(cross.dot(n));
        return Math.atan2(sin, dot(v));
    }

    /**
     * The point on the sphere this vector points at, latitude and longitude in degrees.
     */
    public LatLng toLatLonS() {
        double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
        double lon = Math.atan2(y, x);
        return new LatLng(GeoLatLon.toDegrees(lat), GeoLatLon.toDegrees(lon));
    }
}
