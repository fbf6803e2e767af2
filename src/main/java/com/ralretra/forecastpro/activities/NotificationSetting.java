/*
 * Lets the user pick three daily notification times and switch daily notifications on or off,
 * keeping one repeating alarm for each time. Each time row opens TimePickerActivity with a slot
 * number (0 morning, 1 afternoon, 2 night) under request code 1990. On return, the labels are
 * redrawn from the stored hours and minutes and, while the toggle is on, the alarms are
 * rescheduled. The toggle stores its state as the string "true" or "false". It then either
 * reschedules or cancels three alarms with request codes 111, 112 and 113, each starting
 * AlarmService with its hour and minute.
 */
package com.ralretra.forecastpro.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jaeger.library.StatusBarUtil;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.utils.DisplayHelper;
import com.ralretra.forecastpro.utils.NotificationPermissionChecker;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.service.AlarmService;

import java.util.Calendar;

public class NotificationSetting extends AppCompatActivity {

    private Toolbar toolbar;
    private NotificationPermissionChecker permissionChecker;
    private LinearLayout morningLayout, afternoonLayout, nightLayout;
    private TextView morningTimeText, afternoonTimeText, nightTimeText;
    private ToggleButton notificationToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An alpha of 0 makes the status bar fully transparent; the overlay below is then sized to
        // fill its height.
        StatusBarUtil.setTranslucent(this,0);
        setContentView(R.layout.activity_notification_setting);

        LinearLayout statusBarOverlay = findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
        params.height = DisplayHelper.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(params);

        // Notification permission decides whether the toggle gets its listener and is made
        // clickable.
        permissionChecker = new NotificationPermissionChecker(getApplicationContext());

        morningLayout = findViewById(R.id.layout_morning_notify);
        afternoonLayout = findViewById(R.id.layout_afternoon_notify);
        nightLayout = findViewById(R.id.layout_night_notify);
        morningTimeText = findViewById(R.id.tv_morning_time);
        afternoonTimeText = findViewById(R.id.tv_afternoon_time);
        nightTimeText = findViewById(R.id.tv_night_time);
        notificationToggle = findViewById(R.id.toggle_notiff_show);

        // Labels and toggle state are set before any listener is attached, so the setChecked
        // inside does not save or schedule anything.
        updateTimeTexts();

        morningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 0);
                startActivityForResult(intent, 1990);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        afternoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 1);
                startActivityForResult(intent, 1990);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        nightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationSetting.this, TimePickerActivity.class);
                intent.putExtra("key_time_type_notify", 2);
                startActivityForResult(intent, 1990);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The listener is attached only when notifications are permitted. Without permission,
        // changing the toggle saves and schedules nothing.
        if (permissionChecker.isNotificationEnabled()) {
            notificationToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Saved as a string and read back with Boolean.parseBoolean in
                    // updateTimeTexts.
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", isChecked + "", NotificationSetting.this);

                    if (isChecked) {
                        // Cancelling first clears the three alarms before they are set again from
                        // the stored times.
                        cancelAlarms();
                        scheduleAlarms();
                        findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
                    } else {
                        cancelAlarms();
                        findViewById(R.id.notif_time_info).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void updateTimeTexts() {
        // Each slot has its own hour key and default (6, 12, 18), but all three read the same
        // key_notiff_minutes value.
        int morningHour = PreferenceHelper.getIntSPR("key_notiff_hour_morning", this, 6);
        int morningMin = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        // Minutes are padded to two digits, so 6 and 0 read as "6:00".
        String morningMinString = (morningMin < 10) ? "0" + morningMin : "" + morningMin;
        String amPm = "AM";
        // Hours are stored in 24-hour form; from 12 they are shown as PM, e.g. 18 is shown as
        // "6:00 PM", 12 as "12:00 PM" and 0 as "12:00 AM".
        if (morningHour >= 12) {
            amPm = "PM";
        }
        // Maps a 24-hour value to a 12-hour one: 0 gives (11 % 12) + 1 = 12, 13 gives (24 % 12) +
        // 1 = 1, and 11 stays 11.
        morningHour = (morningHour + 11) % 12 + 1;
        morningTimeText.setText(morningHour + ":" + morningMinString + " " + amPm);

        int afternoonHour = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", this, 12);
        int afternoonMin = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        String afternoonMinString = (afternoonMin < 10) ? "0" + afternoonMin : "" + afternoonMin;
        String afternoonAmPm = "AM";
        if (afternoonHour >= 12) {
            afternoonAmPm = "PM";
        }
        afternoonHour = (afternoonHour + 11) % 12 + 1;
        afternoonTimeText.setText(afternoonHour + ":" + afternoonMinString + " " + afternoonAmPm);

        int nightHour = PreferenceHelper.getIntSPR("key_notiff_hour_night", this, 18);
        int nightMin = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);
        String nightMinString = (nightMin < 10) ? "0" + nightMin : "" + nightMin;
        String nightAmPm = "AM";
        if (nightHour >= 12) {
            nightAmPm = "PM";
        }
        nightHour = (nightHour + 11) % 12 + 1;
        nightTimeText.setText(nightHour + ":" + nightMinString + " " + nightAmPm);

        // Clickable is only ever set to true here; without permission the toggle keeps whatever
        // the layout defines.
        if (permissionChecker.isNotificationEnabled()) {
            notificationToggle.setClickable(true);
        }
        // Boolean.parseBoolean gives false for null or any text other than "true" (case ignored),
        // so an unset value shows as off.
        boolean isNotificationOn = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this));
        notificationToggle.setChecked(isNotificationOn);
        if (isNotificationOn) {
            findViewById(R.id.notif_time_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notif_time_info).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshed on every return from the picker, whatever the result code, since the picker
        // saves its choice directly; the alarms are moved to the new times while they are on.
        updateTimeTexts();
        if (notificationToggle.isChecked()) scheduleAlarms();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    private void scheduleAlarms() {
        // Morning alarm, 6 AM by default
        int hourMorning = PreferenceHelper.getIntSPR("key_notiff_hour_morning", this, 6);
        int minutesMorning = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);

        // Afternoon alarm, 12 PM by default
        int hourAfternoon = PreferenceHelper.getIntSPR("key_notiff_hour_afternoon", this, 12);
        int minutesAfternoon = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);

        // Night alarm, 6 PM by default
        int hourNight = PreferenceHelper.getIntSPR("key_notiff_hour_night", this, 18);
        int minutesNight = PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0);

        // Request codes 111 to 113 identify the three alarms, and cancelAlarms relies on the same
        // codes.
        setAlarm(111, hourMorning, minutesMorning, 0);
        setAlarm(112, hourAfternoon, minutesAfternoon, 0);
        setAlarm(113, hourNight, minutesNight, 0);
    }

    // Set a repeating alarm
    private void setAlarm(int alarmId, int hour, int minute, int second) {
        // The hour and minute travel to AlarmService as extras.
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        intent.putExtra("MINUTE", minute);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this request code and intent,
        // so the new extras take effect.
        PendingIntent pendingIntent = PendingIntent.getService(this, alarmId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set the alarm to start at the set time, tomorrow if that time has passed today
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // For example, at 14:30 a 6:00 alarm lies in the past today and moves to 6:00 tomorrow; a
        // time equal to now also moves a day ahead.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Repeat every day
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelAlarms() {
        // This intent carries no extras, but PendingIntent matching ignores extras, so for the
        // same request code it matches the ones made in setAlarm.
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        PendingIntent pendingIntent1 = PendingIntent.getService(this, 111,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 112,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntent3 = PendingIntent.getService(this, 113,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(pendingIntent1);
        alarmManager.cancel(pendingIntent2);
        alarmManager.cancel(pendingIntent3);
    }
}
