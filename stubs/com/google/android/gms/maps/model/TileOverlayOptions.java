/*
 * Stand-in for Google Play services' TileOverlayOptions (com.google.android.gms.maps.model): the
 * TileProvider a tile overlay draws from.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
