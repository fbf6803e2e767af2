/*
 * A drop-down menu that lists radar map types in a two-column grid and saves the user's choice.
 * Construction inflates the layout, loads the types and the saved selection, then builds the
 * adapter with that selection. The view is its own RadarTypeSelectedListener. When a tile is
 * clicked and the network is available, it saves the new type, updates the adapter's highlight and
 * forwards the RadarType to the host.
 */
package com.ralretra.forecastpro.activities.radar.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.activities.radar.RadarTypeListener;
import com.ralretra.forecastpro.activities.radar.adapter.RadarTypeAdapter;
import com.ralretra.forecastpro.base.BaseView;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.radar.RadarType;
import com.ralretra.forecastpro.radar.RadarProvider;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeMenuView extends BaseView implements RadarTypeSelectedListener {

    private View rootView;
    private RadarTypeAdapter adapter;
    private RadarTypeListener host;
    private RecyclerView recyclerView;
    private List<RadarType> types = new ArrayList<>();

    private Context context;
    /**
     * Stays empty until loadTypes reads the saved preference.
     */
    private String selectedType = "";

    public RadarTypeMenuView(Context context, RadarTypeListener listener) {
        super(context);
        this.host = listener;
        this.context = context;

        inflateView();
    }

    public void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.subview_drop_menu, null);

        addView(rootView);

        // loadTypes must run before loadData, because the adapter is built from the types list and
        // selectedType as they stand at that moment.
        loadTypes();

        loadData();
    }

    private void loadTypes() {
        types.clear();

        // The same list object is cleared and refilled rather than replaced, so an adapter that
        // holds it keeps seeing the current contents.
        types.addAll(RadarProvider.getRadarTypes(context));

        selectedType = PreferenceHelper.getRadarType(context);

        // On first launch with no saved type, the first provider entry becomes the selection and
        // is written back so later reads agree. types.get(0) throws if the provider returns an
        // empty list.
        if (selectedType.isEmpty()) {
            selectedType = types.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void loadData() {
        adapter = new RadarTypeAdapter(context, types, this, selectedType);

        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        // Two columns, so tiles fill each row left to right, two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTypeSelected(RadarType radarType) {
        // if not network
        if (!UtilsLib.isNetworkConnect(context)) {
            // Without a connection the click only shows a toast; the saved selection, the
            // highlight and the host are left unchanged.
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        // The order is: save to preferences, redraw the highlight, then notify the host. The host
        // therefore sees the preference already updated.
        this.selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);

        adapter.setSelectedType(selectedType);
        host.onRadarTypeChanged(radarType);
    }
}
