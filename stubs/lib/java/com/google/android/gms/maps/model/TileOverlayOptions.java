/*
 * Stand-in for Play services' TileOverlayOptions, because Robolectric has no Play services app.
 */
package com.google.android.gms.maps.model;

public class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
