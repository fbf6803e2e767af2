/*
 * Shows saved places in a RecyclerView and removes them from both the stored places and the list
 * it was given. Checked state lives in a set of formatted-address strings, not in the views, so
 * each bind redraws every row from that set and from editMode. Delete comes from two paths, the
 * delete icon and an outside call to deleteItems, and both run through the same removal. After
 * every removal the adapter rebinds all rows and tells listListener.
 */
package com.ralretra.forecastpro.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.weather.AddressListListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Saved places. A tap on a row reports it; outside edit mode each row has a delete button, in edit
 * mode rows are checked for deleteItems. Removals go to the saved list and are reported.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {

    /**
     * In this adapter isLongClick is always passed false, and position can be
     * RecyclerView.NO_POSITION (-1) if the row left the adapter before the tap was handled.
     */
    public interface ItemClickListener {
        void onAddressItemClick(View view, int position, boolean isLongClick);
    }

    private Context context;
    private ArrayList<Address> addresses;
    private boolean editMode;
    private ItemClickListener clickListener;
    private AddressListListener listListener;
    /**
     * Checks are keyed by formatted address rather than position, so they survive removals and
     * reordering; rows with equal address text share one check.
     */
    private final Set<String> checked = new HashSet<>();

    /**
     * The list is held by reference, so rows removed here also leave the caller's list.
     */
    public AddressAdapter(Context context, ArrayList<Address> addresses, boolean editMode,
                          ItemClickListener clickListener, AddressListListener listListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.clickListener = clickListener;
        this.listListener = listListener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_my_location, parent, false));
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, int position) {
        final Address address = addresses.get(position);
        holder.nameText.setText(address.getFormatted_address());
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.deleteIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.checkBox.setOnClickListener(null);
        holder.checkBox.setChecked(checked.contains(address.getFormatted_address()));
        // The listener is replaced on every bind so that a recycled holder acts on this row's
        // address, not the one it showed before.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before onClick runs, so isChecked already holds the new
                // state and the set follows the box.
                if (holder.checkBox.isChecked()) checked.add(address.getFormatted_address());
                else checked.remove(address.getFormatted_address());
            }
        });
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onAddressItemClick(v, holder.getAdapterPosition(), false);
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no row is checked this removes only the tapped row; a -1 position from a
                // row that is already gone is ignored by deleteItems.
                deleteItems(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Because getItems walks the current list, keys left over from rows no longer in the list
     * don't count as selected.
     */
    public boolean isAnySelected() {
        return !getItems().isEmpty();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops all checks, and notifyDataSetChanged rebinds every row to swap
        // the checkbox and the delete icon.
        if (!editMode) checked.clear();
        notifyDataSetChanged();
    }

    /**
     * Deletes the checked rows or, when none is checked, the row at position.
     */
    public void deleteItems(int position) {
        // The position is used only when nothing is checked: with rows A, B, C and B checked, a
        // call with position 0 still removes only B.
        List<Address> removed = getItems();
        if (removed.isEmpty() && position >= 0 && position < addresses.size()) {
            removed.add(addresses.get(position));
        }
        if (removed.isEmpty()) return;
        // The loop runs over the separate removed list, so removing from addresses inside it is
        // allowed; each entry is removed from the stored places first, then from the adapter's
        // list.
        for (Address address : removed) {
            Preference.removeAddressInDB(context, address.getFormatted_address());
            addresses.remove(address);
        }
        // Checks are cleared after any deletion, and listListener is called once per call, not
        // once per removed row.
        checked.clear();
        notifyDataSetChanged();
        if (listListener != null) listListener.onAddressListChanged();
    }

    /**
     * The checked rows.
     */
    public List<Address> getItems() {
        // The result keeps list order, not the order in which rows were checked.
        List<Address> items = new ArrayList<>();
        for (Address address : addresses) {
            if (checked.contains(address.getFormatted_address())) items.add(address);
        }
        return items;
    }

    /**
     * Checks again the rows whose formatted address was checked in a previous adapter.
     */
    public void restoreState(List<Address> previous) {
        // Adds to the checks already held without clearing them; an entry only shows as checked if
        // some current row has the same formatted address text.
        for (Address address : previous) {
            checked.add(address.getFormatted_address());
        }
        notifyDataSetChanged();
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public CheckBox checkBox;
        public TextView nameText;
        public ImageView deleteIcon;

        public AddressViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_my_location);
            checkBox = itemView.findViewById(R.id.cb_my_location);
            nameText = itemView.findViewById(R.id.tv_my_location);
            deleteIcon = itemView.findViewById(R.id.iv_delete_my_location);
        }
    }
}
