/*
 * Stand-in for Play services' UrlTileProvider, because Robolectric has no Play services app. The
 * stand-in map draws no tiles, so the tile size is not used and no URL is fetched.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
