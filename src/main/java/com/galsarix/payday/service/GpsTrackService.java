/*
 * Runs a foreground service that records location fixes as TrackPoints of a Track while tracking
 * is on, and moves between tracking, pausing, finishing and waiting on request. The first start
 * intent goes to onStartCommand, which sets up the business layer, posts the notification and
 * registers a local receiver. Later requests, including notification buttons relayed by
 * NotificationReceiver, arrive as local ACTION_GPS_REQUEST broadcasts and go to onChangeRequest,
 * which changes the static trackingStatus. Connecting the location client leads to onConnected,
 * which creates the Track and asks for periodic fixes. Each onLocationChanged stores a point and
 * then completes any pending pause or finish, and outcomes go out as local ACTION_GPS_RESULT
 * broadcasts.
 */
package com.galsarix.payday.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galsarix.payday.R;
import com.galsarix.payday.logic.registration.RegistrationBusinessLayer;
import com.galsarix.payday.logic.registration.TrackRegistrationRecalculator;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.ui.MainActivity;
import com.galsarix.payday.ui.registrations.tracking.FinishTrackingRegistrationActivity;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.PayDayException;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

/**
 * Service is started any time when tracking should be present. It creates foreground notification.
 * But the service can be only paused or continued, if user pushes finish tracking it means
 * that activity has to call recalculation of the route and statistics. And it will present
 * post-tracking Activity to user.
 * After user will finish Activity GpsTrackService can be killed by user or/and by system.
 */
public class GpsTrackService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Action of the broadcasts fired by the notification buttons; NotificationReceiver copies
     * their extras into a local ACTION_GPS_REQUEST broadcast, which is what the service actually
     * listens to.
     */
    private static final String ACTION_GPS_NOTIFICATION = "com.galsarix.payday.GPS_notification";
    /**
     * Local broadcast action that the receiver registered in onStartCommand listens for; its
     * EXTRA_GPS_REQUEST extra carries a GPS_REQUEST value.
     */
    public static final String ACTION_GPS_REQUEST = "com.galsarix.payday.GPS_change_status";
    /**
     * Local broadcast action for outcomes: EXTRA_GPS_RESULT carries a GPS_RESULT, EXTRA_TRACK_ID
     * the current track id when a track exists, and EXTRA_GPS_ERROR_DESCRIPTION the message of an
     * ERROR.
     */
    public static final String ACTION_GPS_RESULT = "com.galsarix.payday.GPS_result";
    public static final String EXTRA_GPS_REQUEST = "gps_request";
    public static final String EXTRA_GPS_RESULT = "gps_status";
    public static final String EXTRA_GPS_ERROR_DESCRIPTION = "gps_error_description";
    public static final String EXTRA_GPS_ERROR_GUI_MESSAGE = "gps_error_gui_message";
    public static final String EXTRA_TRACK_ID = "TRACK_ID";
    /**
     * Preference keys read in onConnected, with defaults of 500 meters minimum movement and 20
     * seconds between fixes.
     */
    private static final String PREFERENCE_GPS_DISPLACEMENT_METERS = "gps_displacement_meter";
    private static final String PREFERENCE_GPS_REFRESH_SECONDS = "gps_refresh_seconds";
    /**
     * One id is used for startForeground, for the notify calls that replace the notification after
     * a request, and for cancel on KILL_SERVICE, so exactly one tracking notification exists at a
     * time.
     */
    private static final int NOTIFICATION_ID = 32424123;
    /**
     * Counts consecutive failed point writes; a success resets it, and the sixth failure in a row
     * stops tracking.
     */
    private int errorsInStoring = 0;

    /**
     * Reads the static status, so callers can query the service without binding to it (onBind
     * returns null).
     */
    public static boolean isTracking() {
        return TRACKING_STATUS.TRACKING == trackingStatus;
    }

    public static boolean isWaiting() {
        return TRACKING_STATUS.WAITING == trackingStatus;
    }

    /**
     * Request for the GpsTrackService
     */
    public enum GPS_REQUEST {
        START, PAUSE, FINISH, KILL_SERVICE, MOCK_DATA
    }

    /**
     * Result which broadcast receiver will get
     */
    public enum GPS_RESULT {
        ALREADY_TRACKING, STARTED, PAUSED, FINISHING, FINISHED, ERROR, DESTROYED // Service is killed
    }

    /**
     * Fine-grained status of GpsTrackService
     */
    private enum TRACKING_STATUS {
        /**
         * PAUSING and FINISHING are pending states: the request has been accepted, and
         * onLocationChanged completes it when the next fix arrives.
         */
        TRACKING, FINISHING, PAUSING, // Service tends to stop recording tracks
        WAITING // Service is waiting for Start Request, for finishing TrackPoints recording
    }

    /**
     * TrackPoint DAO, fetched lazily in storeTrackPoint or set up front by mockTrack.
     */
    private Dao<TrackPoint, Long> dao;

    private GoogleApiClient locationClient;
    /**
     * Track receiving the points; onConnected creates a new one for every connection, so each
     * resume after a pause writes to a fresh Track under the registration returned by regBl.
     */
    private Track track;
    /**
     * Created once per initialization in onStartCommand, before any path that calls
     * getTrackingRegistration or finishTracking on it.
     */
    RegistrationBusinessLayer regBl;
    private BroadcastReceiver changeStatusReceiver;
    /**
     * Static so it outlives a single instance and can be read by isTracking and isWaiting; null
     * means the service is not initialized, which is how onStartCommand tells a first start from a
     * repeated one. onDestroy and KILL_SERVICE reset it to null.
     */
    private static TRACKING_STATUS trackingStatus;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("GpsTracking service is starting");
        try {
            Serializable gpsRequest = intent.getSerializableExtra(EXTRA_GPS_REQUEST);
            // Already initialized: START or MOCK_DATA while WAITING is re-sent as a local request
            // so the registered receiver runs it through onChangeRequest. For example, START after
            // a pause ends in startTracking, while START during TRACKING is dropped here without
            // an ALREADY_TRACKING result.
            if (null != trackingStatus) {

                if (GPS_REQUEST.START == gpsRequest && trackingStatus == TRACKING_STATUS.WAITING) {
                    // Request was double sent
                    Intent bcIntent = new Intent(ACTION_GPS_REQUEST);
                    bcIntent.putExtra(EXTRA_GPS_REQUEST, GPS_REQUEST.START);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(bcIntent);
                }

                if (GPS_REQUEST.MOCK_DATA == gpsRequest && trackingStatus == TRACKING_STATUS.WAITING) {
                    // mock data
                    Intent bcIntent = new Intent(ACTION_GPS_REQUEST);
                    bcIntent.putExtra(EXTRA_GPS_REQUEST, GPS_REQUEST.MOCK_DATA);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(bcIntent);
                }

                Logger.debug("Tracking service in status " + trackingStatus + " it means, already running.");
                return Service.START_STICKY; // Service is already running or waiting status
            }
            // First start: status becomes WAITING before any request is run, so PAUSE, FINISH or
            // KILL_SERVICE as a first intent leave the service idle with an unpause button.
            regBl = new RegistrationBusinessLayer(this);
            trackingStatus = TRACKING_STATUS.WAITING;
            if (GPS_REQUEST.START == gpsRequest) {
                // Sets TRACKING before createNotification runs below, so the first notification
                // shows the Pause button instead of unpause.
                startTracking();
            } else if (GPS_REQUEST.MOCK_DATA == gpsRequest) {
                // mockTrack ends by finishing the fake track right away, so a mock start leads to
                // the finish screen without any location client.
                mockTrack();
            }
            // Build a new notification which aims to stop the tracking,
            createNotification(false);
            // Listen to Notifications or service requests
            changeStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onChangeRequest((GPS_REQUEST) intent.getSerializableExtra(EXTRA_GPS_REQUEST));
                }
            };
            Logger.debug("Register receiver for GPS request");
            // The receiver is registered only after the initial request has been handled, so that
            // request is never delivered twice.
            LocalBroadcastManager.getInstance(this).registerReceiver(changeStatusReceiver,
                    new IntentFilter(ACTION_GPS_REQUEST));
        } catch (RuntimeException e) {
            error("Failed to acquire LocationClient");
        }

        return Service.START_STICKY;
    }

    /**
     * Status becomes TRACKING at once, before the client connects; the Track and the location
     * request only come in onConnected.
     */
    private void startTracking() {
        trackingStatus = TRACKING_STATUS.TRACKING;
        locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        locationClient.connect();
    }


    /**
     * Builds the tracking notification: tapping it opens MainActivity on the registrations
     * fragment. The first button depends on the current status: Pause while TRACKING, otherwise
     * unpause (a START request), for example after PAUSE sets PAUSING or WAITING. A Stop button
     * sending FINISH is always added. fromRequest chooses between replacing the shown notification
     * and promoting the service to the foreground.
     */
    private void createNotification(boolean fromRequest) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mainAppIntent = new Intent(this, MainActivity.class);
        mainAppIntent.putExtra(MainActivity.EXTRA_FRAGMENT, MainActivity.FRAGMENT_REGISTRATIONS);
        mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent onClickTrackingIntent = PendingIntent.getActivity(this, 5,
                mainAppIntent, Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.payday_gps_tracking))
                        .setContentIntent(onClickTrackingIntent);
        if (trackingStatus == TRACKING_STATUS.TRACKING) {
            Intent pauseIntent = new Intent(ACTION_GPS_NOTIFICATION);
            pauseIntent.putExtra(EXTRA_GPS_REQUEST, GPS_REQUEST.PAUSE);
            mBuilder.addAction(android.R.drawable.ic_menu_compass, getString(R.string.pause),
                    PendingIntent.getBroadcast(this, 1, pauseIntent, Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
        } else {
            Intent startIntent = new Intent(ACTION_GPS_NOTIFICATION);
            startIntent.putExtra(EXTRA_GPS_REQUEST, GPS_REQUEST.START);
            mBuilder.addAction(android.R.drawable.ic_menu_compass, getString(R.string.gps_unpause),
                    PendingIntent.getBroadcast(this, 2, startIntent, Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
        }
        Intent finishIntent = new Intent(ACTION_GPS_NOTIFICATION);
        finishIntent.putExtra(EXTRA_GPS_REQUEST, GPS_REQUEST.FINISH);
        mBuilder.addAction(android.R.drawable.ic_menu_compass, getString(R.string.gps_stop),
                PendingIntent.getBroadcast(this, 3, finishIntent, Intent.FLAG_INCLUDE_STOPPED_PACKAGES));
        Notification notification = mBuilder.build();
        if (fromRequest) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reports an ERROR with its description and the track id, or null when no track exists; it
     * leaves trackingStatus alone, so callers set it themselves.
     */
    private void error(String errorMessage) {
        Logger.error("Gps error " + errorMessage);
        Intent intent = new Intent(ACTION_GPS_RESULT);
        intent.putExtra(EXTRA_GPS_RESULT, GPS_RESULT.ERROR);
        intent.putExtra(EXTRA_GPS_ERROR_DESCRIPTION, errorMessage);
        intent.putExtra(EXTRA_TRACK_ID, track == null ? null : track.getId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The track id is added only when a track exists, so receivers must accept results without it.
     */
    private void sendResult(GPS_RESULT result) {
        Intent intent = new Intent(ACTION_GPS_RESULT);
        intent.putExtra(EXTRA_GPS_RESULT, result);
        if (track != null) {
            intent.putExtra(EXTRA_TRACK_ID, track.getId());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Logger.debug("Broadcast about GPS status was sent " + result);
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            createNewTrack();
        } catch (PayDayException e) {
            error("New track was not created." + e.getMessage());
            return;
        }
        sendResult(GPS_RESULT.STARTED);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Interval is seconds times 1000: the default 20 gives 20000 ms, and a stored 60 gives
        // 60000 ms. The fixed fastest interval of 20000 ms caps delivery at one fix per 20 s even
        // if the preference is lower, and fixes also need at least the displacement, default 500
        // m, of movement.
        int seconds = sharedPrefs.getInt(PREFERENCE_GPS_REFRESH_SECONDS, 20);
        int displacement = sharedPrefs.getInt(PREFERENCE_GPS_DISPLACEMENT_METERS, 500);
        Logger.debug("Connected, request for location");
        LocationRequest req = LocationRequest.create();
        req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // set location accuracy high
        req.setSmallestDisplacement(displacement); // minimal distance between updates
        req.setFastestInterval(20000); // at most one update per 20 sec
        req.setInterval(seconds * 1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, req, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension and connection failure both report an error and drop to WAITING without
        // disconnecting or refreshing the notification.
        error("Connection suspended " + i);
        trackingStatus = TRACKING_STATUS.WAITING;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        error("Cannot connect to GPS " + connectionResult);
        trackingStatus = TRACKING_STATUS.WAITING;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Request of the registry TrackPoint
        Logger.debug("Getting location " + location + ", status " + trackingStatus);
        TrackPoint trackPoint = new TrackPoint(track, location.getLatitude(), location.getLongitude(), new Date());
        try {
            storeTrackPoint(trackPoint);
            errorsInStoring = 0; // Nulify counter, if trackPoint was stored
        } catch (PayDayException e) {
            // Example: five failures followed by a success reset the count to 0; six failures in a
            // row disconnect the client, set WAITING and broadcast an error.
            errorsInStoring++;
            Logger.error("TrackPoint was not stored to db. " + errorsInStoring + " errors in row.", e);
            if (errorsInStoring > 5) {
                locationClient.disconnect();
                trackingStatus = TRACKING_STATUS.WAITING;
                error("Tracking points cannot be stored to db " + e.getMessage());
            }
        }
        // A pending pause completes here: the client is disconnected, so a later START builds a
        // new client and a new Track.
        if (trackingStatus == TRACKING_STATUS.PAUSING) {
            locationClient.disconnect();
            trackingStatus = TRACKING_STATUS.WAITING;
            sendResult(GPS_RESULT.PAUSED);
        }
        // Pending finish completes here with the fix just stored as the track's final point.
        if (trackingStatus == TRACKING_STATUS.FINISHING) {
            finishTracking();
        }
    }

    /**
     * Set correct flags for each request
     *
     * @param request
     */
    public void onChangeRequest(GPS_REQUEST request) {
        Logger.debug("Request for tracking: " + request);
        switch (request) {
            case START:
                // null is accepted as well as WAITING, so START also works when the status was
                // cleared.
                if (trackingStatus == null || trackingStatus == TRACKING_STATUS.WAITING) {
                    startTracking();
                    createNotification(true);
                } else { // It is starting or running
                    sendResult(GPS_RESULT.ALREADY_TRACKING);
                }
                break;
            case PAUSE:
                // From TRACKING or FINISHING, the pause waits for one more fix via PAUSING; PAUSE
                // during FINISHING therefore replaces the pending finish. From any other status it
                // goes straight to WAITING.
                if (trackingStatus == TRACKING_STATUS.TRACKING ||
                        trackingStatus == TRACKING_STATUS.FINISHING) {
                    oneFastGpsRequest();
                    trackingStatus = TRACKING_STATUS.PAUSING;
                } else {
                    trackingStatus = TRACKING_STATUS.WAITING;
                }
                createNotification(true);
                break;
            case FINISH:
                // FINISHING is always broadcast first. From TRACKING or PAUSING the finish waits
                // for one last fix; from WAITING it runs at once; from FINISHING or null nothing
                // more happens.
                sendResult(GPS_RESULT.FINISHING);
                if (trackingStatus == TRACKING_STATUS.TRACKING ||
                        trackingStatus == TRACKING_STATUS.PAUSING) {
                    trackingStatus = TRACKING_STATUS.FINISHING;
                    oneFastGpsRequest();
                } else if (trackingStatus == TRACKING_STATUS.WAITING) {
                    finishTracking();
                }
                break;
            case MOCK_DATA:
                mockTrack();
                break;
            // Disconnects if connected, clears the static status so the next start intent
            // initializes again, removes the notification, broadcasts DESTROYED without a track id
            // and stops the service; onDestroy then unregisters the receiver.
            case KILL_SERVICE:
                if (locationClient != null) {
                    if (locationClient.isConnected()) {
                        locationClient.disconnect();
                    }
                }
                trackingStatus = null;
                NotificationManager mNotificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(NOTIFICATION_ID);
                Intent intent = new Intent(ACTION_GPS_RESULT);
                intent.putExtra(EXTRA_GPS_RESULT, GPS_RESULT.DESTROYED);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Logger.debug("Kill request will stop the service");
                stopSelf();
        }
    }

    /**
     * Builds a fake Track from a fixed list of points instead of live fixes, then finishes it like
     * a real one. Empty foreign collections are assigned to the registration's "tracks" and the
     * track's "points" so that the following add calls have collections to go into.
     */
    private void mockTrack() {
        Logger.debug("Creating mock data");
        try {
            Dao<TrackRegistration, Long> regDao = OpenHelperManager.
                    getHelper(this, DatabaseHelper.class).getDao(TrackRegistration.class);
            regDao.assignEmptyForeignCollection(regBl.getTrackingRegistration(), "tracks");
            track = new Track();
            TrackRegistration trackingRegistration = regBl.getTrackingRegistration();
            track.setRegistration(trackingRegistration);
            regBl.getTrackingRegistration().getTracks().add(track);
            // This local Track DAO shadows the field; the field receives the TrackPoint DAO on the
            // next statement.
            Dao<Track, Long> dao = OpenHelperManager.
                    getHelper(this, DatabaseHelper.class).getDao(Track.class);
            this.dao = OpenHelperManager.
                    getHelper(this, DatabaseHelper.class).getDao(TrackPoint.class);

            dao.assignEmptyForeignCollection(track, "points");
            // Timestamps run from 2400000 ms (40 minutes) before now in steps of 100000 ms (100
            // s), so the 24 points end 100 s before now.
            track.getPoints().add(new TrackPoint(track, 55.983018567950026, 12.5079345703125, new Date(System.currentTimeMillis() - 2400000)));
            track.getPoints().add(new TrackPoint(track, 56.01066647040695, 12.537460327148438, new Date(System.currentTimeMillis() - 2300000)));
            track.getPoints().add(new TrackPoint(track, 56.02558619696018, 12.584152221679688, new Date(System.currentTimeMillis() - 2200000)));
            track.getPoints().add(new TrackPoint(track, 55.95419763500635, 12.478752136230469, new Date(System.currentTimeMillis() - 2100000)));
            track.getPoints().add(new TrackPoint(track, 55.916121123547924, 12.471542358398438, new Date(System.currentTimeMillis() - 2000000)));
            track.getPoints().add(new TrackPoint(track, 55.855853098804744, 12.497634887695312, new Date(System.currentTimeMillis() - 1900000)));
            track.getPoints().add(new TrackPoint(track, 55.81343616225886, 12.529563903808594, new Date(System.currentTimeMillis() - 1800000)));
            track.getPoints().add(new TrackPoint(track, 55.75706583650404, 12.512397766113281, new Date(System.currentTimeMillis() - 1700000)));
            track.getPoints().add(new TrackPoint(track, 55.72053607040677, 12.455062866210936, new Date(System.currentTimeMillis() - 1600000)));
            track.getPoints().add(new TrackPoint(track, 55.68958466999194, 12.432403564453125, new Date(System.currentTimeMillis() - 1500000)));
            track.getPoints().add(new TrackPoint(track, 55.64873001892355, 12.424507141113281, new Date(System.currentTimeMillis() - 1400000)));
            track.getPoints().add(new TrackPoint(track, 55.62954654429098, 12.430000305175781, new Date(System.currentTimeMillis() - 1300000)));
            track.getPoints().add(new TrackPoint(track, 55.61539513584262, 12.459526062011719, new Date(System.currentTimeMillis() - 1200000)));
            track.getPoints().add(new TrackPoint(track, 55.615201245458955, 12.52338409423828, new Date(System.currentTimeMillis() - 1100000)));
            track.getPoints().add(new TrackPoint(track, 55.628577432715836, 12.566986083984375, new Date(System.currentTimeMillis() - 1000000)));
            track.getPoints().add(new TrackPoint(track, 55.63051563190072, 12.644577026367188, new Date(System.currentTimeMillis() - 900000)));
            track.getPoints().add(new TrackPoint(track, 55.62237455111249, 12.698478698730469, new Date(System.currentTimeMillis() - 800000)));
            track.getPoints().add(new TrackPoint(track, 55.58940527953996, 12.777786254882812, new Date(System.currentTimeMillis() - 700000)));
            track.getPoints().add(new TrackPoint(track, 55.57038686954256, 12.846794128417969, new Date(System.currentTimeMillis() - 600000)));
            track.getPoints().add(new TrackPoint(track, 55.56533962249874, 12.917518615722656, new Date(System.currentTimeMillis() - 500000)));
            track.getPoints().add(new TrackPoint(track, 55.546892243524084, 12.975883483886719, new Date(System.currentTimeMillis() - 400000)));
            track.getPoints().add(new TrackPoint(track, 55.561844994605444, 13.000602722167969, new Date(System.currentTimeMillis() - 300000)));
            track.getPoints().add(new TrackPoint(track, 55.5843604767799, 13.006095886230469, new Date(System.currentTimeMillis() - 200000)));
            track.getPoints().add(new TrackPoint(track, 55.60065673391503, 12.996139526367188, new Date(System.currentTimeMillis() - 100000)));
            dao.update(track);
            // WAITING makes the FINISH below take the immediate finishTracking branch instead of
            // waiting for a fix that would never come.
            trackingStatus = TRACKING_STATUS.WAITING;
            onChangeRequest(GPS_REQUEST.FINISH);
            Logger.debug("mock data created");
        } catch (Exception e) {
            Logger.error("Cannot create mock data", e);
            error(e.getMessage());
        }

    }

    /**
     * Hands route and statistics recalculation to the business layer, which reports back through
     * the callback. Both outcomes disconnect the client and return to WAITING so tracking can
     * start again. Only success broadcasts FINISHED (without a track id) and opens the finish
     * activity; failure only shows a toast with the given message resource and sends no result.
     */
    private void finishTracking() {
        Logger.debug("Finishing tracking");
        regBl.finishTracking(new TrackRegistrationRecalculator.FinishTrackingCallback() {
            @Override
            public void onSuccess() {
                // Finish everything for getting new fixes, or sending debug data
                if (locationClient != null && locationClient.isConnected()) {
                    locationClient.disconnect();
                }
                Logger.debug("Tracking is finished, location client disconnected");

                trackingStatus = TRACKING_STATUS.WAITING;// It can start next time

                Intent intent = new Intent(ACTION_GPS_RESULT);
                intent.putExtra(EXTRA_GPS_RESULT, GPS_RESULT.FINISHED);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                Logger.debug("Show finish tracking activity");
                Intent finishTrackingActivity = new Intent(getBaseContext(),
                        FinishTrackingRegistrationActivity.class);
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                finishTrackingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(finishTrackingActivity);
            }

            @Override
            public void onError(String msgToDebug, int messageId) {
                if (locationClient != null && locationClient.isConnected()) {
                    locationClient.disconnect();
                }
                Logger.error("Tracking was not finished successfully. " + msgToDebug);
                trackingStatus = TRACKING_STATUS.WAITING;
                Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Starts one position request
     */
    private void oneFastGpsRequest() {
        // Asks for one high-accuracy fix to trigger the pending pause or finish in
        // onLocationChanged; before the client has connected, the updates asked for in onConnected
        // bring that fix instead.
        if (locationClient == null || !locationClient.isConnected()) {
            return;
        }
        LocationRequest req = LocationRequest.create();
        req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // set location accuracy high
        req.setNumUpdates(1); // 1 request
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, req, this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Logger.debug("Service is destroying");
        trackingStatus = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeStatusReceiver);
        super.onDestroy();
    }

    /**
     * Inserts a new Track row linked to the current tracking registration. The field is assigned
     * before the insert, so if the insert fails, later error broadcasts still refer to this Track.
     * SQL errors are wrapped in PayDayException for onConnected to report.
     */
    private Track createNewTrack() throws PayDayException {
        track = new Track();
        TrackRegistration trackingRegistration = regBl.getTrackingRegistration();
        track.setRegistration(trackingRegistration);
        try {
            Dao<Track, Long> dao = OpenHelperManager.
                    getHelper(this, DatabaseHelper.class).getDao(Track.class);
            dao.create(track);
            return track;
        } catch (SQLException e) {
            Logger.error("Cannot create new Track", e);
            throw new PayDayException(e);
        }
    }

    /**
     * The DAO is fetched only on the first point, or reused from mockTrack. A failure to get it
     * and any PayDayException from storeToDb both reach onLocationChanged, which counts them
     * toward the consecutive-failure limit.
     */
    private void storeTrackPoint(TrackPoint trackPoint) throws PayDayException {
        try {
            if (dao == null) {
                dao = OpenHelperManager.
                        getHelper(this, DatabaseHelper.class).getDao(TrackPoint.class);
            }
        } catch (SQLException e) {
            Logger.error("Cannot get dao for TrackPoint", e);
            throw new PayDayException(e);
        }
        trackPoint.storeToDb(dao);
    }
}
