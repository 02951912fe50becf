/*
 * Stand-in for Google Play services' Tile (com.google.android.gms.maps.model): one image tile of
 * a tile overlay (its size in pixels and its encoded image), as the served android-maps-utils
 * heatmaps make it with Tile(int, int, byte[]).
 */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
