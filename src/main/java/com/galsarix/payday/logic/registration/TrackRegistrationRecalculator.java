/*
 * Finishes a tracking session by filling in the stored registration's distance and a from/to note,
 * then saving it. recalculateRoutes finds the first and last recorded points and registers the two
 * expected results with a MultiObtainer. It then starts two jobs: the distance over all tracks,
 * stored as the unit, and an address lookup for the two end points, stored as the note. Each job
 * marks its key obtained whether or not it succeeded, and allObtained writes the registration and
 * reports to the FinishTrackingCallback.
 */
package com.galsarix.payday.logic.registration;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.galsarix.payday.R;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.utils.GetAddressTask;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.MultiObtainer;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class TrackRegistrationRecalculator implements MultiObtainer.MultiObtainerCallback {

    private static final String MULTI_OBTAIN_ADDRESSES = "addresses";
    private static final String MULTI_OBTAIN_DISTANCE = "distance";
    final TrackRegistration trackReg;
    final Context context;
    MultiObtainer multiObtainer;
    TrackPoint firstPoint = null;
    TrackPoint lastPoint = null;
    final FinishTrackingCallback callback;

    public TrackRegistrationRecalculator(Context context, TrackRegistration trackReg, FinishTrackingCallback callback) throws IllegalArgumentException {
        this.context = context;
        this.trackReg = trackReg;
        this.callback = callback;
        // Rejects a null registration at construction, so every later step may dereference
        // trackReg.
        validateInput();
    }

    protected void validateInput() {
        if(trackReg == null) {
            throw new IllegalArgumentException("There is not any tracking registration");
        }
    }

    public void recalculateRoutes() {
        // Order matters: the end points must be known before the address task starts, and the
        // MultiObtainer must exist before either job can call obtain.
        findFirstAndLastPoint();
        initializeMultiObtainer();
        requestDistanceCalculation();
        requestAddressCalculation();
    }

    protected void requestDistanceCalculation() {
        DistanceCalculator distanceCalculator = new DistanceCalculator(
                new DistanceCalculator.OnDistanceCalculatedCallback() {
                    @Override
                    public void onCompleted(double distanceInKm) {
                        Logger.debug("distance obtained " + distanceInKm);
                        // The distance is narrowed to float and stored as the registration's unit.
                        trackReg.setUnit((float) distanceInKm);
                        multiObtainer.obtain(MULTI_OBTAIN_DISTANCE);
                    }

                    @Override
                    public void onError(String error) {
                        // Still marks distance obtained so the save is not held up, with the unit
                        // keeping whatever it held. The caller separately gets the error with the
                        // unknown-distance message resource.
                        multiObtainer.obtain(MULTI_OBTAIN_DISTANCE);
                        callback.onError(error, R.string.gps_error_unknown_distance);
                    }
                }
        );

        distanceCalculator.calculate(trackReg.getTracks());
    }

    protected void requestAddressCalculation() {
        GetAddressTask getAddressTask = new GetAddressTask(context) {
            @Override
            protected void onPostExecute(List<String> addresses) {
                Logger.debug("Addresses obtained " + addresses);
                // Exactly two addresses, start then end, produce a note such as From: A - To: B;
                // any other result leaves the note as it was.
                if (addresses != null && addresses.size() == 2) {
                    trackReg.setNote("From: " + addresses.get(0) + " - To: " + addresses.get(1));
                } else {
                    Logger.error("There is expected two addresses, but get " + (addresses == null ? null : addresses.size()));
                }
                // Reached on both branches, so a failed lookup still lets the save go ahead.
                multiObtainer.obtain(MULTI_OBTAIN_ADDRESSES);
            }
        };

        // Both points are null when the registration has no points at all.
        getAddressTask.execute(firstPoint, lastPoint);
    }

    protected void initializeMultiObtainer() {
        multiObtainer = new MultiObtainer(this, MULTI_OBTAIN_DISTANCE, MULTI_OBTAIN_ADDRESSES);
    }

    /**
     * Walks every point of every track in iteration order, keeping the first point seen while
     * lastPoint is overwritten to the end. For example, with points p1, p2, p3, firstPoint is p1
     * and lastPoint is p3.
     */
    protected void findFirstAndLastPoint() {
        Iterator<Track> trackIterator = trackReg.getTracks().iterator();
        while (trackIterator.hasNext()) {
            Track track = trackIterator.next();
            Iterator<TrackPoint> trackPointIterator = track.getPoints().iterator();
            while (trackPointIterator.hasNext()) {
                TrackPoint point = trackPointIterator.next();
                if (firstPoint == null) {
                    firstPoint = point;
                }
                lastPoint = point;
            }
        }
    }

    @Override
    public void allObtained() {
        Logger.debug("All data obtained, update the registration.");
        updateTrackingRegistration();
    }

    /**
     * Saves the whole registration and reports success. Returns true only when the update threw
     * SQLException, in which case the caller is told through onError.
     */
    protected boolean updateTrackingRegistration() {
        try {
            OpenHelperManager.getHelper(context, DatabaseHelper.class)
                    .getDaoWithRuntimeException(TrackRegistration.class)
                    .update(trackReg);
            Logger.debug("TrackReg is updated " + trackReg.getNote() + " " + trackReg.getUnit());
            callback.onSuccess();
            return false;
        } catch (SQLException e) {
            Logger.error("Cannot update TrackRegistration", e);
            callback.onError("Cannot update TrackRegistration, " + e.getMessage(), R.string.gps_error_unknown_distance);
            return true;
        }
    }

    public interface FinishTrackingCallback {
        void onError(String error, int resource);

        void onSuccess();
    }
}
