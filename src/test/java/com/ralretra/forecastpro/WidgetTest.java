package com.ralretra.forecastpro;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralretra.forecastpro.activities.SettingActivity;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.widgets.KWidgetProvider;
import com.ralretra.forecastpro.widgets.NewWidgetProviderTrans;
import com.ralretra.forecastpro.widgets.WidgetProvider;
import com.ralretra.forecastpro.widgets.WidgetProviderTrans;
import com.ralretra.forecastpro.widgets.WidgetStateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four home-screen widget kinds, placed and updated as the launcher does, and their services. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final Map<Class<?>, ServiceController<?>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        WidgetStateStore.clearState(app);
    }

    /** Saved places, added as the search screen does, with the current-place option on or off. */
    private void savedPlaces(boolean current, double[] coords, String... names) {
        for (int i = 0; i < names.length; i++) Preference.addDataBase(app, AppRun.place(names[i], coords[2 * i], coords[2 * i + 1]));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", current, app);
    }

    /** Places a widget of this kind as the launcher does, then lets the services it starts fetch and redraw. */
    private int add(Class<? extends AppWidgetProvider> kind, int layout) throws Exception {
        // Robolectric hands an explicit broadcast to every receiver whose filter takes its action (Android only to
        // the named one), so the other widget kinds leave, or they would redraw this widget id too.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof AppWidgetProvider && w.broadcastReceiver.getClass() != kind) app.unregisterReceiver(w.broadcastReceiver);
        }
        int id = widgets.createWidget(kind, layout);
        runServices();
        return id;
    }

    /** Runs the services the app started, as the system would, while their replies and delayed redraws arrive. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        for (int round = 0; round < 30; round++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                if (!running.containsKey(type)) running.put(type, Robolectric.buildService(type, started).create());
                running.get(type).withIntent(started).startCommand(0, 1);
            }
            AppRun.settle(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    private String text(int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    private boolean spinning(int id) {
        return widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE;
    }

    private static WeatherEntity cached(double lat, double lng) {
        return LocalDataStore.getInstance().getWeatherData(RuntimeEnvironment.getApplication(), lat, lng);
    }

    /** The app's °C reading of the stand-in's °F temperature (it rounds the °F first). */
    private static String celsius(WeatherEntity w) {
        return "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(w.getCurrently().getTemperature())));
    }

    /** A tap on the widget opens the setup screen with the widget's place, which hands it on to MainActivity. */
    private Intent tap(int id, int root, String place) {
        widgets.getViewFor(id).findViewById(root).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(place, open.getStringExtra("KEY_LOCATION_WIDGET"));
        return open;
    }

    @Test
    public void basicWidgetShowsCurrentPlaceAndTapOpensIt() throws Exception {
        AppRun.toMainScreen();
        Preference.addDataBase(app, AppRun.place("Paris, France", 48.85, 2.35));
        // the place a location fix stores as the current one, as LocationService does
        PreferenceHelper.saveObjectSPR(AppRun.place("Lyon, France", 45.76, 4.84), "KEY_OBJECT_ADDRESS", app);
        int id = add(WidgetProvider.class, R.layout.view_widget);
        assertEquals("Lyon, France", text(id, R.id.tv_address_widget));
        assertEquals(celsius(cached(45.76, 4.84)), text(id, R.id.tv_temperature_widget));
        assertTrue(!spinning(id));

        SettingActivity setup = AppRun.start(tap(id, R.id.ll_widget, "Lyon, France"));
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals("Lyon, France", next.getStringExtra("KEY_LOCATION_WIDGET"));
        MainActivity main = AppRun.start(next);
        assertEquals("Lyon, France", ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString());
    }

    @Test
    public void transWidgetShowsFirstSavedPlaceAndFollowsUnitChange() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        savedPlaces(false, new double[]{52.52, 13.40, 41.90, 12.50}, "Berlin, Germany", "Rome, Italy");
        int id = add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        assertEquals("Berlin, Germany", text(id, R.id.tv_address_widget));
        WeatherEntity w = cached(52.52, 13.40);
        assertEquals(celsius(w), text(id, R.id.tv_temperature_widget));
        tap(id, R.id.ll_widget, "Berlin, Germany");

        main.findViewById(R.id.tgTemperature).performClick();
        // WidgetTransService redraws the widgets on each clock tick
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        runServices();
        assertEquals("" + Math.round(w.getCurrently().getTemperature()), text(id, R.id.tv_temperature_widget));
        assertEquals("O F", text(id, R.id.tv_temperature_type));
    }

    @Test
    public void newTransWidgetRefreshButtonFetchesAgain() throws Exception {
        savedPlaces(false, new double[]{40.42, -3.70}, "Madrid, Spain");
        int id = add(NewWidgetProviderTrans.class, R.layout.view_widget_new_trans);
        assertEquals("Madrid, Spain", text(id, R.id.tv_address_widget));
        WeatherEntity w = cached(40.42, -3.70);
        assertEquals(celsius(w), text(id, R.id.tv_temperature_widget));
        tap(id, R.id.ll_widget, "Madrid, Spain");

        long old = System.currentTimeMillis() - 31 * 60 * 1000L;
        w.setUpdatedTime(old);
        LocalDataStore.getInstance().saveWeatherData(app, 40.42, -3.70, w);
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        AppRun.settle(100);
        assertTrue(spinning(id));
        runServices();
        assertTrue(cached(40.42, -3.70).getUpdatedTime() > old);
        assertTrue(!spinning(id));
    }

    @Test
    public void kWidgetBeforeFirstFixShowsSavedPlaceHumidityAndStrip() throws Exception {
        // the current place is on but has no fix yet: the first saved place is shown meanwhile
        savedPlaces(true, new double[]{59.33, 18.07}, "Stockholm, Sweden");
        int id = add(KWidgetProvider.class, R.layout.layout_kwidget);
        WeatherEntity w = cached(59.33, 18.07);
        assertEquals("Stockholm, Sweden", text(id, R.id.tv_address_widget));
        assertEquals(celsius(w), text(id, R.id.tv_temperature_widget));
        assertEquals(Math.round(w.getCurrently().getHumidity() * 100) + "%", text(id, R.id.hudimity));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(w.getHourly().getData().get(5).getTemperature())) + "°C",
                text(id, R.id.temp_6));
        tap(id, R.id.main_view, "Stockholm, Sweden");
    }
}
