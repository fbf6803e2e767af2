package com.ralretra.forecastpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.appsflyer.adx.ads.suggest.AppSuggest;
import com.appsflyer.adx.ads.suggest.DetailSuggestAppActivity;
import com.appsflyer.adx.ads.suggest.SuggestView;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.custom.ads.SplashAdView;
import com.appsflyer.adx.custom.ads.SplashAdsActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.common.io.ByteStreams;
import com.ralretra.forecastpro.activities.MyLocationActivity;
import com.ralretra.forecastpro.activities.SettingActivity;
import com.ralretra.forecastpro.activities.radar.RadarActivity;
import com.ralretra.forecastpro.database.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, the banners and native ads, unlock by rewarded video and the suggested-apps grid. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /** The README's example of UnlockFunctionView in a layout. */
    private static final String UNLOCK_XML = "<com.appsflyer.adx.ads.UnlockFunctionView"
            + " xmlns:android=\"http://schemas.android.com/apk/res/android\" xmlns:unlock=\"http://red.com/ui/scheme\""
            + " android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\" unlock:id=\"unlock_feature\""
            + " unlock:name=\"unlocked_features\" unlock:key=\"feature\" unlock:value=\"unlocked\"/>";

    @Test
    public void splashShowsItsAdCountdownOnTheCountedLaunchAndGoesOnToSetup() throws Exception {
        AppRun.grantManifestPermissions();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashAdsActivity.class, launch).setup().get();
        View root = splash.getWindow().getDecorView();
        assertTrue(find(root, SplashAdView.class).isShown());
        assertNotNull(AppRun.findText(root, "5"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(AppRun.findText(root, "4"));
        splash.onBackPressed();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        AppRun.findText(root, "Skip").performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Activity next = Robolectric.buildActivity(SplashAdsActivity.class, launch).setup().get();
        assertNull(find(next.getWindow().getDecorView(), SplashAdView.class));
        assertEquals(SettingActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AppConfig.getInstance(app).getInteger("number_launch_splash"));
    }

    @Test
    public void adLoadedAfterTheWaitRanOutKeepsOneCountdown() {
        SplashAdsActivity splash = Robolectric.buildActivity(SplashAdsActivity.class).create().get();
        for (int tick = 0; tick < 10; tick++) {
            splash.updateWaitTimeLoadAds(); // the wait runs out before the ad reports
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the late load report, then one second
        assertEquals("4", find(splash.getWindow().getDecorView(), Button.class).getText().toString());
    }

    @Test
    public void splashBackFromSettingsGoesOnOnlyWithThePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(app).putInteger("number_launch_splash", 1); // a launch without the ad
        ActivityController<SplashAdsActivity> launch = Robolectric.buildActivity(SplashAdsActivity.class).setup();
        SplashAdsActivity splash = launch.get();
        for (boolean grant : new boolean[]{false, true}) {
            // refused for good on the system's screen, Open Setting in the dialog, back with or without them
            Intent request = shadowOf(splash).getNextStartedActivity();
            String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] refused = new int[asked.length];
            Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
            if (grant) AppRun.grantManifestPermissions();
            launch.pause().stop().restart().start().resume();
            assertEquals(grant, splash.isFinishing());
        }
        assertEquals(SettingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerContainersShowTheAdView() {
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (View banner : new View[]{((LinearLayout) radar.findViewById(R.id.ll_ads_radar)).getChildAt(0),
                ((ViewGroup) main.getBannerLayout()).getChildAt(0), ((ViewGroup) places.findViewById(R.id.ll_banner_edit)).getChildAt(0)}) {
            assertTrue(banner instanceof AdView && banner.isShown());
        }
    }

    @Test
    public void lastPageHoldsBothNativeAdsAndPlacePagesTheBottomOne() throws Exception {
        AppRun.startServer();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), AppRun.place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(RuntimeEnvironment.getApplication(), AppRun.place("Berlin, Germany", 52.52, 13.405));
        MainActivity main = AppRun.toMainScreen();
        ViewPager pager = main.getPagerView();
        View place = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        View bottom = ((ViewGroup) place.findViewById(R.id.ll_AdView_Botton)).getChildAt(0);
        assertTrue(bottom instanceof NativeExpressAdView && bottom.isShown());
        assertEquals(4, pager.getAdapter().getCount()); // the current place, two saved places, the ad page
        pager.setCurrentItem(3);
        AppRun.settle(500);
        View ads = ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView();
        assertFalse(ads.findViewById(R.id.ll_home_weather).isShown());
        for (int id : new int[]{R.id.ll_native_home_page, R.id.ll_ads_two}) {
            View ad = ((ViewGroup) ads.findViewById(id)).getChildAt(0);
            assertTrue(ad instanceof NativeExpressAdView && ad.isShown());
        }
    }

    @Test
    public void tapOnUnlockViewStoresItsValueOnTheReward() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppConfig.PREFS, 0).edit().putString(AppConfig.KEY_CONFIG_INTERSTITIAL,
                "[{\"network\":\"other\",\"id\":\"ca-mb-9\"},{\"network\":\"admob\",\"id\":\"ca-mb-1/2\"}]").commit();
        View unlock = LayoutInflater.from(app).inflate(compileLayout(UNLOCK_XML), null);
        SharedPreferences unlocked = app.getSharedPreferences("unlocked_features", 0);
        unlock.performClick();
        WeakReference<Object> probe = new WeakReference<>(new Object());
        while (probe.get() != null) {
            System.gc(); // a collection while the video loads must not lose the tap's listener
        }
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.runOneTask(); // the video loads and is shown
        main.runOneTask(); // it plays to the end: the reward
        assertEquals("unlocked", unlocked.getString("feature", null));
        main.idle(); // ends: the reload on close finds the video used up (no fill), then the code's fallback
    }

    @Test
    public void tapOnSuggestedAppLogsItAndOpensTheDetailScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        SuggestView suggest = new SuggestView(host);
        container.addView(suggest);
        suggest.showSuggestAppList(Arrays.asList(new AppSuggest("com.example.one"), new AppSuggest("com.example.two")));
        ShadowLooper.idleMainLooper();
        GridView grid = find(suggest, GridView.class);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("SUGGEST_INSTALL {package=com.example.two}", ShadowLog.getLogsForTag("MonsterLog").get(0).msg);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailSuggestAppActivity.class.getName(), detail.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DetailSuggestAppActivity.class, detail).setup().get();
        assertNotNull(AppRun.findText(screen.getWindow().getDecorView(), "com.example.two"));
        assertTrue(host.isFinishing());
    }

    /** Compiles a layout as the build does (aapt) and returns its parser. */
    private static XmlResourceParser compileLayout(String xml) throws Exception {
        File dir = Files.createTempDirectory("layout").toFile();
        File layout = new File(dir, "res/layout/view.xml");
        layout.getParentFile().mkdirs();
        Files.write(layout.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), "<manifest package=\"test.layout\"/>".getBytes(StandardCharsets.UTF_8));
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", dir + "/view.apk").inheritIO().start();
        assertEquals(0, aapt.waitFor());
        try (ZipFile apk = new ZipFile(new File(dir, "view.apk"))) {
            return new XmlBlock(ByteStreams.toByteArray(apk.getInputStream(apk.getEntry("res/layout/view.xml")))).newParser();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
