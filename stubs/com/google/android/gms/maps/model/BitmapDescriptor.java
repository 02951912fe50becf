/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): the
 * image a marker is drawn with. getBitmap lets a test or a run look at it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
