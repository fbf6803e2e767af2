/*
 * Shows the available radar map types as tiles and highlights the one whose type string matches
 * selectedType. Each bind chooses the active or inactive icon, background and text colour, then
 * sets a click handler that reports the tile's RadarType to the listener. A click does not change
 * the selection here; the owner decides and calls setSelectedType, which rebinds every row so only
 * the new match is highlighted.
 */
package com.ralretra.forecastpro.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.radar.view.RadarTypeSelectedListener;
import com.ralretra.forecastpro.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private Context context;
    private RadarTypeSelectedListener listener;
    private List<RadarType> types;
    /**
     * Compared against RadarType.type ignoring case; if it matches no type, every tile draws as
     * inactive.
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> types, RadarTypeSelectedListener listener, String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String type) {
        this.selectedType = type;
        // A full refresh is used because both the old and the new selected rows need redrawing,
        // and the adapter keeps no index of either.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public RadarTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_menu_drop, parent, false);

        return new RadarTypeViewHolder(view);
    }

    public void bindHolder(RadarTypeViewHolder viewHolder, int position) {
        // Declared final so the anonymous click handler below can capture this position's type.
        final RadarType radarType = types.get(position);

        viewHolder.titleView.setText(radarType.title);
        // equalsIgnoreCase is called on radarType.type, so that field must be non-null; a null
        // selectedType simply gives false.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            viewHolder.iconView.setImageResource(radarType.iconActive);
            viewHolder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }
        else {
            viewHolder.iconView.setImageResource(radarType.icon);
            viewHolder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new handler is set on every bind and replaces the previous one, so a recycled row
        // reports the type of its current position.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share a single view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
