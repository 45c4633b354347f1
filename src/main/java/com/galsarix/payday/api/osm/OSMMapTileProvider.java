package com.galsarix.payday.api.osm;

import com.google.android.gms.maps.model.UrlTileProvider;
import com.galsarix.payday.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Map tiles from the OpenStreetMap tile server, addressed as zoom/x/y. Nothing is fetched here;
 * the map loads a tile from the returned URL when it needs it.
 */
public class OSMMapTileProvider extends UrlTileProvider {

    private static final String TILE_URL = "https://tile.openstreetmap.org/%d/%d/%d.png";

    public OSMMapTileProvider(int width, int height) {
        super(width, height);
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            return new URL(String.format(Locale.US, TILE_URL, zoom, x, y));
        } catch (MalformedURLException e) {
            Logger.error(e);
            return null;
        }
    }
}
