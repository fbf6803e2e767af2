/*
 * Backs a ListView of found places: each row shows one address's formatted text. A tap on a row
 * sends that row's position to the ItemClickListener, and the caller looks up the place by that
 * position. The list is held by reference, so the view shows changes only after
 * notifyDataSetChanged.
 */
package com.ralretra.forecastpro.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Search results by formatted address; a tap on a row reports its position.
 */
public class AddressListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private ItemClickListener clickListener;

    public AddressListAdapter(Context context, ArrayList<Address> addresses, ItemClickListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; its text and click listener are set again on
        // every call, so a reused row shows the new place and reports the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_location, parent, false);
        }
        TextView nameText = convertView.findViewById(R.id.tv_item_search);
        nameText.setText(addresses.get(position).getFormatted_address());
        convertView.findViewById(R.id.ll_item_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLongClick is always false here.
                if (clickListener != null) clickListener.onItemClick(v, position, false);
            }
        });
        return convertView;
    }
}
