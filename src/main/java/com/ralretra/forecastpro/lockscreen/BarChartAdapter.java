/*
 * Binds one BarChartItem per day to a bar-chart cell: the max temperature goes above the bar and
 * the min below it. Bar height is worked out in dp from the item's share of progressMax, then
 * scaled to pixels with the screen density read once in the constructor.
 */
package com.ralretra.forecastpro.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.BarChartItem;

import java.util.ArrayList;

/**
 * One 56dp column per day: a bar whose height is the day's temperature spread over the largest
 * spread (progressMax), with the max above it and the min below.
 */
public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarViewHolder> {

    /**
     * Bar height runs from BAR_MIN_DP for a share of 0 up to BAR_MAX_DP for a share of 1, so even
     * a day with no spread still shows a visible stub.
     */
    private static final int BAR_MAX_DP = 80;
    private static final int BAR_MIN_DP = 4;

    private Context context;
    private ArrayList<BarChartItem> items;
    private float density;

    public BarChartAdapter(Context context, ArrayList<BarChartItem> items) {
        this.context = context;
        this.items = items;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public BarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BarViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_bar_chart, parent, false));
    }

    @Override
    public void onBindViewHolder(BarViewHolder holder, int position) {
        BarChartItem item = items.get(position);
        holder.maxText.setText(item.maxTemp + "°");
        holder.minText.setText(item.minTemp + "°");
        // With range 6 and progressMax 12, share is 0.5, so the height is 4 + 76 × 0.5 = 42 dp, or
        // 84 px at density 2; when progressMax is 0 or less the bar gets the 4 dp minimum, and the
        // int cast drops any fraction.
        float share = item.progressMax > 0 ? (float) item.range / item.progressMax : 0;
        ViewGroup.LayoutParams params = holder.bar.getLayoutParams();
        params.height = (int) ((BAR_MIN_DP + (BAR_MAX_DP - BAR_MIN_DP) * share) * density);
        holder.bar.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BarViewHolder extends RecyclerView.ViewHolder {
        public TextView maxText;
        public TextView minText;
        public View bar;

        public BarViewHolder(View itemView) {
            super(itemView);
            maxText = itemView.findViewById(R.id.tv_bar_max);
            minText = itemView.findViewById(R.id.tv_bar_min);
            bar = itemView.findViewById(R.id.v_bar);
        }
    }
}
