/*
 * Wraps one polyline in a Feature whose MultiLineString geometry lists that single line, which
 * gives a nested JSON shape when serialized.
 */
package com.prilavia.network.request.trace;

import com.prilavia.network.geometry.GeometryPolyline;
import com.prilavia.network.request.AbstractRequest;

import java.util.Arrays;
import java.util.List;

public class RequestCreateTrace extends AbstractRequest {

    private Trace trace;

    public RequestCreateTrace(GeometryPolyline polyline) {
        trace = new Trace(polyline);
    }

    private class Trace {
        private String type = "Feature";
        private Geometry geometry;

        public Trace(GeometryPolyline polyline) {
            // Arrays.asList wraps the polyline in a fixed-size, one-element list without copying
            // it. Points added to the polyline before serialization therefore still appear.
            geometry = new Geometry(Arrays.asList(polyline));
        }
    }

    private class Geometry {
        private String type = "MultiLineString";
        private List<GeometryPolyline> coordinates;

        public Geometry(List<GeometryPolyline> coordinates) {
            this.coordinates = coordinates;
        }
    }
}
