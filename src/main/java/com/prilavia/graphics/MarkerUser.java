/*
 * Shows the user's position on a Google map as a flat arrow marker and animates it between
 * location updates. The constructor places the marker at the first location fix. updatePosition
 * slides the marker linearly to the new coordinates and, if the bearing changed, turns it. It then
 * stores the new position and bearing as the current values for the next update.
 */
package com.prilavia.graphics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilavia.R;
import com.prilavia.utils.Utils;

public class MarkerUser {

    //#####################################################################
    //###### FINAL

    private static final String TAG = MarkerUser.class.getSimpleName();

    //#####################################################################
    //###### FIELDS

    private Marker marker;
    /**
     * The arrow image is decoded once and used as the marker icon.
     */
    private Bitmap userBitmap;

    private float currentBearing = 0;
    private LatLng currentPosition;

    //#####################################################################
    //###### PUBLIC METHODS

    public MarkerUser(GoogleMap gMap, Location location, Context context) {
        this.userBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.arrow);
        currentBearing = location.getBearing();
        currentPosition = Utils.convertLocationToLatLng(location);

        // A flat marker lies on the map surface, and the centered anchor makes it turn around its
        // middle. Its starting rotation is the bearing of the first fix.
        this.marker = gMap.addMarker(new MarkerOptions()
                .position(currentPosition)
                .flat(true)
                .anchor(0.5f, 0.5f)
                .rotation(location.getBearing())
                .icon(BitmapDescriptorFactory.fromBitmap(userBitmap)));
    }

    public void updatePosition(Location location) {
        LatLng newPosition = Utils.convertLocationToLatLng(location);

        // rotateMarker must run before currentBearing is overwritten below, because it compares
        // the new bearing against the old one.
        animateToPosition(newPosition);
        rotateMarker(location.getBearing());

        currentPosition = newPosition;
        currentBearing = location.getBearing();
    }

    /**
     * Interpolates each coordinate linearly. For example, going from (10, 20) to (12, 24) at
     * fraction 0.25 gives (10.5, 21).
     */
    private static LatLng calculateFractionPosition(LatLng first, LatLng last, float fraction) {
        double lat = first.latitude + (last.latitude - first.latitude) * fraction;
        double lng = first.longitude + (last.longitude - first.longitude) * fraction;

        return new LatLng(lat, lng);
    }

    private void animateToPosition(final LatLng endPosition) {
        // Starts from the marker's displayed position, which may be partway through an earlier
        // animation, rather than from currentPosition.
        final LatLng startPosition = marker.getPosition();

        final long durationInMs = 420;
        final ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                LatLng newPosition = calculateFractionPosition(startPosition, endPosition, v);
                marker.setPosition(newPosition);
            }
        });
        // Animate the fraction from 0 to 1
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setDuration(durationInMs);
        valueAnimator.start();
    }

    /**
     * Returns the last requested bearing, not the angle the marker is showing partway through an
     * animation.
     */
    public float getCurrentBearing() {
        return currentBearing;
    }

    public LatLng getCurrentPosition() {
        return currentPosition;
    }

    private void rotateMarker(float newBearing) {
        // Rotate only if the bearing has changed
        if (currentBearing != newBearing) {
            float[] rotation = Utils.calculateRotation(currentBearing, newBearing);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(rotation[0], rotation[1]);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // The listener applies a new rotation only after the value has moved at least one
                // degree from the last value it applied. Starting oldValue at Float.MAX_VALUE
                // makes the first frame always apply. For example, 10.0 is applied, 10.6 is
                // skipped and 11.1 is applied.
                private static final float MIN_INTERVAL = 1f;
                private float oldValue = Float.MAX_VALUE;

                @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float) valueAnimator.getAnimatedValue();

                    if (Math.abs(oldValue - value) >= MIN_INTERVAL) {
                        marker.setRotation(value);

                        oldValue = value;
                    }
                }
            });

            valueAnimator.start();
        }
    }
}
