/*
 * Feeds a RecyclerView with one cell per hourly forecast entry. Each cell shows a condition icon,
 * the precipitation chance as a rounded percentage with a snow or rain marker, and the hour
 * formatted with the stored timezone offset. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindHolder, which inflate item_hourly and fill the HourlyViewHolder from the
 * list entry at the bound position. Taps go to the click handler, and touch-downs go to the touch
 * listener together with that position. The list is kept by reference, so getItemCount and binding
 * read its current contents.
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

import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.weather.DataHour;
import com.ralretra.forecastpro.utils.DateTimeHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.ClickActionHandler;
import com.ralretra.forecastpro.weather.TouchDownListener;

import java.util.ArrayList;

public class HourlyRainChanceAdapter extends RecyclerView.Adapter{

    private ArrayList<DataHour> hours;
    protected Context context;
    /**
     * use12HourClock sets both the time pattern and the cell width in bindHolder.
     */
    private boolean showDetails, use12HourClock;
    /**
     * Passed unchanged to DateTimeHelper.formatDateTime with every hour's time.
     */
    private int timeOffset = 0;
    private ClickActionHandler clickListener;
    private TouchDownListener touchListener;
    public int selectedIndex = 0;

    public HourlyRainChanceAdapter(Context context, ArrayList<DataHour> hours, int timezoneOffset,
                          boolean showDetailsChance, boolean use12HourClockFormat,
                          ClickActionHandler clickEventListener, TouchDownListener touchEventListener)
    {
        this.context = context;
        timeOffset = timezoneOffset;
        this.hours = hours;
        use12HourClock = use12HourClockFormat;
        showDetails =  showDetailsChance;
        clickListener = clickEventListener;
        touchListener = touchEventListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createHolder builds every holder this adapter hands out.
        this.bindHolder((HourlyViewHolder) holder, position);
    }

    public HourlyViewHolder createHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(mView);
    }

    public void bindHolder(HourlyViewHolder holder, final int position) {
        // Position must be below hours.size(), which is what getItemCount reports.
        DataHour hour = hours.get(position);
        holder.iconImage.setImageResource(WeatherUtils.getMinIconRes(hour.getIcon()));

        try
        {
            // The probability is a fraction: 0.35 becomes 35.0, which rounds to "35%". If anything
            // in this block throws, the catch hides the whole rain-chance row instead of leaving
            // it half filled.
            holder.rainChanceText.setText(Math.round(hour.getPrecipProbability() * 100.0D) + "%");

            // The "snow" match ignores case; a null or any other type gets the rain icon.
            if ((hour.getPrecipType() != null) && (hour.getPrecipType().toLowerCase().equals("snow")))
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            else
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);

            // Visibility is set on both paths because a recycled holder may still be GONE from an
            // earlier bind.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The cast assumes timeText sits in a LinearLayout. The width is rewritten on every bind
        // before the params are applied again below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.timeText.getLayoutParams();

        if (!use12HourClock)
        {
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 50);
            // getTime() is in seconds. Multiplying by 1000L keeps the result in long arithmetic,
            // so a value like 1,700,000,000 s does not overflow int.
            holder.timeText.setText(DateTimeHelper.formatDateTime(1000L * hour.getTime(), timeOffset, "HH:mm"));
        }
        else
        {
            // 12-hour times need a wider cell; periods are stripped from the am/pm marker
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 70);

            String hourFormat = "hh:mm a";

            // For example, a formatted "03:00 P.M." is lowercased and stripped to "03:00 pm".
            holder.timeText.setText(DateTimeHelper.formatDateTime(1000L * hour.getTime(), this.timeOffset, hourFormat).toLowerCase().replaceAll("\\.", ""));
        }

        holder.timeText.setLayoutParams(layoutParams);
        // A new listener is set on each bind, replacing the one left on a recycled view.
        holder.hourLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (clickListener != null)
                    clickListener.handleClick(v, false);
            }
        });

        // position is captured at bind time. Returning false leaves the event unconsumed, so the
        // click listener still gets the tap.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                touchListener.onTouchDown(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.hours.size();
    }

    /**
     * Looks up the cell's child views once per inflation so later binds do no findViewById calls.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout hourLayout;
        public ImageView iconImage;
        public LinearLayout rainChanceLayout;
        public TextView rainChanceText;
        public TextView timeText;
        public ImageView rainChanceIcon;

        public HourlyViewHolder(View view)
        {
            super(view);

            timeText = view.findViewById(R.id.tvHourItem);
            iconImage = view.findViewById(R.id.ivIconHourly);
            rainChanceText = view.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = view.findViewById(R.id.ivIconRainChance);
            hourLayout = view.findViewById(R.id.ll_hour);
            rainChanceLayout = view.findViewById(R.id.llRainChance);
        }
    }
}
