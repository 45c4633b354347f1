/*
 * Stand-in for the host part of a phone that Robolectric leaves out: it starts the Payday API
 * stand-in (stubs/server) and points the app at it, runs the services the app starts, opens the
 * activities the app starts, and lets the main looper run while answers arrive.
 */
package com.galsarix.payday.host;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsarix.payday.R;
import com.galsarix.payday.apistub.PaydayApiStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class PaydayHost {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static PaydayApiStub apiStub;
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private PaydayHost() {
    }

    /**
     * Starts the API stand-in once and sets the app's base url to it; call before the app talks
     * to the server.
     */
    public static synchronized PaydayApiStub apiStub() {
        if (apiStub == null) {
            apiStub = PaydayApiStub.start(0, Paths.get("stubs/server/seed.json"));
            System.setProperty("payday.baseUrl", apiStub.baseUrl());
        }
        return apiStub;
    }

    /**
     * Runs every service the app started since the last call and ends those it stopped.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            Class<? extends Service> type = serviceClass(intent);
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                ServiceController<? extends Service> controller = running.get(type.getName());
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    running.put(type.getName(), controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
        while ((intent = application.getNextStoppedService()) != null) {
            stop(serviceClass(intent).getName());
        }
        for (String name : running.keySet().toArray(new String[0])) {
            if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                stop(name);
            }
        }
    }

    public static Service runningService(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : controller.get();
    }

    private static void stop(String name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private static void close(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            try {
                controller.pause().stop().destroy();
            } catch (IllegalStateException e) {
                // its window was already taken down; the screen is gone all the same
            }
        }
    }

    /**
     * Lets the main looper, the started services and the network run until done answers true,
     * for at most about twenty seconds; answers whether done was reached.
     */
    public static boolean settle(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ActivityController<? extends Activity> controller : activities) {
                if (controller.get().isFinishing()) {
                    close(controller);
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static void settle(int rounds) {
        final int[] left = {rounds};
        settle(() -> --left[0] <= 0);
    }

    /**
     * Opens the activity that from started last, as the system would, or answers null.
     */
    public static Activity startedActivity(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = open(type, intent);
                // the permission screen answers from the granted permissions and closes itself
                if (!type.getName().startsWith("com.karumi.dexter")) {
                    return started;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * Waits until from starts an activity and opens it.
     */
    public static Activity awaitActivity(final Activity from) {
        final Activity[] next = new Activity[1];
        settle(() -> (next[0] = startedActivity(from)) != null);
        return next[0];
    }

    /**
     * Starts the launcher activity of the manifest, types the user name and password into its
     * form and taps sign in; answers the launcher activity.
     */
    public static Activity signIn(String user, String password) {
        apiStub();
        // a new start of the app: the screens of an earlier run are gone, and clicks are enabled
        for (ActivityController<? extends Activity> controller : activities) {
            close(controller);
        }
        activities.clear();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity login;
        try {
            login = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /**
     * Signs in and answers the activity the app opens afterwards (MainActivity), or null.
     */
    public static Activity signedIn(String user, String password) {
        return awaitActivity(signIn(user, password));
    }

    /**
     * Taps the drawer entry with the given title, as a user does, and lets the screen load.
     */
    public static void openDrawerEntry(Activity main, String title) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            TextView text = row.findViewById(R.id.text1);
            if (title.contentEquals(text.getText())) {
                text.performClick();
                settle(10);
                return;
            }
        }
        throw new IllegalArgumentException("No drawer entry " + title);
    }

    public static void savePng(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
