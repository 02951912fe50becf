/*
 * Stand-in for Google Play services' TileOverlay (com.google.android.gms.maps.model): a tile
 * overlay on a GoogleMap stand-in until remove(). getTileProvider gives what it would draw, so a
 * test or a run can ask it for tiles.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider tileProvider;
    private boolean removed = false;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
    }
}
