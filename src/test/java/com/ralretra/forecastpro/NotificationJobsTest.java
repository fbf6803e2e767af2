package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralretra.forecastpro.activities.NotificationSetting;
import com.ralretra.forecastpro.activities.TimePickerActivity;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.Geometry;
import com.ralretra.forecastpro.models.location.Location;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.UrlBuilder;
import com.ralretra.forecastpro.service.AlarmService;
import com.ralretra.forecastpro.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 daily notification at set times, J13 ongoing notification. AlarmService reads Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralretra.forecastpro.service.AlarmService")
public class NotificationJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppRun.startServer();
    }

    /** The place a location fix stores as the current place (as LocationService does). */
    private void currentPlace() {
        Address place = new Address();
        place.setFormatted_address("Lyon, France");
        place.setGeometry(new Geometry(new Location(45.76, 4.84)));
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", app);
    }

    /** The current temperature the stand-in computes for the place now, e.g. "12°C". */
    private static String serverCelsius() throws Exception {
        Scanner in = new Scanner(new URL(UrlBuilder.buildWeatherUrl(45.76, 4.84, 0, false)).openStream(), "UTF-8");
        WeatherEntity w = WeatherUtils.parseWeather(WeatherUtils.decodeAndDecompress(in.useDelimiter("\\A").next()));
        return Math.round(WeatherUtils.fahrenheitToCelsius(w.getCurrently().getTemperature())) + "°C";
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> service) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) found.add(a);
        }
        return found;
    }

    private Intent started(Class<?> type) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for a notification posted by a service's worker thread or a network reply. */
    private Notification awaitNotification(int id) throws Exception {
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(id) == null; i++) AppRun.settle(100);
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void dailyNotificationAtAChosenTime() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        currentPlace();
        main.findViewById(R.id.ll_notifi).performClick();
        NotificationSetting setting = AppRun.start(shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.toggle_notiff_show).performClick();
        assertEquals(3, alarmsFor(AlarmService.class).size());

        setting.findViewById(R.id.layout_morning_notify).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        TimePickerActivity picker = AppRun.start(pick);
        TimePicker time = picker.findViewById(R.id.time_picker_notify);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        picker.findViewById(R.id.btn_done_time_picker).performClick();
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("7:30 AM", text(setting, R.id.tv_morning_time));
        assertEquals("12:30 PM", text(setting, R.id.tv_afternoon_time));
        assertEquals("6:30 PM", text(setting, R.id.tv_night_time));

        ScheduledAlarm morning = null;
        Calendar at = Calendar.getInstance();
        for (ScheduledAlarm a : alarmsFor(AlarmService.class)) {
            at.setTimeInMillis(a.triggerAtTime);
            if (at.get(Calendar.HOUR_OF_DAY) == 7) morning = a;
        }
        assertNotNull("rescheduled for 7:30", morning);
        at.setTimeInMillis(morning.triggerAtTime);
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, morning.interval);

        SystemClock.setCurrentTimeMillis(morning.triggerAtTime + 60000);
        shadowOf(alarms).fireAlarm(morning);
        Intent fired = started(AlarmService.class);
        String before = serverCelsius();
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        Notification n = awaitNotification(1100);
        String after = serverCelsius();
        assertNotNull(n);
        assertEquals("Lyon, France", shadowOf(n).getContentTitle());
        String shown = shadowOf(n).getContentText().toString();
        assertTrue(shown, shown.startsWith(before + " (") || shown.startsWith(after + " ("));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        setting.findViewById(R.id.toggle_notiff_show).performClick();
        assertEquals(0, alarmsFor(AlarmService.class).size());
    }
}
