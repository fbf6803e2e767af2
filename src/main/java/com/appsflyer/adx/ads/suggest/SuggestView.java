/*
 * Builds, in code, a white rounded card with a grey header holding an icon and a "Suggest" label,
 * above a five-column grid of suggested apps. showSuggestAppList fills the grid with a
 * SuggestAdapter. Tapping an item logs a SUGGEST_INSTALL event carrying the app's package name,
 * opens that app's detail screen and finishes the hosting screen. That last step casts the view's
 * context to Activity, so the view must be created with an Activity context.
 */
package com.appsflyer.adx.ads.suggest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.adx.commons.BitmapUtils;
import com.appsflyer.adx.commons.ResourceUtils;
import com.appsflyer.adx.firebase.MonsterLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Embedded header icon, turned into a bitmap by BitmapUtils when the view is constructed.
     */
    private final String BASE64_ICON = "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAAv0lEQVR42u3aoQ0AMAhFQfaXf2E6BKKBnHi2glOkVJLSvwwBAAABACAAAAQAgAAAEAAAAgBASwB62PX3AQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAgAsAAgBAAAAIAAABcBdkEQMAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAADcBQkAAAEAIAAAABiCuyCLGAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAOAuyIeMAAAQAAACAEAAAAgAAAEAIAAANOsBPiGTG7HVM+YAAAAASUVORK5CYII=";

    /**
     * Has no adapter until showSuggestAppList is called, so until then it shows nothing and
     * receives no clicks.
     */
    private GridView gridView;

    public SuggestView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackground(createBgSuggestView());

        // The header is fixed at 48dp with 8dp padding on each side. That leaves 32dp of inner
        // height for the 24dp icon, which is centred vertically.
        int dp48 = ResourceUtils.dpToPx(getContext(), 48);
        LinearLayout llHead = new LinearLayout(getContext());
        int dp8 = ResourceUtils.dpToPx(getContext(), 8);
        llHead.setPadding(dp8, dp8, dp8, dp8);
        llHead.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dp48));
        llHead.setOrientation(HORIZONTAL);
        llHead.setBackground(createBgTopSuggestView());
        addView(llHead);

        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(ResourceUtils.dpToPx(getContext(), 24), ResourceUtils.dpToPx(getContext(), 24));
        params.leftMargin = ResourceUtils.dpToPx(getContext(), 8);
        params.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(BitmapUtils.bitmapFromBase64(BASE64_ICON));
        llHead.addView(imageView);

        TextView textView = new TextView(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = ResourceUtils.dpToPx(getContext(), 16);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#929292"));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText("Suggest");
        llHead.addView(textView);

        gridView = new GridView(getContext());
        gridView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A fixed five columns whatever the width; with less room, each cell gets narrower.
        gridView.setNumColumns(5);
        dp8 = ResourceUtils.dpToPx(getContext(), 8);
        gridView.setPadding(dp8, dp8, dp8, dp8);
        // Lets the grid's children draw into its 8dp padding instead of being cut off at the
        // padding edge.
        gridView.setClipToPadding(false);
        gridView.setOnItemClickListener(this);
        addView(gridView);
    }


    public void showSuggestAppList(List<AppSuggest> apps) {
        gridView.setAdapter(new SuggestAdapter(apps));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the tapped position, and the adapter's item there is cast to AppSuggest.
        AppSuggest appSuggest = (AppSuggest) gridView.getAdapter().getItem(i);
        Map<String, String> logParam = new HashMap<>();
        logParam.put("package", appSuggest.getPackageName());
        MonsterLog.getInstance(getContext()).logEvent("SUGGEST_INSTALL", logParam);
        // The detail screen is launched before the host activity is finished on the next line.
        DetailSuggestAppActivity.launch(getContext(), appSuggest);
        ((Activity) getContext()).finish();
    }


    private Drawable createBgSuggestView() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // All four corners get a 7dp radius, matching the header's top corners.
        drawable.setCornerRadius(ResourceUtils.dpToPx(getContext(), 7));
        return drawable;
    }

    private Drawable createBgTopSuggestView() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#eeeeee"));
        float radius = ResourceUtils.dpToPx(getContext(), 7);
        // Only the top corners are rounded
        float[] radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. The four leading values therefore round the top, and the zeros keep the
        // bottom edge square where the header meets the grid.
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
