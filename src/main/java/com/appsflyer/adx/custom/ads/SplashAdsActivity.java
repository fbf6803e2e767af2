/*
 * Shows a splash screen with the app's icon, title and description in an 80dp bottom bar, plus a
 * native ad above that bar on every Nth launch while a network is available. Settings come from
 * manifest meta-data keyed by the package name, and a launch counter stored in AppConfig decides
 * which launches show ads. When ads show, DelayHandler drives a one-second wait tick until the ad
 * loads or the wait runs out, then a one-second countdown that ends with a Skip button. Leaving
 * the splash goes through a permission check: every requested permission outside a fixed excluded
 * list must be granted before the activity named in the manifest starts, with a rationale dialog
 * or a trip to the app's settings page otherwise.
 */
package com.appsflyer.adx.custom.ads;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.adx.ads.MonsterAdListener;
import com.appsflyer.adx.ads.MonsterNativeAdView;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.commons.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashAdsActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Key of the launch counter in AppConfig; canShowAds reads it and onCreate increments it after
     * that decision.
     */
    private final String KEY_NUMBER_LAUNCH_APP = "number_launch_splash";
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own permission
     * request.
     */
    private final int CODE_REQUEST_PERMISSION = 1;
    /**
     * Countdown seconds; this must stay in step with the "5" the layout puts on the button at
     * first.
     */
    private int time = 5;
    /**
     * Number of one-second wait ticks allowed for the ad to load before the countdown starts
     * without it.
     */
    private int timeWaitLoadAds = 10;
    /**
     * Ads show when the launch counter is a multiple of this value; the manifest can override it,
     * and 0 or a missing entry falls back to 3.
     */
    private int showAdsPerNumberLaunch = 3;

    private String activityNext;
    private String[] permissions;
    private String title;
    private String description;
    /**
     * Set once the user is sent to the system settings page, so that onResume carries on when they
     * come back.
     */
    private boolean waitingAllowPermissionFromSetting = false;
    private MonsterNativeAdView monsterNativeAdView;

    private ImageView iconApp;
    private TextView titleApp, descriptionApp;
    private Button countdown;

    /**
     * Created only on the ad path of onCreate, and stays null when the splash skips ads.
     */
    private DelayHandler handler;
    private SplashLayout layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layout = new SplashLayout(this);
        setContentView(layout);
        // Collected before any path that may check permissions, since both branches below can
        // reach allPermissionGranted.
        permissions = retrievePermissions();

        initViews();
        // Must run before canShowAds, which divides by showAdsPerNumberLaunch, and before
        // showAppInfo, which shows title and description.
        readConfigFromManifest();

        // The counter is read before this launch increments it, so with the default of 3, stored
        // counts of 3, 6, 9 show ads and the launches in between go straight on.
        if (canShowAds() && isOnline()) {
            handler = new DelayHandler(this);
            showAppInfo();
            showAds();
        } else {
            showAppInfo();
            goNextActivityWithCheckPermissions();
        }

        AppConfig config = AppConfig.getInstance(this);
        // Counts every launch, whether or not it showed ads.
        config.putInteger(KEY_NUMBER_LAUNCH_APP, config.getInteger(KEY_NUMBER_LAUNCH_APP) + 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.wtf(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a return from the settings page the permissions are checked again, once per
        // trip, so the next activity starts only if the user granted them there.
        if (waitingAllowPermissionFromSetting) {
            waitingAllowPermissionFromSetting = false;
            goNextActivityWithCheckPermissions();
        }
    }

    private void initViews() {
        iconApp = layout.icon;
        titleApp = layout.title;
        descriptionApp = layout.description;
        monsterNativeAdView = layout.nativeAdView;
        countdown = layout.countdown;
        // Tapping the countdown acts like the back key, so it only leaves once it shows Skip.
        countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showAppInfo() {
        titleApp.setText(title);
        descriptionApp.setText(description);
        try {
            // Uses this package's own launcher icon; if the lookup fails, the image view stays
            // empty.
            Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
            iconApp.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showAds() {
        monsterNativeAdView.setCustomAdview(new SplashAdView(this));
        monsterNativeAdView.setAdListener(new MonsterAdListener() {
            @Override
            public void onAdLoaded() {
                // Stops the pending wait ticks so the timeout branch of updateWaitTimeLoadAds
                // cannot start a second countdown; after a timeout the countdown already runs.
                handler.removeMessages(DelayHandler.ACTION_WAIT_ADS);
                if (timeWaitLoadAds > 0) startCountdown();
            }

            @Override
            public void onAdError() {
                // A failed ad leaves the splash at once, with no countdown.
                goNextActivityWithCheckPermissions();
            }
        });
        monsterNativeAdView.loadAd();
        // The first wait tick runs right away, so the timeout ends about nine seconds later, not
        // ten.
        handler.sendEmptyMessage(DelayHandler.ACTION_WAIT_ADS);
    }

    private void startCountdown() {
        Log.wtf("SplashAd", "startCountDown");
        handler.sendEmptyMessageDelayed(DelayHandler.ACTION_COUNTDOWN,1000);
    }

    public void updateCountdownTime() {
        // Decrements before showing the value, so the ticks show 4, 3, 2, 1, then 0, which is at
        // once replaced by Skip after five seconds.
        countdown.setText(""+(--time));
        if (time > 0) {
            handler.sendEmptyMessageDelayed(DelayHandler.ACTION_COUNTDOWN, 1000);
        } else {
            countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            countdown.setText("Skip");
        }
    }

    public void updateWaitTimeLoadAds(){
        // With timeWaitLoadAds at 10, the immediate tick leaves 9, and the tick nine seconds later
        // reaches 0 and starts the countdown.
        Log.wtf("SplashAd", ""+timeWaitLoadAds);
        timeWaitLoadAds--;
        if (timeWaitLoadAds > 0){
            handler.sendEmptyMessageDelayed(DelayHandler.ACTION_WAIT_ADS, 1000);
        }else{
            //waited timeout ads, so show countdown without any ads
            startCountdown();
        }
    }

    // Reads the splash settings from the <package>.splash.* meta-data entries of the manifest
    private void readConfigFromManifest() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // Without meta-data every field keeps its default, and activityNext stays null.
            if (bundle == null) {
                return;
            }
            activityNext = bundle.getString(getPackageName() + ".splash.activity");
            title = bundle.getString(getPackageName() + ".splash.title");
            description = bundle.getString(getPackageName() + ".splash.description");
            // Bundle.getInt returns 0 for a missing key, which the check below replaces, so
            // canShowAds never takes a modulo by zero.
            showAdsPerNumberLaunch = bundle.getInt(getPackageName() + ".splash.show_ads_per");
            if (showAdsPerNumberLaunch == 0){
                showAdsPerNumberLaunch = 3;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    private boolean canShowAds(){
        AppConfig config = AppConfig.getInstance(this);
        // A modulo of 0 selects this launch for ads.
        return config.getInteger(KEY_NUMBER_LAUNCH_APP) % showAdsPerNumberLaunch == 0;
    }

    private boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing until the countdown button reads Skip.
        if (countdown.getText().toString().equals("Skip")) {
            goNextActivityWithCheckPermissions();
        }
    }

    private void goNextActivityWithCheckPermissions(){
        // Every exit from the splash, the return from settings included, passes through this check.
        if(allPermissionGranted(permissions)){
            goNextActivity();
        }else{
            requestPermissions();
        }
    }

    private void goNextActivity() {
        if (activityNext != null) {
            try {
                // activityNext must be a fully qualified class name; if the class cannot be loaded
                // or started, the error is logged and the splash stays open.
                startActivity(new Intent(this, Class.forName(activityNext)));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Shown when the manifest has no splash.activity entry.
            Toast.makeText(this, "set activity in manifest", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Runtime requests exist only from API 23 on; below that nothing is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(this.permissions, CODE_REQUEST_PERMISSION);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean allPermissionGranted(String[] permissions){
        boolean isAllowed = true;
        for (String permission : permissions) {
            if (isAllowed && ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                isAllowed = true;
            } else {
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean shouldShowRequestPermissionRationale(@NonNull String[] permissions){
        // Becomes true as soon as any permission calls for a rationale and stays true; an empty
        // array yields false.
        boolean shouldShow = false;
        for (String permission: permissions){
            if (shouldShow || shouldShowRequestPermissionRationale(permission)){
                shouldShow = true;
            }else{
                shouldShow = false;
            }
        }
        return shouldShow;
    }

    private String[] retrievePermissions() {
        try {
            // Takes every permission the package declares, and turns a lookup failure for the
            // app's own package into an unchecked exception.
            String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return removeSystemPermission(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("This should have never happened.", e);
        }
    }

    /**
     * Keeps the declared order and drops only the entries that isSystemPermission matches.
     */
    private String[] removeSystemPermission(String[] permissions){
        List<String> newPerm = new ArrayList<>();
        for (String permission: permissions){
            if (!isSystemPermission(permission)){
                newPerm.add(permission);
            }
        }
        return newPerm.toArray(new String[newPerm.size()]);
    }

    private boolean isSystemPermission(String permission){
        // These permissions are never asked for through the runtime request dialog, so they are
        // removed from the list that must be granted.
        String[] listPerm = {
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.CHANGE_CONFIGURATION,
                Manifest.permission.MEDIA_CONTENT_CONTROL,
                Manifest.permission.READ_LOGS,
                Manifest.permission.SYSTEM_ALERT_WINDOW
        };

        boolean isSystem = false;
        for (String perm: listPerm){
            if (perm.equals(permission)) {
                isSystem = true;
                break;
            }
        }
        return isSystem;
    }

    private void openPermissionSetting() {
        Intent intent = new Intent();
        // Opens this app's details page in the system settings, where the user can grant
        // permissions by hand.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        waitingAllowPermissionFromSetting = true;
    }

    private void onShouldShowRationale() {
        // The only button re-sends the same runtime request, and its result comes back to
        // onRequestPermissionsResult.
        new AlertDialog.Builder(this)
                .setMessage("All permission need grant to run application")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestPermissions();
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    private void onNeverAskAgain() {
        // Used when no rationale is due, which is treated as a permanent refusal; Cancel finishes
        // the splash without going on.
        new AlertDialog.Builder(this)
                .setMessage("All permission need grant to run application")
                .setPositiveButton("Open Setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openPermissionSetting();
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE){
                    dialog.dismiss();
                    finish();
                }
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_REQUEST_PERMISSION: {
                // Checks the splash's own list, since an interrupted request returns empty arrays,
                // which must not count as granted.
                if (allPermissionGranted(this.permissions)) {
                    goNextActivity();
                } else{
                    if (shouldShowRequestPermissionRationale(permissions)){
                        onShouldShowRationale();
                    }else{
                        onNeverAskAgain();
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds the splash screen in code: a fixed 80dp bar at the bottom and the native ad view
     * filling the space above it.
     */
    static class SplashLayout extends RelativeLayout{
        public ImageView icon;
        public TextView title, description;
        public Button countdown;

        private MonsterNativeAdView nativeAdView;

        public SplashLayout(Context context) {
            super(context);
            init();
        }

        private void init(){
            // The bar must be added and given its id first, because the ad view's ABOVE rule
            // refers to that id.
            View bottom = getBottomView();
            addView(bottom);

            nativeAdView = new MonsterNativeAdView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(ABOVE, bottom.getId());
            nativeAdView.setLayoutParams(params);
            addView(nativeAdView);
        }

        private View getBottomView(){
            RelativeLayout bottomLayout = new RelativeLayout(getContext());
            bottomLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
            int padding = ResourceUtils.dpToPx(getContext(), 16);
            bottomLayout.setPadding(padding, padding, padding, padding);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(getContext(), 80));
            params.addRule(ALIGN_PARENT_BOTTOM);
            bottomLayout.setLayoutParams(params);
            // A generated id lets the ad view be placed above this bar.
            bottomLayout.setId(ViewUtils.createIdView());

            //icon
            icon = new ImageView(getContext());
            icon.setLayoutParams(new LayoutParams(ResourceUtils.dpToPx(getContext(), 48), ResourceUtils.dpToPx(getContext(), 48)));
            icon.setId(ViewUtils.createIdView());
            bottomLayout.addView(icon);

            //countdown
            countdown = new Button(getContext());
            LayoutParams bParam = new LayoutParams(ResourceUtils.dpToPx(getContext(), 32), ResourceUtils.dpToPx(getContext(), 32));
            bParam.addRule(ALIGN_PARENT_RIGHT);
            bParam.addRule(CENTER_VERTICAL);
            countdown.setLayoutParams(bParam);
            countdown.setBackground(createBgCountdown());
            // The icon and countdown ids anchor the label's RIGHT_OF and LEFT_OF rules below.
            countdown.setId(ViewUtils.createIdView());
            countdown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            countdown.setText("5");
            bottomLayout.addView(countdown);

            //label
            LinearLayout labelLayout = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Places the title and description between the icon on the left and the countdown on
            // the right, with 16dp margins on each side.
            lp.addRule(LEFT_OF, countdown.getId());
            lp.addRule(RIGHT_OF, icon.getId());
            lp.addRule(CENTER_VERTICAL);
            lp.leftMargin = ResourceUtils.dpToPx(getContext(), 16);
            lp.rightMargin = ResourceUtils.dpToPx(getContext(), 16);

            labelLayout.setLayoutParams(lp);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            bottomLayout.addView(labelLayout);

            //title
            title = new TextView(getContext());
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(titleParams);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTypeface(null, Typeface.BOLD);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextColor(Color.BLACK);
            labelLayout.addView(title);

            description = new TextView(getContext());
            description.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            description.setMaxLines(1);
            description.setEllipsize(TextUtils.TruncateAt.END);
            description.setTextColor(Color.BLACK);
            description.setAlpha(0.7f);
            labelLayout.addView(description);

            return bottomLayout;
        }

        @SuppressWarnings("deprecation")
        private StateListDrawable createBgCountdown(){
            StateListDrawable drawable = new StateListDrawable();
            // Pressed shading fades out over 400 ms, and an alpha of 45 out of 255 keeps the
            // circle faint behind the number.
            drawable.setExitFadeDuration(400);
            drawable.setAlpha(45);
            drawable.addState(new int[]{android.R.attr.state_pressed}, createCircle(Color.parseColor("#b5b6b7")));
            // The empty state set matches any state, so it has to come after the pressed entry,
            // because StateListDrawable uses the first match.
            drawable.addState(new int[]{}, createCircle(Color.parseColor("#c5c8cc")));
            return drawable;
        }

        @SuppressWarnings("deprecation")
        private Drawable createCircle(int color){
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            return shape;
        }
    }

    /**
     * Keeps only a weak reference to the activity, so delayed ticks do not keep a finished splash
     * alive; a tick that arrives after the activity is collected is dropped.
     */
    static class DelayHandler extends Handler{
        final static int ACTION_COUNTDOWN = 1;
        final static int ACTION_WAIT_ADS = 2;
        private WeakReference<SplashAdsActivity> ref;

        public DelayHandler(SplashAdsActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ACTION_COUNTDOWN:
                    // Both timers re-post themselves from the activity's update methods, so each
                    // message here schedules the next one.
                    if (ref.get() != null) ref.get().updateCountdownTime();
                    break;
                case ACTION_WAIT_ADS:
                    if(ref.get() != null) ref.get().updateWaitTimeLoadAds();
                    break;
            }
        }
    }
}
