/*
 * Stand-in for Play services' OnMapReadyCallback, because Robolectric has no Play services app.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
