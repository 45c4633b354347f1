/*
 * Fills one registration row in a list, and the holder is reused for many registrations.
 * setItemData first resets the row to the default workplan look and fills the day fields. It then
 * lets the subclass set up buttons, writes the time range, break, type and department, and finally
 * styles the row either as a GPS track or as a note. The GPS buttons ask for confirmation where
 * needed and send local broadcasts that request finish, pause or start from GpsTrackService.
 */
package com.galsarix.payday.ui.registrations;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.galsarix.payday.R;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.TrackRegistration;
import com.galsarix.payday.service.GpsTrackService;
import com.galsarix.payday.ui.adapters.AbstractAdapter;
import com.galsarix.payday.ui.dialogs.SimpleDialogs;

import com.galsarix.payday.utils.DateToStringFormater;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclasses supply setupButtons, which runs on every bind after the dates are filled and before
 * the text and styling are applied.
 */
public abstract class RegistrationItemViewHolder extends AbstractAdapter.ViewHolder {

    /**
     * The view fields are package-private so the generated injector in this package can assign
     * them.
     */
    RelativeLayout contentLayout;
    TextView time;
    TextView breakTime;
    TextView friendlyText;
    protected TextView department;
    TextView dayNumber;
    TextView dayName;
    TextView note;
    Button stopGpsButton;
    Button pauseGpsButton;
    ImageView statusIcon;
    /**
     * This can be null, because the injector looks up the swipe view as optional.
     */
    protected SwipeLayout swipeLayout;
    RelativeLayout timesAndStatus;

    /**
     * Holds the registration last passed to setItemData. fillNote reads it without a null check,
     * so it must only run after a bind.
     */
    protected Registration registration;
    private final Context context;

    /**
     * Performs no injection, so every view field stays null. Any subclass using this constructor
     * must assign the views before setItemData.
     */
    protected RegistrationItemViewHolder(Context context) {
        this.context = context;
    }

    public RegistrationItemViewHolder(Context context, View view) {
        this.context = context;
        ButterKnife.inject(this, view);
    }

    public void setItemData(Registration registration) {
        this.registration = registration;

        // The reset must come first so that text, colors and visibility left by the previously
        // bound registration are cleared. fillGps and fillNote then override this default look.
        initEmptyValues();
        fillDates();
        setupButtons();

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        String timeStr = "";

        // Start 08:00 and end 16:30 on a non-partial registration gives "08:00 - 16:30". A partial
        // one with start 08:00 gives just "08:00", whatever its end. A non-partial one with a
        // start but no end adds nothing here.
        if (registration.getStartTime() != null && (registration.getEndTime() != null || registration.isPartial())) timeStr += timeFormat.format(registration.getStartTime());
        if (registration.getEndTime() != null && !registration.isPartial()) timeStr += " - " + timeFormat.format(registration.getEndTime());

        // When neither time part applies, the unit's text is shown instead.
        if (timeStr.equals("")) {
            timeStr = registration.getUnit().toString();
        }

        time.setText(timeStr);

        if (registration.getBreakTime() != null) {
            breakTime.setText(DateToStringFormater.formatTimeDuration(registration.getBreakTime()));
        } else {
            breakTime.setText(null);
        }

        friendlyText.setText(registration.getRegistrationType().toString());

        department.setText((registration.getDepartment() != null) ? registration.getDepartment().toString() : "");

        // A TrackRegistration always gets the GPS look. Any other kind gets the note look only
        // when it has a non-empty note, and otherwise keeps the default look.
        if (registration instanceof TrackRegistration) {
            fillGps();
        } else {
            fillNote();
        }
    }

    /**
     * Both buttons are enabled only while the service is tracking or waiting. The pause label
     * reads pause while tracking and unpause otherwise, and the times block is hidden for GPS
     * rows.
     */
    private void fillGps() {
        setItemColors(R.color.payday_bright_green, R.color.payday_bright_light_green, R.drawable.gps_registration_background);
        stopGpsButton.setVisibility(View.VISIBLE);
        stopGpsButton.setEnabled(GpsTrackService.isTracking() || GpsTrackService.isWaiting());
        pauseGpsButton.setVisibility(View.VISIBLE);
        pauseGpsButton.setText(GpsTrackService.isTracking() ? R.string.gps_pause : R.string.gps_unpause);
        pauseGpsButton.setEnabled(GpsTrackService.isTracking() || GpsTrackService.isWaiting());
        statusIcon.setImageResource(R.drawable.ic_gps);
        statusIcon.setVisibility(View.VISIBLE);
        timesAndStatus.setVisibility(View.GONE);
    }


    /**
     * The note text starts hidden because initEmptyValues sets it to GONE. Tapping the status icon
     * toggles it through showNote and hideNote.
     */
    public void fillNote() {
        if (registration.getNote() != null && !registration.getNote().isEmpty()) {

            // An icon that is already visible, for example one shown by a subclass in
            // setupButtons, keeps its image. After the reset the icon is GONE, so in the normal
            // case it becomes the note icon.
            if(statusIcon.getVisibility() != View.VISIBLE) {
                statusIcon.setImageResource(R.drawable.note);
                statusIcon.setVisibility(View.VISIBLE);
            }
            note.setText(registration.getNote());
            statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (note.getVisibility() == View.VISIBLE) {
                        hideNote();
                    } else {
                        showNote();
                    }

                }
            });

            setItemColors(R.color.payday_yellow, R.color.payday_light_yellow, R.drawable.background_registration_note);
        }
    }

    /**
     * Resolves both color resources. The main color goes to the time, and the light color to the
     * other texts and as a tint on the status icon. The background is applied to the content
     * layout.
     */
    private void setItemColors(int mainColorId, int lightColorId, int backgroundId) {
        int mainColor = context.getResources().getColor(mainColorId);
        int lightColor = context.getResources().getColor(lightColorId);

        time.setTextColor(mainColor);
        breakTime.setTextColor(lightColor);
        department.setTextColor(lightColor);
        friendlyText.setTextColor(lightColor);
        statusIcon.setColorFilter(lightColor);
        note.setTextColor(lightColor);

        changeBackground(contentLayout, backgroundId);
    }

    private void changeBackground(View view, int background) {
        view.setBackgroundResource(background);
    }

    /**
     * This also resets colors, background and the times block to the default workplan look, so
     * note or GPS styling from a recycled row is cleared.
     */
    private void initEmptyValues() {
        time.setText(null);
        breakTime.setText(null);
        friendlyText.setText(null);
        department.setText(null);
        dayNumber.setText(null);
        dayName.setText(null);
        note.setText(null);
        // Keeps the note collapsed on every bind, even when the previous registration had it
        // expanded.
        note.setVisibility(View.GONE);
        stopGpsButton.setVisibility(View.GONE);
        pauseGpsButton.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        // Restores the times block, which fillGps hides on GPS rows.
        timesAndStatus.setVisibility(View.VISIBLE);

        setItemColors(R.color.primary, R.color.payday_light_green_for_text, R.drawable.background_workplan);

        stopGpsButton.setVisibility(View.GONE);
        pauseGpsButton.setVisibility(View.GONE);
    }

    private void fillDates() {
        fillDateNumber();
        fillDateName();
    }

    private void fillDateNumber() {
        // "d" prints the day of the month without padding, so the 5th shows "5". With no display
        // date, the cleared text stays empty.
        DateFormat dayFormat = new SimpleDateFormat("d");
        Date dateForDisplay = getDateForDisplay();

        if (dateForDisplay != null) dayNumber.setText(dayFormat.format(dateForDisplay));
    }

    /**
     * The start time is preferred over the created date. If both are null this returns null, and
     * the day fields below stay empty.
     */
    private Date getDateForDisplay() {
        if (registration.getStartTime() != null) {
            return registration.getStartTime();
        } else if (registration.getCreatedDate() != null){
            return registration.getCreatedDate();
        }

        return null;
    }

    private void fillDateName() {
        // "EEE" gives the abbreviated weekday in the default locale, such as "Mon" in English.
        DateFormat dayNameFormat = new SimpleDateFormat("EEE");
        Date dateForDisplay = getDateForDisplay();

        if (dateForDisplay != null) dayName.setText(dayNameFormat.format(dateForDisplay));
    }

    /**
     * The button is disabled at once so it can't be pressed twice while the dialog is open. Only a
     * positive answer sends FINISH. Any other answer re-enables the button. After a yes it stays
     * disabled until a later bind runs fillGps again.
     */
    protected void stopGpsButton() {
        stopGpsButton.setEnabled(false);
        DialogInterface.OnClickListener finishDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int result) {
                if (result == DialogInterface.BUTTON_POSITIVE) {
                    // Uses the same action string as pauseGpsButton; only the gps_request extra
                    // differs.
                    Intent gpsChangeIntent = new Intent("com.galsarix.payday.GPS_change_status");
                    gpsChangeIntent.putExtra("gps_request", GpsTrackService.GPS_REQUEST.FINISH);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(gpsChangeIntent);
                } else {
                    stopGpsButton.setEnabled(true);
                }
            }
        };
        SimpleDialogs.showYesNoDialog(context, R.string.finish_gps_dialog_title, R.string.finish_gps_dialog_text, finishDialog, false);
    }

    /**
     * Sends PAUSE while tracking and START in every other state, including waiting. The button
     * stays disabled until fillGps runs again on the next bind.
     */
    protected void pauseGpsButton() {
        pauseGpsButton.setEnabled(false);
        Intent gpsChangeIntent = new Intent("com.galsarix.payday.GPS_change_status");
        
        if (GpsTrackService.isTracking()) {
            gpsChangeIntent.putExtra("gps_request", GpsTrackService.GPS_REQUEST.PAUSE);
        } else {
            gpsChangeIntent.putExtra("gps_request", GpsTrackService.GPS_REQUEST.START);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(gpsChangeIntent);
    }

    /**
     * Called from setItemData after the day fields are filled. The time text and the GPS or note
     * styling applied afterwards can override what it sets.
     */
    protected abstract void setupButtons();

    /**
     * hideNote and showNote are only called by the status icon's click listener set in fillNote.
     */
    private void hideNote() {
        note.setVisibility(View.GONE);
    }

    private void showNote() {
        note.setVisibility(View.VISIBLE);
    }

}
