/*
 * Shows an hourly forecast, passed in through the fragment arguments, as a scrolling list whose
 * first row is a header holding a horizontal strip of hour cells with a temperature line chart.
 * initViews reads the bundle, copies the hours into hourlyList and builds the list adapter from
 * that list; the header strip and chart use only its first 25 hours. setupCharts fills the strip
 * first, then setupChartData rounds the temperatures. styleChart derives axis limits and padding
 * from measured widths, and buildChartData shifts every value so the lowest temperature plots at
 * zero while the labels still show the real degrees. The unit and time-format callbacks rebuild
 * only the list adapter, from the same hourlyList.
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

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.lockscreen.HourlyAdapter;
import com.ralretra.forecastpro.lockscreen.WeatherDetailsAdapter;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.WeatherSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment responsible for displaying hourly forecast.*/
public class HourlyForecastFragment extends BaseWeatherFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private RelativeLayout hourlyLayout;
    private TextView timeText;
    private ListView hourListView;
    private LinearLayout bannerLayout;

    /**
     * Recreated whenever a unit or time format changes, and always built over hourlyList, never
     * hourlyData.
     */
    private WeatherDetailsAdapter listAdapter;
    private HourlyAdapter recyclerAdapter;

    /**
     * The list instance the adapters hold; syncHourlyList refills it in place rather than
     * replacing it.
     */
    private ArrayList<DataHour> hourlyList = new ArrayList<DataHour>();
    /**
     * Raw list read from the arguments; it is null when the KEY_HOURLY entry is missing, which
     * syncHourlyList tolerates.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<DataHour>();

    private String timezone;
    private String addressName;

    /**
     * Passed unchanged to both adapters; Bundle.getInt in initViews yields 0 when KEY_OFFSET is
     * absent.
     */
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);

        hourlyLayout = rootView.findViewById(R.id.relHourly);
        // The background is applied only when the activity is attached, the key_auto_change_bg
        // preference reads true and the activity reports a non-zero resource id; the host is
        // assumed to be a MainActivity.
        if (getActivity() != null && PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true) && ((MainActivity) getActivity()).getBackgroundResId() != 0) {
            hourlyLayout.setBackgroundResource(((MainActivity) getActivity()).getBackgroundResId());
        }
        // Bumped once per onCreateView call, so each re-creation of the view counts again in the
        // shared static counter.
        WeatherSettings.screenViewCount++;

        initViews();
        return rootView;
    }

    /**
     * Copies hourlyData into hourlyList without swapping the list object, so an adapter already
     * bound to hourlyList sees the new contents. When hourlyData is null, hourlyList keeps what it
     * held, which is empty on first use.
     */
    private void syncHourlyList() {
        if (hourlyData != null) {
            hourlyList.clear();
            hourlyList.addAll(hourlyData);
        }
    }

    /**
     * Must run after rootView is inflated, since every lookup goes through it; the toolbar becomes
     * the host's action bar with its title and up arrow shown, which needs the context to be an
     * AppCompatActivity.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        hourListView = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Placed after bannerLayout is looked up; called any earlier, it would hand a null
        // container to AdHelper.
        showBanner();

        Bundle bundle = getArguments();
        // getArguments must have been set by the caller, or this line throws; the unchecked cast
        // expects the serialized value to be an ArrayList of DataHour.
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        syncHourlyList();
        timezone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        listAdapter = new WeatherDetailsAdapter(getActivity(), hourlyList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        // Inflated without a parent and added as a header, so the strip and chart scroll with the
        // list as its first row.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
        hourListView.addHeaderView(header);
        RecyclerView rvHour = header.findViewById(R.id.rvHour);
        LineChart chart = header.findViewById(R.id.chart_hour);
        LinearLayout chart_hour_wrapper = header.findViewById(R.id.chart_hour_wrapper);
        ArrayList<DataHour> hourDetails = new ArrayList<>();
        // Takes the first 25 hours, or all of them when there are fewer, for the header strip and
        // chart. The chart needs at least one hour; an empty list is hidden further down.
        for (int i = 0; i < Math.min(25, hourlyList.size()); i++) {
            hourDetails.add(hourlyList.get(i));
        }
        // setupCharts is skipped for an empty list because findMin and findMax read element 0 and
        // would throw on a zero-length array.
        if (hourDetails.size() > 0)
            setupCharts(getActivity(), chart, chart_hour_wrapper, rvHour, hourDetails, offset, isFahrenheit(), isTimeFormat12H());
        hourListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // With no hours, the whole ListView, header included, is hidden, and the host switches to
        // the search background through the base class's mainActivity reference.
        if (hourlyList.size() == 0) {
            hourListView.setVisibility(View.GONE);
            mainActivity.setBackgroundRes(R.drawable.bg_search_location);
        } else hourListView.setVisibility(View.VISIBLE);
    }

    public void showBanner() {
        AdHelper.showBannerAd(bannerLayout, WeatherSettings.bannerAd);
    }

    /**
     * Rebuilds only the list adapter with the new flags; the header strip and chart keep the
     * values computed in initViews, since setupCharts is not called again.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        listAdapter = new WeatherDetailsAdapter(getActivity(), hourlyList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        hourListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as onTemperatureUnitChanged, now picking up the current isKmDistance value.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        listAdapter = new WeatherDetailsAdapter(getActivity(), hourlyList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        hourListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild again, for the 12/24-hour setting read by isTimeFormat12H.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        listAdapter = new WeatherDetailsAdapter(getActivity(), hourlyList, timezone, offset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
        hourListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The strip's adapter is set before the chart is built, so that styleChart, reached through
     * setupChartData, measures a populated RecyclerView when sizing the chart.
     */
    private void setupCharts(Activity activity, LineChart chart, LinearLayout chart_hour_wrapper, final RecyclerView recyclerView, ArrayList<DataHour> hourDetails, int offset, boolean isFahrenheit, boolean isTimeFormat12H) {
        setupHourlyList(activity, recyclerView, hourDetails, offset, isFahrenheit, isTimeFormat12H);
        setupChartData(activity, chart, recyclerView, chart_hour_wrapper, hourDetails, isFahrenheit);
    }

    private void setupHourlyList(Context context, final RecyclerView recyclerView, ArrayList<DataHour> hourDetails, int offset, boolean isFahrenheit, boolean isTimeFormat12H) {
        // The strip uses the same list of up to 25 hours as the chart, so cell i lines up with
        // chart point i.
        recyclerAdapter = new HourlyAdapter(context, hourDetails, offset, isFahrenheit, isTimeFormat12H, null, null, true);
        // A horizontal, non-reversed layout runs the cells left to right in the same order as the
        // chart's x indices 0, 1, 2 and onward.
        recyclerView.setLayoutManager(new LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Both arrays get one value per hour. For temperatures of 50.4, 53.6 and 51.2 with Fahrenheit
     * selected, yVals_temp becomes 50, 54, 51 and every baseline slot becomes 50. With Celsius,
     * each value is converted first and then rounded, so the labels show whole Celsius degrees.
     */
    private void setupChartData(Activity activity, LineChart chart, RecyclerView recyclerView, LinearLayout chart_hour_wrapper, ArrayList<DataHour> hourDetails, boolean isFahrenheit) {
        float yVals_temp[] = new float[hourDetails.size()];
        // Flat baseline at the lowest temperature of the range
        float yVals_temp_normalized[] = new float[hourDetails.size()];
        if (isFahrenheit) {
            for (int i = 0; i < hourDetails.size(); i++) {
                yVals_temp[i] = Math.round(hourDetails.get(i).getTemperature());
            }

            for (int i = 0; i < yVals_temp.length; i++) {
                // Every pass yields the same minimum, so the baseline is a constant line.
                yVals_temp_normalized[i] = findMin(yVals_temp);
            }
        } else {
            for (int i = 0; i < hourDetails.size(); i++) {
                yVals_temp[i] = Math.round(WeatherUtils.fahrenheitToCelsius(hourDetails.get(i).getTemperature()));
            }

            for (int i = 0; i < yVals_temp.length; i++) {
                yVals_temp_normalized[i] = findMin(yVals_temp);
            }
        }
        styleChart(activity, chart, recyclerView, chart_hour_wrapper, yVals_temp, yVals_temp_normalized);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Expects non-empty arrays of equal length; it sets up interaction, hides the legend and every
     * axis, sizes the chart to sit under the strip, then leaves attaching the data to
     * updateLineStyles.
     */
    private void styleChart(Activity activity, final LineChart chart, RecyclerView recyclerView, LinearLayout chart_hour_wrapper, float[] yVals_temp, float[] yVals_temp_normalized) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        chart.setPinchZoom(true);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // The limits use the same shift as buildChartData, which subtracts the baseline value. For
        // temperatures 50, 54, 51 with baseline 50, the shifted temperatures are 0, 4, 1, so the
        // maximum is 4 + 1 = 5 and the minimum is 0 - 1 = -1, leaving one unit of room above and
        // below the lines.
        leftAxis.setAxisMaximum(findMax(subtractValue(yVals_temp, findMax(yVals_temp_normalized))) + 1f);
        leftAxis.setAxisMinimum(findMin(subtractValue(yVals_temp_normalized, findMax(yVals_temp_normalized))) - 1f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        // The right axis gets a fixed range, but both data sets depend on the left axis, so this
        // range places no line.
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);

        // One hour cell is inflated off-screen only to measure its natural width for the padding
        // below.
        View child = inflateView(activity, R.layout.item_hour_view);

        // If the dimension lookup throws, textDimen stays 0 and the padding becomes symmetric at
        // half a cell width.
        int textDimen = 0;
        try {
            textDimen = (int) activity.getResources().getDimension(R.dimen._13sdp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Align the chart points with the centers of the hourly items
        chart_hour_wrapper.setPadding(measureWidth(child) / 2 - textDimen, 0, measureWidth(child) / 2, 0);
        // Example: with a cell 120 px wide, textDimen 20 px and a strip 1200 px wide, the wrapper
        // gets 40 px left and 60 px right padding, and the chart a minimum width of 1200 - 120 +
        // 40 = 1120 px.
        chart.setMinimumWidth(measureWidth(recyclerView) - measureWidth(child) + 2 * textDimen);
        try {
            chart.setMinimumHeight((int) activity.getResources().getDimension(R.dimen._60sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        chart.setDrawBorders(false);
        // These calls override the earlier pinch-zoom and scale settings: with X and Y scaling
        // both false and double-tap zoom off, the chart cannot be zoomed on either axis.
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.invalidate();
        updateLineStyles(activity, chart, yVals_temp, yVals_temp_normalized);
    }

    /**
     * Needs at least one element, since it starts from index 0; on ties the later equal value is
     * taken, which leaves the result unchanged.
     */
    private float findMax(float array[]) {
        float max = array[0];
        for (int i = 0; i < array.length; i++) {
            if (array[i] >= max) max = array[i];
        }
        return max;
    }

    /**
     * Same non-empty precondition as findMax.
     */
    private float findMin(float array[]) {
        float min = array[0];
        for (int i = 0; i < array.length; i++) {
            if (array[i] <= min) min = array[i];
        }
        return min;
    }

    /**
     * Returns a new array and leaves the input untouched, so buildChartData still has the
     * unshifted arrays for its label maps.
     */
    private float[] subtractValue(float array[], float value) {
        float new_array[] = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            new_array[i] = array[i] - value;
        }
        return new_array;
    }

    /**
     * buildChartData runs first because chart.getData() must be non-null below; every data set
     * then gets straight segments and a filled area.
     */
    private void updateLineStyles(Context context, LineChart chart, float[] yVals_temp, float[] yVals_temp_normalized) {
        buildChartData(context, chart, yVals_temp, yVals_temp_normalized);
        chart.getData().setHighlightEnabled(false);
        for (ILineDataSet set : chart.getData().getDataSets()) {
            LineDataSet lineset = (LineDataSet) set;
            lineset.setMode(LineDataSet.Mode.LINEAR);
            lineset.setDrawFilled(true);
        }
    }

    /**
     * Shifts both series down by the baseline value, so the baseline plots at 0 and each
     * temperature at its distance above the minimum, then records pairs of shifted and original
     * values for the labels.
     */
    private void buildChartData(Context context, LineChart chart, float[] yVals_temp, final float[] yVals_temp_normalized) {
        final ArrayList<Entry> baseLineEntries = new ArrayList<Entry>();
        float yVals_parsed_temp_normalized[] = subtractValue(yVals_temp_normalized, findMax(yVals_temp_normalized));
        float yVals_parsed_temp[] = subtractValue(yVals_temp, findMax(yVals_temp_normalized));

        // Shifted chart values mapped back to the original temperatures for the labels
        final Map<Float, Float> baseLineLabels = new HashMap<>();
        // Keyed by the shifted float; because every value moves by the same constant, equal keys
        // always map to the same original degree. The baseline map ends up with one entry, since
        // all its shifted values are 0.
        final Map<Float, Float> tempLabels = new HashMap<>();
        for (int i = 0; i < yVals_parsed_temp_normalized.length; i++) {
            baseLineLabels.put(yVals_parsed_temp_normalized[i], yVals_temp_normalized[i]);
            baseLineEntries.add(new Entry(i, yVals_parsed_temp_normalized[i]));
        }

        final ArrayList<Entry> tempEntries = new ArrayList<Entry>();
        for (int i = 0; i < yVals_parsed_temp.length; i++) {
            // Example: temperatures 50, 54, 51 become entries (0, 0), (1, 4), (2, 1), and
            // tempLabels maps 0 to 50, 4 to 54 and 1 to 51.
            tempLabels.put(yVals_parsed_temp[i], yVals_temp[i]);
            tempEntries.add(new Entry(i, yVals_parsed_temp[i]));
        }
        LineDataSet set1, set2;
        // When the chart already holds data, the sets at index 0 and 1 take the new values and the
        // chart recomputes; the styling and formatters from the first build stay as they were.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {

            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            set1.setValues(baseLineEntries);
            set2.setValues(tempEntries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // Baseline series: a thin filled line with circles and values turned off, so its
            // formatter produces no visible text.
            set1 = new LineDataSet(baseLineEntries, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);

            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);

            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // A value missing from the map makes the unboxing throw; the exception is
                    // caught and the label stays empty.
                    String temp = "";
                    try {
                        temp = ((int) (float) baseLineLabels.get(value)) + "\u00B0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return temp;
                }
            });

            // Temperature series: a yellow line whose value labels come from tempLabels, showing
            // the unshifted degree followed by the degree sign.
            set2 = new LineDataSet(tempEntries, "DataSet 2");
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
                    String temp = "";
                    try {
                        temp = ((int) (float) tempLabels.get(value)) + "\u00B0";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return temp;
                }
            });

            // set1 becomes index 0 and set2 index 1, the indices the update branch above reads
            // back.
            LineData data = new LineData(set1, set2);

            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));
            chart.setData(data);
        }
    }

    /**
     * Inflated with no parent, so the view is never attached and serves only for measuring.
     */
    private View inflateView(Context context, int viewId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(viewId, null);
    }

    /**
     * Passing the UNSPECIFIED constant as the whole spec amounts to zero size with no limit, so
     * the result is the view's natural width; the call also runs a measure pass on the given view.
     */
    private int measureWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

}
