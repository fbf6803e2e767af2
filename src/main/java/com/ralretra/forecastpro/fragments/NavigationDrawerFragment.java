/*
 * Runs the app's side navigation drawer: it binds the menu rows and settings toggles from the
 * inflated layout, saves each toggle change through PreferenceHelper, and starts or cancels the
 * matching services and AlarmManager schedules. Menu rows go through onClick to navigateTo, which
 * records the position and passes it to the host activity's NavigationDrawerCallbacks. The host
 * must call setUp so the static drawerLayout and drawerView exist before the Location row, the
 * toggle or the options menu use them. The suppressListener flag links programmatic refreshes
 * (onResume, the unlock broadcast, onLockScreenChanged) to the lock-screen listener, so that
 * restoring a stored state does not rerun the enable or disable path.
 */
package com.ralretra.forecastpro.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.NotificationSetting;
import com.ralretra.forecastpro.activities.SettingActivity;
import com.ralretra.forecastpro.utils.NotificationPermissionChecker;
import com.ralretra.forecastpro.utils.PermissionHelper;
import com.ralretra.forecastpro.utils.StoreNavigator;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.Settings;
import com.ralretra.forecastpro.service.AlarmService;
import com.ralretra.forecastpro.service.NotificationService;
import com.ralretra.forecastpro.service.ServiceLockScreen;
import com.ralretra.forecastpro.weather.SettingsChangeListener;
import com.ralretra.forecastpro.weather.WeatherSettings;
import com.ralretra.forecastpro.weather.units.DistanceUnit;
import com.ralretra.forecastpro.weather.units.TemperatureUnit;
import com.ralretra.forecastpro.weather.units.TimeFormat;

import java.util.Calendar;

/**
 * Acts as the click listener for every drawer row registered in setupViews. As a
 * SettingsChangeListener, other screens can push lock-screen state into its toggle.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, SettingsChangeListener {

    /**
     * Kept in the default SharedPreferences. It becomes true the first time the drawer is opened
     * and stays true.
     */
    private static final String KEY_DRAWER_LEARNED = "navigation_drawer_learned";

    /**
     * Bundle key used by onSaveInstanceState to save selectedPosition and by onCreate to restore
     * it.
     */
    private static final String KEY_SELECTED_POS = "selected_navigation_drawer_position";

    /**
     * These are static, so the last setUp call replaces them for every instance; onClick,
     * closeDrawer and onOptionsItemSelected all read them.
     */
    private static ActionBarDrawerToggle drawerToggle;
    public static DrawerLayout drawerLayout;
    public static View drawerView;

    private MainActivity hostActivity;
    /**
     * Starts at 1, the position the Home row sends; the Location row sends 0. Only navigateTo and
     * the restored Bundle change it.
     */
    private int selectedPosition = 1;
    /**
     * Set in onAttach and cleared in onDetach; navigateTo skips the callback while it is null.
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Cached copy of KEY_DRAWER_LEARNED, so the preference is written only on the first drawer
     * open.
     */
    private boolean drawerLearned;
    private ToggleButton lockScreenToggle;
    private View rootView;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;
    /**
     * Set through setListener. The lock toggle and the turn-off dialog call it without a null
     * check, so it must be set before the user can touch the lock-screen toggle.
     */
    private SettingsChangeListener lockListener;
    private String lockSource;
    private TextView changeBgText;
    private ToggleButton autoBgToggle;

    private NotificationPermissionChecker notificationChecker;
    /**
     * Set to true just before a programmatic setChecked on the lock toggle. That toggle's listener
     * clears the flag and returns once, without acting; the daily toggle's listener only returns.
     * Whoever sets it clears it again afterwards, since an unchanged state runs no listener.
     */
    private boolean suppressListener = false;
    /**
     * Registered in onCreate for the unlock action and unregistered in onDestroy. It copies the
     * stored lock-screen and daily-notification states back into their toggles.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Makes the lock listener skip the setChecked below, so syncing with storage does not
            // open the turn-off dialog or restart the lock service. If the state is unchanged the
            // listener never runs, so the flag is cleared on the last line.
            suppressListener = true;

            lockScreenToggle.setChecked(
                    PreferenceHelper.getBooleanSPR(
                            "KEY_LOCK_SCREEN",
                            getActivity()
                    )
            );

            dailyNotificationToggle.setChecked(
                    Boolean.parseBoolean(
                            PreferenceHelper.getStringKey(
                                    "KEY_DAILY_NOTIFICATION",
                                    getActivity()
                            )
                    )
            );
            suppressListener = false;
        }
    };

    /**
     * Takes the party told about lock-screen changes made in this drawer; the lock toggle and the
     * turn-off dialog both depend on it being set.
     */
    public void setListener(SettingsChangeListener settingsChangeListener) {
        this.lockListener = settingsChangeListener;
    }

    /**
     * Re-syncs the toggles with storage each time the fragment returns to the foreground, for
     * example after NotificationSetting or SettingActivity closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Covers the daily and lock toggles' setChecked below. If the lock call leaves the state
        // unchanged, its listener never runs, and the flag is cleared on the last line instead.
        suppressListener = true;
        // The daily flag is read as a string here, while ongoing and lock are read as booleans,
        // matching how each key is written elsewhere in this class.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // Re-syncs the auto-background toggle with its listener detached, so the refresh saves
        // nothing and does not redraw the background.
        refreshAutoBg();

        suppressListener = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is valid here because onCreate runs after onAttach.
        notificationChecker = new NotificationPermissionChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(KEY_DRAWER_LEARNED, false);

        // The selection is restored only on recreation; a fresh instance keeps the default of 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(KEY_SELECTED_POS);
        }
        // Casts the host to MainActivity, so any other host throws here. onAttach also requires
        // the host to implement NavigationDrawerCallbacks.
        hostActivity = (MainActivity) getActivity();

        // Registered on the same activity reference that onDestroy unregisters from, so the pair
        // stays balanced across the fragment's lifetime.
        hostActivity.registerReceiver(unlockReceiver,
                new IntentFilter("com.ralretra.forecastpro.unlock"));

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Must mirror the registration in onCreate. Calling unregister without a prior register
        // throws IllegalArgumentException.
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_POS, selectedPosition);
    }

    /**
     * setupViews runs before the activity is handed this fragment, so MainActivity only ever sees
     * a fragment whose toggles are already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        setupViews();
        hostActivity.setDrawerFragment(this);
        return rootView;
    }

    /**
     * Binds every row and toggle, then sets the initial toggle states from one of two sources,
     * then attaches listeners. Because the unit, lock and notification listeners are attached
     * after the initial setChecked calls, loading state does not save anything or start services.
     * The auto-background listener is attached earlier, so its setChecked below runs that listener
     * whenever it changes the checked state.
     */
    public void setupViews() {
        TextView versionView = rootView.findViewById(R.id.tv_version);
        // Any failure here leaves the version text exactly as the layout defines it.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            versionView.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }

        // navigation
        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llfeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(R.id.llReportProblem);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        temperatureToggle = rootView.findViewById(R.id.tgTemperature);
        distanceToggle = rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);

        changeBgText = rootView.findViewById(R.id.tv_change_bg);
        changeBgText.setSelected(true);
        autoBgToggle = rootView.findViewById(R.id.tg_backround_by_weather);
        // Turning this on saves the flag and redraws the background right away. Turning it off
        // goes through disableAutoChangeBg.
        autoBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    try {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        // getActivity is null once the fragment is detached; in that case nothing
                        // is saved.
                        if(mainActivity != null){
                            PreferenceHelper.saveBooleanSPR("key_auto_change_bg", true, mainActivity);
                            mainActivity.updateBackground();
                        }
                    } catch (Exception e){
                    }
                } else {
                    disableAutoChangeBg();
                }
            }
        });

        notificationLayout = rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Changes made there are picked up by onResume when this screen returns.
                    Intent intent = new Intent(getActivity(), NotificationSetting.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        unitSettingsLayout = rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // SettingActivity receives this extra so it can tell a launch from the
                // unit-settings row apart from other launches.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        //  listener
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);

        // Stored as JSON and read back through a Gson TypeToken. When nothing has been stored, a
        // default Settings object takes its place.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // Chooses where the initial toggle states come from. It also controls whether the unit
        // toggles save anything: with it false, those toggles still flip on screen, but their
        // listeners write and broadcast nothing.
        final boolean hasRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // With system notifications off, the daily toggle stops taking taps and ongoing shows
        // unchecked. The hasRemember branch below may still set both checked states afterwards.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        if (hasRemember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            // The third argument is the default, so a missing key shows auto-background as on.
            autoBgToggle.setChecked(PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // Saves the unit as the string "true" or "false". If the ongoing notification is active,
        // it cancels the repeating alarm and clears the notification, then reschedules, so
        // NotificationService runs again after the new unit is saved.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (hasRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotification();
                        scheduleNotification();
                    }
                    // Called after the save, so any listener that reads KEY_FAHRENHEIT_TEMPERATURE
                    // sees the new value.
                    TemperatureUnit.notifyChanged();
                }
            }
        });

        // Same pattern as the temperature toggle, but the ongoing notification is not restarted.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (hasRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    DistanceUnit.notifyChanged();
                }
            }
        });

        // Besides saving and broadcasting, this refreshes all home-screen widgets. It reschedules
        // the ongoing notification without cancelling first, because FLAG_CANCEL_CURRENT inside
        // scheduleNotification replaces the earlier PendingIntent.
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (hasRemember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());

                    } else
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());

                    TimeFormat.notifyChanged();
                    updateWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        scheduleNotification();
                    }
                }
            }
        });

        // Three paths: a suppressed programmatic change is ignored once; unchecking asks for
        // confirmation; checking enables the lock screen only when overlay permission is already
        // granted.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing the flag here means one setChecked uses up one suppression.
                if (suppressListener) {
                    suppressListener = false;
                    return;
                }
                // Unchecking saves nothing by itself; the dialog's buttons decide whether the lock
                // screen really goes off.
                if (!isChecked) {
                    showTurnOffLockDialog();
                } else {
                    // Without overlay permission, the toggle stays checked but nothing is saved
                    // and the service is not started. The next onResume resets the toggle from the
                    // stored value with the listener suppressed.
                    if (WeatherUtils.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        // The source tag lets the receiver tell a change made in this drawer from
                        // a change made elsewhere.
                        lockListener.onLockScreenChanged(true, "LOCK_SETTINGS");
                        startLockScreen();
                    } else {
                        WeatherUtils.requestOverlayPermission(getActivity());
                    }
                }
            }

        });

        // Allowed only while system notifications are enabled. Otherwise a toast is shown and the
        // toggle keeps its new visual state, but nothing is scheduled or saved. The flag is
        // written as a string to match how onResume and unlockReceiver parse it.
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // onResume restores a state saved elsewhere (e.g. NotificationSetting's own times)
                if (suppressListener) {
                    return;
                }
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        // scheduleDailyAlarms cancels the three daily alarms first, so turning
                        // this on twice does not pile up duplicates.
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

        // Same gate as the daily toggle, but this flag is stored as a boolean, which is how
        // onResume reads it.
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationChecker.isNotificationEnabled()) {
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
     * Starts the lock-screen service first. It asks for phone-state permission afterwards only if
     * that permission is missing, so the service runs even if the request is refused.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must choose a button. "Turn off" stops the
     * service, saves false and notifies lockListener. "Keep" re-checks the toggle with the
     * listener suppressed, so the re-check does not start the lock service a second time.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockListener.onLockScreenChanged(false, "LOCK_SETTINGS");
            }
        });

        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                suppressListener = true;
                lockScreenToggle.setChecked(true);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Saves false and then reads it back into the toggle. In the usual case the toggle is already
     * unchecked, so setChecked changes nothing and does not call the listener again.
     */
    private void disableAutoChangeBg() {
        // disable auto change background
        PreferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());
        autoBgToggle.setChecked(PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        ((MainActivity) getActivity()).updateBackground();
    }

    /**
     * Does nothing until setUp has given drawerLayout a value.
     */
    private void closeDrawer() {
        if (null != drawerLayout) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Each of the four widget providers redraws its placed widgets (the widgets have no collection
     * view to notify).
     */
    private void updateWidgets() {
        WeatherUtils.refreshAllWidgets(getContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // Unlike the other rows, Location also locks the drawer closed. This uses the
                // static drawerLayout without a null check, so it needs setUp to have run.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // navigateTo closes the drawer a second time; closing an already closed drawer has
                // no effect.
                navigateTo(0, true);
                break;
            case R.id.llHome:
                navigateTo(1, true);
                closeDrawer();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar is opened only when the hosting context really is MainActivity.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadarPage();
                }
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                showGetProDialog();
                break;
            case R.id.llRate:
                closeDrawer();
                StoreNavigator.openAppInStore(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                StoreNavigator.openDeveloperPage(getContext());
                break;
            case R.id.llfeedback: {
                closeDrawer();
                // The subject is feedback_mail_sub_str, a space, the literal, and then
                // version_code with no separator between them.
                String subject = getString(R.string.feedback_mail_sub_str) + " " + "bggraph" + getString(R.string.version_code);
                String hint = getString(R.string.feedback_hint_str);
                com.chanel.lib.FeedbackMailer.sendMail(getContext(), WeatherSettings.FEEDBACK_EMAIL, subject, hint);
                break;
            }
            case R.id.llReportProblem: {
                closeDrawer();
                // Built the same way as the feedback subject, with the incorrect-report prefix in
                // front.
                String sub = getString(R.string.report_incorrect_st) + " " + "bggraph" + getString(R.string.version_code);
                String content = getString(R.string.report_hint_str);
                com.chanel.lib.FeedbackMailer.sendMail(getContext(), WeatherSettings.FEEDBACK_EMAIL, sub, content);
                break;
            }
            case R.id.llShare:
                closeDrawer();
                StoreNavigator.shareApp(getActivity());
                break;
        }
    }

    /**
     * Both callbacks attached here store GET_PRO_APP_VERSION_DISABLE as true; the first also opens
     * the app's store listing. The later button has no callback here, so tapping it stores
     * nothing.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        StoreNavigator.openAppListing(getContext());
                    }
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                }).build().show();
    }

    /**
     * The host calls this with the drawer container's ID once the activity layout exists. It fills
     * the static drawerView and drawerLayout that closeDrawer, navigateTo and onClick rely on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer callbacks can fire after this fragment is detached; getActivity would
                // then be null, so both handlers return early.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Runs only on the first open; after that the cached field skips the preference
                // write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(KEY_DRAWER_LEARNED, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted so it runs after the drawer's layout pass. The hamburger indicator is disabled
        // first, and then syncState brings the toggle in line with the drawer's current open or
        // closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Turns a wrong host into a ClassCastException with a clear message as soon as the
            // fragment is attached.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so navigateTo no longer calls into an activity that is gone.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first. drawerToggle is only created in setUp, so that
        // call must have happened before any menu item is selected.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Records the position that onSaveInstanceState keeps, closes the drawer if asked and setUp
     * has run, and then tells the host activity. A null callbacks value only skips the
     * notification.
     */
    public void navigateTo(int position, boolean closeDrawer) {
        selectedPosition = position;
        if (null != drawerLayout && closeDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (null != callbacks) {
            callbacks.onNavigationItemSelected(position);
        }
    }

    /**
     * The flag wraps setChecked so the lock listener neither opens the dialog nor restarts the
     * service. Resetting it afterwards covers the case where the state did not change and the
     * listener never ran to clear it.
     */
    @Override
    public void onLockScreenChanged(boolean serviceEnabled, String from) {
        suppressListener = true;
        lockScreenToggle.setChecked(serviceEnabled);
        suppressListener = false;
        lockSource = from;
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // A setChecked that changes the state runs the distance listener, which writes the same
        // stored value back when hasRemember is true.
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Same pattern for the temperature toggle; a state change writes the stored value back
        // through its listener.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Same pattern for the 12-hour toggle, whose listener also refreshes widgets when the
        // state changes.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }


    // Notification
    private void scheduleNotification() {
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // service. The alarm repeats every INTERVAL_HOUR / 2, which is 1,800,000 ms (30 minutes),
        // starting now. The service is also started at once rather than waiting for the first
        // alarm. Since API 19, setRepeating alarms are inexact.
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR / 2, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * AlarmManager.cancel matches alarms by Intent.filterEquals, so a freshly built Intent for the
     * same service with request code 0 cancels the alarm set in scheduleNotification.
     */
    private void cancelNotification() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
        // Also removes the notification already posted under ID 1122, so nothing stays on screen
        // after the alarm is cancelled.
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    // Daily Notifications
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();

        // 6 AM, 12 PM, 6 PM
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Sets the first trigger to today at the given time, leaving the current milliseconds in
     * place, and repeats it every INTERVAL_DAY. For example, called at 14:30 with hour 12, the
     * trigger is 12:00 today, which has already passed, so it is moved to 12:00 tomorrow.
     */
    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        // Lets AlarmService tell which of the three daily slots fired.
        intent.putExtra("HOUR_OF_DAY", hour);

        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * This Intent carries no HOUR_OF_DAY extra. Extras are not part of filterEquals, so each
     * cancel below still matches the alarm with the same request code.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        // Hủy đúng requestCode đã dùng
        am.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }


    /**
     * Implemented by the host activity and checked in onAttach. It receives the position chosen in
     * navigateTo, for example 0 from Location and 1 from Home.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int i);
    }

    /**
     * Detaches the listener before setChecked, so syncing with storage neither saves nor redraws
     * the background, and then attaches an equivalent listener again. If the fragment is detached
     * (null context), the toggle and its listener are left untouched.
     */
    public void refreshAutoBg() {
        Context ctx = getContext();
        if (ctx != null) {
            autoBgToggle.setOnCheckedChangeListener(null);
            autoBgToggle.setChecked(PreferenceHelper.getBooleanSPR("key_auto_change_bg", ctx, true));
            autoBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        PreferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
                        ((MainActivity) getActivity()).updateBackground();
                    } else {
                        disableAutoChangeBg();
                    }
                }
            });
        }
    }
}
