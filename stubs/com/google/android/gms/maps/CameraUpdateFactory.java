/*
 * Stand-in for Google Play services' CameraUpdateFactory (com.google.android.gms.maps).
 * newLatLngBounds centres the box and picks the largest zoom at which it fits the map's view
 * less the padding (Web Mercator, 256 dp tiles), with bearing and tilt 0.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only newCameraPosition and newLatLngBounds are offered, unlike Play services, which also has
 * zoom, scroll and LatLng updates; the bounds update works out its camera only when GoogleMap
 * applies it, from that map's size and density.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, CameraPosition current) {
                return cameraPosition;
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map, CameraPosition current) {
                double south = mercatorY(bounds.southwest.latitude);
                double north = mercatorY(bounds.northeast.latitude);
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360;
                }
                LatLng center = new LatLng(
                        Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                        bounds.southwest.longitude + lngSpan / 2);

                // World width in pixels at zoom 0.
                double world = 256 * map.getDensity();
                double zoom = GoogleMap.MAX_ZOOM;
                if (lngSpan > 0) {
                    zoom = Math.min(zoom, log2((map.getWidth() - 2 * padding) / (world * lngSpan / 360)));
                }
                if (north > south) {
                    zoom = Math.min(zoom, log2((map.getHeight() - 2 * padding) / (world * (north - south) / (2 * Math.PI))));
                }
                return new CameraPosition(center, (float) zoom, 0, 0);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
