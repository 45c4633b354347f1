/*
 * Works against the context given at construction. It reads and checks the stored track
 * registration through TrackingRegistrationRepository, starts the recalculation of a finished
 * tracking session, and asks the GPS tracking service to stop.
 */
package com.galsarix.payday.logic.registration;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.service.GpsTrackService;

/**
 * Provides all method for registration sub-modules.
 */
public class RegistrationBusinessLayer {

    Context context;

    public RegistrationBusinessLayer(Context context) {
        this.context = context;
    }

    public TrackRegistration getTrackingRegistration() {
        return TrackingRegistrationRepository.getTrackingRegistration(context);
    }

    public void finishTracking(TrackRegistrationRecalculator.FinishTrackingCallback callback) {
        // When no usable registration is stored, getTrackingRegistration returns null and the
        // recalculator constructor throws IllegalArgumentException to the caller. Otherwise
        // results arrive through callback.
        TrackRegistrationRecalculator recalculator = new TrackRegistrationRecalculator(context, getTrackingRegistration(), callback);
        recalculator.recalculateRoutes();
    }

    public boolean existTrackingRegistration() {
        return TrackingRegistrationRepository.existTrackingRegistration(context);
    }

    public void stopGpsTrackingService() {
        Intent intent = new Intent(GpsTrackService.ACTION_GPS_REQUEST);
        intent.putExtra(GpsTrackService.EXTRA_GPS_REQUEST, GpsTrackService.GPS_REQUEST.KILL_SERVICE);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // see the kill request.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
