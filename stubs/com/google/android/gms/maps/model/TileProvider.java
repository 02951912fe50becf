/*
 * Stand-in for Google Play services' TileProvider (com.google.android.gms.maps.model): gives the
 * tile at x, y, zoom, or NO_TILE where there is none, as the served android-maps-utils
 * HeatmapTileProvider implements it.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
