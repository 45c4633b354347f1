/*
 * Checks that the login screen inflates its username and password fields, the remember-username
 * checkbox and the sign-in button.
 */
package com.galsarix.payday.ui.login;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galsarix.payday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void opensWithItsForm() {
        // setup runs the activity through create, start and resume, so the layout exists before
        // the views are looked up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.username) instanceof EditText);
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);
        assertTrue(activity.findViewById(R.id.rememberusername) instanceof CheckBox);
        assertTrue(activity.findViewById(R.id.sign_in_button) instanceof Button);
    }
}
