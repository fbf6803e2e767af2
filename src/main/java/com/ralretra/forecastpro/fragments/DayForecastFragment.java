/*
 * Shows a location's daily forecast as a list of day rows under a scrolling header that holds a
 * horizontal day strip and a two-line chart of daily minimum and maximum temperatures.
 * onCreateView inflates the layout, may apply the host's background, and calls initViews.
 * initViews reads the days, offset, timezone and address from the fragment arguments, copies the
 * days into dayList and wires the adapters. The chart is built in order: setupDaySection, then
 * fillChart for units and rounding, styleChart for axes and sizing, applyChartData, and
 * buildChartData for data sets and labels. The unit-change callbacks rebuild only the list adapter
 * from the shared dayList.
 */
package com.ralretra.forecastpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.lockscreen.DailyAdapter;
import com.ralretra.forecastpro.lockscreen.HourlyDetailsAdapter;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.WeatherSettings;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.DataDay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * isFahrenheit, isKmDistance, isTimeFormat12H and the mainActivity field come from
 * BaseWeatherFragment; each adapter gets the flag values current when it is constructed.
 */
public class DayForecastFragment extends BaseWeatherFragment {

    // view
    private View rootView;
    private Toolbar toolbar;
    private LinearLayout bannerLayout;
    private RelativeLayout mainView;
    private TextView addressText;
    private HourlyDetailsAdapter dayAdapter;
    private DailyAdapter dailyAdapter;

    // data
    private String timezone;
    private String addressName;
    private ListView listView;
    /**
     * The one list object that the adapters and the chart read; refreshDayList refills it in
     * place, so adapters holding this reference see the new contents.
     */
    private ArrayList<DataDay> dayList = new ArrayList<>();
    /**
     * Days exactly as received under KEY_DAY; initViews replaces the whole reference, and it is
     * never handed to an adapter directly.
     */
    private ArrayList<DataDay> sourceDays = new ArrayList<>();
    /**
     * Read from KEY_OFFSET and passed unchanged to every HourlyDetailsAdapter.
     */
    private int offset = 0;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // The background is copied from MainActivity only when the key_auto_change_bg preference
        // is on (true if unset) and the activity reports a non-zero resource id; otherwise the
        // layout keeps its own background.
        mainView = rootView.findViewById(R.id.main_view);
        //change background
        if (getActivity() != null)
            if (PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true) &&
                    ((MainActivity) getActivity()).getBackgroundResId() != 0)
                mainView.setBackgroundResource(((MainActivity) getActivity()).getBackgroundResId());
                //end change backgound
        ++WeatherSettings.screenViewCount;
        // initViews looks up every view through rootView, so it must run after the inflate above.
        initViews();
        return rootView;
    }

    /**
     * copy the source days into the displayed dayList
     **/
    private void refreshDayList() {
        // Clearing first stops the list from growing on repeated calls, and the same ArrayList
        // instance is kept so adapter references stay valid.
        dayList.clear();
        dayList.addAll(sourceDays);
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_daily);
        addressText = rootView.findViewById(R.id.tv_address_name);
        listView = rootView.findViewById(R.id.lvDay);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner is placed in bannerLayout, so this call must come after that view is looked
        // up.
        loadBanner();
        // data
        Bundle config = getArguments();
        // The arguments must hold an ArrayList of DataDay under KEY_DAY; the cast is unchecked.
        this.sourceDays = (ArrayList<DataDay>) config.getSerializable("KEY_DAY");
        // Bundle.getInt gives 0 and getString gives null when the key is absent.
        this.offset = config.getInt("KEY_OFFSET");
        this.timezone = config.getString("KEY_TIMEZONE");
        this.addressName = config.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);



        // The copy must happen before the adapters are built, because they are handed dayList.
        this.refreshDayList();

        // draw day listview
        dayAdapter = new HourlyDetailsAdapter(getActivity(), dayList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        // Initialize temperature chart
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
        // The chart and day strip go in as a list header, so they scroll together with the day
        // rows; the header must be added before setAdapter.
        listView.addHeaderView(view);
        RecyclerView dayStrip = view.findViewById(R.id.rvHour);
        LineChart chart = view.findViewById(R.id.chart_hour);
        LinearLayout chartWrapper = view.findViewById(R.id.chart_hour_wrapper);
        // The chart needs at least one day; with none the list below is hidden anyway.
        if (dayList.size() > 0)
            setupDaySection(getActivity(), chart, chartWrapper, dayStrip, dayList, isFahrenheit());
        listView.setAdapter(dayAdapter);
        // With no days the whole list, chart header included, is hidden and the host switches to
        // the search-location background.
        if (dayList.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setBackgroundRes(R.drawable.bg_search_location);
        } else listView.setVisibility(View.VISIBLE);
        dayAdapter.notifyDataSetChanged();
    }

    public void loadBanner() {
        AdHelper.showBannerAd(bannerLayout, WeatherSettings.bannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // draw day listview
        dayAdapter = new HourlyDetailsAdapter(getActivity(), dayList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        // The header view added in initViews stays in place; its chart is not redrawn here, so
        // chart labels keep the temperature unit that was in effect when initViews ran.
        listView.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // draw day listview
        dayAdapter = new HourlyDetailsAdapter(getActivity(), dayList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        listView.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * The strip is set up before the chart because styleChart measures the strip to size the
     * chart.
     */
    private void setupDaySection(Activity activity, LineChart chart, LinearLayout chartContainer, RecyclerView rv, ArrayList<DataDay> dayList, boolean isFahrenheit) {
        // setup recycler list view
        setupDayStrip(activity, rv, dayList);
        // prepare line chart
        fillChart(activity, chart, chartContainer, rv, dayList, isFahrenheit);
    }

    private void setupDayStrip(Activity activity, RecyclerView rv, ArrayList<DataDay> dayList) {
        dailyAdapter = new DailyAdapter(activity, dayList, timezone, null);
        // A horizontal strip orders days left to right, matching chart x positions 0, 1, 2, and so
        // on.
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(dailyAdapter);
        dailyAdapter.notifyDataSetChanged();
    }

    private void fillChart(Activity activity, LineChart chart, LinearLayout chartContainer, RecyclerView rv, ArrayList<DataDay> days, boolean isFahrenheit) {
        // Arrays follow the day list length; with an empty list maxOf and minOf later read index 0
        // and throw, so initViews calls this only when at least one day is present.
        float t_max[] = new float[days.size()];
        float t_min[] = new float[days.size()];
        // Source temperatures are in Fahrenheit; the Celsius branch converts before rounding, and
        // both branches end in whole degrees, e.g. 71.6 becomes 72.
        if (isFahrenheit) {
            for (int i = 0; i < days.size(); i++) {
                t_max[i] = Math.round(days.get(i).getTemperatureMax());
                t_min[i] = Math.round(days.get(i).getTemperatureMin());
            }
        } else {
            for (int i = 0; i < days.size(); i++) {
                // Convert to celsius Here
                t_max[i] = Math.round(WeatherUtils.fahrenheitToCelsius(days.get(i).getTemperatureMax()));
                t_min[i] = Math.round(WeatherUtils.fahrenheitToCelsius(days.get(i).getTemperatureMin()));
            }
        }
        styleChart(activity, chart, chartContainer, rv, t_max, t_min);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Values handling & plot setup for chart
     */
    private void styleChart(Activity activity, LineChart chart, LinearLayout chart_wrapper, RecyclerView rv, float t_max[], float t_min[]) {
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);

        // enable dragging now
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        chart.setPinchZoom(true);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11F);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // The legend is styled but then disabled, so these settings show only if it is enabled.
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        // The x axis is hidden; days are identified by the strip instead.
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // Both lines are shifted down by the highest minimum. E.g. mins {10,14} and maxes {20,22}
        // give shifted maxes {6,8}, so the axis maximum is 9, and shifted mins {-4,0}, so the axis
        // minimum is -5; the 1-unit margins keep points off the edges.
        float maxValues[] = subtractOffset(t_max, maxOf(t_min));
        leftAxis.setAxisMaximum(maxOf(maxValues) + 1);
        float minValues[] = subtractOffset(t_min, maxOf(t_min));
        leftAxis.setAxisMinimum(minOf(minValues) - 1);

        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        // The right axis gets a fixed -10 to 50 range but is disabled, and both data sets depend
        // on the left axis.
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);

        View item = inflateItem(activity, R.layout.item_daily);
        // Half of one strip item's natural width is padded on each side, so the chart's span is
        // narrowed by one item width in total.
        chart_wrapper.setPadding(measureWidth(item) / 2, 0, measureWidth(item) / 2, 0);
        // Minimum width is the strip's natural width minus one item width, which matches the span
        // left inside the padding.
        chart.setMinimumWidth(measureWidth(rv) - measureWidth(item));
        // If the dimension lookup throws, the trace is printed and the chart keeps its default
        // minimum height.
        try {
            chart.setMinimumHeight((int) activity.getResources().getDimension(R.dimen._80sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        chart.setDrawBorders(false);

        // These calls come after the earlier pinch and scale settings and override them: pinch,
        // double-tap and scaling on both axes end up off, while dragging stays on.
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);

        chart.invalidate();

        // Data is attached last; setData in the creation branch stores it after the axis ranges
        // above are set.
        applyChartData(activity, chart, t_max, t_min);
    }

    /**
     * Starts from data[0] and rescans it; an empty array throws ArrayIndexOutOfBoundsException,
     * e.g. {3,7,5} returns 7.
     */
    private float maxOf(float[] data) {
        float max = data[0];
        for (int i = 0; i < data.length; i++) {
            if (data[i] >= max)
                max = data[i];
        }
        return max;
    }

    /**
     * Mirror of maxOf with the same empty-array rule, e.g. {3,7,5} returns 3.
     */
    private float minOf(float[] data) {
        float min = data[0];
        for (int i = 0; i < data.length; i++) {
            if (data[i] <= min)
                min = data[i];
        }
        return min;
    }

    /**
     * Returns a new array and leaves the input untouched, e.g. {20,22} with 14 gives {6,8}.
     */
    private float[] subtractOffset(float[] original, float offset) {
        float a[] = new float[original.length];
        for (int i = 0; i < original.length; i++) {
            a[i] = original[i] - offset;
        }
        return a;
    }

    private void applyChartData(Activity activity, LineChart chart, final float t_max[], final float t_min[]) {
        buildChartData(activity, chart, t_max, t_min);

        // This turns highlighting off for every set after the sets are built, overriding set1's
        // own setHighlightEnabled(true).
        chart.getData().setHighlightEnabled(false);

        // Both sets get curved lines and fill, whether they were just created or reused.
        for (ILineDataSet entry : chart.getData().getDataSets()) {
            LineDataSet set1 = (LineDataSet) entry;
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawFilled(true);
        }
    }

    private void buildChartData(Activity activity, LineChart chart, final float t_max[], final float t_min[]) {
        ArrayList<Entry> minEntries = new ArrayList<Entry>();
        // Uses the same shift as styleChart, so plotted values fall inside the left axis range set
        // there.
        float shiftedMins[] = subtractOffset(t_min, maxOf(t_min));
        // Both are shifted by the highest minimum so the two lines share one baseline,
        // e.g. mins {10,14}, maxes {20,22} give {-4,0} and {6,8}.
        float shiftedMaxes[] = subtractOffset(t_max, maxOf(t_min));
        // The formatters receive only the plotted y value, so these maps turn a shifted value back
        // into the real temperature; a repeated key always maps to the same real value, because
        // the shift is constant.
        final Map<Float, Float> minLabels = new HashMap<Float, Float>();
        final Map<Float, Float> maxLabels = new HashMap<Float, Float>();
        for (int i = 0; i < shiftedMins.length; i++) {
            minLabels.put(shiftedMins[i], t_min[i]);
            // x is the day index, so entry i lines up with strip item i.
            minEntries.add(new Entry(i, shiftedMins[i]));
        }
        ArrayList<Entry> maxEntries = new ArrayList<Entry>();
        for (int i = 0; i < shiftedMaxes.length; i++) {
            maxLabels.put(shiftedMaxes[i], t_max[i]);
            maxEntries.add(new Entry(i, shiftedMaxes[i]));
        }
        // Taken when the chart already has data; index 0 is assumed to be the minima and 1 the
        // maxima, matching the creation order below, and the existing formatters keep reading the
        // maps captured when those sets were created.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            set1.setValues(minEntries);
            set2.setValues(maxEntries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet set1;
            // Minimum temperatures, drawn in holo blue.
            set1 = new LineDataSet(minEntries, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(true);
            set1.setDrawValues(true);
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        // A value missing from the map makes get return null, and the resulting
                        // exception is caught, giving an empty label; e.g. shifted 0 maps to 14
                        // and shows "14°".
                        return minLabels.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });

            set1.setHighlightEnabled(true);
            set1.setCircleColorHole(set1.getColor());


            // create a dataset and give it a type
            LineDataSet set2 = new LineDataSet(maxEntries, "DataSet 2");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(Color.YELLOW);
            set2.setCircleColor(Color.WHITE);
            set2.setLineWidth(0.5f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(ColorTemplate.getHoloBlue());
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        return maxLabels.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });

            // create a data object with the data sets
            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(UtilsLib.convertDPtoPixel(activity, 6));

            // set data
            chart.setData(data);
        }
    }


    private View inflateItem(Context context, int resId){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent and is only measured, never added to the hierarchy.
        return inflater.inflate(resId, null);
    }

    private int measureWidth(View view){
        // Measuring with UNSPECIFIED in both directions gives the view's natural width regardless
        // of its parent or the screen.
        view.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        return  view.getMeasuredWidth();
    }
}
