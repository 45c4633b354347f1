/*
 * Stand-in for Play services' TileProvider, because Robolectric has no Play services app. The
 * stand-in map draws no tiles, so nothing asks a provider for one.
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
}
