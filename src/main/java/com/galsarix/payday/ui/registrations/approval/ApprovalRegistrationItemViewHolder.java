/*
 * Adds delete and approve buttons to the inherited registration row. It also writes the
 * registration owner's full name into the row's department text field. Each button closes the
 * row's swipe layout and passes the row's registration, cast to ApprovalRegistration, to the
 * action listener. The listener is expected to be the list fragment.
 */
package com.galsarix.payday.ui.registrations.approval;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.galsarix.payday.model.registrations.ApprovalRegistration;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.ui.registrations.RegistrationItemViewHolder;

public class ApprovalRegistrationItemViewHolder extends RegistrationItemViewHolder
{
    ImageButton deleteButton;
    ImageButton approveButton;
    /**
     * Stays null when the holder is built through the constructor that takes only a Context.
     */
    ApproveRegistrationActionListener actionListener;

    protected ApprovalRegistrationItemViewHolder(Context context)
    {
        super(context);
    }

    @Override
    protected void setupButtons()
    {
        // Without a listener, the buttons get no click handlers and tapping them does nothing.
        if(actionListener != null)
        {
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The swipe layout is closed before the callback, so the revealed buttons are
                    // hidden again whatever the listener does.
                    swipeLayout.close();
                    // The cast throws ClassCastException if the row holds a Registration that is
                    // not an ApprovalRegistration.
                    actionListener.deleteRegistration((ApprovalRegistration) registration);
                }
            });

            approveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    swipeLayout.close();
                    actionListener.approveRegistration((ApprovalRegistration) registration);
                }
            });
        }
    }

    private void displayNameOfUser()
    {
        department.setText(((ApprovalRegistration) registration).getUserFullName());
    }

    @Override
    public void setItemData(Registration registration)
    {
        // The base binding runs first, and the name written next replaces whatever the base put in
        // the department field.
        super.setItemData(registration);
        displayNameOfUser();
    }

    public ApprovalRegistrationItemViewHolder(Context context, View view, ApproveRegistrationActionListener actionListener)
    {
        super(context, view);
        // The listener is assigned only after the base constructor has returned.
        this.actionListener = actionListener;
    }
}
