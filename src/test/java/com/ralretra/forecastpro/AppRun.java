package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int second = 0; second < 30; second++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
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
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** First run: launcher, permissions granted, splash passed, Done pressed on the setup screen. */
    public static MainActivity toMainScreen() throws Exception {
        grantManifestPermissions();
        Activity setup = start(passSplash());
        setup.findViewById(R.id.tvDone).performClick();
        MainActivity main = start(shadowOf(setup).getNextStartedActivity());
        settle(3000);
        return main;
    }

    /** Lets background replies (Volley delivers on the main looper) arrive for up to the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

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
