/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): a change of a
 * map's camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera this update leads to from the map's current one.
     */
    abstract CameraPosition apply(GoogleMap map, CameraPosition current);
}
