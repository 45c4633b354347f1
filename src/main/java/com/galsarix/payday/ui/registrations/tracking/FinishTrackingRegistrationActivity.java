/*
 * Hosts the end of a tracking registration. It swaps a detail fragment and a map fragment in one
 * content frame and gives both the same registration through RegistrationDetailProvider. A marker
 * drag on the map sets a flag that makes the next return to the detail view recalculate the route.
 * The Done action has the detail fragment validate and fill the registration, sets the end time
 * from the last recorded track point and posts the registration to the server. A successful
 * response is stored locally, the local tracking data is deleted, GPS tracking stops and the
 * activity closes.
 */
package com.galsarix.payday.ui.registrations.tracking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.j256.ormlite.dao.ForeignCollection;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.PaydayAsyncClient;
import com.galsarix.payday.api.PaydayHttpResponse;
import com.galsarix.payday.api.dto.registrations.RegistrationResponse;
import com.galsarix.payday.logic.registration.RegistrationBusinessLayer;
import com.galsarix.payday.logic.registration.TrackingRegistrationRepository;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.ui.base.PaydayActivity;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import cz.msebera.android.httpclient.Header;

import java.util.Date;

/**
 * FinishTrackingRegistrationActivity ends tracking registrations and allows to
 * review and edit it before sending to server.
 */
public class FinishTrackingRegistrationActivity extends PaydayActivity implements RegistrationDetailProvider {

    /**
     * Both fragments are created once and reused on every switch, so the detail fragment keeps its
     * cached view and edits.
     */
    FinishRegistrationDetailFragment detailFragment = new FinishRegistrationDetailFragment();
    RegistrationMapFragment mapFragment = new RegistrationMapFragment();

    /**
     * Set by the map fragment after a marker drag. Once true it stays true, so every later switch
     * to the detail view starts a recalculation.
     */
    boolean recalculateRouteAfterSwitch = false;
    /**
     * Tells the Up button whether to return to the detail view or close the activity.
     */
    boolean mapViewActive = false;
    private TrackRegistration registration;

    private RegistrationBusinessLayer businessLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("Finish activity is created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_tracking_registration);

        businessLogic = new RegistrationBusinessLayer(this);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment that was shown, so the detail
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            displayRegistrationDetail();
        }
    }

    private void displayRegistrationDetail() {
        mapViewActive = false;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, detailFragment);
        transaction.commit();
        // Recalculation is started once the detail fragment is back, so the refill in its success
        // callback is not overwritten by the fragment's restored view state.
        if (recalculateRouteAfterSwitch) {
            fragmentManager.executePendingTransactions();
            detailFragment.recalculateRouteDistance();
        }
    }

    public void displayTrackMap() {
        mapViewActive = true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, mapFragment);
        // Only the map is put on the back stack, so Back from the map returns to the detail view.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mapViewActive)
                    displayRegistrationDetail();
                else
                    this.finish();
                return true;
            case R.id.map:
                displayTrackMap();
                return true;
            case R.id.detail:
                displayRegistrationDetail();
                return true;
            case R.id.done:
                finishRegistration();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void finishRegistration() {
        try {
            // Any validation or parse failure lands in the catch, which brings back the detail
            // view and shows the message; nothing is sent.
            registration = detailFragment.validateAndGetRegistration();
            updateEndTime();
            sendRegistrationToServer();
        } catch (PayDayException e) {
            displayRegistrationDetail();
            SimpleDialogs.showOkDialog(context, e.getLocalizedMessage());
        }
    }

    private void updateEndTime() {
        // The end time is the timestamp of the last point found. When no track has any points, the
        // current time is used.
        TrackPoint lastTrackPoint = getLastPoint(registration.getTracks());
        if (lastTrackPoint == null)
            registration.setEndTime(new Date());
        else
            registration.setEndTime(lastTrackPoint.getTimestamp());
    }

    /**
     * Walks every point of every track in collection order and keeps the last one seen. For track
     * A with points p1 and p2 followed by track B with none, the result is p2; no points at all
     * gives null.
     */
    private TrackPoint getLastPoint(ForeignCollection<Track> tracks) {
        TrackPoint result = null;
        for (Track track : tracks) {
            for (TrackPoint point : track.getPoints()) {
                result = point;
            }
        }
        return result;
    }

    private void sendRegistrationToServer() {
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sending_to_server));
        mProgressDialog.show();

        // The request path is "/registration/" followed by the current user name.
        String requestPath = "/registration/" + PaydayApiClient.getUsername();
        // The body is the JSON form of the registration returned by getTrackingRegistration, which
        // is the instance the detail fragment just filled.
        PaydayAsyncClient.post(this, requestPath, null, PaydayApiClient.jsonToEntity(getTrackingRegistration().convertToJson()), new PaydayHttpResponse(this) {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                mProgressDialog.dismiss();

                String responseText = new String(response);
                Logger.debug("Response registration:" + responseText);

                // convert response to the array of RegistrationResponse
                RegistrationResponse[] registrations = new Gson().fromJson(responseText, RegistrationResponse[].class);

                try {
                    // The server answers with an array of registrations, and each is stored from
                    // its DTO. The local tracking registration and its tracks are deleted only
                    // after every one has been stored.
                    for (RegistrationResponse resp : registrations) {
                        Registration.storeFromDto(resp, FinishTrackingRegistrationActivity.this.getHelper());
                    }
                    TrackingRegistrationRepository.deleteTrackingRegistrationWithTracks(FinishTrackingRegistrationActivity.this.getHelper());
                } catch (PayDayException e) {
                    Logger.error("Cannot store response of tracking Registration.", e);
                    SimpleDialogs.showErrorDialog(FinishTrackingRegistrationActivity.this.context, R.string.error_sql);
                }

                // GPS tracking stops and the activity closes even when storing the response
                // failed.
                businessLogic.stopGpsTrackingService();

                FinishTrackingRegistrationActivity.this.finish();
            }

            @Override
            public void onFail(int statusCode, String errorResponse, Throwable e) {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public TrackRegistration getTrackingRegistration() {
        if (registration == null) {
            registration = businessLogic.getTrackingRegistration();
        }
        return registration;
    }

    /**
     * Called by the map fragment after a marker has been moved.
     */
    public void setRecalculateFlag() {
        recalculateRouteAfterSwitch = true;
    }
}
