/*
 * Reduces a stream of locations to a polyline of turning points. Locations must be added in travel
 * order: the first call fixes the start, the second only sets the first bearing, and later calls
 * compare consecutive segment bearings.
 */
package com.prilavia.objects;

import android.location.Location;

import com.prilavia.network.geometry.GeometryPoint;
import com.prilavia.network.geometry.GeometryPolyline;
import com.prilavia.utils.geo.GeoLatLon;

/**
 * Simplifies a track. The first point is kept, and a later point becomes a vertex only when the
 * bearing turns by at least MAX_DELTA_DEGREES. The newest point ends the returned polyline.
 */
public class TraceContainer {

    private static final int MAX_DELTA_DEGREES = 4;

    /**
     * Bearing of the segment that ends at last; -1 until the second location arrives.
     */
    private double degrees = -1;
    private GeometryPolyline geometryPolyline;
    private GeoLatLon reference, last;

    public TraceContainer() {
        geometryPolyline = new GeometryPolyline();
    }

    public void add(Location location) {
        if(reference == null) {
            reference = new GeoLatLon(location);
            geometryPolyline.add(new GeometryPoint(location));
        } else {
            if(last == null) {
                last = new GeoLatLon(location);
                degrees = reference.bearingTo(last);
            } else {
                GeoLatLon newPoint = new GeoLatLon(location);
                double newDegrees = last.bearingTo(newPoint);

                double delta = Math.abs(degrees - newDegrees);
                // Measures the turn the shorter way round: bearings 358 and 2 give 356, reduced to
                // 4, which reaches the threshold. Only consecutive segments are compared, so a
                // curve turning 3 degrees per step adds no vertex.
                delta = Math.min(delta, 360 - delta);
                if(delta >= MAX_DELTA_DEGREES) {
                    geometryPolyline.add(new GeometryPoint(last));
                    reference = last;
                }

                last = newPoint;
                degrees = newDegrees;
            }
        }
    }

    public GeometryPolyline getGeometryPolyline() {
        GeometryPolyline trace = new GeometryPolyline(geometryPolyline);
        // The end point goes into trace rather than the stored polyline, so repeated calls don't
        // pile up end points. With fewer than two adds, only the start point is returned.
        if (last != null) trace.add(new GeometryPoint(last));
        return trace;
    }
}
