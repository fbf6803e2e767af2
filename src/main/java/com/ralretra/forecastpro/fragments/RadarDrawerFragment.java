/*
 * Builds the radar screen's navigation drawer and wires its rows to navigation, store, share and
 * feedback actions, and its toggles to stored unit, notification and lock screen settings.
 * initViews copies saved state into the toggles before it attaches their listeners. Later,
 * onResume and a broadcast receiver copy preferences into the toggles again. During those
 * code-driven updates the shared suppressLockScreenChange flag keeps the listeners from showing
 * the turn-off dialog, requesting overlay permission or rescheduling the daily alarms. The
 * notification toggles drive AlarmManager: a half-hourly repeating service for the ongoing
 * notification, and three daily service alarms at fixed hours. Rows handled in onClick that name
 * no screen call the listener with null before running their own action.
 */
package com.ralretra.forecastpro.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.FeedbackMailer;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.NotificationSetting;
import com.ralretra.forecastpro.activities.SettingActivity;
import com.ralretra.forecastpro.utils.AppConstants;
import com.ralretra.forecastpro.utils.NotificationPermissionChecker;
import com.ralretra.forecastpro.utils.PermissionHelper;
import com.ralretra.forecastpro.utils.StoreNavigator;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.Settings;
import com.ralretra.forecastpro.service.AlarmService;
import com.ralretra.forecastpro.service.NotificationService;
import com.ralretra.forecastpro.service.ServiceLockScreen;
import com.ralretra.forecastpro.weather.WeatherSettings;
import com.ralretra.forecastpro.weather.units.DistanceUnit;
import com.ralretra.forecastpro.weather.units.TemperatureUnit;
import com.ralretra.forecastpro.weather.units.TimeFormat;

import java.util.Calendar;

/**
 * The radar screen's drawer: the home drawer's rows and settings toggles, with rows reported to a
 * NavigationListener by screen.
 */
public class RadarDrawerFragment extends BaseWeatherFragment implements View.OnClickListener {

    /**
     * Set in onCreateView, and initViews finds every view through it, so initViews must run after
     * inflation.
     */
    private View rootView;
    private LinearLayout notificationSettingLayout;
    private LinearLayout unitSettingsLayout;
    /**
     * Kept as fields because onResume, the receiver, the turn-off dialog and onActivityResult set
     * these toggles after initViews has run.
     */
    private ToggleButton alarmToggle;
    private ToggleButton notificationToggle;
    private ToggleButton lockScreenToggle;
    /**
     * Created in onCreate, which runs before onCreateView, so it exists when initViews and the
     * toggle listeners ask whether notifications are enabled.
     */
    private NotificationPermissionChecker notificationHelper;
    /**
     * Stays null until setListener is called, and navigate skips the call while it is null.
     */
    private NavigationListener listener;

    // Skips the next lock screen toggle callback, and any daily alarm toggle callback, while
    // their states are set from code
    private boolean suppressLockScreenChange = false;
    /**
     * Receives the "com.ralretra.forecastpro.unlock" broadcast and re-reads the lock screen
     * and daily notification states from preferences. The suppress flag is set first so that a
     * change made here does not open the turn-off dialog or request the overlay permission. If the
     * stored lock screen value equals the toggle's current state, no callback fires, so the flag is
     * cleared on the last line and the next real tap on the lock screen toggle is handled.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressLockScreenChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            // If the lock screen state changed, its listener has used up the flag, and setting
            // this toggle from code fires the alarm listener, which cancels or reschedules the
            // three daily alarms and writes the preference back.
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
            suppressLockScreenChange = false;
        }
    };

    /**
     * The arguments bundle is empty. Everything the drawer shows is read from preferences when the
     * view is built.
     */
    public static RadarDrawerFragment newInstance() {
        Bundle args = new Bundle();
        RadarDrawerFragment fragment = new RadarDrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the screen for the location, home and radar rows, and null for rows that only start
     * an action, such as rate, share or feedback.
     */
    public interface NavigationListener {
        void onNavigationItemSelected(AppConstants.ScreenType screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new NotificationPermissionChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        initViews();

        // The receiver is registered each time the view is created and unregistered in onDestroy.
        // Exceptions from either call are swallowed, so a failure does not stop the drawer from
        // showing.
        try {
            getActivity().registerReceiver(unlockReceiver,
                    new IntentFilter("com.ralretra.forecastpro.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These setChecked calls run after the listeners from initViews are attached, so a state
        // that differs from the current one fires its listener. The suppress flag keeps the alarm
        // and lock screen listeners from rescheduling alarms or showing the turn-off dialog for a
        // state saved elsewhere; it is cleared on the last line in case nothing changed.
        suppressLockScreenChange = true;
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        // The ongoing-notification listener does not check the suppress flag. If the stored value
        // differs from the toggle here, that listener schedules or cancels the half-hourly
        // notification service.
        notificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        suppressLockScreenChange = false;
    }

    public void initViews() {
        // If the package lookup throws, the version text keeps whatever the layout gave it.
        final TextView tvVersion = rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version)
                    + " " + packageInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout shareLayout = rootView.findViewById(R.id.llShare);
        LinearLayout rateLayout = rootView.findViewById(R.id.llRate);
        LinearLayout moreAppLayout = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout removeAdsLayout = rootView.findViewById(R.id.llRemoveAds);
        LinearLayout weatherRadarLayout = rootView.findViewById(R.id.llWeatherRadar);
        final ToggleButton temperatureToggle = rootView.findViewById(R.id.tgTemperature);
        final ToggleButton distanceToggle = rootView.findViewById(R.id.tgDistance);
        final ToggleButton timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);

        this.notificationSettingLayout = rootView.findViewById(R.id.ll_notifi);
        // This row and the unit settings row start their activities directly and never call the
        // navigation listener.
        notificationSettingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent alarmIntent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(alarmIntent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        this.unitSettingsLayout = rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        notificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        LinearLayout llfeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(R.id.llReportProblem);

        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        removeAdsLayout.setOnClickListener(this);
        weatherRadarLayout.setOnClickListener(this);
        // The radar row is hidden when the view is built, although its click handler is registered
        // above.
        weatherRadarLayout.setVisibility(View.GONE);

        // The TypeToken gives Gson-style deserialization the Settings type of the stored object.
        // If nothing is stored, a fresh Settings supplies its defaults.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getActivity());
        if (settings == null) {
            settings = new Settings();
        }
        // Boolean.parseBoolean returns false for a missing or non-"true" value. When this is
        // false, the toggles start from the Settings object and the unit listeners below save
        // nothing.
        final boolean saveValue = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // The lasting effect here is the alarm toggle's clickability. The notification toggle's
        // checked state set here is replaced by whichever branch below runs.
        if (!notificationHelper.isNotificationEnabled()) {
            alarmToggle.setClickable(false);
            notificationToggle.setChecked(false);
        } else {
            alarmToggle.setClickable(true);
            notificationToggle.setChecked(true);
        }

        // No listeners are attached yet, so none of these setChecked calls schedules alarms or
        // writes preferences.
        if (saveValue) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.
                    getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.
                    getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.
                    getStringKey("KEY_KM_DISTANCE", getActivity())));
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            notificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            alarmToggle.setChecked(settings.isDailyNotification);
            notificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // With saveValue false, a tap only changes the toggle's look. With it true, the unit is
        // saved, and a running ongoing notification is cancelled and rescheduled so its service
        // runs again at once.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (saveValue) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
                                "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
                                "false", getActivity());
                    }
                    if (notificationToggle.isChecked()) {
                        cancelNotification();
                        scheduleNotification();
                    }
                    TemperatureUnit.notifyChanged();
                }
            }
        });

        // Unlike temperature, a distance change leaves the ongoing notification's schedule alone.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (saveValue) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE",
                                "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE",
                                "false", getActivity());
                    }
                    DistanceUnit.notifyChanged();
                }
            }
        });

        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (saveValue) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",
                                "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",
                                "false", getActivity());
                    }
                    // Only a time-format change refreshes home screen widgets. Temperature and
                    // distance changes only notify the unit listeners.
                    TimeFormat.notifyChanged();
                    updateWidgets();
                    if (notificationToggle.isChecked()) {
                        // No cancel is needed first: scheduleNotification builds its PendingIntent
                        // with FLAG_CANCEL_CURRENT, and setRepeating with a matching intent
                        // replaces the existing alarm.
                        scheduleNotification();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unlike the alarm listener, this one clears the flag when it uses it, so one
                // suppressed change lets only one callback through.
                if (suppressLockScreenChange) {
                    suppressLockScreenChange = false;
                    return;
                }
                // Unchecking saves nothing here. The dialog's buttons decide whether the service
                // stops and the preference changes.
                if (!isChecked) {
                    showTurnOffLockScreenDialog();
                } else {
                    // With the overlay permission, the preference is saved and the service starts.
                    // Without it, nothing is saved and the toggle stays checked until
                    // onActivityResult either confirms it or unchecks it.
                    if (WeatherUtils.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        enableLockScreen();
                    } else {
                        WeatherUtils.requestOverlayPermission(getActivity());
                    }
                }
            }
        });

        alarmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // onResume restores a state saved elsewhere (e.g. NotificationSetting's own times)
                if (suppressLockScreenChange) {
                    return;
                }
                // When notifications are disabled, only a toast appears. The toggle keeps its new
                // look, but nothing is scheduled or saved.
                if (notificationHelper.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern as the daily alarm listener, but with a boolean preference and no check of
        // the suppress flag.
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (notificationHelper.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Tells each of the four widget providers to redraw its placed widgets.
     */
    private void updateWidgets() {
        WeatherUtils.refreshAllWidgets(getActivity());
    }

    /**
     * Shows a toast, starts the lock screen service, and then asks for phone state permission if
     * the app does not already have it.
     */
    private void enableLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent i = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(i);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getActivity())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivity());
        }
    }

    private void showTurnOffLockScreenDialog() {
        // cancelable(false) forces a choice. Dismissing the dialog any other way would leave the
        // toggle unchecked while the service kept running.
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // The flag is set before the toggle is rechecked, so the lock listener
                        // consumes it and does not save again, start the service or request
                        // permission.
                        suppressLockScreenChange = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    private void scheduleNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with this same intent makes this the same PendingIntent that
        // cancelNotification builds, so the two methods act on one alarm.
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first trigger is now, then it repeats every half hour. The service is also started
        // directly below, so the notification appears without waiting for the alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // AlarmManager.cancel removes any alarm whose intent matches this one by filterEquals.
        alarmManager.cancel(alarmIntent);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getActivity());
        // Also removes the notification posted under id 1122, so turning the toggle off clears
        // what is already shown.
        notificationManagerCompat.cancel(1122);
    }

    private void scheduleDailyAlarms() {
        // Clears all three slots first, so calling this again leaves exactly one alarm per slot.
        cancelDailyAlarms();
        // Separate request codes keep the three PendingIntents apart. Their intents differ only in
        // extras, and extras do not count toward PendingIntent identity.
        scheduleDailyAlarm(111, 6, 0, 0);
        scheduleDailyAlarm(112, 12, 0, 0);
        scheduleDailyAlarm(113, 18, 0, 0);
    }

    private void scheduleDailyAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        // AlarmService receives the slot's scheduled hour under HOUR_OF_DAY.
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The calendar is set to today at the given hour with the current milliseconds kept. If
        // that time has already passed, for example 06:00 requested at 09:30, the first trigger
        // is 06:00 tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // The comparison uses <=, so a time equal to now also moves to tomorrow. For example,
        // asking for 12:00 at 12:00:00.300 keeps .300 milliseconds, which is not later than the
        // current time, so the first trigger is 12:00 the next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Repeats every INTERVAL_DAY from that first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // These intents carry no HOUR_OF_DAY extra but still match the scheduled ones, because
        // extras are ignored when intents are compared. The request code picks the slot.
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private void navigate(AppConstants.ScreenType screen) {
        // Passes null through unchanged for action rows, so the listener must accept a null
        // screen.
        if (listener != null) listener.onNavigationItemSelected(screen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result for request code 1102 by checking the overlay permission again.
        if (requestCode == 1102) {
            if (!WeatherUtils.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                // The flag makes the lock listener skip this unchecking, so no turn-off dialog
                // appears for a lock screen that was never enabled.
                suppressLockScreenChange = true;
                lockScreenToggle.setChecked(false);
            } else {
                // Permission was granted on return, so the lock screen is saved and started the
                // same way as a direct tap with permission.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                enableLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Matches the registration in onCreateView. Any exception, such as for a receiver that
            // was never registered, is swallowed.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation:
                navigate(AppConstants.ScreenType.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                navigate(AppConstants.ScreenType.HOME);
                break;
            case R.id.llWeatherRadar:
                navigate(AppConstants.ScreenType.WEATHER_FORECAST);
                break;
            case R.id.llRemoveAds:
                // Action rows call navigate with null first, then run their action.
                navigate(null);
                showGetProDialog();
                break;
            case R.id.llRate:
                navigate(null);
                StoreNavigator.openAppInStore(getActivity());
                break;
            case R.id.llMoreApp:
                navigate(null);
                StoreNavigator.openDeveloperPage(getActivity());
                break;
            case R.id.llfeedback: {
                navigate(null);
                // The subject joins a resource string, a fixed tag and the version code string.
                // The report row below builds its subject the same way with its own prefix and
                // hint.
                String mailsub = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String emailhint = getString(R.string.feedback_hint_str);
                FeedbackMailer.sendMail(getContext(), WeatherSettings.FEEDBACK_EMAIL, mailsub, emailhint);
                break;
            }
            case R.id.llReportProblem: {
                navigate(null);
                String mailsub = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String emailhint = getString(R.string.report_hint_str);
                FeedbackMailer.sendMail(getContext(), WeatherSettings.FEEDBACK_EMAIL, mailsub, emailhint);
                break;
            }
            case R.id.llShare:
                navigate(null);
                StoreNavigator.shareApp(getActivity());
                break;
        }
    }

    /**
     * Only the positive and neutral buttons have callbacks, and both store
     * GET_PRO_APP_VERSION_DISABLE as true. The negative "no thanks" button just closes the dialog
     * and leaves the flag as it was.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The flag is saved before the store listing opens, so it is set even if
                        // opening the store fails.
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        StoreNavigator.openAppListing(getContext());
                    }
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                })
                .build()
                .show();
    }
}
