/*
 * Holds a polygon as a list of polylines and flattens their points, ring after ring, into one
 * LatLng list, so rings of 4 and 3 points give 7.
 */
package com.prilavia.network.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GeometryPolygon extends ArrayList<GeometryPolyline> {

    public List<LatLng> getPolyline() {
        List<LatLng> out = new ArrayList<>();
        for (GeometryPolyline p : this) {
            out.addAll(p.getPolyline());
        }
        return out;
    }
}
