/*
 * Runs PythagorasCalculator over a registration's tracks and relays the outcome to the callback
 * given at construction: a distance in kilometres goes to onCompleted, an error text goes to
 * onError.
 */
package com.galsarix.payday.logic.registration;

import com.j256.ormlite.dao.ForeignCollection;
import com.galsarix.payday.api.trackcalculators.IDistanceObtainer;
import com.galsarix.payday.api.trackcalculators.PythagorasCalculator;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.utils.Logger;

public class DistanceCalculator {

    OnDistanceCalculatedCallback callback;

    public DistanceCalculator(OnDistanceCalculatedCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a new calculator on each call. Whether the callback fires before this method returns
     * depends on PythagorasCalculator.
     */
    public void calculate(ForeignCollection<Track> tracks) {
        PythagorasCalculator pythagorasCalculator = new PythagorasCalculator();

        pythagorasCalculator.getDistance(tracks,
                new IDistanceObtainer.DistanceCallback() {
                    @Override
                    public void setDistanceInKm(double km) {
                        Logger.debug("distance obtained " + km);
                        callback.onCompleted(km);
                    }

                    @Override
                    public void error(String error) {
                        callback.onError(error);
                    }
                });
    }

    public interface OnDistanceCalculatedCallback {
        void onCompleted(double distanceInKm);

        void onError(String error);
    }
}
