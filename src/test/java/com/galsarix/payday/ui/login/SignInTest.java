package com.galsarix.payday.ui.login;

import android.app.Activity;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void employeeSeesProfile() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        assertTrue(main instanceof MainActivity);
        PaydayHost.openDrawerEntry(main, "My profile");
        assertEquals("Emma", ((TextView) main.findViewById(R.id.firstname)).getText().toString());
    }
}
