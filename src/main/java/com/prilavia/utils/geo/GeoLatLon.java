package com.prilavia.utils.geo;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Tools for calculation on the Spherical Earth.
 */
public class GeoLatLon {

    /**
     * Latitude and longitude in degrees; no setters, so fixed after construction.
     */
    private double lat;
    private double lon;

    public GeoLatLon(double lat, double lon){
        this.lat = lat;
        this.lon = lon;
    }

    public GeoLatLon(Location location){
        lat = location.getLatitude();
        lon = location.getLongitude();
    }

    public GeoLatLon(LatLng latLng){
        this.lat = latLng.latitude;
        this.lon = latLng.longitude;
    }

    /**
     * Get lat
     * @return latitude
     */
    public double getLat(){
        return this.lat;
    }

    /**
     * Get lon
     * @return longitude
     */
    public double getLon(){
        return this.lon;
    }

    /**
     * Mean radius of earth in metres
     */
    private static final double EARTH_RADIUS = 6371e3;

    /**
     * Returns the (initial) bearing from this point to the supplied point, in degrees
     * @param point : latitude/longitude of destination point
     * @return        initial bearing in degrees from north
     */
    public double bearingTo(GeoLatLon point) {

        Vector3d p1 = this.toVector();
        Vector3d p2 = point.toVector();

        // Unit vector along the polar axis, matching the z axis used by toVector.
        Vector3d N = new Vector3d(0, 0, 1); // north pole

        Vector3d c1 = p1.cross(p2);               // great circle through p1 & p2
        Vector3d c2 = p1.cross(N);                // great circle through p1 & north pole

        double bearing = toDegrees(c1.angleTo(c2, p1));

        // Folds the angle into [0, 360): for example -90 becomes 270.
        return (bearing + 360) % 360;
    }

    /**
     * Converts this point to a unit position vector.
     * @return position vector of this point
     */
    public Vector3d toVector(){
        // Angles in radians; (0, 0) maps to (1, 0, 0) and the north pole to (0, 0, 1).
        double φ = toRadians(lat);
        double λ = toRadians(lon);
        double x = Math.cos(φ) * Math.cos(λ);
        double y = Math.cos(φ) * Math.sin(λ);
        double z = Math.sin(φ);
        return new Vector3d(x,y,z);
    }

    /**
     * Great circle through this point heading on the given bearing.
     * @param bearing bearing in degrees from north
     * @return vector normal to the plane of the great circle
     */
    public Vector3d greatCircle(double bearing){
        double φ = toRadians(lat);
        double λ = toRadians(lon);
        double θ = toRadians(bearing);

        // Normal of the great circle; at (0, 0) heading north (θ = 0) it is (0, -1, 0).
        double x =  sin(λ)*cos(θ) - sin(φ)*cos(λ)*sin(θ);
        double y = -cos(λ)*cos(θ) - sin(φ)*sin(λ)*sin(θ);
        double z =  cos(φ)*sin(θ);
        return new Vector3d(x, y, z);
    }

    public static double toRadians(double number) {
        // Degrees to radians: 180 becomes π.
        return (PI * number) / 180;
    }

    public static double toDegrees(double number) {
        return (180 * number) / PI;
    }

    /**
     * Signed distance of this point from the great circle defined by start point and bearing
     * @param pathStart start point of the path
     * @param pathBrngEnd bearing of the path in degrees
     * @return distance in metres
     */
    public double crossTrackDistanceTo(GeoLatLon pathStart, double pathBrngEnd) {
        Vector3d gc = pathStart.greatCircle(pathBrngEnd);
        return this.crossTrackDistanceTo(pathStart, gc);
    }

    private double crossTrackDistanceTo(GeoLatLon pathStart, Vector3d gc) {
        Vector3d p = this.toVector();

        double α =  gc.angleTo(p) -PI/2;   // angle between point and great circle ('negative' if on left)
        // Arc length: 0.001 rad off the circle gives about 6371 m.
        double d1 = EARTH_RADIUS * α;               // (rel) distance to point from great circle
        return d1;
    }

    /**
     * Returns the destination point from this point having travelled the given distance (in
     * metres) on the given initial bearing (bearing normally varies around path
     * followed).
     *
     * @param distance Distance travelled, in metres.
     * @param bearing Initial bearing in degrees from north.
     * @return Destination point.
     */
    public LatLng destinationPoint(double distance, double bearing) {
        Vector3d n1 = this.toVector();        // n1: normalized position vector of this point

        // 6371 m travelled is 0.001 rad on this sphere.
        double δ = distance / EARTH_RADIUS; // angular distance in radians
        double θ = toRadians(bearing);

        Vector3d N = new Vector3d(0,0,1); // north pole

        // N × n1 is zero at the poles, where east is undefined.
        Vector3d de = N.cross(n1).unit(); // easterly direction
        Vector3d dn = n1.cross(de);       // northerly direction

        Vector3d deSinθ = de.times(sin(θ));
        Vector3d dnCosθ = dn.times(cos(θ));
        Vector3d d = dnCosθ.plus(deSinθ);

        // n1 and d are orthogonal unit vectors, so n1·cos δ + d·sin δ stays on the unit sphere, δ
        // along the great circle.
        Vector3d x = n1.times(cos(δ));
        Vector3d y = d.times(sin(δ));
        Vector3d n2 =  x.plus(y);

        return n2.toLatLonS();
    }
}
