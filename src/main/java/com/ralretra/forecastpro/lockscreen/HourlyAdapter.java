/*
 * Binds one column per forecast hour with its time, icon and temperature for a horizontal hourly
 * strip. The constructors fix the display options: time style, 12- or 24-hour clock, temperature
 * conversion and, in the longer form, whether temperatures are hidden. onBindViewHolder formats
 * the hour from the hour's seconds timestamp through DateTimeHelper.formatDateTime. Each column
 * forwards taps to a ClickActionHandler and raw touch events, with their position, to a
 * TouchDownListener.
 */
package com.ralretra.forecastpro.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.ClickActionHandler;
import com.ralretra.forecastpro.weather.TouchDownListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {
    protected Context context;
    private ArrayList<DataHour> hours;
    /**
     * Passed unchanged to DateTimeHelper.formatDateTime together with the pattern.
     */
    private int timeStyle = 0;
    private boolean isMetric;
    private boolean use12Hour;
    /**
     * Stays false unless the eight-argument constructor sets it.
     */
    private boolean hideTemperature = false;
    private ClickActionHandler clickListener;
    private TouchDownListener touchListener;


    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeStyle, boolean isMetric, boolean use12Hour, ClickActionHandler clickListener, TouchDownListener touchListener) {
        this.context = context;
        this.timeStyle = timeStyle;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.isMetric = isMetric;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    /**
     * Same as the shorter constructor, but it also sets whether the temperature and degree sign
     * are hidden.
     */
    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeStyle, boolean isMetric, boolean use12Hour, ClickActionHandler clickListener, TouchDownListener touchListener, boolean hideTemperature) {
        this.context = context;
        this.timeStyle = timeStyle;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.isMetric = isMetric;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.hideTemperature = hideTemperature;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourlyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.iconImage.setImageResource(WeatherUtils.getMinIconRes(hour.getIcon()));
        // With isMetric true the hour's temperature is shown rounded as stored; otherwise it goes
        // through fahrenheitToCelsius first.
        if (isMetric) {
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
        }
        // The number and the degree sign are always hidden or shown together, and VISIBLE is set
        // explicitly because recycled holders keep their old visibility.
        if (hideTemperature) {
            holder.temperatureText.setVisibility(View.GONE);
            holder.degreeText.setVisibility(View.GONE);
        } else {
            holder.temperatureText.setVisibility(View.VISIBLE);
            holder.degreeText.setVisibility(View.VISIBLE);
        }
        if (!use12Hour) {
            // Seconds are multiplied by 1000L to get milliseconds, and "HH:mm" gives a 24-hour
            // time such as "07:00".
            holder.hourText.setText(DateTimeHelper.formatDateTime(hour.getTime() * 1000L, timeStyle, "HH:mm"));
        } else {
            // After "hh:mm a" formatting, every dot is removed, so a marker such as "p.m." is
            // shown as "pm".
            holder.hourText.setText(DateTimeHelper.formatDateTime(hour.getTime() * 1000L, timeStyle, "hh:mm a").replaceAll("\\.", ""));
        }
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.handleClick(v, false);
            }
        });
        // The listener is called for every motion event the column receives, not only the first
        // press, all with the bound position.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) touchListener.onTouchDown(v, position);
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });

    }


    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public TextView temperatureText;
        public ImageView iconImage;
        private LinearLayout hourLayout;
        private TextView degreeText;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            hourText = itemView.findViewById(R.id.tvHourItem);
            temperatureText = itemView.findViewById(R.id.tvTemperature);
            iconImage = itemView.findViewById(R.id.ivIconHourly);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            degreeText = itemView.findViewById(R.id.degree_symbol);
        }
    }
}
