/*
 * Contract for computing the summed length of tracks, with the result or an error message
 * delivered through a callback instead of returned.
 */
package com.galsarix.payday.api.trackcalculators;

import com.galsarix.payday.model.track.Track;

import java.util.Collection;

public interface IDistanceObtainer {

    interface DistanceCallback {
        public void setDistanceInKm(double distance);

        public void error(String message);
    }

    void getDistance(Collection<Track> tracks, DistanceCallback Callback);
}
