/*
 * Robolectric tests of first-run setup, the unit-reset screen, the drawer toggles and rows in both
 * MainActivity and RadarActivity, and the rate, share, feedback and remove-ads actions. Each test
 * starts with a saved London place, the server running and permissions granted; london() shows
 * pager index 1 and page() reads it. Started activities and services are read one at a time from
 * the application shadow's queues, so tests empty a queue with a while loop before the step whose
 * launch they check. click idles the main looper after each tap, so posted work finishes before
 * the asserts.
 */
package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralretra.forecastpro.activities.radar.RadarActivity;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.service.ServiceLockScreen;
import com.ralretra.forecastpro.weather.WeatherSettings;
import com.ralretra.forecastpro.widgets.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First-run setup and unit settings, the drawer's toggles and rows, rate/share/feedback/remove ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    /**
     * Market URI for the app's listing. Both Rate and the get-pro dialog's OK must open it.
     */
    private static final String LISTING = "market://details?id=com.ralretra.forecastpro";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void savedPlace() throws Exception {
        AppRun.startServer();
        Preference.addDataBase(app, AppRun.place("London", 51.5074, -0.1278));
        AppRun.grantManifestPermissions();
    }

    /** The setup choices show on the main screen; reset mode converts the open page in place; later launches skip setup. */
    @Test
    public void setupChoicesReachMainScreen() throws Exception {
        Activity setup = AppRun.start(AppRun.passSplash());
        // Setup picks Fahrenheit and 12-hour time, and Done opens the main screen.
        pick(setup, R.id.layout_temp_setting, R.string.F);
        pick(setup, R.id.layout_time_setting, R.string.TwelveHour);
        click(setup, R.id.tvDone);
        MainActivity main = london(AppRun.<MainActivity>start(next()));
        View page = page(main);
        assertEquals("°F", text(page, R.id.current_temp_unit_symbol));
        // The Fahrenheit value is kept so the later Celsius value can be checked against it.
        int fahrenheit = Integer.parseInt(text(page, R.id.tvTemperature));
        assertTrue(text(page, R.id.tvSunrise).endsWith("AM"));

        // Distance is toggled before the reset, to show that the reset keeps it.
        click(main, R.id.tgDistance);
        click(main, R.id.ll_unit_settings);
        Intent reset = next();
        assertTrue(reset.getBooleanExtra("key_resetting_unit", false));
        Activity units = AppRun.start(reset);
        pick(units, R.id.layout_temp_setting, R.string.C);
        click(units, R.id.tvDone);
        // Done in reset mode starts no new MainActivity and finishes. The already open page
        // converts in place: for example, 50 °F must become 10 °C, within ±1.
        assertNull("no second MainActivity", next());
        assertTrue(units.isFinishing());
        assertEquals("°C", text(page, R.id.current_temp_unit_symbol));
        assertEquals((fahrenheit - 32) / 1.8, Integer.parseInt(text(page, R.id.tvTemperature)), 1.0);
        assertTrue("km kept", checked(main, R.id.tgDistance));

        // Once setup is done, the splash screen goes straight to MainActivity and finishes.
        Activity relaunch = AppRun.start(AppRun.passSplash());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(relaunch.isFinishing());
    }

    /** A drawer toggle redraws the open page and the widgets, and survives a restart. */
    @Test
    public void drawerToggleRedrawsPageAndSurvivesRestart() throws Exception {
        // Widget id 7 is bound to WidgetProvider, so the toggle has a widget to update.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, WidgetProvider.class));
        MainActivity main = london(AppRun.toMainScreen());
        // No "AM"/"PM" suffix at first, which means 24-hour time.
        assertFalse(text(page(main), R.id.tvSunrise).endsWith("M"));
        // Earlier broadcasts are cleared, so only broadcasts caused by the toggle are searched.
        shadowOf(app).clearBroadcastIntents();
        click(main, R.id.tg_time_format_menu);
        assertTrue(text(page(main), R.id.tvSunrise).endsWith("AM"));
        boolean widgetUpdated = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Set if any broadcast is an appwidget update addressed to WidgetProvider.
            widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && WidgetProvider.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(widgetUpdated);

        while (next() != null) ;
        AppRun.start(AppRun.passSplash());
        MainActivity again = london(AppRun.<MainActivity>start(next()));
        assertTrue(checked(again, R.id.tg_time_format_menu));
        assertTrue(text(page(again), R.id.tvSunrise).endsWith("AM"));
    }

    /** Lock, daily and ongoing switches are read back in the type they were saved in (both drawers, unlock broadcast). */
    @Test
    public void drawerSwitchesReadTheirSavedType() throws Exception {
        // Overlay permission is granted so the lock toggle can be switched on in setup.
        ShadowSettings.setCanDrawOverlays(true);
        Activity setup = AppRun.start(AppRun.passSplash());
        click(setup, R.id.tgLock_settings);
        click(setup, R.id.tgNotifi_settings);
        click(setup, R.id.tg_notifi_second_settings);
        click(setup, R.id.tvDone);
        // Setup must have scheduled four alarms, three daily ones and one ongoing one.
        assertEquals("3 daily + ongoing", 4, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        while (shadowOf(app).getNextStartedService() != null) ;
        MainActivity main = AppRun.start(next());
        main.sendBroadcast(new Intent("com.ralretra.forecastpro.unlock"));
        ShadowLooper.idleMainLooper();
        // The radar opened after the unlock broadcast must also show all three switches on.
        main.openRadarPage();
        Activity radar = AppRun.start(next());
        for (int id : new int[]{R.id.tg_lock_screen, R.id.tg_alarm, R.id.tg_notifi_ongoing}) {
            assertTrue(checked(main, id) && checked(radar, id));
        }
        // Drains the remaining started services. Syncing the drawer must not start
        // NotificationService again.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals("ongoing notification restarted by the drawer", "com.ralretra.forecastpro.service.NotificationService",
                    service.getComponent().getClassName());
        }
    }

    /** Toggles synced from storage (unlock broadcast, radar screen resumed) leave the next lock tap to the user and ask nothing. */
    @Test
    public void syncedTogglesLeaveTheLockSwitchToTheUser() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppRun.toMainScreen();
        // The radar activity is fully set up next to the main screen, so both drawers receive the
        // unlock broadcast.
        ActivityController<RadarActivity> radar = Robolectric.buildActivity(RadarActivity.class).setup();
        main.sendBroadcast(new Intent("com.ralretra.forecastpro.unlock"));
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedService() != null) ;
        // On each screen a lock tap must start ServiceLockScreen directly, which shows that
        // syncing left the switch off.
        for (Activity screen : new Activity[]{radar.get(), main}) {
            click(screen, R.id.tg_lock_screen);
            assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }

        // turned off on the main screen while the radar screen is in the background
        radar.pause();
        click(main, R.id.tg_lock_screen);
        // Confirming turns the lock off. The dialog shown afterwards is kept, to check that the
        // radar's resume shows no other dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog turnOff = ShadowDialog.getLatestDialog();
        radar.resume();
        // On resume the radar's switch is read back as off, and the latest dialog is still the
        // same one.
        assertFalse(checked(radar.get(), R.id.tg_lock_screen));
        assertSame("no turn-off dialog on the radar screen", turnOff, ShadowDialog.getLatestDialog());
    }

    /** Each drawer row opens its screen, in MainActivity and in RadarActivity's drawer. */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivity main = london(AppRun.toMainScreen());
        click(main, R.id.llLocation);
        // The regex drops everything up to the last dot, leaving the simple class name.
        assertEquals("MyLocationActivity", next().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        click(main, R.id.ll_notifi);
        assertEquals("NotificationSetting", next().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        click(main, R.id.llWeatherRadar);
        Intent radarIntent = next();
        // London is on page 1, so the radar row passes its coordinates.
        assertEquals("51.5074,-0.1278", radarIntent.getStringExtra("ADDRESS_ID"));
        Activity radar = AppRun.start(radarIntent);
        click(radar, R.id.llLocation);
        assertEquals("MyLocationActivity", next().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        click(radar, R.id.llHome);
        assertTrue(radar.isFinishing());
    }

    /** Rate and more apps open the store (its web page when no store app answers); share goes to an installed app. */
    @Test
    public void rateMoreAppsAndShare() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The send intent resolves only to this package. The share row's started intent wraps that
        // send intent, now aimed at it, with the store link as text.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, app("com.twitter.android"));
        click(main, R.id.llShare);
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", shared.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=com.ralretra.forecastpro", shared.getStringExtra(Intent.EXTRA_TEXT));
        click(main, R.id.llRate);
        assertEquals(LISTING, next().getDataString());
        click(main, R.id.llMoreApp);
        assertEquals("market://developer?id=Sample+Studio", next().getDataString());

        // Now startActivity fails for any intent no activity resolves. Only the https listing
        // resolves, so Rate must fall back to the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralretra.forecastpro"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, app("org.browser"));
        click(main, R.id.llRate);
        assertEquals(web.getData(), next().getData());
    }

    /** Feedback and report a problem open the mail composer to the app's address. */
    @Test
    public void feedbackAndReportSendMail() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        click(main, R.id.llfeedback);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{WeatherSettings.FEEDBACK_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the feedback string, then " bggraph", then the version code string.
        assertEquals(main.getString(R.string.feedback_mail_sub_str) + " bggraph" + main.getString(R.string.version_code),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(main, R.id.llReportProblem);
        assertTrue(next().getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.report_incorrect_st)));
    }

    /** Remove ads shows the get-pro dialog; OK opens the app's store listing. */
    @Test
    public void removeAdsOpensGetProDialog() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        click(main, R.id.llRemoveAds);
        // The latest dialog must be the get-pro MaterialDialog. Its positive button opens the
        // listing once the looper runs.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.lbl_get_pro_version_title), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LISTING, next().getDataString());
    }

    /**
     * Returns null once the queue is empty, which ends the drain loops.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens a setup row's dropdown and taps one of its choices. */
    private static void pick(Activity setup, int row, int choice) {
        // The row click opens the dropdown inside popup_parrent. The choice is found there by its
        // string and tapped.
        click(setup, row);
        AppRun.findText(setup.findViewById(R.id.popup_parrent), setup.getString(choice)).performClick();
    }

    private static MainActivity london(MainActivity main) throws InterruptedException {
        // Jumps to page 1 without smooth scrolling, then waits 3 s for the page to fill.
        main.getPagerView().setCurrentItem(1, false);
        AppRun.settle(3000);
        return main;
    }

    private static View page(MainActivity main) {
        // instantiateItem returns the existing fragment at position 1, and the caller reads its
        // view.
        return ((android.support.v4.app.Fragment) main.getPagerView().getAdapter().instantiateItem(main.getPagerView(), 1)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static ResolveInfo app(String pkg) {
        // A minimal ResolveInfo: the package plus an activity named pkg + ".Main". That is enough
        // for addResolveInfoForIntent to make an intent resolve to that package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
