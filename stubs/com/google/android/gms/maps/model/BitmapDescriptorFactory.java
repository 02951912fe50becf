/*
 * Stand-in for Google Play services' BitmapDescriptorFactory (com.google.android.gms.maps.model):
 * makes the BitmapDescriptor of a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
