/*
 * Runs the weather screens under Robolectric with two saved places, Paris and Berlin, and checks
 * what they show against the forecast the app cached for each place's coordinates. open saves both
 * places and reaches the main screen, with or without the server. select then swipes the pager to
 * a page and finds that page's fragment. cached reads the stored forecast, so the expected values
 * come from the same data the screen drew. Detail screens are found in fl_detail_container,
 * firstRow reads their rows past the list header, and back must leave the pager with an empty back
 * stack before the next step.
 */
package com.ralretra.forecastpro;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.fragments.DayForecastFragment;
import com.ralretra.forecastpro.fragments.HourlyForecastFragment;
import com.ralretra.forecastpro.fragments.HourlyWeatherFragment;
import com.ralretra.forecastpro.fragments.WeatherHomeFragment;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.utils.WeatherUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.WeatherStubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A place's weather on the main screen, its hourly/daily lists, a chosen day's hours. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Index 0 is latitude and index 1 is longitude; the same pairs save the places and key every
     * cache lookup in cached.
     */
    private static final double[] PARIS = {48.8566, 2.3522}, BERLIN = {52.52, 13.405};

    /**
     * With false the server is stopped, so the first fetch fails (the error-path test relies on
     * this). The place names saved here are the ones select matches later.
     */
    private static MainActivity open(boolean server) throws Exception {
        if (server) AppRun.startServer(); else WeatherStubServer.stop();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), AppRun.place("Paris", PARIS[0], PARIS[1]));
        Preference.addDataBase(RuntimeEnvironment.getApplication(), AppRun.place("Berlin", BERLIN[0], BERLIN[1]));
        return AppRun.toMainScreen();
    }

    /** Swipes the pager to the named place, as the user does, and returns its page. */
    private static WeatherHomeFragment select(MainActivity main, String name) throws Exception {
        // Assumes a pager position equals the place's index in this address list. An unknown name
        // sets no page, and the search below then throws. For a duplicate name, the last index
        // wins.
        List<Address> list = LocalDataStore.getAddressList(main);
        for (int i = 0; i < list.size(); i++)
            if (name.equals(list.get(i).getFormatted_address())) main.getPagerView().setCurrentItem(i);
        // Waits longer than the 300 used after opening a detail screen, since showing a page may
        // mean fetching its forecast first.
        AppRun.settle(2500);
        // Pages are matched by the Address in their arguments rather than by position, because the
        // manager can hold several pager pages at once.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof WeatherHomeFragment && name.equals(((Address) f.getArguments().getSerializable("Address")).getFormatted_address()))
                return (WeatherHomeFragment) f;
        throw new AssertionError("no page " + name);
    }

    /**
     * Returns what the app saved after its own fetch, so assertions compare the screen with that
     * data and not with fixed numbers.
     */
    private static WeatherEntity cached(MainActivity main, double[] at) {
        return LocalDataStore.getInstance().getWeatherData(main, at[0], at[1]);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment detail(MainActivity main) {
        // Detail screens are placed here over the pager; this is null once back has popped them.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_detail_container);
    }

    /** A detail list's rows (after its chart header): their number and the first row's item. */
    private static Object firstRow(Fragment detail, int listId, int rows) {
        // The count includes the chart header. For example, one header and 48 hours gives a count
        // of 49, 48 is asserted, and the first hour is the item at 1.
        ListView list = detail.getView().findViewById(listId);
        assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount());
        return list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    private static void back(MainActivity main) throws Exception {
        // Each detail check starts again from the pager, so the back press must remove the detail
        // screen and also empty the back stack.
        main.onBackPressed();
        AppRun.settle(300);
        assertNull(detail(main));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static String celsius(double f) {
        // Converts °F to whole °C, rounded without rounding the °F first. For example, 68 gives 36
        // / 1.8 = 20, so "20"; 50.9 gives 10.5, which rounds to "11".
        return String.valueOf(Math.round((f - 32) / 1.8));
    }

    @Test // each place's page shows the forecast the stand-in computed for its coordinates
    public void placePagesShowTheirOwnForecast() throws Exception {
        MainActivity main = open(true);
        // Both pages are selected before the cache is read, so both forecasts have been fetched.
        View paris = select(main, "Paris").getView(), berlin = select(main, "Berlin").getView();
        WeatherEntity p = cached(main, PARIS), b = cached(main, BERLIN);
        // Coordinates are stored as strings; the tolerance absorbs parse and format differences.
        assertEquals(PARIS[0], Double.parseDouble(p.getLatitude()), 1e-6);
        assertEquals(BERLIN[1], Double.parseDouble(b.getLongitude()), 1e-6);
        assertEquals(celsius(p.getCurrently().getTemperature()), text(paris, R.id.tvTemperature));
        assertEquals(celsius(b.getCurrently().getTemperature()), text(berlin, R.id.tvTemperature));
        assertEquals(Math.round(p.getCurrently().getHumidity() * 100) + "%", text(paris, R.id.tvHumidity));
        // Different coordinates must give different sunrise times, so this catches one forecast
        // being shown on both pages.
        assertNotEquals(text(paris, R.id.tvSunrise), text(berlin, R.id.tvSunrise));
        // The hour strip is expected to hold 25 cells; with fewer hours it holds just those (see
        // the short-forecast test).
        assertEquals(25, ((RecyclerView) paris.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(p.getDaily().getData().size(), ((RecyclerView) paris.findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    @Test // pressure in the chosen unit (hPa as hPa, mbar = hPa), and the drawer's °C/°F toggle
    public void unitChangesShowConvertedValues() throws Exception {
        MainActivity main = open(true);
        // Set before the page is selected so it draws with this unit. Unit 1 shows hPa rounded to
        // a whole number.
        PreferenceHelper.saveIntSPR("key_pressure_unit", 1, main);
        View paris = select(main, "Paris").getView();
        // Pressure is taken from the first daily entry, not from the current conditions.
        double hpa = cached(main, PARIS).getDaily().getData().get(0).getPressure();
        assertEquals(Math.round(hpa) + " hPa", text(paris, R.id.tvPressure));
        // Unit 3 shows mbar with three decimals, formatted in the default locale, the same way the
        // assertion builds it.
        PreferenceHelper.saveIntSPR("key_pressure_unit", 3, main);
        View berlin = select(main, "Berlin").getView();
        assertEquals(String.format("%.3f", cached(main, BERLIN).getDaily().getData().get(0).getPressure()) + " mbar", text(berlin, R.id.tvPressure));

        // After the toggle, the temperature is shown as the rounded °F value with no conversion.
        main.findViewById(R.id.tgTemperature).performClick();
        assertEquals(String.valueOf(Math.round(cached(main, BERLIN).getCurrently().getTemperature())), text(berlin, R.id.tvTemperature));
    }

    @Test // "more hours", a tapped hour and "more days" open their lists; back returns to the pager
    public void moreHoursAndMoreDaysOpenOverThePager() throws Exception {
        MainActivity main = open(true);
        View paris = select(main, "Paris").getView();
        WeatherEntity w = cached(main, PARIS);
        List<DataHour> hours = w.getHourly().getData();
        List<DataDay> days = w.getDaily().getData();

        // More hours lists every hourly entry, so its row count must equal the cached list's size.
        paris.findViewById(R.id.llMoreHour).performClick();
        AppRun.settle(300);
        assertTrue(detail(main) instanceof HourlyForecastFragment);
        assertEquals(hours.get(0).getTime(), ((DataHour) firstRow(detail(main), R.id.lvHour, hours.size())).getTime());
        back(main);

        RecyclerView strip = paris.findViewById(R.id.rvHour);
        // Position 3 must already be laid out, or the view holder is null; only the type of screen
        // it opens is checked.
        strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_hour).performClick();
        AppRun.settle(300);
        assertTrue(detail(main) instanceof HourlyForecastFragment);
        back(main);

        paris.findViewById(R.id.llMoreDay).performClick();
        AppRun.settle(300);
        assertTrue(detail(main) instanceof DayForecastFragment);
        assertEquals(days.get(0).getTime(), ((DataDay) firstRow(detail(main), R.id.lvDay, days.size())).getTime());
        back(main);

        // "more days" depends on the daily list only: a cached forecast without hours still opens it
        hours.clear();
        // Stores the same entity after its hour list was emptied in place, so the cache now has
        // days but no hours.
        LocalDataStore.getInstance().saveWeatherData(main, PARIS[0], PARIS[1], w);
        // Moving away and back shows the Paris page again after the cache was rewritten.
        select(main, "Berlin");
        paris = select(main, "Paris").getView();
        paris.findViewById(R.id.llMoreDay).performClick();
        AppRun.settle(300);
        assertTrue(detail(main) instanceof DayForecastFragment);
    }

    @Test // a tapped day fetches that day's 24 hours; reopening it uses the cache kept under its time
    public void tappedDayOpensThatDaysHours() throws Exception {
        MainActivity main = open(true);
        View paris = select(main, "Paris").getView();
        // Index 2 matches the strip position tapped below.
        DataDay day = cached(main, PARIS).getDaily().getData().get(2);
        RecyclerView days = paris.findViewById(R.id.rvDay);
        // The server stops after the first pass, so the second pass can only succeed from the
        // hours kept for this day.
        for (int pass = 0; pass < 2; pass++) {
            days.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_day_of_week).performClick();
            AppRun.settle(2000);
            assertTrue(detail(main) instanceof HourlyWeatherFragment);
            // A day's 24 hours start at the day's own time.
            assertEquals(day.getTime(), ((DataHour) firstRow(detail(main), R.id.lvHour, 24)).getTime());
            back(main);
            WeatherStubServer.stop();
        }
    }

    @Test // short forecasts: fewer hours than the strips take, none at all, no days, and polar night (sunrise = sunset)
    public void shortForecastsStillShow() throws Exception {
        MainActivity main = open(true);
        select(main, "Paris");
        WeatherEntity w = cached(main, PARIS);
        DataDay day = w.getDaily().getData().get(2);
        List<DataHour> hours = w.getHourly().getData();
        // Keeps the first 12 hours, fewer than the 25 the strip takes.
        hours.subList(12, hours.size()).clear();
        // Round-trips through Gson JSON so a field can be edited and saved through the string
        // form.
        JSONObject json = new JSONObject(new Gson().toJson(w));
        JSONObject today = json.getJSONObject("daily").getJSONArray("data").getJSONObject(0);
        // Setting sunset equal to sunrise models polar night.
        today.put("sunsetTime", today.getLong("sunriseTime"));
        LocalDataStore.getInstance().saveWeatherData(main, PARIS[0], PARIS[1], json.toString());
        select(main, "Berlin");
        View paris = select(main, "Paris").getView();
        assertEquals(text(paris, R.id.tvSunrise), text(paris, R.id.tvSunset));
        assertEquals(12, ((RecyclerView) paris.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        paris.findViewById(R.id.llMoreHour).performClick();
        AppRun.settle(300);
        firstRow(detail(main), R.id.lvHour, 12);
        back(main);

        // a tapped day whose kept hours are fewer than 24, then none
        RecyclerView days = paris.findViewById(R.id.rvDay);
        // The second pass clears the already shortened list from 0, leaving no hours. Saving under
        // the day's time makes the tap read these hours.
        for (int kept : new int[]{12, 0}) {
            hours.subList(kept, hours.size()).clear();
            LocalDataStore.getInstance().saveHourlyWeatherData(main, day.getTime(), w);
            days.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_day_of_week).performClick();
            AppRun.settle(300);
            ListView list = detail(main).getView().findViewById(R.id.lvHour);
            assertEquals(kept, list.getAdapter().getCount() - list.getHeaderViewsCount());
            // An empty hour list is hidden instead of shown blank.
            assertEquals(kept == 0 ? View.GONE : View.VISIBLE, list.getVisibility());
            back(main);
        }

        // the day and hour lists opened as the home page opens them, with nothing in them
        for (Fragment f : new Fragment[]{new DayForecastFragment(), new HourlyForecastFragment()}) {
            // Both keys get empty lists, so each fragment finds its own list empty.
            Bundle args = new Bundle();
            args.putSerializable("KEY_DAY", new ArrayList<DataDay>());
            args.putSerializable("KEY_HOURLY", new ArrayList<DataHour>());
            f.setArguments(args);
            main.showFragment(f, true);
            AppRun.settle(300);
            assertEquals(View.GONE, f.getView().findViewById(f instanceof DayForecastFragment ? R.id.lvDay : R.id.lvHour).getVisibility());
            back(main);
        }
    }

    @Test // error path and pull to refresh: no server gives the app's error toast; a refresh then loads
    public void failedFetchLeavesTheScreenUsable() throws Exception {
        MainActivity main = open(false);
        WeatherHomeFragment page = select(main, "Paris");
        // The app's message when the fetch fails.
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog was either never shown or has been dismissed.
        assertTrue(progress == null || !progress.isShowing());
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        AppRun.startServer();
        // Calls the refresh listener directly, as a pull gesture would.
        page.onRefresh();
        AppRun.settle(2500);
        assertEquals(celsius(cached(main, PARIS).getCurrently().getTemperature()), text(page.getView(), R.id.tvTemperature));
    }

    @Test // the background follows the weather while key_auto_change_bg (drawer toggle) is on
    public void backgroundFollowsTheWeather() throws Exception {
        MainActivity main = open(true);
        select(main, "Paris");
        // The expected background resource comes from the current icon through the app's own
        // mapping.
        int weatherBg = WeatherUtils.getBackgroundRes(cached(main, PARIS).getCurrently().getIcon());
        ImageView bg = main.findViewById(R.id.iv_main_background);
        // The shadow records which resource the drawable was created from.
        assertEquals(weatherBg, shadowOf(bg.getDrawable()).getCreatedFromResId());
        View toggle = main.findViewById(R.id.tg_backround_by_weather);
        toggle.performClick();
        // With the toggle off, the fixed bg1 background is shown.
        assertEquals(R.drawable.bg1, shadowOf(bg.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(weatherBg, shadowOf(bg.getDrawable()).getCreatedFromResId());
    }
}
