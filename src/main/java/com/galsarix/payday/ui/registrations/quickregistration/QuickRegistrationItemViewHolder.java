/*
 * Holds the widgets of one quick registration row, bound from the row view, along with the
 * registration it shows and the context given at construction. It extends
 * RegistrationItemViewHolder, and its override of the button setup hook takes no action.
 */
package com.galsarix.payday.ui.registrations.quickregistration;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.ui.registrations.RegistrationItemViewHolder;

public class QuickRegistrationItemViewHolder extends RegistrationItemViewHolder {
    RelativeLayout contentLayout;
    TextView time;
    TextView breakTime;
    TextView friendlyText;
    TextView department;
    TextView dayNumber;
    TextView dayName;

    TextView note;
    Button stopGpsButton;
    Button pauseGpsButton;
    ImageView statusIcon;
    RelativeLayout timesAndStatus;
    Registration registration;
    private final Context context;

    /**
     * The context goes to the base class before the views are injected from the row view.
     */
    public QuickRegistrationItemViewHolder(Context context, View view) {
        super(context);
        this.context = context;
        ButterKnife.inject(this, view);
    }

    @Override
    protected void setupButtons() {

    }
}
