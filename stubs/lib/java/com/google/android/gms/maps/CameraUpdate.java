/*
 * Stand-in for Play services' CameraUpdate, because Robolectric has no Play services app.
 * It keeps the bounds to show and their padding in pixels.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }
}
