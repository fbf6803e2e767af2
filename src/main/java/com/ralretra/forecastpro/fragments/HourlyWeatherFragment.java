/*
 * Shows the hourly forecast for one place and one point in time, both passed in as arguments built
 * by newInstance. onCreate reads those arguments, and onCreateView builds the screen only when an
 * address was given. loadWeather then either takes data from the local cache, reports that there
 * is no network, or asks the fetcher, whose reply comes back through onSuccess and is cached.
 * showWeather fills the list and adds a header holding a horizontal hour strip and a line chart.
 * The chart plots temperatures shifted so the coldest hour sits at zero, and its value formatters
 * map the shifted points back to real degrees for the labels.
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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.lockscreen.HourlyAdapter;
import com.ralretra.forecastpro.lockscreen.WeatherDetailsAdapter;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.models.weather.WeatherEntity;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.WeatherDataFetcher;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.WeatherSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private View rootView;
    private RelativeLayout hourlyLayout;
    private View progressBar;
    private Toolbar toolbar;
    private TextView addressNameText;
    private TextView timeText;
    private ListView hourlyList;
    private String addressName;
    private WeatherDataFetcher weatherRequest;
    private String timeZone;
    private double latitude;
    private double longitude;
    /**
     * Forecast time in seconds: it is multiplied by 1000 for the date text and passed unchanged as
     * the cache key and the request time.
     */
    private long time;
    private WeatherDetailsAdapter hourlyAdapter;
    /**
     * Backs the list adapter, the strip and the chart; setData refills this same list in place, so
     * the adapters holding it see the new rows.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<DataHour>();
    private ArrayList<DataHour> allHourlyData = new ArrayList<DataHour>();
    private LinearLayout bannerBottom;
    /**
     * The location's UTC offset in milliseconds, worked out in showWeather; it keeps its last
     * value if a new offset fails to parse.
     */
    private int timeOffset = 0;
    /**
     * Set by the first showWeather call so the date line is written only once per fragment
     * instance.
     */
    private boolean timeShown = false;
    private HourlyAdapter chartAdapter;

    public HourlyWeatherFragment() {
        super();
    }

    /**
     * Packs the five values under the keys that onCreate reads. The address key is the one
     * onCreate tests for, so a fragment made without it keeps null fields and gets the superclass
     * view.
     */
    public static HourlyWeatherFragment newInstance(String address, String timeZone, double latitude, double longitude, long time) {
        Bundle bundle = new Bundle();
        DebugLog.loge("address_name: " + address);
        bundle.putString("address_name", address);
        bundle.putString("timeZone", timeZone);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the address key nothing is read and weatherRequest stays null. onCreateView then
        // returns the superclass view, so loadWeather is never reached with a null fetcher.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            weatherRequest = new WeatherDataFetcher(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            hourlyLayout = rootView.findViewById(R.id.relHourly);
            if (getActivity() != null) {
                // The stored background replaces the layout's own only when auto-change is on
                // (default true) and the activity reports a non-zero resource id. The cast assumes
                // the host is a MainActivity.
                if (PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true) && ((MainActivity) getActivity()).getBackgroundResId() != 0) {
                    hourlyLayout.setBackgroundResource(((MainActivity) getActivity()).getBackgroundResId());
                }
            }
            // initViews must run before loadWeather, because loadWeather and showWeather use the
            // progress bar, time text and list that it looks up.
            initViews();
            loadWeather();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressNameText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        setBanner();
        progressBar.setVisibility(View.VISIBLE);
        addressNameText.setText(addressName);
        timeText.setText(getContext().getString(R.string.title_hourly_weather));

        // getContext here is BaseActivity's current activity. It is cast to AppCompatActivity so
        // the fragment's toolbar becomes the action bar, with its title and up arrow shown.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadWeather() {
        // There are three outcomes. Cached data is shown at once; with no cache and no network, a
        // toast appears and the spinner stops; otherwise a request starts and the spinner stays
        // until onSuccess or onError.
        WeatherEntity weatherEntity = LocalDataStore.getInstance().getHourlyWeatherData(getContext(), time);
        if (weatherEntity != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            weatherRequest.requestHourlyWeatherData(latitude, longitude, time);
        }
    }

    public void setBanner() {
        AdHelper.showBannerAd(bannerBottom, WeatherSettings.hourlyBannerAd);
    }

    private void setData(List<DataHour> data) {
        // A null list leaves the previous rows in place. Clearing and refilling keeps the same
        // list object the adapters already hold.
        if (data != null) {
            hourlyData.clear();
            hourlyData.addAll(data);
        }
    }

    public void showWeather(WeatherEntity entity) {
        if (entity != null) {
            try {
                // The offset arrives as hours in text and is turned into milliseconds: "5.5" gives
                // 5.5 * 60 * 60 * 1000 = 19800000. A value that fails to parse leaves the previous
                // offset, which is 0 at first.
                timeOffset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            if (!timeShown) {
                // time is in seconds, so multiplying by 1000 gives milliseconds for the formatter,
                // which also gets the offset just computed.
                timeText.setText(DateTimeHelper.formatLongDate(time * 1000, timeOffset, getContext()));
                timeShown = true;
            }
            allHourlyData = entity.getHourly().getData();
            setData(entity.getHourly().getData());
            timeZone = entity.getTimezone();
            // The unit and 12-hour flags are read from preferences here and passed by value, so
            // the adapter keeps the settings in force at this call.
            hourlyAdapter = new WeatherDetailsAdapter(getActivity(), hourlyData, entity.getTimezone(), timeOffset, isFahrenheit(), isKmDistance(), isTimeFormat12H());
            hourlyList.setAdapter(hourlyAdapter);
            // The chart header is inflated with no parent and attached as a list header, so it
            // scrolls with the hour rows.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
            hourlyList.addHeaderView(v);
            RecyclerView recyclerView = v.findViewById(R.id.rvHour);
            LineChart mLineChart = v.findViewById(R.id.chart_hour);
            LinearLayout mLineChartWrapper=v.findViewById(R.id.chart_hour_wrapper);
            // The chart needs at least one hour; an empty list is hidden below.
            if (hourlyData.size() > 0)
                setupChart(getActivity(), mLineChart,mLineChartWrapper, recyclerView, hourlyData, timeOffset, isFahrenheit(), isTimeFormat12H());
            hourlyAdapter.notifyDataSetChanged();
            // An empty hour list hides the list and switches the activity background; no chart is
            // built in that case.
            if (hourlyData.size() == 0) {
                hourlyList.setVisibility(View.GONE);
                mainActivity.setBackgroundRes(R.drawable.bg_search_location);
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onSuccess(RequestType requestType, String responseString, String extra) {
        super.onSuccess(requestType, responseString, extra);
        progressBar.setVisibility(View.GONE);
        WeatherEntity entity;
        // The spinner is hidden for any reply, but only hourly replies are handled. The fetcher is
        // marked idle, then a reply is shown and cached only if it parses and has a current block.
        // Exceptions raised while showing or caching are logged, not thrown.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setRequesting(false);
            entity = WeatherUtils.parseWeather(responseString);
            if (entity != null) {
                try {
                    if (entity.getCurrently() != null) {
                        showWeather(entity);
                        // The entry is cached under the same time that loadWeather reads with, so
                        // the next load for this time is served from the cache instead of the
                        // network.
                        LocalDataStore.getInstance().saveHourlyWeatherData(getContext(), time, entity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int errorType, String errMessage) {
        super.onError(requestType, errorType, errMessage);

        // An error only stops the spinner; the list is left as it was.
        progressBar.setVisibility(View.GONE);
    }


    private void setupChart(Activity mActivity, LineChart mLineChart, LinearLayout mLineChartWrapper, RecyclerView recyclerView, ArrayList<DataHour> data,
                            int timeOffset, boolean isFahrenheit, boolean is12h) {
        // Builds the horizontal hour strip and then the chart from the same list, so chart point i
        // lines up with strip item i.
        setupRecycler(mActivity, recyclerView, data, timeOffset, isFahrenheit, is12h);
        setupChartData(mActivity, mLineChart, recyclerView,mLineChartWrapper, data, isFahrenheit);
    }

    private void setupRecycler(Context mActivity, RecyclerView recycler, ArrayList<DataHour> data, int timeOffset,
                               boolean isFahrenheit, boolean is12h) {
        chartAdapter = new HourlyAdapter(mActivity, data, timeOffset, isFahrenheit, is12h, null, null, true);
        // A horizontal, non-reversed layout puts the hours left to right in list order, matching
        // the x index given to each chart entry.
        recycler.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(chartAdapter);
        chartAdapter.notifyDataSetChanged();
    }

    private void setupChartData(Activity mActivity, LineChart mChart, RecyclerView recycler,LinearLayout mLineChartWrapper, ArrayList<DataHour> data, boolean isFahrenheit) {
        // Temperatures are rounded to whole degrees. The data is treated as Fahrenheit and
        // converted only when Celsius is wanted.
        float[] temp = new float[data.size()];
        float[] baseLine = new float[data.size()];
        if (isFahrenheit) {
            for (int i = 0; i < data.size(); i++) {
                temp[i] = Math.round(data.get(i).getTemperature());
            }

            for (int i = 0; i < temp.length; i++) {
                // Every slot holds the same minimum, so the baseline is a flat line at the coldest
                // hour: temps 20, 23, 21 give a baseline of 20, 20, 20. This needs a non-empty
                // temp array, which showWeather ensures.
                baseLine[i] = minValue(temp);
            }
        } else {
            for (int i = 0; i < data.size(); i++) {
                temp[i] = Math.round(WeatherUtils.fahrenheitToCelsius(data.get(i).getTemperature()));
            }

            for (int i = 0; i < temp.length; i++) {
                baseLine[i] = minValue(temp);
            }
        }
        configureChart(mActivity, mChart, recycler,mLineChartWrapper, temp, baseLine);
        mChart.setVisibility(View.VISIBLE);
    }

    private void configureChart(Activity mActivity, LineChart mChart, RecyclerView recycler, LinearLayout mLineChartWrapper,float[] temps, float[] baseLine) {
        // Touch, drag and scaling are switched on here, but pinch zoom and scaling on both axes
        // are turned off again further down, after the chart is sized.
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragDecelerationFrictionCoef(0.9f);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        mChart.setPinchZoom(true);
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // The legend and both axes are styled but then disabled, so only the lines and their value
        // labels are drawn.
        l.setEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // The left-axis bounds use the same shift as the plotted data. With temps 20, 23, 21 the
        // shifted temps are 0, 3, 1, giving a maximum of 3 + 1 = 4. The shifted baseline is all 0,
        // giving a minimum of -1, so one unit of space is left above and below the lines.
        leftAxis.setAxisMaximum(maxValue(subtractValue(temps, maxValue(baseLine))) + 1);
        leftAxis.setAxisMinimum(minValue(subtractValue(baseLine, maxValue(baseLine))) - 1);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        // The right axis gets a fixed -10 to 50 range, but both data sets depend on the left axis.
        rightAxis.setAxisMaximum(50.0f);
        rightAxis.setAxisMinimum(-10.0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);
        int spaceLeft = 0;

        // A spare item view is inflated only to measure one hour cell's natural width. spaceLeft
        // stays 0 if the dimension lookup throws.
        View item_view = inflateView(mActivity, R.layout.item_hour_view);
        try {
            spaceLeft = (int) mActivity.getResources().getDimension(R.dimen._13sdp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Align the chart points with the centres of the hourly items below it
        mLineChartWrapper.setPadding(measureWidth(item_view) / 2 - spaceLeft, 0, measureWidth(item_view) / 2, 0);
        // The minimum width is the recycler's measured width less one cell, plus twice spaceLeft.
        // With a 1200 px recycler, a 100 px cell and spaceLeft 20, that is 40 + 1100 = 1140.
        mChart.setMinimumWidth(spaceLeft*2 + measureWidth(recycler) - measureWidth(item_view));
        try {
            mChart.setMinimumHeight((int) mActivity.getResources().getDimension(R.dimen._60sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mChart.setDrawBorders(false);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setScaleEnabled(true);
        mChart.setScaleYEnabled(false);
        mChart.setScaleXEnabled(false);
        // A redraw is requested before the data is set; prepareChartData then supplies or updates
        // the two line sets.
        mChart.invalidate();
        prepareChartData(mActivity, mChart, temps, baseLine);
    }

    private float maxValue(float[] data) {
        // Precondition: the array must not be empty, because data[0] is read first; an empty array
        // throws ArrayIndexOutOfBoundsException. On a tie the later equal element is kept, which
        // is the same value.
        float max = data[0];
        for (int i = 0; i < data.length; i++) {
            if (data[i] >= max)
                max = data[i];
        }
        return max;
    }

    private float minValue(float[] data) {
        // Mirrors maxValue and has the same non-empty precondition.
        float min = data[0];
        for (int i = 0; i < data.length; i++) {
            if (data[i] <= min)
                min = data[i];
        }
        return min;
    }

    private float[] subtractValue(float[] data, float value) {
        // Builds a new array and leaves the input unchanged; it is used to shift every value down
        // by the same amount.
        float[] newData = new float[data.length];

        for (int i = 0; i < data.length; i++) {
            newData[i] = data[i] - value;
        }
        return newData;
    }

    private void prepareChartData(Context mContext, LineChart mChart, float[] temps, float[] baseLine) {
        fillChartDataSets(mContext, mChart, temps, baseLine);
        // Runs after fillChartDataSets, so getData is non-null here. Every set is switched to
        // straight segments with the area under it filled.
        mChart.getData().setHighlightEnabled(false);
        for (ILineDataSet iSet : mChart.getData().getDataSets()) {
            LineDataSet set = (LineDataSet) iSet;
            set.setMode(LineDataSet.Mode.LINEAR);
            set.setDrawFilled(true);
        }
    }

    private void fillChartDataSets(Context mContext, LineChart mChart, float[] temps, float[] baseLine) {
        ArrayList<Entry> baseLineWeights;
        // maxValue(baseLine) is the coldest temperature, because every baseline slot holds it. The
        // shifted baseline is therefore all zeros, and the shifted temps start at zero.
        float[] chartBaseLine = subtractValue(baseLine, maxValue(baseLine));
        float[] chartTemp = subtractValue(temps, maxValue(baseLine));
        // Map the shifted chart values back to the real temperatures for the labels
        final Map<Float, Float> baseLineMap = new HashMap<>();
        final Map<Float, Float> tempMap = new HashMap<>();
        baseLineWeights = new ArrayList<Entry>();
        for (int i = 0; i < chartBaseLine.length; i++) {
            // Keys are shifted values, and hours with equal shifted values share a key. Because
            // the shift is one constant, they map to the same real temperature.
            baseLineMap.put(chartBaseLine[i], baseLine[i]);
            baseLineWeights.add(new Entry(i, chartBaseLine[i]));
        }
        ArrayList<Entry> tempWeights = new ArrayList<Entry>();
        for (int i = 0; i < chartTemp.length; i++) {
            tempMap.put(chartTemp[i], temps[i]);
            tempWeights.add(new Entry(i, chartTemp[i]));
        }
        // If the chart already holds data, the first two sets are updated in place and the chart
        // is told to recalculate. The casts and index 1 assume two line sets are present.
        // Otherwise two new sets are built.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) mChart.getData().getDataSetByIndex(1);
            set1.setValues(baseLineWeights);
            set2.setValues(tempWeights);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {


            // Set 1 is the flat baseline, drawn without circles, value labels or highlighting, as
            // a filled band under the temperature line.
            LineDataSet set1 = new LineDataSet(baseLineWeights, "DataSet 1");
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
                    String result;
                    try {
                        // A value with no map entry makes get return null, so intValue throws; the
                        // catch turns that into an empty label.
                        result = baseLineMap.get(value).intValue() + "\u00b0";
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "";
                    }
                    return result;
                }
            });

            // Set 2 is the temperature line, with circles and labels. Its formatter turns a
            // shifted point such as 3 back into the real 23 and prints it as 23°.
            LineDataSet set2 = new LineDataSet(tempWeights, "DataSet 2");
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
                    String result;
                    try {
                        result = tempMap.get(value).intValue() + "\u00b0";
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "";
                    }
                    return result;
                }
            });


            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.WHITE);
            // The label text size is 6 dp converted to pixels for this context.
            data.setValueTextSize(UtilsLib.convertDPtoPixel(mContext, 6));
            mChart.setData(data);
        }
    }

    private View inflateView(Context mContext, int layout) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root parameters are not applied; the view is
        // only measured, never shown.
        return layoutInflater.inflate(layout, null);
    }

    private int measureWidth(View view) {
        // UNSPECIFIED specs give the view's natural width, not its laid-out width.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED); //must call measure!
        return view.getMeasuredWidth();
    }


}
