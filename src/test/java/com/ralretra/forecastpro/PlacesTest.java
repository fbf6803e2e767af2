/*
 * Robolectric tests of place handling: naming the current place from a position fix, searching for
 * and adding a city, the bundled city lists, and deleting saved places. Activities are opened
 * through their click handlers, and results are routed back by hand with receiveResult, so each
 * test keeps the IntentForResult of every screen it opens for a result. Location work runs only
 * when runLocationServices hands both service classes to AppRun. List and recycler views are
 * measured and laid out before their text is read, because an adapter view has no child rows until
 * layout. Saved places are checked directly through Preference, LocalDataStore and
 * PlaceRepository.
 */
package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralretra.forecastpro.activities.SearchLocationActivity;
import com.ralretra.forecastpro.activities.SettingActivity;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.service.FetchAddressIntentService;
import com.ralretra.forecastpro.service.LocationService;
import com.ralretra.forecastpro.utils.PlaceRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Places: current location from a fix, search and add a city, manage the saved places. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * Application context shared by all tests, used for the storage lookups in the asserts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device geocoder that knows one address line for any fix. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.UK);
            a.setAddressLine(0, "Quai du Louvre, Paris");
            return Collections.singletonList(a);
        }
    }

    /**
     * Runs before each test, so every activity and service here starts with AppRun's server
     * running and the manifest permissions granted.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.grantManifestPermissions();
    }

    private void runLocationServices() throws Exception {
        AppRun.runStartedServices(Arrays.<Class<?>>asList(LocationService.class, FetchAddressIntentService.class));
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_main_title)).getText().toString();
    }

    /**
     * Reads the formatted address from each page's "Address" argument. instantiateItem returns the
     * fragment for a position, so this relies on every page having that argument; a page without
     * it would throw.
     */
    private static List<String> pageNames(MainActivity main) {
        ViewPager pager = main.getPagerView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            names.add(((com.ralretra.forecastpro.models.location.Address) page.getArguments().getSerializable("Address")).getFormatted_address());
        }
        return names;
    }

    private static List<String> rows(View list) {
        // Both specs are EXACTLY 1080x1800. With a fixed size the measure and layout create the
        // visible rows whatever wrap_content the list has.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return AppRun.visibleText(list);
    }

    /** Types text into a cleared field and waits (up to 8 s) for the listed results. */
    private static List<String> search(SearchLocationActivity search, String text) throws Exception {
        EditText field = search.findViewById(R.id.et_search_location);
        // Clearing the field first makes the next setText a real change even when the text is
        // unchanged, such as "Berl" typed again after "Berl ".
        field.setText("");
        field.setText(text);
        List<String> found = Collections.emptyList();
        // Polls at most 40 times at 200 each, about 8 s. The loop is skipped entirely for empty
        // text. Otherwise it ends once at least one row exists and the progress bar is hidden. For
        // "Par" it keeps polling while the spinner shows, even after rows appear.
        for (int i = 0; i < 40 && !text.isEmpty() && (found.isEmpty() || search.findViewById(R.id.progressBar).isShown()); i++) {
            AppRun.settle(200);
            found = rows(search.findViewById(R.id.lv_search_location));
        }
        // One extra pause after the loop, so rows that arrive just after the spinner hides are
        // included in the returned list.
        AppRun.settle(600);
        return rows(search.findViewById(R.id.lv_search_location));
    }

    @Test
    public void currentPlaceNameComesFromReverseGeocodingOfTheFix() throws Exception {
        // The fix alone must produce the title "Paris, France", and page 0 must show a
        // whole-number temperature, which may be negative.
        AppRun.setFix(48.86, 2.34);
        MainActivity main = AppRun.toMainScreen();
        runLocationServices();
        assertEquals("Paris, France", title(main));
        View page = ((Fragment) main.getPagerView().getAdapter().instantiateItem(main.getPagerView(), 0)).getView();
        assertTrue(((TextView) page.findViewById(R.id.tvTemperature)).getText().toString().matches("-?\\d+"));
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void deviceGeocoderAddressLineZeroNamesThePlace() throws Exception {
        AppRun.setFix(48.86, 2.34);
        // Starts LocationService directly with flags 0 and start id 1 before the queued services
        // run, so the shadowed geocoder supplies the address.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        runLocationServices();
        assertEquals("Quai du Louvre, Paris", LocalDataStore.getCurrentAddress(app).getFormatted_address());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void placeNamedInACommaLocaleIsKeptUnderDotCoordinates() throws Exception {
        AppRun.setFix(48.86, 2.34);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        runLocationServices();
        assertEquals("48.86", PlaceRepository.loadPlace(app, "48.86", "2.34").latitude);
    }

    @Test
    public void searchTwoNamesAddOneAndPickIt() throws Exception {
        // Opens the places screen from the drawer row, then the search screen from the add row.
        // Both result intents are kept, because results are delivered by hand later.
        MainActivity main = AppRun.toMainScreen();
        main.findViewById(R.id.llLocation).performClick();
        IntentForResult toPlaces = shadowOf(main).getNextStartedActivityForResult();
        Activity places = AppRun.start(toPlaces.intent);
        places.findViewById(R.id.ll_add_location).performClick();
        IntentForResult toSearch = shadowOf(places).getNextStartedActivityForResult();
        SearchLocationActivity search = AppRun.start(toSearch.intent);

        assertEquals(Collections.singletonList("Paris, France"), search(search, "Par"));
        assertEquals(Collections.singletonList("Berlin, Germany"), search(search, "Berl"));
        // the search key on the text with a trailing space: the reply stops the spinner
        assertEquals(Collections.singletonList("Berlin, Germany"), search(search, "Berl "));
        ((EditText) search.findViewById(R.id.et_search_location)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // After the search key the spinner must be hidden within 2 s.
        AppRun.settle(2000);
        assertFalse(search.findViewById(R.id.progressBar).isShown());
        // The toast state is reset so the next assert proves that clearing the field shows no
        // toast.
        ShadowToast.reset();
        assertEquals(Collections.emptyList(), search(search, ""));
        assertNull(ShadowToast.getLatestToast());

        // The list is filled again before its first child is clicked. A click on a row adds that
        // place and returns RESULT_OK.
        search(search, "Berl");
        ((ListView) search.findViewById(R.id.lv_search_location)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The places screen only sees the picked place once the search result is passed to it
        // here.
        shadowOf(places).receiveResult(toSearch.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        android.support.v7.widget.RecyclerView saved = places.findViewById(R.id.rv_my_location);
        assertEquals(Collections.singletonList("Berlin, Germany"), rows(saved));

        // the same place again is refused
        SearchLocationActivity again = AppRun.start(toSearch.intent);
        // A fresh search screen picking the same place must not return RESULT_OK, and the saved
        // count stays at one.
        search(again, "Berl");
        ((ListView) again.findViewById(R.id.lv_search_location)).getChildAt(0).performClick();
        assertNotEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(1, Preference.getAddressList(app).size());

        // Tapping the saved row sets the places screen's result, and that result is forwarded to
        // the main screen.
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(main).receiveResult(toPlaces.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        AppRun.settle(2000);
        // With one saved place there are three pages. Index 1 is the picked place, and it becomes
        // the title.
        assertEquals(3, main.getPagerView().getAdapter().getCount());
        assertEquals(1, main.getPagerView().getCurrentItem());
        assertEquals("Berlin, Germany", title(main));
    }

    @Test
    public void bundledCitiesOfTheDetectedCountryAreFoundLocally() throws Exception {
        // Setup is reached through the splash screen. The IP-location reply says Germany, which
        // selects the bundled cities matched by "Hamb".
        SettingActivity setup = AppRun.start(AppRun.passSplash());
        AppRun.settle(1000);
        setup.onSuccess(RequestType.CURRENT_LOCATION_IP, "{\"city\":\"Berlin\",\"country\":\"Germany\",\"country_code\":\"DE\",\"latitude\":52.52,\"longitude\":13.405}", "");
        SearchLocationActivity search = AppRun.start(new Intent(app, SearchLocationActivity.class));
        assertEquals(Collections.singletonList("Hamburg, Germany"), search(search, "Hamb"));
        // a row short of fields (the line break after the last separator) is skipped alone
        PlaceRepository.insertFamousCities(app, "1;Vietnam;Hue;16.46;107.59[dev]\n");
        PlaceRepository.insertLocalCities(app, "1;Germany;Hanover;52.37;9.73[dev]\n");
        // The famous-city row is listed before the local-city row, and these two are the only
        // matches for "H".
        assertEquals(Arrays.asList("Hue, Vietnam", "Hanover, Germany"), search(search, "H"));
    }

    @Test
    public void deleteRowsEditModeAutoDetectAndLeaving() throws Exception {
        Preference.addDataBase(app, AppRun.place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(app, AppRun.place("Berlin, Germany", 52.52, 13.405));
        MainActivity main = AppRun.toMainScreen();
        // Two saved places give four pages here.
        assertEquals(4, main.getPagerView().getAdapter().getCount());
        main.findViewById(R.id.llLocation).performClick();
        IntentForResult toPlaces = shadowOf(main).getNextStartedActivityForResult();
        Activity places = AppRun.start(toPlaces.intent);
        android.support.v7.widget.RecyclerView saved = places.findViewById(R.id.rv_my_location);
        View editIcon = places.findViewById(R.id.iv_edit_location), deleteIcon = places.findViewById(R.id.iv_delete_location);
        assertEquals(2, rows(saved).size());

        // The row's own delete icon removes row 0 (Paris) without entering edit mode.
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete_my_location).performClick();
        assertEquals(Collections.singletonList("Berlin, Germany"), rows(saved));

        // edit mode: delete with nothing checked only leaves edit mode; with a row checked it deletes it
        editIcon.performClick();
        assertEquals(View.VISIBLE, deleteIcon.getVisibility());
        // Delete with nothing checked hides the delete icon and removes nothing.
        deleteIcon.performClick();
        assertEquals(View.GONE, deleteIcon.getVisibility());
        assertEquals(1, Preference.getAddressList(app).size());
        editIcon.performClick();
        // The list is laid out again after re-entering edit mode, so the view holder for row 0
        // exists before its checkbox is clicked.
        rows(saved);
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_my_location).performClick();
        deleteIcon.performClick();
        assertEquals(0, Preference.getAddressList(app).size());
        assertTrue(rows(saved).isEmpty());

        // no place and auto-detect off: leaving is refused
        ToggleButton autoDetect = places.findViewById(R.id.tg_current_location);
        // This first tap turns auto-detect off. The back key then must not finish the screen and
        // shows the txt_detele_back toast.
        autoDetect.performClick();
        places.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(places.isFinishing());
        assertEquals(app.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());

        while (shadowOf(app).getNextStartedService() != null) ;
        autoDetect.performClick();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        places.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(places.isFinishing());
        shadowOf(main).receiveResult(toPlaces.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        AppRun.settle(1000);
        assertEquals(2, main.getPagerView().getAdapter().getCount()); // the place left and the ad page
        // Deleted places must not come back as pages after the result returns to the main screen.
        assertFalse(pageNames(main).contains("Paris, France"));
    }
}
