package com.galsarix.payday.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galsarix.payday.utils.Logger;

/**
 * Any time when notification(PAUSE, FINISH, START) from status bar will be selected it will be handled
 * by this class. Then GpsTrackService will receive Broadcast request to change status
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver only relays the request; it does not check the service state.
        Logger.debug("Receiver intent " + intent.getAction() + " " + intent.getSerializableExtra(GpsTrackService.EXTRA_GPS_REQUEST) + " " + intent.getExtras() + " " + getResultExtras(false));
        Intent request = new Intent(GpsTrackService.ACTION_GPS_REQUEST);
        // Copying all extras carries EXTRA_GPS_REQUEST into the local request that GpsTrackService
        // listens for.
        request.putExtras(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(request);
        // Closes the notification shade after a notification button is tapped.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
