/*
 * Stand-in for Google Play services' Circle (com.google.android.gms.maps.model): a circle on a
 * GoogleMap stand-in until remove().
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private boolean removed = false;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only sets a flag; the map's getCircles drops the circle on its next call.
     */
    public void remove() {
        removed = true;
    }
}
