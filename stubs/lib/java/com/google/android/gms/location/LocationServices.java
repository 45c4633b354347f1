/*
 * Stand-in for Play services' LocationServices, because Robolectric has no Play services app.
 * A disconnecting client stops the location updates it asked for.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final Api API = new Api() {
        @Override
        protected void disconnect(GoogleApiClient client) {
            FusedLocationApi.removeAll(client);
        }
    };
}
