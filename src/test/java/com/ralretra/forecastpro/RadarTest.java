/*
 * Robolectric tests of the radar screen, opened from a main-screen card, from the card's mini
 * radar and from the drawer, and of moving between places there. Before each test two places and
 * the WIND radar type are saved, a fix is set, the main screen is opened and the location services
 * are run. The assertions read the HTML last loaded into the radar WebView and look for its
 * lat/lon pair and its W.setOverlay call. On return, ADDRESS_NAME names the place to show, and
 * indexOf turns that name into a pager position.
 */
package com.ralretra.forecastpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralretra.forecastpro.activities.MyLocationActivity;
import com.ralretra.forecastpro.activities.radar.RadarActivity;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.fragments.WeatherHomeFragment;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.service.FetchAddressIntentService;
import com.ralretra.forecastpro.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    /**
     * Set up fresh by twoSavedPlaces before each test, and read by the helpers.
     */
    private MainActivity main;

    @Before
    public void twoSavedPlaces() throws Exception {
        AppRun.startServer();
        Context app = RuntimeEnvironment.getApplication();
        Preference.addDataBase(app, AppRun.place("Hanoi, Vietnam", 21.03, 105.85));
        Preference.addDataBase(app, AppRun.place("Paris, France", 48.86, 2.35));
        PreferenceHelper.setRadarType(app, "WIND");
        AppRun.setFix(40.71, -74.0);
        main = AppRun.toMainScreen();
        AppRun.runStartedServices(Arrays.<Class<?>>asList(LocationService.class, FetchAddressIntentService.class));
    }

    @Test
    public void radarFromMainCardFollowsLayerPlaceAndUnits() throws Exception {
        View card = showPage("Hanoi, Vietnam");
        card.findViewById(R.id.tv_overlay_web_radar).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        RadarActivity radar = AppRun.start(open);
        // The radar opens on the card's place with the saved WIND layer, and the legend starts in
        // °C with a space after the degree sign.
        assertTrue(page(radar).contains("lat: 21.03, lon: 105.85"));
        assertTrue(page(radar).contains("W.setOverlay('wind');"));
        assertEquals("Hanoi, Vietnam", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        assertEquals("\u00B0 C", legend(radar));

        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        AppRun.settle(300);
        ((View) AppRun.findText(radar.getWindow().getDecorView(), "Clouds").getParent()).performClick();
        assertEquals("CLOUDS", PreferenceHelper.getRadarType(radar));
        assertTrue(page(radar).contains("W.setOverlay('clouds');"));
        assertTrue(page(radar).contains("lat: 21.03, lon: 105.85"));

        // Next moves to the following saved place, Paris, and keeps the chosen layer.
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertTrue(page(radar).contains("lat: 48.86, lon: 2.35"));
        assertTrue(page(radar).contains("W.setOverlay('clouds');"));

        // the radar screen's drawer switches to °F; the next refresh rebuilds the legend
        radar.findViewById(R.id.tgTemperature).performClick();
        radar.findViewById(R.id.btn_radar_reload).performClick();
        assertEquals("\u00B0 F", legend(radar));

        // Back returns the place shown at exit (Paris after next), and the main pager moves to
        // that place's index.
        radar.onBackPressed();
        assertEquals("Paris, France", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(radar).getResultIntent());
        AppRun.settle(500);
        assertEquals(indexOf("Paris, France"), main.getPagerView().getCurrentItem());
    }

    @Test
    public void miniRadarAndDrawerRowOpenTheShownPlace() throws Exception {
        View card = showPage("Paris, France");
        ViewGroup mini = (ViewGroup) card.findViewById(R.id.web_radar_address);
        // The mini radar is child 0 of the card's container. It loads the shown place with zoom 5.
        String html = shadowOf((WebView) mini.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("lat: 48.86, lon: 2.35, zoom: 5"));
        main.findViewById(R.id.llWeatherRadar).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), open.getComponent().getClassName());
        // The drawer row passes the shown page's coordinates as "lat,lng", with no space.
        assertEquals("48.86,2.35", open.getStringExtra("ADDRESS_ID"));
    }

    @Test
    public void placeLabelAndDrawerPickAnotherPlace() throws Exception {
        showPage("Hanoi, Vietnam").findViewById(R.id.btn_radar_address).performClick();
        RadarActivity radar = AppRun.start(shadowOf(main).getNextStartedActivity());
        radar.findViewById(R.id.tv_address_radar).performClick();
        Intent pick = shadowOf(radar).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), pick.getComponent().getClassName());
        // The picked place arrives only as a formatted address. The radar must find the saved
        // place by that name and load its coordinates.
        shadowOf(radar).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("KEY_FORMATTED_ADDRESS", "Paris, France"));
        assertTrue(page(radar).contains("lat: 48.86, lon: 2.35"));

        radar.findViewById(R.id.llLocation).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
        radar.findViewById(R.id.llHome).performClick();
        assertTrue(radar.isFinishing());
        // Home finishes the radar and returns the first saved address's name.
        assertEquals(LocalDataStore.getAddressList(radar).get(0).getFormatted_address(),
                shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    /**
     * Moves the pager to the place's index, waits, and returns the view of the WeatherHomeFragment
     * whose user-visible hint is set. It fails if no such page is visible.
     */
    private View showPage(String name) throws Exception {
        int index = indexOf(name);
        main.getPagerView().setCurrentItem(index);
        AppRun.settle(2000);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherHomeFragment && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page shown for " + name);
    }

    /**
     * Linear search by formatted address. The list index is used as the pager position, as the
     * back-press test asserts.
     */
    private int indexOf(String name) {
        List<Address> addresses = LocalDataStore.getAddressList(main);
        for (int i = 0; i < addresses.size(); i++) {
            if (name.equals(addresses.get(i).getFormatted_address())) {
                return i;
            }
        }
        throw new AssertionError(name + " not saved");
    }

    private static String page(RadarActivity radar) {
        // Data of the last loadDataWithBaseURL call on the radar WebView.
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadDataWithBaseURL().data;
    }

    private static String legend(RadarActivity radar) {
        return ((TextView) radar.findViewById(R.id.tv_type_temperate_radar)).getText().toString();
    }
}
