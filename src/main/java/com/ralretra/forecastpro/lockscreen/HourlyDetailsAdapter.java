/*
 * Fills a ListView with one detailed card per forecast day: date, long date, min/max temperatures,
 * wind, precipitation, humidity, cloud cover, UV index, pressure and wind direction. getView
 * reuses recycled rows through a DetailsViewHolder kept in the view's tag, then rewrites every
 * field for the day at that position. Units for wind speed, precipitation and pressure are read
 * from PreferenceHelper on every bind, so a changed setting shows up on the next redraw.
 * Temperatures follow the isMetric flag given to the constructor, and all labels come from the
 * activity's string resources.
 */
package com.ralretra.forecastpro.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HourlyDetailsAdapter extends BaseAdapter {
    private String pattern = "";
    private Activity activity;
    private ArrayList<DataDay> days;
    private boolean showSecondary;
    private boolean showTertiary;

    private int timeStyle = 0;
    private boolean isMetric;

    public HourlyDetailsAdapter(Activity activity, ArrayList<DataDay> days, String pattern, int timeStyle, boolean isMetric, boolean showSecondary, boolean showTertiary) {
        this.activity = activity;
        this.days = days;
        this.pattern = pattern;
        this.timeStyle = timeStyle;
        this.isMetric = isMetric;
        this.showSecondary = showSecondary;
        this.showTertiary = showTertiary;
    }

    /**
     * Row count and item lookup both read the list passed in, so any index within its size is
     * valid.
     */
    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int i) {
        return days.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two view types are declared, but getItemViewType returns 0 for each position, so all rows
     * share one recycling pool.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DetailsViewHolder holder;
        Activity context = activity;

        // A fresh row is inflated and its views are looked up once; later binds reach them through
        // the tag.
        if (convertView == null) {
            holder = new DetailsViewHolder();

            // The row is inflated without a parent, so the list applies its own layout params when
            // it adds the row.
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_list_details_wethear, null);

            holder.hourText = convertView.findViewById(R.id.tvTimeHour);
            holder.dateText = convertView.findViewById(R.id.tvDateHourly);
            holder.humidityText = convertView.findViewById(R.id.tvHumidity);
            holder.precipText = convertView.findViewById(R.id.tvPrecipitation);
            holder.windSpeedText = convertView.findViewById(R.id.tvWidSpeed);
            holder.precipProbText = convertView.findViewById(R.id.tvPrecipProbability);
            holder.uvIndexText = convertView.findViewById(R.id.tvUvIndex);
            holder.windChillText = convertView.findViewById(R.id.tvWillChill);
            holder.dewPointText = convertView.findViewById(R.id.tvDewPoint);
            holder.cloudCoverText = convertView.findViewById(R.id.tvCloudCover);
            holder.pressureText = convertView.findViewById(R.id.tvPressure);
            holder.weatherIcon = convertView.findViewById(R.id.ivWeather);
            holder.temperatureText = convertView.findViewById(R.id.tvTemperature);
            holder.minTempText = convertView.findViewById(R.id.tvMinTemperature);
            holder.maxTempText = convertView.findViewById(R.id.tvMaxTemperature);
            holder.windDirectionText = convertView.findViewById(R.id.tvWindDrect);
            holder.dayText = convertView.findViewById(R.id.tvDay);
            holder.typeText = convertView.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = convertView.findViewById(R.id.llTemperature);
            holder.minMaxLayout = convertView.findViewById(R.id.llMinMaxTemperature);
            holder.blurView = convertView.findViewById(R.id.img_blur);

            // Storing the holder as the tag is what lets the else branch below cast getTag back to
            // DetailsViewHolder.
            convertView.setTag(holder);
        } else {
            holder = (DetailsViewHolder) convertView.getTag();
            Log.d("holder", "" + convertView.getTag());
        }

        // Visibility is reset on every bind, because a recycled row may carry state from another
        // position.
        holder.blurView.setVisibility(View.GONE);

        holder.dateText.setVisibility(View.VISIBLE);

        final DataDay day = (DataDay) getItem(position);
        holder.dayText.setVisibility(View.VISIBLE);
        // In this card the single-temperature block stays hidden and the min/max block is shown
        // instead.
        holder.temperatureLayout.setVisibility(View.GONE);
        holder.minMaxLayout.setVisibility(View.VISIBLE);
        // With isMetric true, raw model values are shown; otherwise each one goes through
        // fahrenheitToCelsius first. The wind chill line uses the day's maximum apparent
        // temperature.
        if (isMetric) {
            holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(day.getApparentTemperatureMax())));
            holder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(day.getDewPoint())));
            holder.maxTempText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
            holder.minTempText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
        } else {
            holder.windChillText.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
            holder.dewPointText.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
            holder.maxTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
            holder.minTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
        }
        // The wind unit preference defaults to 0, which means kilometres from milesToKilometers; 1
        // shows the raw value as mi/h; any other value shows metres per second from
        // mphToMetersPerSecond.
        int windSpeedSymbolIndex = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);

        if (windSpeedSymbolIndex == 0) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.milesToKilometers(day.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedSymbolIndex == 1) {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round((day.getWindSpeed())) + " mi/h");
        } else {
            holder.windSpeedText.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(WeatherUtils.mphToMetersPerSecond(day.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }

        // Precipitation unit 0, the default, shows millimetres from inchesToMillimeters with up to
        // six decimals and no trailing zeros, so 2.5 prints "2.5". Any other value prints the raw
        // intensity in inches with four decimals, such as "0.1000", using the default locale's
        // decimal separator.
        int precipUnitIndex = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
        if (precipUnitIndex == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            holder.precipText.setText(activity.getString(R.string.details_weather_precipitation) + " " +
                    df.format(WeatherUtils.inchesToMillimeters(day.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            holder.precipText.setText(activity.getString(R.string.details_weather_precipitation) + " " +
                    String.format("%.4f", day.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }
        // Cloud cover is a fraction turned into a percentage, for example 0.456 rounds to 46 and
        // shows "46%".
        holder.cloudCoverText.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(day.getCloudCover() * 100) + "%");
        String dateContent = WeatherUtils.getDayName(day.getTime(), pattern, activity);

        // The day label is kept visible but emptied, so the day name appears only in dateText.
        holder.dayText.setText("");
        holder.dateText.setText(dateContent);
        // Seconds become milliseconds before long-date formatting with the chosen time style.
        holder.hourText.setText(DateTimeHelper.formatLongDate(day.getTime() * 1000L, timeStyle, activity));
        holder.humidityText.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(day.getHumidity() * 100) + "%");
        // Snow types, compared in lower case, use the snow label from WeatherHomeFragment, and all
        // other types use the rain label. If anything here throws, a generic probability label
        // from resources is used instead.
        try {
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.precipProbText.setText(WeatherHomeFragment.snowChanceLabel + ": " + Math.round(day.getPrecipProbability() * 100) + "%");
            } else {
                holder.precipProbText.setText(WeatherHomeFragment.rainChanceLabel + ": " + Math.round(day.getPrecipProbability() * 100) + "%");
            }
        } catch (Exception ex) {
            holder.precipProbText.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(day.getPrecipProbability() * 100) + "%");
        }

        // The UV index is added to the text exactly as getUvIndex returns it, without rounding.
        holder.uvIndexText.setText(activity.getString(R.string.uv_index_str) + " " + day.getUvIndex());
        // The pressure unit defaults to 1, which shows hPa rounded to a whole number. 0 shows
        // mmHg, 2 shows atm, and any other value shows mbar, each formatted by its WeatherUtils
        // helper.
        int pressureUnitIndex = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        if (pressureUnitIndex == 0) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " +
                    WeatherUtils.formatPressureMmHg(day.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnitIndex == 1) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " +
                    Math.round(day.getPressure()) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnitIndex == 2) {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " +
                    WeatherUtils.formatPressureAtm(day.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            holder.pressureText.setText(activity.getString(R.string.details_weather_pressure) + " " +
                    WeatherUtils.formatPressureBar(day.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }

        // The single-temperature text is hidden again here, along with its layout, since daily
        // cards show only min and max.
        holder.temperatureText.setVisibility(View.GONE);
        holder.weatherIcon.setImageResource(WeatherUtils.getMaxIconRes(day.getIcon()));
        // The wind bearing is turned into a localized direction name by
        // WeatherUtils.getWindDirectionName.
        holder.windDirectionText.setText(activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils.getWindDirectionName(day.getWindBearing(), activity));

        return convertView;
    }

    /**
     * Holds the looked-up views of one row; it is created once per inflated row and reused through
     * the view tag.
     */
    public class DetailsViewHolder {
        TextView hourText;
        TextView dateText;
        TextView humidityText;
        TextView precipText;
        TextView windSpeedText;
        TextView precipProbText;
        TextView uvIndexText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        ImageView weatherIcon;
        TextView temperatureText;
        TextView minTempText;
        TextView maxTempText;
        TextView windDirectionText;
        TextView dayText;
        TextView typeText;
        LinearLayout temperatureLayout;
        LinearLayout minMaxLayout;
        View blurView;
    }
}
