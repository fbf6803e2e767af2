/*
 * Binds one row per forecast day showing the day name, an icon and two-digit-padded minimum and
 * maximum temperatures. onBindViewHolder chooses between the model's raw temperatures and values
 * run through WeatherUtils.fahrenheitToCelsius, depending on isMetric. Each row has two tap
 * targets: the whole row goes to the ClickActionHandler, and the day label goes to the
 * ItemClickListener with the row position. When a title listener is present, the day label is
 * drawn underlined.
 */
package com.ralretra.forecastpro.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.weather.DataDay;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.ClickActionHandler;
import com.ralretra.forecastpro.weather.ItemClickListener;

import java.util.ArrayList;

public class DayTemperatureAdapter extends RecyclerView.Adapter<DayTemperatureAdapter.DayTemperatureViewHolder> {
    protected Context context;
    private ArrayList<DataDay> days;
    /**
     * Date pattern handed to WeatherUtils.getDayName to build each row's day label.
     */
    private String pattern;
    private boolean isMetric;
    /**
     * Receives taps on the whole row; it is called without a position, so it cannot tell rows
     * apart.
     */
    private ClickActionHandler detailsListener;
    private ItemClickListener titleListener;

    public DayTemperatureAdapter(Context context, ArrayList<DataDay> days, String pattern, boolean isMetric, ClickActionHandler clickListener, ItemClickListener titleListener) {
        this.context = context;
        this.days = days;
        this.pattern = pattern;
        this.isMetric = isMetric;
        this.detailsListener = clickListener;
        this.titleListener = titleListener;
    }

    @Override
    public DayTemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, not the stored one, and attachToRoot is
        // false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayTemperatureViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DayTemperatureViewHolder holder, final int position) {
        DataDay day = days.get(position);
        String dayOfWeek = WeatherUtils.getDayName(day.getTime(), pattern, context);

        // The day label is underlined only when a title listener exists, so the underline shows
        // that the label can be tapped.
        if (titleListener != null) {
            // From API 24 the flag-taking fromHtml is used; older versions only have the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>"));
            }
        } else {
            holder.dayText.setText(dayOfWeek);
        }
        holder.iconImage.setImageResource(WeatherUtils.getMinIconRes(day.getIcon()));
        // These rounded values are used only to decide zero padding; the text itself rounds the
        // same values again.
        long maxTem = Math.round(day.getTemperatureMax());
        long minTem = Math.round(day.getTemperatureMin());
        long maxTemC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()));
        long mindTemC = Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()));
        // With isMetric true the model's temperatures are shown as they are; otherwise they are
        // converted with fahrenheitToCelsius first.
        if (isMetric) {
            // Values that round to 0 through 9 get a leading zero, for example 7.4 gives "07",
            // while -3 stays "-3" and 12 stays "12".
            if (minTem < 10 && minTem >= 0) {
                holder.minTempText.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            }
            if (maxTem < 10 && maxTem >= 0) {
                holder.maxTempText.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            }

        } else {
            // The same padding rule is applied to the converted value, for example 40 becomes
            // 4.44, rounds to 4 and is shown as "04".
            if (maxTemC < 10 && maxTemC >= 0) {
                holder.maxTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax())));
            }

            if (mindTemC < 10 && mindTemC >= 0) {
                holder.minTempText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            } else {
                holder.minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin())));
            }
        }
        // Row taps always pass false to handleClick; the position is not passed along.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsListener != null) detailsListener.handleClick(v, false);
            }
        });
        // The label listener is set even without a title listener and then does nothing; it sends
        // the position captured at bind time.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleListener != null) titleListener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayTemperatureViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconImage;
        public RelativeLayout rootLayout;


        public DayTemperatureViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDayItem);
            minTempText = itemView.findViewById(R.id.tvMinTemperature);
            maxTempText = itemView.findViewById(R.id.tvMaxTemperature);
            iconImage = itemView.findViewById(R.id.ivIconDay);
            rootLayout = itemView.findViewById(R.id.rl_day);
        }
    }
}
