/*
 * Renders a list of RadarModel rows as a temperature legend, where each row shows a min and a max
 * value and a coloured bar. Values are stored in Celsius and shown as they are when the settings
 * unit is "C". Any other unit converts both values through celsiusToFahrenheit and rounds them.
 * The bar colour comes from fixed bands of row positions, so it follows the row index rather than
 * the temperature. RecyclerView calls onCreateViewHolder and onBindViewHolder, which just forward
 * to the public createHolder and bindHolder.
 */
package com.ralretra.forecastpro.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.radar.RadarModel;
import com.ralretra.forecastpro.utils.WeatherUtils;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter<TemperatureChartAdapter.TemperatureViewHolder> {
    /**
     * Held by reference rather than copied; getItemCount and bindHolder read it directly, so
     * whoever changes the list must notify the adapter.
     */
    private List<RadarModel> models;
    private Context context;
    private AppSettings settings;

    public TemperatureChartAdapter(Context context, List<RadarModel> models, AppSettings settings) {
        this.context = context;
        this.models = models;
        this.settings = settings;
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public TemperatureViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Passing parent with attachToRoot false lets the row take layout params from the
        // RecyclerView while leaving the actual attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.item_chart, parent, false);

        return new TemperatureViewHolder(view);
    }

    public void bindHolder(TemperatureViewHolder viewHolder, int position) {
        // The unit check ignores case, and any value other than "C", including "F", takes the
        // converted branch.
        if (settings.temperature.equalsIgnoreCase("C")) {
            // Concatenating with "" turns the Celsius numbers into strings, so this branch prints
            // them without the two-digit formatting used below.
            viewHolder.minTemperatureView.setText(models.get(position).minTemperature + "");
            viewHolder.maxTemperatureView.setText(models.get(position).maxTemperature + "");
        }
        else {
            // Math.round on a double yields a long; for example, if celsiusToFahrenheit returns
            // 68.4, the label gets 68.
            long left = Math.round(WeatherUtils.celsiusToFahrenheit(models.get(position).minTemperature));
            long right = Math.round(WeatherUtils.celsiusToFahrenheit(models.get(position).maxTemperature));

            viewHolder.minTemperatureView.setText(WeatherUtils.formatTwoDigits(left));
            viewHolder.maxTemperatureView.setText(WeatherUtils.formatTwoDigits(right));
        }

        // The bar colour depends on the row position
        if (position >= 0 && position < 3) {
            // The bands are three rows wide except 18–19, which is two wide. Position 7 falls in
            // 6–8 and gets temp_color7, and position 19 gets color15. Positions above 30 match no
            // branch, so no colour is set for them here.
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        }
        else if (position < 6) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        }
        else  if (position < 9) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        }
        else if (position < 12) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        }
        else if (position < 15) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.color11));
        }
        else if (position < 18) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.color13));
        }
        else if (position < 20) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.color15));
        }
        else if (position < 23) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.color16));
        }
        else if (position < 26) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.color17));
        }
        else if (position <= 30) {
            viewHolder.barView.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the model list size, so an empty list shows no rows.
        return models.size();
    }

    /**
     * Looks up the three child views of item_chart once per inflated row, so binding does not
     * repeat the lookups.
     */
    public class TemperatureViewHolder extends RecyclerView.ViewHolder {

        TextView minTemperatureView, maxTemperatureView;
        LinearLayout barView;

        public TemperatureViewHolder(View itemView) {
            super(itemView);

            minTemperatureView = itemView.findViewById(R.id.tv_temperature_chart_left);
            maxTemperatureView = itemView.findViewById(R.id.tv_temperature_chart_right);
            // The fields require these ids to be two TextViews and a LinearLayout in the layout;
            // any other view type throws ClassCastException when the holder is created.
            barView = itemView.findViewById(R.id.ll_temperature_chart);
        }
    }
}
