/*
 * Binds one row per forecast day in a horizontal daily strip, showing a short weekday name, a
 * small weather icon and a precipitation-chance line. onCreateViewHolder inflates the row and
 * DailyViewHolder looks up its views once, then onBindViewHolder fills them from the day at that
 * position. Weekday names are formatted in the time zone given to the constructor. A tap on a row
 * reports its position to the optional click listener.
 */
package com.ralretra.forecastpro.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.ItemClickListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {

    /**
     * Stored as passed in, not copied, so getItemCount always reads the caller's current list
     * size.
     */
    private ArrayList<DataDay> days;
    private Context context;
    private ItemClickListener clickListener;
    private String timeZone;


    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.clickListener = clickListener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false lets the row take the parent's
        // layout params while leaving the attaching to RecyclerView.
        return new DailyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // getTime is multiplied by 1000L to get milliseconds computed as a long, and the "EEE"
        // pattern gives the abbreviated weekday name in the given zone.
        String dayOfWeek = WeatherUtils.formatDateInZone(day.getTime() * 1000L, timeZone, "EEE");
        holder.dayText.setText(dayOfWeek);
        holder.iconImage.setImageResource(WeatherUtils.getMinIconRes(day.getIcon()));
        // If any step of filling the precipitation line throws, the whole line is hidden instead
        // of showing partial data.
        try {
            // The fraction becomes a rounded percentage, for example 0.37 gives 37 and the text
            // "37%".
            holder.rainChanceText.setText(Math.round(day.getPrecipProbability() * 100) + "%");
            // The type is compared in lower case; a null or non-snow type falls through to the
            // rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Visibility is set again on each bind because a recycled holder may have been hidden
            // by an earlier failed bind.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // The position is captured at bind time and passed to the listener with false as its third
        // argument.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onItemClick(v, position, false);
            }
        });


    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public ImageView iconImage;
        public TextView rainChanceText;
        public LinearLayout rainChanceLayout;
        public ImageView rainChanceIcon;
        public RelativeLayout rootLayout;

        public DailyViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day_of_week);
            iconImage = itemView.findViewById(R.id.iv_summary);
            rootLayout = itemView.findViewById(R.id.rl_day_of_week);
            rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }


    }
}
