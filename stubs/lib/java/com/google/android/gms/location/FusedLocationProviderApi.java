/*
 * Stand-in for Play services' fused location provider, because Robolectric has no Play services
 * app. Updates come from LocationManager's GPS provider (so a run can feed fixes) and are handed on
 * to the app's listener. Asking again with the same listener replaces its earlier request.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> requests = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager manager = locationManager(client);
        final Map<LocationListener, android.location.LocationListener> listeners =
                requests.computeIfAbsent(client, c -> new HashMap<>());
        android.location.LocationListener earlier = listeners.remove(listener);
        if (earlier != null) {
            manager.removeUpdates(earlier);
        }
        final int[] updatesLeft = {request.getNumUpdates()};
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (listeners.get(listener) != this) {
                    return; // a fix already queued when the request ended
                }
                if (--updatesLeft[0] == 0) {
                    listeners.remove(listener);
                    manager.removeUpdates(this);
                }
                listener.onLocationChanged(location);
            }
        };
        listeners.put(listener, forwarder);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
    }

    void removeAll(GoogleApiClient client) {
        Map<LocationListener, android.location.LocationListener> ofClient = requests.remove(client);
        if (ofClient != null) {
            for (android.location.LocationListener forwarder : ofClient.values()) {
                locationManager(client).removeUpdates(forwarder);
            }
            ofClient.clear();
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
