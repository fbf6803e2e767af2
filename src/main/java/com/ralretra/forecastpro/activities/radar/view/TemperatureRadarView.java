/*
 * Builds a radar overlay panel that holds a temperature legend list and a button that toggles the
 * list with slide animations. The constructor inflates the layout and runs loadData straight away.
 * loadData fetches the legend models, looks up the child views, attaches a TemperatureChartAdapter
 * and sets the unit label from the settings. Each click on the toggle button flips the expanded
 * flag and swaps the icon, the animation and the visibility of the chart container.
 */
package com.ralretra.forecastpro.activities.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.radar.RadarTypeListener;
import com.ralretra.forecastpro.activities.radar.adapter.TemperatureChartAdapter;
import com.ralretra.forecastpro.base.BaseView;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.radar.RadarModel;
import com.ralretra.forecastpro.radar.DarkSkyRadarUtils;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarView extends BaseView implements View.OnClickListener {

    private RadarTypeListener host;
    private Context context;
    private AppSettings settings;

    private View rootView;
    private FrameLayout toggleContainer;
    private ImageView toggleIcon;
    private LinearLayout chartContainer;
    private RecyclerView recyclerView;
    private TextView unitLabel;

    private TemperatureChartAdapter adapter;

    /**
     * Starts false and is inverted on each toggle click, so odd-numbered clicks take the expanded
     * branch.
     */
    private boolean expanded = false;
    private Animation slideUpAnimation, slideDownAnimation;

    /**
     * Starts as an empty list; loadData replaces it with the list from getRadarModels, and the
     * adapter receives that same reference.
     */
    private List<RadarModel> models = new ArrayList<>();

    public TemperatureRadarView(Context context, RadarTypeListener listener, AppSettings settings) {
        super(context);

        this.context = context;
        this.host = listener;
        this.settings = settings;

        inflateView();
    }

    public void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent the layout's root layout attributes are ignored, and addView gives it
        // this FrameLayout's default parameters.
        rootView = inflater.inflate(R.layout.subview_temperature_radar, null);

        addView(rootView);

        // Must run after rootView is assigned, because loadData finds every child view through it.
        loadData();
    }

    @Override
    protected void loadData() {
        models.clear();
        models = DarkSkyRadarUtils.getRadarModels();

        // The views are looked up here rather than in inflateView, so loadData cannot run before
        // inflateView has set rootView.
        toggleIcon = rootView.findViewById(R.id.iv_menu_chart_radar);
        chartContainer = rootView.findViewById(R.id.view_temperature_radar);
        toggleContainer = rootView.findViewById(R.id.btn_menu_chart_radar);
        recyclerView = rootView.findViewById(R.id.rv_temperature_radar);
        unitLabel = rootView.findViewById(R.id.tv_type_temperate_radar);

        adapter = new TemperatureChartAdapter(context, models, settings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // This view handles the clicks itself, and onClick filters them by the button id.
        toggleContainer.setOnClickListener(this);

        // Only "F", in any case, shows the Fahrenheit label; every other value shows Celsius.
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitLabel.setText("\u00B0 F");
        }
        else {
            unitLabel.setText("\u00B0 C");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_menu_chart_radar) {
            // Both animations are loaded again on every click, so each toggle uses a fresh
            // Animation instance.
            slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);

            expanded = !expanded;

            // When expanded becomes true, the container slides up and becomes invisible; when it
            // becomes false, the container slides down and is shown again.
            if (expanded) {
                toggleIcon.setImageResource(R.drawable.ic_button_widen);
                chartContainer.setAnimation(slideUpAnimation);
                chartContainer.setVisibility(View.INVISIBLE);
            }
            else {
                toggleIcon.setImageResource(R.drawable.ic_button_compact);
                chartContainer.setAnimation(slideDownAnimation);
                chartContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
