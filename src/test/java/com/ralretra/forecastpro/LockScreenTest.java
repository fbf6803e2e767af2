/*
 * Tests the lock-screen overlay. A broadcast such as screen-on or boot makes the app record a
 * LockScreen start, which the helpers build. The overlay is then found among the views added to
 * the shadow window manager by its root id, and that list decides whether it is showing. setUp
 * starts the stub server, grants permissions and allows overlays. Most tests also store Lyon as
 * the current place before reading the overlay's texts, dragging its unlock bar or the whole view,
 * or using its menu. The last two tests cover an offline refresh and the cases where no overlay
 * may appear.
 */
package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.service.LockScreen;
import com.ralretra.forecastpro.service.ServiceLockScreen;
import com.ralretra.forecastpro.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock-screen overlay at screen on, its pages, its unlocking and its menu. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * JUnit creates a new instance per test, and Robolectric gives each test a fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.grantManifestPermissions();
        // Overlay permission is granted for every test; the last test revokes it itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The place a location fix stores as the current place (as LocationService does). */
    private void currentPlace() {
        // Stores the current-location flag and the Lyon Address under the two preference keys the
        // tests set up for the overlay.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(AppRun.place("Lyon, France", 45.76, 4.84), "KEY_OBJECT_ADDRESS", app);
    }

    private Intent started(Class<?> type) {
        return next(true, type);
    }

    /**
     * Drains recorded service starts, or stops when start is false, until one names type. Every
     * intent before it is discarded, and null means none matched.
     */
    private Intent next(boolean start, Class<?> type) {
        Intent i;
        while ((i = start ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private List<View> windows() {
        // The shadow window manager lists views added through addView, which is how the overlay
        // shows up here.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Sends the broadcast and runs the LockScreen it starts; returns its overlay, or null if none started. */
    private View broadcast(String action) throws Exception {
        // sendBroadcast only queues delivery; idling the main looper runs the receivers, which
        // record the service start.
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        Intent lock = started(LockScreen.class);
        if (lock == null) return null;
        // Only create is called, so the overlay must be added there; 2 s of settling lets its
        // weather reply arrive.
        Robolectric.buildService(LockScreen.class, lock).create();
        AppRun.settle(2000);
        View root = null;
        // If several windows carry the overlay id, the last one in the list is kept.
        for (View w : windows()) if (w.getId() == R.id.view_main_lock_screen) root = w;
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Simulates a finger: DOWN at fromX, then a MOVE every 4 px at fixed y, 10 ms apart, then UP
     * at toX. For example, 10 to 150 gives 35 moves.
     */
    private static void drag(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The cast applies before the division by 4, so a drag shorter than 4 px gives steps 0: no
        // MOVE events, and the loop's division never runs.
        int steps = (int) Math.abs(toX - fromX) / 4;
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps, MotionEvent.ACTION_UP, toX, y, 0));
        // After UP, 60 frames of 16 ms (about one second) let a snap-back or fling animation
        // finish.
        for (int frame = 0; frame < 60; frame++) {
            v.computeScroll(); // what each drawn frame does, for views that settle
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void screenOnShowsWeatherUnlockBarDismissesMenuTurnsItOff() throws Exception {
        // Unlike toMainScreen, this path turns the lock toggle on in setup before Done;
        // permissions were already granted in setUp.
        Activity setup = AppRun.start(AppRun.passSplash());
        setup.findViewById(R.id.tgLock_settings).performClick();
        setup.findViewById(R.id.tvDone).performClick();
        AppRun.start(shadowOf(setup).getNextStartedActivity());
        AppRun.settle(1000);
        currentPlace();
        // Kept in a controller so the test can destroy it after the menu records its stop, since
        // Robolectric does not destroy stopped services.
        ServiceController<ServiceLockScreen> service = Robolectric.buildService(ServiceLockScreen.class, started(ServiceLockScreen.class)).create();

        View root = broadcast(Intent.ACTION_SCREEN_ON);
        assertNotNull(root);
        // The cached weather for Lyon's coordinates holds the values the overlay should display
        // once its fetch has settled.
        WeatherEntity w = LocalDataStore.getInstance().getWeatherData(app, 45.76, 4.84);
        assertEquals("Lyon, France", text(root, R.id.tv_address_lock));
        // The overlay shows Celsius: Fahrenheit is converted, then rounded, e.g. 53.6°F gives 12.
        long c = Math.round(WeatherUtils.fahrenheitToCelsius(w.getCurrently().getTemperature()));
        assertEquals(c, Long.parseLong(text(root, R.id.tv_temperature_lock)));
        assertEquals("Max " + Math.round(WeatherUtils.fahrenheitToCelsius(w.getDaily().getData().get(0).getTemperatureMax())),
                text(root, R.id.tv_temperature_max_lock));
        assertEquals("Min " + Math.round(WeatherUtils.fahrenheitToCelsius(w.getDaily().getData().get(0).getTemperatureMin())),
                text(root, R.id.tv_temperature_min_lock));
        // The detail field may carry one leading zero (e.g. "07"), which is stripped before
        // comparing.
        assertEquals(c + "", text(root, R.id.tv_temperature_lock_details).replaceFirst("^0", ""));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(w.getCurrently().getDewPoint())) + "", text(root, R.id.tvDewPointLock));

        View bar = root.findViewById(R.id.iv_unlock);
        // Sliding to half the bar's width must not unlock; sliding to 2 px short of its end must.
        drag(bar, 10, bar.getWidth() / 2, 20);
        assertTrue("a short slide keeps it", windows().contains(root));
        drag(bar, 10, bar.getWidth() - 2, 20);
        assertFalse(windows().contains(root));

        // the next screen-on reads the weather just cached
        root = broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals("Lyon, France", text(root, R.id.tv_address_lock));
        // ShadowDialog.getLatestDialog returns the dialog this click showed.
        root.findViewById(R.id.iv_setting_lock).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.tg_lock_screen_menu).performClick();
        // Turning the lock toggle off must record a stopService for ServiceLockScreen; the test
        // then destroys it by hand.
        assertNotNull(next(false, ServiceLockScreen.class));
        service.destroy();
        menu.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(windows().contains(root));
        // With the service destroyed and the toggle off, screen-on starts no LockScreen, so
        // broadcast returns null.
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void swipeDismissesAndBootShowsIt() throws Exception {
        // Turning the lock on through the preference alone, with no setup screen, is enough for
        // boot to show the overlay.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        currentPlace();
        View root = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("Lyon, France", text(root, R.id.tv_address_lock));
        drag(root, 5, 310, 330); // below the hours strip, which keeps its touches
        assertFalse(windows().contains(root));
    }

    @Test
    public void offlineRefreshStopsItsSpinner() throws Exception {
        currentPlace();
        // No active network: the refresh indicator must not be left spinning.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without an intent; its overlay is taken as the last window added.
        Robolectric.buildService(LockScreen.class).create();
        View root = windows().get(windows().size() - 1);
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    @Test
    public void nothingDuringACallOrWithoutOverlayPermission() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // broadcast returns null when no LockScreen start is recorded or no overlay window
        // appears; either counts as nothing shown during a ringing call.
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Second case: call idle, overlay permission revoked.
        ShadowSettings.setCanDrawOverlays(false);
        int before = windows().size();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Here the start is expected, but the service must add no window, stop itself and open the
        // system overlay-permission screen.
        LockScreen lock = Robolectric.buildService(LockScreen.class, started(LockScreen.class)).create().get();
        assertEquals(before, windows().size());
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }
}
