/*
 * Backs an adapter-based list of detailed hourly forecast rows covering temperature, dew point,
 * feels-like value, wind, precipitation, humidity, cloud cover, UV, pressure, time and date.
 * getView inflates item_list_details_wethear only when no row is offered for reuse. It caches that
 * row's views in a DetailsViewHolder through the view tag, then rewrites every shown field from
 * the DataHour at that position. Raw values are read as Fahrenheit, miles per hour and inches:
 * temperatures are converted to Celsius unless useFahrenheit is set. Wind, precipitation and
 * pressure units are read from preferences on every getView call, so a changed preference shows on
 * the next redraw without a new adapter.
 */
package com.ralretra.forecastpro.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.fragments.WeatherHomeFragment;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<DataHour> items;
    /**
     * Passed to DateTimeHelper for both the time and the long date of each row.
     */
    private int timeOffset = 0;
    private boolean useFahrenheit, showBlur, use12HourClock;
    private String unitLabel = "";

    public WeatherDetailsAdapter(Activity activity, ArrayList<DataHour> items,
                                 String unitLabel, int timezoneOffset,
                                 boolean useFahrenheit, boolean showBlur, boolean use12HourClock) {
        this.activity = activity;
        this.items = items;
        this.unitLabel = unitLabel;
        this.timeOffset = timezoneOffset;
        this.useFahrenheit = useFahrenheit;
        this.showBlur = showBlur;
        this.use12HourClock = use12HourClock;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports type 0, so all rows share one recycling pool of the single layout.
     */
    public int getItemViewType(int position)
    {
        return 0;
    }

    public int getViewTypeCount()
    {
        return 2;
    }

    @SuppressLint({"SetTextI18n"})
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        DetailsViewHolder detailsHolder;
        // A new row gets its views looked up once and stored in the tag. A recycled row takes the
        // holder back from the tag and skips every findViewById.
        if (convertView == null)
        {
            detailsHolder = new DetailsViewHolder();
            convertView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);
            detailsHolder.timeText = convertView.findViewById(R.id.tvTimeHour);
            detailsHolder.dateText = convertView.findViewById(R.id.tvDateHourly);
            detailsHolder.humidityText = convertView.findViewById(R.id.tvHumidity);
            detailsHolder.precipText = convertView.findViewById(R.id.tvPrecipitation);
            detailsHolder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);
            detailsHolder.precipProbText = convertView.findViewById(R.id.tvPrecipProbability);
            detailsHolder.uvIndexText = convertView.findViewById(R.id.tvUvIndex);
            detailsHolder.windChillText = convertView.findViewById(R.id.tvWillChill);
            detailsHolder.dewPointText = convertView.findViewById(R.id.tvDewPoint);
            detailsHolder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
            detailsHolder.pressureText = convertView.findViewById(R.id.tvPressure);
            detailsHolder.weatherIcon = convertView.findViewById(R.id.ivWeather);
            detailsHolder.temperatureText = convertView.findViewById(R.id.tvTemperature);
            detailsHolder.minTempText = convertView.findViewById(R.id.tvMinTemperature);
            detailsHolder.maxTempText = convertView.findViewById(R.id.tvMaxTemperature);
            detailsHolder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
            detailsHolder.dayText = convertView.findViewById(R.id.tvDay);
            detailsHolder.unitText = convertView.findViewById(R.id.tvTypeTemperature);
            detailsHolder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
            detailsHolder.minMaxLayout = convertView.findViewById(R.id.llMinMaxTemperature);
            detailsHolder.blurView = convertView.findViewById(R.id.img_blur);

            convertView.setTag(detailsHolder);
        }
        else
        {
            detailsHolder = (DetailsViewHolder)convertView.getTag();
        }

        // These visibilities are reset on each call because a recycled row keeps its last state.
        // Blur, day and min/max are always hidden here, while date and the temperature block are
        // always shown.
        detailsHolder.blurView.setVisibility(View.GONE);
        detailsHolder.dateText.setVisibility(View.VISIBLE);

        DataHour hour = (DataHour)getItem(position);

        detailsHolder.dayText.setVisibility(View.GONE);
        detailsHolder.temperatureLayout.setVisibility(View.VISIBLE);
        detailsHolder.minMaxLayout.setVisibility(View.GONE);

        // Math.round rounds half up, so 71.5 shows as "72". Fahrenheit mode shows raw values with
        // "F"; otherwise each value goes through fahrenheitToCelsius first and shows with "C".
        if (this.useFahrenheit)
        {
            detailsHolder.dewPointText.setText(this.activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(hour.getDewPoint())));
            detailsHolder.windChillText.setText(this.activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(hour.getApparentTemperature())));
            detailsHolder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
            detailsHolder.unitText.setText("F");
        }
        else
        {
            detailsHolder.dewPointText.setText(this.activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
            detailsHolder.windChillText.setText(this.activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
            detailsHolder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
            detailsHolder.unitText.setText("C");
        }

        // 0, the default, shows km after converting from miles, 1 shows raw mi/h, and any other
        // stored value shows metres per second.
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this.activity, 0);
        if (windSpeedUnit == 0)
        {
            detailsHolder.windSpeedText.setText(this.activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.milesToKilometers(hour.getWindSpeed())) + " " + this.activity.getString(R.string.distance_km));
        }
        else if (windSpeedUnit == 1)
        {
            detailsHolder.windSpeedText.setText(this.activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(hour.getWindSpeed()) + " mi/h");
        }
        else
        {
            detailsHolder.windSpeedText.setText(this.activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMetersPerSecond(hour.getWindSpeed())) + " " + this.activity.getString(R.string.distance_mpers));
        }

        // 0, the default, shows millimetres with up to six decimals and no trailing zeros, so 2.0
        // prints "2" and 0.5 prints "0.5". Any other value shows inches with exactly four
        // decimals, where String.format uses the default locale's decimal separator.
        int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", this.activity, 0);
        if (precipitationUnit == 0)
        {
            DecimalFormat precipIntenValue = new DecimalFormat("#.######");
            detailsHolder.precipText.setText(this.activity.getString(R.string.details_weather_precipitation) + " " + precipIntenValue.format(WeatherUtils.inchesToMillimeters(hour.getPrecipIntensity())) + " " + this.activity.getString(R.string.mm_str));
        }
        else
        {
            detailsHolder.precipText.setText(this.activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", hour.getPrecipIntensity()) + " " + this.activity.getString(R.string.inch_str));
        }

        if (!this.use12HourClock)
        {
            // Seconds are multiplied by 1000L to get milliseconds as a long, the same as the
            // hourly strip.
            detailsHolder.timeText.setText(DateTimeHelper.formatDateTime(hour.getTime() * 1000L, this.timeOffset, "HH:mm"));
        }
        else
        {
            String hourFormat = "hh:mm a";

            // Unlike the hourly strip, the marker is not lowercased, so "03:00 P.M." becomes
            // "03:00 PM".
            detailsHolder.timeText.setText(DateTimeHelper.formatDateTime(hour.getTime() * 1000L, this.timeOffset, hourFormat).replaceAll("\\.", ""));
        }

        detailsHolder.dateText.setText(DateTimeHelper.formatLongDate(hour.getTime() * 1000L, this.timeOffset, this.activity));
        // Cloud cover and humidity are fractions: 0.456 becomes 45.6, which rounds to "46%".
        detailsHolder.cloudCoverText.setText(this.activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(100.0D * hour.getCloudCover()) + "%");
        detailsHolder.humidityText.setText(this.activity.getString(R.string.details_weather_humidity) + " " + Math.round(100.0D * hour.getHumidity()) + "%");
        // A precipitation type of "snow" in any case uses the snow label, and anything else,
        // including null, uses the rain label. If this block throws, the catch shows the generic
        // probability string resource instead.
        try
        {
            if ((hour.getPrecipType() != null) && (hour.getPrecipType().toLowerCase().equals("snow")))
                detailsHolder.precipProbText.setText(WeatherHomeFragment.snowChanceLabel + ": " + Math.round(100.0D * hour.getPrecipProbability()) + "%");
            else {
                detailsHolder.precipProbText.setText(WeatherHomeFragment.rainChanceLabel + ": " + Math.round(100.0D * hour.getPrecipProbability()) + "%");
            }
        }
        catch (Exception ex)
        {
            detailsHolder.precipProbText.setText(this.activity.getText(R.string.precip_probability_str) + " " + Math.round(100.0D * hour.getPrecipProbability()) + "%");
        }

        // The UV index is appended exactly as getUvIndex returns it, with no rounding.
        detailsHolder.uvIndexText.setText(this.activity.getString(R.string.uv_index_str) + " " + hour.getUvIndex());

        // 1 is the default and shows the raw pressure rounded as hPa. 0 uses the mmHg formatter, 2
        // the atm formatter, and any other value the bar formatter with the mbar label.
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this.activity, 1);
        if (pressureUnit == 0)
        {
            detailsHolder.pressureText.setText(this.activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.formatPressureMmHg(hour.getPressure()) + " " + this.activity.getString(R.string.mmhg_str));
        }
        else if (pressureUnit == 1)
        {
            detailsHolder.pressureText.setText(this.activity.getString(R.string.details_weather_pressure) + " " + Math.round(hour.getPressure()) + " " + this.activity.getString(R.string.hpa_str));
        }
        else if (pressureUnit == 2)
        {
            detailsHolder.pressureText.setText(this.activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.formatPressureAtm(hour.getPressure()) + " " + this.activity.getString(R.string.atm_str));
        }
        else {
            detailsHolder.pressureText.setText(this.activity.getString(R.string.details_weather_pressure) + " " + WeatherUtils.formatPressureBar(hour.getPressure()) + " " + this.activity.getString(R.string.mbar_str));

        }

        // Uses the larger icon variant, where the hourly strip uses getMinIconRes.
        detailsHolder.weatherIcon.setImageResource(WeatherUtils.getMaxIconRes(hour.getIcon()));
        // WeatherUtils turns the wind bearing into a direction name.
        detailsHolder.windDirectionText.setText(this.activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirectionName(hour.getWindBearing(), this.activity));

        return convertView;
    }

    /**
     * A plain holder whose fields are filled once when a row is inflated and then reused through
     * the view tag.
     */
    public class DetailsViewHolder
    {
        TextView timeText, dateText, windChillText, dewPointText,
                cloudCoverText, uvIndexText, pressureText, humidityText,
                precipText, windSpeedText, precipProbText, temperatureText,
                minTempText, maxTempText, windDirectionText, unitText, dayText;
        ImageView weatherIcon;
        LinearLayout temperatureLayout, minMaxLayout;
        View blurView;

    }
}
