/*
 * Tests the daily weather notifications and the ongoing one. Toggles on the settings screen, setup
 * screen, main drawer, radar screen and lock-screen menu schedule or cancel three repeating
 * AlarmService alarms. Each alarm must carry its own hour and fire within the next day. One alarm
 * is then fired, AlarmService is run by hand, and notification 1100 is checked against the
 * temperature the stub server returns. The ongoing notification (NotificationService, half-hour
 * alarm, id 1122) must follow the Celsius/Fahrenheit toggle, and blocked notifications must leave
 * every toggle inert. Because Robolectric only records alarms, services and activities, each step
 * builds the recorded component itself.
 */
package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.TimePicker;

import com.ralretra.forecastpro.activities.NotificationSetting;
import com.ralretra.forecastpro.activities.TimePickerActivity;
import com.ralretra.forecastpro.activities.radar.RadarActivity;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.UrlBuilder;
import com.ralretra.forecastpro.service.AlarmService;
import com.ralretra.forecastpro.service.LockScreen;
import com.ralretra.forecastpro.service.NotificationService;
import com.ralretra.forecastpro.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily notification at set times, ongoing notification (AlarmService reads Robolectric's clock). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralretra.forecastpro.service.AlarmService")
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadows of these two services record scheduled alarms and posted notifications, which
     * the helpers below read.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    /** The current place, as LocationService stores it. */
    private void currentPlace() {
        // Only the address is stored here; unlike the lock-screen tests, no current-location flag
        // is set.
        PreferenceHelper.saveObjectSPR(AppRun.place("Lyon, France", 45.76, 4.84), "KEY_OBJECT_ADDRESS", app);
    }

    /** The current temperature the stand-in computes for the place now, e.g. "12°C". */
    private static String serverCelsius() throws Exception {
        // Requests the weather URL straight from the stub server. The \A delimiter makes Scanner
        // return the whole body, which is decoded and parsed as the app would.
        Scanner in = new Scanner(new URL(UrlBuilder.buildWeatherUrl(45.76, 4.84, 0, false)).openStream(), "UTF-8");
        WeatherEntity w = WeatherUtils.parseWeather(WeatherUtils.decodeAndDecompress(in.useDelimiter("\\A").next()));
        return Math.round(WeatherUtils.fahrenheitToCelsius(w.getCurrently().getTemperature())) + "°C";
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> service) {
        List<ScheduledAlarm> found = new ArrayList<>();
        // Keeps only alarms whose PendingIntent's saved intent names the given service class.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            if (service.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) found.add(a);
        return found;
    }

    private static int timeOf(ScheduledAlarm a, int field) {
        // Reads the field in the default time zone, e.g. a trigger at 07:30 local gives
        // HOUR_OF_DAY 7 and MINUTE 30.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(a.triggerAtTime);
        return at.get(field);
    }

    /** The three daily alarms each carry the hour they fire at, which AlarmService needs to act, and next fire within a day. */
    private void assertDailyAlarmsCarryTheirHour() {
        // Exactly three: one for each row (morning, afternoon, night).
        assertEquals(3, alarmsFor(AlarmService.class).size());
        long now = System.currentTimeMillis();
        for (ScheduledAlarm a : alarmsFor(AlarmService.class)) {
            // -1 is the default and means the extra is missing.
            assertEquals(timeOf(a, Calendar.HOUR_OF_DAY), shadowOf(a.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1));
            // The range (now, now + one day] means a time already past today must have been set
            // for tomorrow.
            assertTrue("not in the past", a.triggerAtTime > now && a.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        }
    }

    /** Picks the time of one row of the notification settings, as the user does. */
    private static void pickTime(NotificationSetting setting, int row, int hour, int minute) throws Exception {
        setting.findViewById(row).performClick();
        // The row starts the picker for a result; the test builds the picker from the recorded
        // request.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        TimePickerActivity picker = AppRun.start(pick);
        TimePicker time = picker.findViewById(R.id.time_picker_notify);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        picker.findViewById(R.id.btn_done_time_picker).performClick();
        // Robolectric does not route results back, so RESULT_OK is delivered by hand with no data;
        // the setting screen gets no time from the result intent itself.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, null);
    }

    private Intent started(Class<?> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null && !i.getComponent().getClassName().equals(type.getName())) ;
        return i;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a notification from a service's worker thread or a network reply. */
    private Notification awaitNotification(int id) throws Exception {
        // Up to 100 waits of 100 ms (about 10 s), then returns whatever is posted, possibly null.
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(id) == null; i++) AppRun.settle(100);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void dailyNotificationAtAChosenTime() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        currentPlace();
        main.findViewById(R.id.ll_notifi).performClick();
        NotificationSetting setting = AppRun.start(shadowOf(main).getNextStartedActivity());
        View screen = setting.getWindow().getDecorView();
        // Turning daily notifications on must schedule the three alarms at once.
        setting.findViewById(R.id.toggle_notiff_show).performClick();
        assertDailyAlarmsCarryTheirHour();

        pickTime(setting, R.id.layout_morning_notify, 7, 30);
        // Only the morning row changed; the other rows keep their times, all shown in 12-hour
        // form.
        assertEquals("7:30 AM", text(screen, R.id.tv_morning_time));
        assertEquals("12:30 PM", text(screen, R.id.tv_afternoon_time));
        assertEquals("6:30 PM", text(screen, R.id.tv_night_time));
        // back on the main screen, its drawer shows daily as on and keeps the chosen times
        main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).onResume();
        assertTrue(((ToggleButton) main.findViewById(R.id.tg_alarm)).isChecked());

        ScheduledAlarm morning = null;
        // The morning alarm is the one at hour 7; its minute and daily repeat are checked next.
        for (ScheduledAlarm a : alarmsFor(AlarmService.class))
            if (timeOf(a, Calendar.HOUR_OF_DAY) == 7) morning = a;
        assertNotNull("moved to the new time", morning);
        assertEquals(30, timeOf(morning, Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, morning.interval);

        // the system fires it a minute late
        SystemClock.setCurrentTimeMillis(morning.triggerAtTime + 60000);
        // fireAlarm sends the PendingIntent, which records the AlarmService start that started()
        // picks up.
        shadowOf(alarms).fireAlarm(morning);
        // Readings before and after the service's own request bracket it; the text may match
        // either, since the stub's value can shift between calls.
        String before = serverCelsius();
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started(AlarmService.class)).create().startCommand(0, 1);
        // the worker asks the stand-in and stops; the system destroys the service before the reply arrives
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(10);
        // Destroying the service before the reply checks that the notification is still posted
        // once it is gone.
        service.destroy();
        Notification n = awaitNotification(1100);
        String after = serverCelsius();
        assertNotNull(n);
        assertEquals("Lyon, France", shadowOf(n).getContentTitle());
        String text = shadowOf(n).getContentText().toString();
        assertTrue(text, text.startsWith(before + " (") || text.startsWith(after + " ("));
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // midnight reads 12 AM; a time that has passed today (this very minute) first fires tomorrow
        pickTime(setting, R.id.layout_night_notify, 0, 15);
        // Hour 0 is shown as 12 in 12-hour form.
        assertEquals("12:15 AM", text(screen, R.id.tv_night_time));
        Calendar now = Calendar.getInstance();
        // The current hour and minute are due or already past today, so the check that follows
        // requires the alarm within the next day, not in the past.
        pickTime(setting, R.id.layout_afternoon_notify, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertDailyAlarmsCarryTheirHour();

        setting.findViewById(R.id.toggle_notiff_show).performClick();
        // Turning the toggle off must cancel all three alarms.
        assertEquals(0, alarmsFor(AlarmService.class).size());
    }

    @Test
    public void setupDrawersAndLockMenuAlarmsCarryTheirHour() throws Exception {
        AppRun.grantManifestPermissions();
        Activity setup = AppRun.start(AppRun.passSplash());
        // Turning notifications on in setup, before Done, schedules the alarms at once.
        setup.findViewById(R.id.tgNotifi_settings).performClick();
        setup.findViewById(R.id.tvDone).performClick();
        assertDailyAlarmsCarryTheirHour();

        MainActivity main = AppRun.start(shadowOf(setup).getNextStartedActivity());
        // The drawer's tg_alarm must cancel and then reschedule the same three alarms.
        main.findViewById(R.id.tg_alarm).performClick();
        assertEquals(0, alarmsFor(AlarmService.class).size());
        main.findViewById(R.id.tg_alarm).performClick();
        assertDailyAlarmsCarryTheirHour();

        // Built without an intent; the radar screen's own tg_alarm toggles the same alarms.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        radar.findViewById(R.id.tg_alarm).performClick();
        assertEquals(0, alarmsFor(AlarmService.class).size());
        radar.findViewById(R.id.tg_alarm).performClick();
        assertDailyAlarmsCarryTheirHour();

        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        currentPlace();
        // The lock preference is set, so boot records a LockScreen start; the short settle lets
        // the receiver run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.settle(100);
        Robolectric.buildService(LockScreen.class, started(LockScreen.class)).create();
        AppRun.settle(1000);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The overlay is the last window added; its settings button opens the menu whose
        // notification toggle is tested next.
        windows.get(windows.size() - 1).findViewById(R.id.iv_setting_lock).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals(0, alarmsFor(AlarmService.class).size());
        menu.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertDailyAlarmsCarryTheirHour();
    }

    @Test
    public void ongoingNotificationShowsAndFollowsTheUnit() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        currentPlace();
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        // Turning the ongoing notification on schedules a NotificationService alarm that repeats
        // every half hour.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarmsFor(NotificationService.class).get(0).interval);
        Robolectric.buildService(NotificationService.class, started(NotificationService.class)).create().startCommand(0, 1);
        Notification n = awaitNotification(1122);
        double f = LocalDataStore.getInstance().getWeatherData(app, 45.76, 4.84).getCurrently().getTemperature();
        // The notification uses a custom RemoteViews layout; apply inflates it so its texts can be
        // read.
        View shown = n.contentView.apply(app, null);
        assertEquals("Lyon, France", text(shown, R.id.tv_address_second));
        assertTrue(text(shown, R.id.tv_temperature_second).startsWith(Math.round(WeatherUtils.fahrenheitToCelsius(f)) + "°C ("));
        // Two-digit hours and minutes, e.g. "07:05".
        assertTrue(text(shown, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));

        main.findViewById(R.id.tgTemperature).performClick();
        // Switching units must cancel the ongoing notification and keep exactly one
        // NotificationService alarm.
        assertNull(shadowOf(notifications).getNotification(1122));
        assertEquals(1, alarmsFor(NotificationService.class).size());
        AppRun.settle(1000);
        Robolectric.buildService(NotificationService.class, started(NotificationService.class)).create().startCommand(0, 1);
        n = awaitNotification(1122);
        f = LocalDataStore.getInstance().getWeatherData(app, 45.76, 4.84).getCurrently().getTemperature();
        // In Fahrenheit the cached value is shown only rounded, e.g. 53.6 gives "54°F (".
        assertTrue(text(n.contentView.apply(app, null), R.id.tv_temperature_second).startsWith(Math.round(f) + "°F ("));
        assertEquals(R.drawable.temp_image_f, n.getSmallIcon().getResId());
        // The icon level equals the rounded temperature, e.g. 54 for 53.6°F.
        assertEquals(Math.round(f), n.iconLevel);
    }

    @Test
    public void blockedNotificationsLeaveTheTogglesInert() throws Exception {
        // OP_POST_NOTIFICATION is not public, so its value is read by reflection. MODE_IGNORED for
        // the app's uid and package makes notifications count as blocked.
        int op = AppOpsManager.class.getDeclaredField("OP_POST_NOTIFICATION").getInt(null);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(op, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppRun.grantManifestPermissions();
        Activity setup = AppRun.start(AppRun.passSplash());
        // With notifications blocked, the setup toggle must not be clickable.
        assertFalse(setup.findViewById(R.id.tgNotifi_settings).isClickable());
        setup.findViewById(R.id.tvDone).performClick();
        MainActivity main = AppRun.start(shadowOf(setup).getNextStartedActivity());
        assertFalse(main.findViewById(R.id.tg_alarm).isClickable());
        // The ongoing toggle still takes clicks, but it must only show the enable-notifications
        // toast and leave KEY_NOTIFICATION_ONGOING false.
        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        main.findViewById(R.id.ll_notifi).performClick();
        NotificationSetting setting = AppRun.start(shadowOf(main).getNextStartedActivity());
        assertFalse(setting.findViewById(R.id.toggle_notiff_show).isClickable());
        // No daily or ongoing alarm may exist after any of these clicks.
        assertEquals(0, alarmsFor(AlarmService.class).size() + alarmsFor(NotificationService.class).size());
    }
}
