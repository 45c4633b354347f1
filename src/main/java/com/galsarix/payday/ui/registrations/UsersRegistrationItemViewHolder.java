/*
 * Row holder for a user's registration that adds a delete button to the base row. setupButtons
 * shows the button only for unapproved registrations. When a listener was given, the button's
 * click closes the row's swipe layout and then calls deleteRegistration.
 */
package com.galsarix.payday.ui.registrations;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class UsersRegistrationItemViewHolder extends RegistrationItemViewHolder {

    ImageButton deleteButton;

    /**
     * Leaves actionListener null, so setupButtons wires no click handler.
     */
    protected UsersRegistrationItemViewHolder(Context context) {
        super(context);
    }

    RegistrationActionListener actionListener;

    public UsersRegistrationItemViewHolder(Context context, View itemView, RegistrationActionListener actionListener) {
        super(context, itemView);
        this.actionListener = actionListener;
    }

    @Override
    protected void setupButtons() {
        // A row layout without the delete button has nothing to set up.
        if (deleteButton == null) {
            return;
        }
        if (actionListener != null) {
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeLayout.close();
                    actionListener.deleteRegistration(registration);
                }
            });
        }

        // When a listener exists, approved registrations keep the GONE visibility set above.
        if (isDeleteButtonVisible()) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isDeleteButtonVisible() {
        return !registration.isApproved();
    }

}
