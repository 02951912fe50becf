/*
 * Holds an ordered list of points and converts them, in the same order, into LatLng values for the
 * maps library. An empty line yields an empty list.
 */
package com.prilavia.network.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GeometryPolyline extends ArrayList<GeometryPoint> {

    public GeometryPolyline(Collection<? extends GeometryPoint> c) {
        super(c);
    }

    public GeometryPolyline() {

    }

    public List<LatLng> getPolyline() {
        List<LatLng> out = new ArrayList<>();
        for (GeometryPoint p : this) {
            out.add(p.getLatLng());
        }
        return out;
    }

}
