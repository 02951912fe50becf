/*
 * Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps): gets the
 * GoogleMap that getMapAsync hands on, on the main thread.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
