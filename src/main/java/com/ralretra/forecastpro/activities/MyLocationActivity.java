/*
 * Shows the saved locations in a list and lets the user add one through a search screen, delete
 * selected ones in an edit mode, pick one to return, and switch automatic current-location
 * detection on or off. The list is read from Preference and handed to an AddressAdapter, which
 * reports both row taps and list changes back to this activity. Every toggle, add or delete sets
 * listChanged, refreshes all widgets and starts the notification service when the ongoing
 * notification is on. The finish paths then add a flag extra to the RESULT_OK intent so the caller
 * can tell that the list changed.
 */
package com.ralretra.forecastpro.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jaeger.library.StatusBarUtil;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.lockscreen.AddressAdapter;
import com.ralretra.forecastpro.utils.AdHelper;
import com.ralretra.forecastpro.utils.DisplayHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.service.LocationService;
import com.ralretra.forecastpro.service.NotificationService;
import com.ralretra.forecastpro.weather.AddressListListener;
import com.ralretra.forecastpro.weather.WeatherSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the adapter's click listener and its list-change listener, so the same instance is
 * passed twice to every AddressAdapter it builds.
 */
public class MyLocationActivity extends BaseActivity implements AddressAdapter.ItemClickListener, AddressListListener {

    Toolbar toolbar;
    /**
     * Working copy of the stored address list. It is replaced, not mutated, whenever it is
     * reloaded from Preference, and it starts empty so it is never null.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * First stored address when there is one; left null when the list is empty.
     */
    private Address currentAddress;

    private ToggleButton currentLocationToggle;
    private RecyclerView myLocationList;
    private ImageView editLocationIcon, deleteLocationIcon;
    private LinearLayout addLocationLayout, bannerLayout;
    private AddressAdapter addressAdapter;

    /**
     * Whether the list is in delete mode. It is passed to each new adapter so that a rebuilt
     * adapter keeps the mode.
     */
    private boolean isEditing = false;
    private boolean currentLocationEnabled = false;
    /**
     * Set by any toggle, add or delete. Once true, it adds the KEY_ADDRESS_LIST_BE_CHANGED extra
     * to the returned intent.
     */
    private boolean listChanged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setTranslucent(this);
        setContentView(R.layout.activity_history_location);

        // With the translucent status bar the layout draws beneath it, so this spacer is sized to
        // the status bar height to push the content down.
        LinearLayout statusBarOverlay = findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarOverlay.getLayoutParams();
        params.height = DisplayHelper.getStatusBarHeight(this);
        statusBarOverlay.setLayoutParams(params);

        initViews();
        initBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initBanner() {
        AdHelper.showBannerAd(bannerLayout, WeatherSettings.locationBannerAd);
    }

    private void initViews() {

        // A null stored list and an empty one both end as a fresh empty list, so later code can
        // use addressList without a null check.
        if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            addressList = Preference.getAddressList(this);
        } else {
            addressList = new ArrayList<>();
        }

        if (addressList.size() > 0) {
            currentAddress = addressList.get(0);
        }

        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);

        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationIcon = findViewById(R.id.iv_edit_location);
        deleteLocationIcon = findViewById(R.id.iv_delete_location);
        myLocationList = findViewById(R.id.rv_my_location);

        addressAdapter = new AddressAdapter(this, addressList, isEditing, this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivityContext(), LinearLayoutManager.VERTICAL, false);
        myLocationList.setLayoutManager(mLayoutManager);
        myLocationList.setItemAnimator(new DefaultItemAnimator());
        myLocationList.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();

        // The delete icon only appears in edit mode; enterEditMode swaps it with the edit icon.
        deleteLocationIcon.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_back);


        // The toggle and the label colour are restored from the saved flag before the listener is
        // attached, so this setChecked does not trigger the listener.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        TextView autoDetectionText = findViewById(R.id.auto_detection_text);
        if (currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        currentLocationToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any switch counts as a change for the result, even if the user later switches it
                // back.
                listChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION",
                            true, getActivityContext());
                    currentLocationEnabled = true;
                    // Only switching on starts LocationService; switching off just saves the flag
                    // and recolours the label.
                    startService(new Intent(getActivityContext(), LocationService.class));
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION",
                            false, getActivityContext());
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }
                WeatherUtils.refreshAllWidgets(getActivityContext());

                //start notification service if enabled
                startNotificationServiceIfNeeded();

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });


        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });

        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addressAdapter != null) {
                    // With nothing selected, a tap on delete leaves edit mode instead of deleting,
                    // and the two icons swap back.
                    if (!addressAdapter.isAnySelected()) {
                        isEditing = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        editLocationIcon.setVisibility(View.VISIBLE);
                        addressAdapter.setEditMode(false);
                    } else {
                        addressAdapter.deleteItems(0);
                    }

                }
            }
        });


        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is matched in onActivityResult to reload the list after a
                // search.
                startActivityForResult(intent, 115);
            }
        });

        // Editing is offered only when at least one address is present.
        editLocationIcon.setVisibility(addressList.isEmpty() ? View.GONE : View.VISIBLE);

    }

    @Override
    public synchronized void finishOnce() {
        finishWithResult();
    }

    private void finishWithResult() {
        boolean isCurrentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // The screen may close only if at least one address is stored or current location is on.
        // For example, with an empty list and detection off, the toast is shown and the activity
        // stays open.
        if (Preference.getAddressList(getActivityContext()) != null && Preference.getAddressList(getActivityContext()).size() != 0 || isCurrentLocationEnabled) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            if (listChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the search screen (code 115) reloads anything; a cancelled
        // search leaves the list and the flags untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 115) {
                listChanged = true;
                if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                    addressList = Preference.getAddressList(this);
                } else {
                    addressList = new ArrayList<>();
                }
                // The old adapter's items are passed to the new adapter's restoreState before the
                // new adapter is attached.
                List<Address> prevAddress = new ArrayList<>();
                if (addressAdapter != null) {
                    prevAddress = addressAdapter.getItems();
                }
                addressAdapter = new AddressAdapter(this, addressList, isEditing, this, this);
                addressAdapter.restoreState(prevAddress);
                myLocationList.setAdapter(addressAdapter);
                addressAdapter.notifyDataSetChanged();

                // Reads the stored list again rather than addressList, and hides both icons when
                // nothing is stored.
                if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                    editLocationIcon.setVisibility(View.GONE);
                    deleteLocationIcon.setVisibility(View.GONE);
                }
                WeatherUtils.refreshAllWidgets(getActivityContext());
                startNotificationServiceIfNeeded();
            }
        }
    }

    private void startNotificationServiceIfNeeded() {
        // The service is started only while the ongoing-notification setting is on; otherwise
        // nothing happens.
        boolean isNotificationEnable = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (isNotificationEnable) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }

    private void enterEditMode() {
        // Repeated taps do nothing once edit mode is on.
        if (!isEditing) {
            isEditing = true;
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.VISIBLE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));

            // The adapter is normally built in initViews, so this branch only covers a null
            // adapter.
            if (addressAdapter == null) {
                addressAdapter = new AddressAdapter(this, addressList, isEditing, this, this);
                myLocationList.setAdapter(addressAdapter);

            } else {

                addressAdapter.setEditMode(isEditing);
            }

            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddressItemClick(View view, int position, boolean isLongClick) {
        // Only the row layout id ll_my_location is handled; taps on any other view id are ignored.
        switch (view.getId()) {
            case R.id.ll_my_location:
                final Intent intent = new Intent();
                if (listChanged)
                    intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                // Position is used directly as an index into addressList to read the tapped
                // address's formatted text.
                intent.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
                setResult(RESULT_OK, intent);
                // Unlike finishWithResult, this path does not check that an address remains and
                // uses no custom transition.
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finishWithResult sets the result and the change flag before super.onBackPressed runs.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onAddressListChanged() {
        // The list is reloaded from Preference and the adapter rebuilt only in edit mode;
        // otherwise the current addressList is kept.
        if (isEditing) {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                addressList = Preference.getAddressList(this);
            } else {
                addressList = new ArrayList<>();
            }

            addressAdapter = new AddressAdapter(this, addressList, isEditing, this, this);
            myLocationList.setAdapter(addressAdapter);
        }

        listChanged = true;
        // Checks the local list, so outside edit mode the icons follow addressList as it was last
        // loaded.
        if (addressList.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        }
        WeatherUtils.refreshAllWidgets(getActivityContext());
        startNotificationServiceIfNeeded();
    }
}
