/*
 * Shows the unit and notification settings screen and, outside reset mode, forwards at once to
 * MainActivity once a KEY_REMEMBER flag of "true" is stored. Each dropdown or toggle choice only
 * changes the in-memory Settings object. The Done handler writes it to preferences, schedules or
 * cancels the alarms, notifies the unit listeners and finishes. Dropdowns are tooltip views held
 * in five fields, where null means closed, and opening one first closes the others. Each resume
 * starts location detection, and an IP-lookup success seeds the local city list from the reported
 * country.
 */
package com.ralretra.forecastpro.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.library.setup.ActivitySetup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.LocationNetwork;
import com.ralretra.forecastpro.models.Settings;
import com.ralretra.forecastpro.network.LocationDetector;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.service.AlarmService;
import com.ralretra.forecastpro.service.NotificationService;
import com.ralretra.forecastpro.utils.DisplayHelper;
import com.ralretra.forecastpro.utils.NotificationPermissionChecker;
import com.ralretra.forecastpro.utils.PlaceRepository;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.units.DistanceUnit;
import com.ralretra.forecastpro.weather.units.TemperatureUnit;
import com.ralretra.forecastpro.weather.units.TimeFormat;

import java.util.Calendar;

/**
 * Implements the tooltip click listener so that tapping a dropdown itself clears the field that
 * tracks it.
 */
public class SettingActivity extends BaseActivity implements ToolTipView.OnToolTipViewClickedListener {
    /**
     * True when the launching intent carries key_resetting_unit as true. Reset mode skips the
     * redirect, never starts MainActivity from Done and hides the notification, lock-screen and
     * status-bar sections.
     */
    private boolean resetting = false;
    private NotificationPermissionChecker notificationHelper;
    private TextView tempText, timeText, precipitationText, windSpeedText, pressureText;
    private LinearLayout tempSettingLayout, timeSettingLayout, precipitationSettingLayout, windSpeedSettingLayout, pressureSettingLayout, statusBarOverlay, mainView;
    private ToolTipRelativeLayout tooltipLayout;
    private ToolTipView tempTooltip, timeTooltip, precipitationTooltip, windSpeedTooltip, pressureTooltip;
    /**
     * Holds every choice made on this screen. loadSettings fills it from preferences, the
     * listeners and dropdown items change it, and only the Done handler persists it, so leaving by
     * back discards all changes.
     */
    private Settings settings = new Settings();
    private ScrollView scrollView;
    private Toolbar toolbar;


    ToggleButton dailyNotificationToggle;
    ToggleButton ongoingNotificationToggle;
    private ToggleButton lockScreenToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.apply(this);
        setContentView(R.layout.activity_setting);
        // When the intent has no extras, getExtras() returns null, and the NullPointerException is
        // swallowed here, which leaves resetting false.
        try {
            resetting = getIntent().getExtras().getBoolean("key_resetting_unit");
        } catch (Exception e) {
        }
        // Short-circuit order matters: in reset mode redirectIfRemembered is never called.
        // Otherwise, if it redirects and returns true, the whole screen setup below is skipped
        // because the activity is already finishing.
        if (resetting || !redirectIfRemembered()) {
            // Must exist before the clickability check below and before the Done handler, which
            // both query it.
            notificationHelper = new NotificationPermissionChecker(getActivityContext());

            TextView btDone = findViewById(R.id.tvDone);
            lockScreenToggle = findViewById(R.id.tgLock_settings);
            tempSettingLayout = findViewById(R.id.layout_temp_setting);
            timeSettingLayout = findViewById(R.id.layout_time_setting);
            precipitationSettingLayout = findViewById(R.id.layout_precipitation_setting_setting);
            windSpeedSettingLayout = findViewById(R.id.layout_wind_speed_setting_setting);
            pressureSettingLayout = findViewById(R.id.layout_pressure_setting);
            dailyNotificationToggle = findViewById(R.id.tgNotifi_settings);
            ongoingNotificationToggle = findViewById(R.id.tg_notifi_second_settings);
            tempText = findViewById(R.id.txt_temp_setting);
            timeText = findViewById(R.id.txt_time_setting);
            precipitationText = findViewById(R.id.txt_precipitation_setting);
            windSpeedText = findViewById(R.id.txt_wind_speed_setting);
            pressureText = findViewById(R.id.txt_pressure_setting);
            scrollView = findViewById(R.id.setting_scroll);
            toolbar = findViewById(R.id.toolbar);
            mainView = findViewById(R.id.main_view);
            statusBarOverlay = findViewById(R.id.status_bar_overlay);


            // Set up the listener for the toggle button
            lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is recorded as true even while the overlay permission request is
                    // still pending. onActivityResult unchecks the toggle if the permission was
                    // not granted, which runs this listener again with false.
                    if (isChecked && !WeatherUtils.canDrawOverlays(SettingActivity.this)) {
                        WeatherUtils.requestOverlayPermission(SettingActivity.this);
                    }
                    settings.isLockScreen = isChecked;

                }
            });

            // Only records the choice; alarms are scheduled or cancelled in the Done handler.
            dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dismissDropdowns();
                    settings.isDailyNotification = isChecked;
                }
            });

            ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    dismissDropdowns();
                    settings.isOngoingNotification = isChecked;
                }
            });
            // With notifications off, both toggles become unclickable, so they keep showing the
            // loaded values and the user cannot change them here.
            if (notificationHelper.isNotificationEnabled()) {
                dailyNotificationToggle.setClickable(true);
                ongoingNotificationToggle.setClickable(true);
            } else {
                dailyNotificationToggle.setClickable(false);
                ongoingNotificationToggle.setClickable(false);
            }

            assert btDone != null;
            btDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MainActivity is started before the preferences are written below. All of the
                    // writes still finish before this handler returns. In reset mode the screen
                    // that opened this one is still there, and finish() returns to it.
                    Intent mIntent = new Intent(getActivityContext(), MainActivity.class);
                    if (!resetting) startActivity(mIntent);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                    // redirectIfRemembered parses this string later, so after the first Done every
                    // non-reset launch of this activity forwards straight to MainActivity.
                    PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", BaseActivity.getCurrent());
                    // The whole object is stored under KEY_SETTINGS, but loadSettings reads back
                    // only the individual keys written below.
                    PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                    // These flags are stored as the strings "true" or "false" and read with
                    // Boolean.parseBoolean, while KEY_LOCK_SCREEN and KEY_NOTIFICATION_ONGOING use
                    // the boolean setter. Each key must be read back with the getter that matches
                    // how it was written.
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, BaseActivity.getCurrent());
                    // isDistanceKm has no control on this screen; it carries whatever loadSettings
                    // read, so it is written back unchanged.
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "" + settings.isDistanceKm, BaseActivity.getCurrent());
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + settings.isTemperatureF, BaseActivity.getCurrent());
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "" + settings.isDailyNotification, getActivityContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                    // Unit codes match the dropdown items: precipitation 0 is mm_str and 1 is
                    // inch_str; wind speed 0, 1, 2 are distance_km, distance_mi, distance_mpers;
                    // pressure 0 to 3 are mmhg_str, hpa_str, atm_str, mbar_str.
                    PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, SettingActivity.this);
                    PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, SettingActivity.this);
                    PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, SettingActivity.this);

                    //start notification
                    if (notificationHelper.isNotificationEnabled()) {
                        if (settings.isDailyNotification) {
                            scheduleDailyAlarms();
                        } else {
                            cancelDailyAlarms();
                        }
                    } else {
                        Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                    }
                    if (notificationHelper.isNotificationEnabled()) {
                        if (settings.isOngoingNotification) {
                            // The first trigger is the current time, so the service runs right
                            // away and then repeats.
                            startOngoingNotification();
                        } else {
                            stopOngoingNotification();
                        }
                    } else {
                        Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                    }
                    // The unit listeners are notified after the preferences are
                    // written, so every open screen redraws with the new values.
                    DistanceUnit.notifyChanged();
                    TemperatureUnit.notifyChanged();
                    TimeFormat.notifyChanged();
                    // In first-run mode MainActivity was already started above, so finishing
                    // removes this screen from the back stack.
                    finish();
                    overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
                }
            });
            // Every dropdown is attached to this container, so it must be visible before any row
            // is tapped.
            tooltipLayout = findViewById(R.id.popup_parrent);
            tooltipLayout.setVisibility(View.VISIBLE);

            // Each of the five rows toggles its own dropdown. When closed, it first closes any
            // other open one and then opens its own. When open, it removes it and clears the
            // field, so at most one dropdown is ever open.
            tempSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tempTooltip == null) {
                        dismissDropdowns();
                        showTempDropdown();
                    } else {
                        tempTooltip.remove();
                        tempTooltip = null;
                    }
                }
            });

            timeSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timeTooltip == null) {
                        dismissDropdowns();
                        showTimeDropdown();
                    } else {
                        timeTooltip.remove();
                        timeTooltip = null;
                    }
                }
            });

            precipitationSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (precipitationTooltip == null) {
                        dismissDropdowns();
                        showPrecipitationDropdown();
                    } else {
                        precipitationTooltip.remove();
                        precipitationTooltip = null;
                    }
                }
            });

            windSpeedSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (windSpeedTooltip == null) {
                        dismissDropdowns();
                        showWindSpeedDropdown();
                    } else {
                        windSpeedTooltip.remove();
                        windSpeedTooltip = null;
                    }
                }
            });

            pressureSettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pressureTooltip == null) {
                        dismissDropdowns();
                        showPressureDropdown();
                    } else {
                        pressureTooltip.remove();
                        pressureTooltip = null;
                    }
                }
            });

            // Tapping empty space on the screen closes whichever dropdown is open.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDropdowns();
                }
            });

            // The observer fires on every scroll step. dismissDropdowns does nothing when all five
            // fields are null, so the repeated calls cost little.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    dismissDropdowns();
                }
            });

            // Runs last, after every listener is attached. The setChecked calls inside it
            // therefore pass through the toggle listeners, which write the same values into
            // settings.
            loadSettings();
        }
    }

    /**
     * Returns whether KEY_REMEMBER parses as true; Boolean.parseBoolean yields false for null or
     * any text other than "true" ignoring case. When true, it opens MainActivity in a new or
     * cleared task, forwarding any widget location, and finishes this activity. When false, it
     * refreshes all widgets so that onCreate goes on to build the screen.
     */
    private boolean redirectIfRemembered() {
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (remember) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The widget location is forwarded only when the extra is present, and KEY_HAS_WIDGET
            // is set alongside it so MainActivity can tell the two launches apart.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            // addFlags keeps the two flags set above; calling setFlags here would replace them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            WeatherUtils.refreshAllWidgets(getActivityContext());
        }
        return remember;
    }

    /**
     * Calls the base handler first, then reacts only to IP-based location results. The
     * country_code substring check filters responses before parsing. Any parse or lookup failure
     * is swallowed, so the screen stays as it is and no cities are seeded.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String message) {
        super.onSuccess(requestType, response, message);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (response.contains("country_code")) {
                try {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    // The JSON tree parsed above is mapped into LocationNetwork; only its country
                    // is passed on to seed the local city list.
                    LocationNetwork locationNetwork = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
                    }.getType());
                    PlaceRepository.initLocalCitiesIfNeeded(getActivityContext(), locationNetwork.getCountry());

                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Auto detect location onResume
        LocationDetector locationDetector = new LocationDetector(this);
        locationDetector.detectLocation(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses request code 0 and the NotificationService intent. stopOngoingNotification builds an
     * equal PendingIntent (same component and code), which is what lets AlarmManager.cancel find
     * this alarm. 1,800,000 ms is 30 × 60 × 1000.
     */
    private void startOngoingNotification() {
        Intent notifyIntent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getService(getActivityContext(), 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // repeat every 30 minutes
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis(), 1800000L, pending);
    }

    /**
     * A PendingIntent equal to the one in startOngoingNotification is enough for cancel to match
     * the registered alarm, even though FLAG_CANCEL_CURRENT creates a fresh instance.
     */
    private void stopOngoingNotification() {
        Intent intent = new Intent(getActivityContext(), NotificationService.class);
        AlarmManager alarm = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = PendingIntent.getService(getActivityContext(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pending);
    }


    /**
     * The three intents differ only in the HOUR_OF_DAY extra, which PendingIntent matching
     * ignores. Only the request codes 111, 112 and 113 keep the three alarms apart, and
     * cancelDailyAlarms must use the same codes.
     */
    private void scheduleDailyAlarms() {
        // 3 alarms in 1 day at 6:00, 12:00, 18:00
        setDailyAlarm(111, 6, 0, 0);   // 6:00 AM
        setDailyAlarm(112, 12, 0, 0);   // 12:00 PM
        setDailyAlarm(113, 18, 0, 0);   // 6:00 PM
    }

    /**
     * AlarmService receives the target hour as the HOUR_OF_DAY extra, and each alarm repeats once
     * a day from its first trigger.
     */
    private void setDailyAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(getActivityContext(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        PendingIntent pending = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The start time is today at the given hour, keeping the current millisecond. If that time
        // has already passed, the first trigger is moved to the same time tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Example: at 14:30, hour 12 gives today 12:00, which has passed, so the first trigger is
        // tomorrow 12:00. Hour 18 stays today at 18:00. At exactly 12:00:00, the <= comparison
        // also moves it to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        // From API 19 on, setRepeating is inexact, so the platform may deliver these triggers
        // later than the set hour.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * The intent here carries no HOUR_OF_DAY extra, but extras do not count when PendingIntents
     * are matched. The same component and request codes are enough to cancel each of the three
     * alarms.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager alarm = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarm.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarm.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1102: result of the overlay permission request
        if (requestCode == 1102) {
            // Checks the permission itself rather than resultCode. Unchecking runs the lock-screen
            // listener with false, which keeps settings.isLockScreen in line with the toggle.
            if (!WeatherUtils.canDrawOverlays(SettingActivity.this)) {
                lockScreenToggle.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the base behaviour, then finishes with the same slide-back transition that Done and
     * back use.
     */
    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }

    /**
     * Compares by reference against the five fields and clears only the one that matches; the view
     * is not removed in this method. With the field cleared, the row's next click takes the open
     * branch instead of trying to close it again.
     */
    @Override
    public void onToolTipViewClicked(ToolTipView tooltipView) {
        if (tempTooltip == tooltipView) {
            tempTooltip = null;
            return;
        }

        if (timeTooltip == tooltipView) {
            timeTooltip = null;
            return;
        }

        if (precipitationTooltip == tooltipView) {
            precipitationTooltip = null;
            return;
        }

        if (windSpeedTooltip == tooltipView) {
            windSpeedTooltip = null;
            return;
        }

        if (pressureTooltip == tooltipView) {
            pressureTooltip = null;
            return;
        }
    }


    /**
     * Builds a vertical list of two text items and shows it as a tooltip anchored on
     * img_temp_dropdown. Picking an item updates the row text and settings.isTemperatureF, then
     * closes the tooltip; nothing is saved until Done.
     */
    private void showTempDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView tempC = new TextView(this);
        tempC.setText(getString(R.string.C));
        tempC.setTextColor(Color.parseColor("#E91E63"));
        tempC.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(tempC);
        tempC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempText.setText(tempC.getText());
                settings.isTemperatureF = false;
                // The null check covers the case where the field was already cleared, for example
                // by onToolTipViewClicked, before this item's click ran.
                if (tempTooltip != null) {
                    tempTooltip.remove();
                    tempTooltip = null;
                }
            }
        });

        final TextView tempF = new TextView(this);
        tempF.setText(getString(R.string.F));
        tempF.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(tempF);
        tempF.setPadding(50, 10, 50, 10);
        tempF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempText.setText(tempF.getText());
                settings.isTemperatureF = true;
                if (tempTooltip != null) {
                    tempTooltip.remove();
                    tempTooltip = null;
                }
            }
        });

        ToolTip toolTipBuilder = new ToolTip().withContentView(dropdownLayout);

        tempTooltip = tooltipLayout.showToolTipForView(toolTipBuilder, findViewById(R.id.img_temp_dropdown));
        tempTooltip.setOnToolTipViewClickedListener(this);
    }


    /**
     * Same pattern as the temperature dropdown: the 12-hour item sets isTimeFormat12 true and the
     * 24-hour item sets it false.
     */
    private void showTimeDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView time12 = new TextView(this);
        time12.setText(getString(R.string.TwelveHour));
        time12.setTextColor(Color.parseColor("#E91E63"));
        time12.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(time12);
        time12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeText.setText(time12.getText());
                settings.isTimeFormat12 = true;
                if (timeTooltip != null) {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        final TextView time24 = new TextView(this);
        time24.setText(getString(R.string.TwentyFourHour));
        time24.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(time24);
        time24.setPadding(50, 10, 50, 10);
        time24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeText.setText(time24.getText());
                settings.isTimeFormat12 = false;
                if (timeTooltip != null) {
                    timeTooltip.remove();
                    timeTooltip = null;
                }
            }
        });

        ToolTip toolTipBuilder = new ToolTip().withContentView(dropdownLayout);
        timeTooltip = tooltipLayout.showToolTipForView(toolTipBuilder, findViewById(R.id.img_time_dropdown));
        timeTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Item 0 is mm_str and item 1 is inch_str. loadSettings shows mm_str only for 0, so any other
     * stored code is displayed as inch_str.
     */
    private void showPrecipitationDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView mm = new TextView(this);
        mm.setText(getString(R.string.mm_str));
        mm.setTextColor(Color.parseColor("#E91E63"));
        mm.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(mm);
        mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationText.setText(mm.getText());
                settings.precipitationUnit = 0;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        final TextView inch = new TextView(this);
        inch.setText(getString(R.string.inch_str));
        inch.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(inch);
        inch.setPadding(50, 10, 50, 10);
        inch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationText.setText(inch.getText());
                settings.precipitationUnit = 1;
                if (precipitationTooltip != null) {
                    precipitationTooltip.remove();
                    precipitationTooltip = null;
                }
            }
        });

        ToolTip toolTipBuilder = new ToolTip().withContentView(dropdownLayout);
        precipitationTooltip = tooltipLayout.showToolTipForView(toolTipBuilder, findViewById(R.id.img_precipitation_dropdown));
        precipitationTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Three items with codes 0, 1 and 2. loadSettings maps 1 to distance_mi, 2 to distance_mpers
     * and every other value to distance_km.
     */
    private void showWindSpeedDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView km = new TextView(this);
        km.setText(getString(R.string.distance_km));
        km.setTextColor(Color.parseColor("#E91E63"));
        km.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(km);
        km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(km.getText());
                settings.windSpeedUnit = 0;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        final TextView mi = new TextView(this);
        mi.setText(getString(R.string.distance_mi));
        mi.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(mi);
        mi.setPadding(50, 10, 50, 10);
        mi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(mi.getText());
                settings.windSpeedUnit = 1;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        final TextView mpers = new TextView(this);
        mpers.setText(getString(R.string.distance_mpers));
        mpers.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(mpers);
        mpers.setPadding(50, 10, 50, 10);
        mpers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedText.setText(mpers.getText());
                settings.windSpeedUnit = 2;
                if (windSpeedTooltip != null) {
                    windSpeedTooltip.remove();
                    windSpeedTooltip = null;
                }
            }
        });

        ToolTip toolTipBuilder = new ToolTip().withContentView(dropdownLayout);
        windSpeedTooltip = tooltipLayout.showToolTipForView(toolTipBuilder, findViewById(R.id.img_wind_speed_dropdown));
        windSpeedTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Four items with codes 0 to 3. The absent-key default in loadSettings is 1, shown as hpa_str.
     * A stored value outside 0 to 3 is also shown as hpa_str, while settings keeps the stored
     * number.
     */
    private void showPressureDropdown() {
        LinearLayout dropdownLayout = new LinearLayout(this);
        dropdownLayout.setOrientation(LinearLayout.VERTICAL);

        final TextView mmhg = new TextView(this);
        mmhg.setText(getString(R.string.mmhg_str));
        mmhg.setTextColor(Color.parseColor("#E91E63"));
        mmhg.setPadding(50, 10, 50, 10);
        dropdownLayout.addView(mmhg);
        mmhg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(mmhg.getText());
                settings.pressureUnit = 0;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        final TextView hpa = new TextView(this);
        hpa.setText(getString(R.string.hpa_str));
        hpa.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(hpa);
        hpa.setPadding(50, 10, 50, 10);
        hpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(hpa.getText());
                settings.pressureUnit = 1;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        final TextView atm = new TextView(this);
        atm.setText(getString(R.string.atm_str));
        atm.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(atm);
        atm.setPadding(50, 10, 50, 10);
        atm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(atm.getText());
                settings.pressureUnit = 2;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });
        final TextView mbar = new TextView(this);
        mbar.setText(getString(R.string.mbar_str));
        mbar.setTextColor(Color.parseColor("#E91E63"));
        dropdownLayout.addView(mbar);
        mbar.setPadding(50, 10, 50, 10);
        mbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureText.setText(mbar.getText());
                settings.pressureUnit = 3;
                if (pressureTooltip != null) {
                    pressureTooltip.remove();
                    pressureTooltip = null;
                }
            }
        });

        ToolTip toolTipBuilder = new ToolTip().withContentView(dropdownLayout);
        pressureTooltip = tooltipLayout.showToolTipForView(toolTipBuilder, findViewById(R.id.img_pressure_dropdown));
        pressureTooltip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Removes and clears each open dropdown. Called before any dropdown opens, on toggle changes,
     * on background taps and on scroll.
     */
    private void dismissDropdowns() {
        if (tempTooltip != null) {
            tempTooltip.remove();
            tempTooltip = null;
        }

        if (timeTooltip != null) {
            timeTooltip.remove();
            timeTooltip = null;
        }

        if (precipitationTooltip != null) {
            precipitationTooltip.remove();
            precipitationTooltip = null;
        }

        if (windSpeedTooltip != null) {
            windSpeedTooltip.remove();
            windSpeedTooltip = null;
        }

        if (pressureTooltip != null) {
            pressureTooltip.remove();
            pressureTooltip = null;
        }
    }

    /**
     * Reads each stored value, shows its label and copies it into settings. Any string other than
     * "true" parses as false, so a fresh install shows Celsius, 24-hour time and daily
     * notifications off. The int keys default to 0 for precipitation and wind speed and to 1 for
     * pressure.
     */
    private void loadSettings() {
        Boolean isTemperatureF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        tempText.setText(isTemperatureF ? getString(R.string.F) : getString(R.string.C));
        settings.isTemperatureF = isTemperatureF;

        Boolean isTimeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
        timeText.setText(isTimeFormat12 ? getString(R.string.TwelveHour) : getString(R.string.TwentyFourHour));
        settings.isTimeFormat12 = isTimeFormat12;
        settings.isDistanceKm = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this));

        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0);
        precipitationText.setText(precipitationUnit == 0 ? getString(R.string.mm_str) : getString(R.string.inch_str));
        settings.precipitationUnit = precipitationUnit;

        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0);
        // Example: a stored 2 shows distance_mpers, a stored 1 shows distance_mi, and 0 or any
        // other value shows distance_km.
        String windSpeedText = windSpeedUnit == 1 ? getString(R.string.distance_mi) : windSpeedUnit == 2 ? getString(R.string.distance_mpers) : getString(R.string.distance_km);
        this.windSpeedText.setText(windSpeedText);
        settings.windSpeedUnit = windSpeedUnit;

        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this, 1);
        String pressureText = pressureUnit == 0 ? getString(R.string.mmhg_str) : pressureUnit == 1 ? getString(R.string.hpa_str) : pressureUnit == 2 ? getString(R.string.atm_str) : pressureUnit == 3 ? getString(R.string.mbar_str) : getString(R.string.hpa_str);
        this.pressureText.setText(pressureText);
        settings.pressureUnit = pressureUnit;

        Boolean isDailyNotification = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this));
        // setChecked runs the toggle listener, which also dismisses dropdowns (none are open yet)
        // and sets the same field that the next line assigns.
        this.dailyNotificationToggle.setChecked(isDailyNotification);
        settings.isDailyNotification = isDailyNotification;

        Boolean isOngoingNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        this.ongoingNotificationToggle.setChecked(isOngoingNotification);
        settings.isOngoingNotification = isOngoingNotification;

        // Loaded as on only while the overlay permission holds, so loading never asks for it.
        Boolean isLockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this) && WeatherUtils.canDrawOverlays(this);
        lockScreenToggle.setChecked(isLockScreen);
        settings.isLockScreen = isLockScreen;

        // In reset mode the three sections are hidden, but their toggles keep the loaded values.
        // Done in reset mode therefore writes them back and reapplies the alarm setup from them.
        if (resetting) {
            findViewById(R.id.ll_lockscreen).setVisibility(View.GONE);
            findViewById(R.id.ll_nottif_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_status_bar_setting).setVisibility(View.GONE);

            // The cast requires that statusBarOverlay sits inside a LinearLayout; sizing it to the
            // status bar height takes the place of the top padding used in first-run mode.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
            params.height = DisplayHelper.getStatusBarHeight(this);
            statusBarOverlay.setLayoutParams(params);
            mainView.setPadding(0, 0, 0, DisplayHelper.getNavigationBarHeight(this));
            toolbar.setVisibility(View.VISIBLE);
            // The toolbar arrow goes through onBackPressed, so it leaves without saving and plays
            // the same transition as the system back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            // Outside reset mode there is no toolbar or overlay, so the content is padded by the
            // status bar height at the top and the navigation bar height at the bottom.
            mainView.setPadding(0, DisplayHelper.getStatusBarHeight(this), 0, DisplayHelper.getNavigationBarHeight(this));
        }
    }

    /**
     * Leaves without writing preferences, so any choices made since loadSettings are dropped. The
     * transition is set after super so it applies to the finish that super triggers.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
    }
}
