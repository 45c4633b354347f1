/*
 * Runs one Android AsyncTask per track and adds each task's result to a running total, calling
 * TrackLengthCallback once every task has finished. The callback, the pending count and the total
 * live in instance fields, so a second getLengthOfTracks on the same instance must wait until the
 * first has reported.
 */
package com.galsarix.payday.api.trackcalculators;

import android.os.AsyncTask;

import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;

@Deprecated
public class TrackLengthGraphhoperApiClient {

    private static final DecimalFormat numberFormat;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        numberFormat = new DecimalFormat("0.000000###", symbols);
    }

    private TrackLengthCallback callback;
    private int tracksNumber;
    private double length = 0;

    public void getLengthOfTracks(Collection<Track> tracks, TrackLengthCallback callback) {
        this.callback = callback;
        // An empty collection starts no task, so 0 is reported at once.
        tracksNumber = tracks.size();
        if (tracksNumber == 0) {
            callback.lengthObtained(0);
            return;
        }
        for (Track track : tracks) {
            getLengthOfTrack(track);
        }
    }

    private void getLengthOfTrack(Track track) {
        AsyncTask<TrackPoint, Void, Double> trackLengthTask = new AsyncTask<TrackPoint, Void, Double>() {
            @Override
            protected Double doInBackground(TrackPoint... params) {
                // A track with fewer than two points has no segment, so the error is logged and
                // the task yields zero.
                if (params.length < 2) {
                    Logger.error("There is only one trackpoint.");
                    return 0d;
                }
                for (TrackPoint point : params) {
                    Logger.debug("Point is added to way :" + point);
                }
                return 0d;
            }

            @Override
            protected void onPostExecute(Double aDouble) {
                Logger.debug("The destination is " + aDouble);
                // onPostExecute runs on the main thread, so the updates addLength makes to the
                // shared fields happen one at a time.
                addLength(aDouble);
            }
        };
        // The points are copied into an array because execute takes varargs; they arrive as params
        // in doInBackground.
        trackLengthTask.execute(track.getPoints().toArray(new TrackPoint[track.getPoints().size()]));
    }

    private void addLength(double trackLength) {
        length += trackLength;
        // e.g. with two tracks the counter goes 2, 1, 0 and the callback fires on the second
        // completion with the summed length cast to float.
        tracksNumber--;
        if (tracksNumber == 0) {
            callback.lengthObtained((float) length);
        }
    }


    public interface TrackLengthCallback {

        public void lengthObtained(float length);
    }
}
