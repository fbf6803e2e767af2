/*
 * Helpers that drive the app under Robolectric as a user would. Robolectric records started
 * activities and services instead of running them, so the helpers take each recorded Intent and
 * build the component it names themselves. They also pump the main looper so posted work and
 * network replies are delivered. toMainScreen grants every requested permission, passes the
 * splash, presses Done on the setup screen and builds MainActivity. It does not start the stub
 * server, so callers call startServer first. findText and visibleText walk a view tree to find or
 * list the text on screen.
 */
package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.Geometry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.WeatherStubServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would, from the launcher to the main screen, with the stand-in server running. */
public final class AppRun {
    private AppRun() {
    }

    public static void startServer() throws Exception {
        WeatherStubServer.start(WeatherStubServer.DEFAULT_PORT);
    }

    /**
     * Reads the permissions the app's own package requests (GET_PERMISSIONS) and grants all of
     * them on the application shadow, so runtime permission checks pass without a dialog.
     */
    public static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
    }

    /** Launches the manifest's launcher activity and follows the splash until it starts the next screen. */
    public static Intent passSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the launch intent's component name by reflection; setup()
        // takes the activity through create, start and resume.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Polls 30 times and advances the looper clock one second each time, so the splash has
        // about 30 simulated seconds to move on, either by itself or through a visible Skip.
        for (int second = 0; second < 30; second++) {
            // The first recorded startActivity is the next screen; it is returned for start() to
            // build.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // findText only matches shown views, so Skip is clicked only once it is visible; until
            // then the loop just waits.
            View skip = findText(splash.getWindow().getDecorView(), "Skip");
            if (skip != null) {
                skip.performClick();
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        throw new AssertionError("the splash did not start another screen");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // Unchecked cast: if the caller's T differs from the class named in the intent, a
        // ClassCastException surfaces at the call site.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** First run: launcher, permissions granted, splash passed, Done pressed on the setup screen. */
    public static MainActivity toMainScreen() throws Exception {
        grantManifestPermissions();
        Activity setup = start(passSplash());
        // Done makes the setup screen record the MainActivity start, which the next line builds.
        setup.findViewById(R.id.tvDone).performClick();
        MainActivity main = start(shadowOf(setup).getNextStartedActivity());
        // Gives the main screen's first requests up to 3 seconds of real time to deliver their
        // replies.
        settle(3000);
        return main;
    }

    /** A place as the search screen or LocationService builds it. */
    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        // Fully qualified because the import of android.location.Location is used for GPS fixes
        // below.
        address.setGeometry(new Geometry(new com.ralretra.forecastpro.models.location.Location(lat, lng)));
        return address;
    }

    /** Gives the device a GPS fix, as the location hardware would. */
    public static void setFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        // Stored on the shadow LocationManager, so getLastKnownLocation(GPS_PROVIDER) returns this
        // fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the services the app started (Robolectric only records them) as the system would, of the given kinds. */
    public static void runStartedServices(List<Class<?>> kinds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A service run here may start another service, and that intent is recorded only after the
        // first one runs. Four rounds of draining and then waiting 1.5 s allow chains of that
        // depth.
        for (int round = 0; round < 4; round++) {
            Intent next;
            // Every recorded start is consumed; intents for classes not in kinds are dropped and
            // never run.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                if (kinds.contains(type)) {
                    // Calls create, then startCommand with flags 0 and startId 1, as the system
                    // would.
                    Robolectric.buildService(type.asSubclass(Service.class), next).create().startCommand(0, 1);
                }
            }
            settle(1500);
        }
    }

    /** Lets background replies (Volley delivers on the main looper) arrive for up to the given time. */
    public static void settle(long millis) throws InterruptedException {
        // Waits on the wall clock, not Robolectric's clock, because replies come from real
        // background threads. For example, settle(1000) drains the looper about 20 times, 50 ms
        // apart.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last drain picks up a reply posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first shown TextView (subclasses such as buttons
     * included) whose text equals text exactly, or null.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> visibleText(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
