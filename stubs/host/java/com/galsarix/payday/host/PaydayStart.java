/*
 * The start command (README): run with
 *   mvn -B -ntp test -Dtest=PaydayStart -Dpayday.user=USER -Dpayday.password=PASSWORD
 * Starts the API stand-in, starts the app under Robolectric from the manifest's launcher activity,
 * signs in, does the host's part, then writes target/payday-screen.png of the screen reached and
 * prints the drawer's entries.
 */
package com.galsarix.payday.host;

import android.app.Activity;
import android.widget.ListView;

import com.galsarix.payday.R;
import com.galsarix.payday.ui.PaydayMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaydayStart {

    @Test
    public void start() throws Exception {
        Activity login = PaydayHost.signIn(System.getProperty("payday.user", ""), System.getProperty("payday.password", ""));
        Activity main = PaydayHost.awaitActivity(login);
        Activity shown = main == null ? login : main;
        PaydayHost.settle(30);
        File png = new File("target/payday-screen.png");
        PaydayHost.savePng(shown, png);
        System.out.println("Screen reached: " + shown.getClass().getSimpleName() + ", saved as " + png.getAbsolutePath());
        ListView drawer = shown.findViewById(R.id.left_drawer);
        if (drawer == null) {
            System.out.println("No drawer: not signed in.");
            return;
        }
        System.out.println("Drawer entries:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + ((PaydayMenuItem) drawer.getAdapter().getItem(i)).title);
        }
    }
}
