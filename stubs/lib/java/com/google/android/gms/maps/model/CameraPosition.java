/*
 * Stand-in for Play services' CameraPosition, because Robolectric has no Play services app.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
