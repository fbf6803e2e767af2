package com.ralretra.forecastpro;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.Geometry;
import com.ralretra.forecastpro.models.location.Location;
import com.ralretra.forecastpro.widgets.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final Map<Class<?>, ServiceController<?>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    private static Address place(String name, double lat, double lng) {
        Address a = new Address();
        a.setFormatted_address(name);
        a.setGeometry(new Geometry(new Location(lat, lng)));
        return a;
    }

    /** Runs the services the app started, as the system would, and lets their replies arrive. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        for (int round = 0; round < 20; round++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                ServiceController<?> c = running.get(type);
                if (c == null) {
                    c = Robolectric.buildService(type, started).create();
                    running.put(type, c);
                }
                c.withIntent(started).startCommand(0, 1);
                System.out.println("ran " + started + " " + started.getExtras());
            }
            AppRun.settle(200);
        }
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = AppRun.toMainScreen();
        Preference.addDataBase(app, place("Paris, France", 48.85, 2.35));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.view_widget);
        View v = widgets.getViewFor(id);
        System.out.println("before: " + AppRun.visibleText(v));
        runServices();
        v = widgets.getViewFor(id);
        System.out.println("after: " + AppRun.visibleText(v));
        v.findViewById(R.id.ll_widget).performClick();
        System.out.println("tap: " + shadowOf(app).getNextStartedActivity());
    }
}
