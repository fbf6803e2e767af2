/*
 * Searches for locations as the user types. Typed text is debounced and looked up in the local
 * store, and a geocode request is sent only when that lookup finds nothing or the user asks
 * through the search key or the recent-search label. A server reply is saved into the local store
 * and then read back through another local search, and that read-back fills the list. currentQuery
 * holds the field text so that stale callbacks are dropped, and pendingQuery holds the query
 * waiting for the server. A 10-second handler timeout ends the wait. Picking an address saves it
 * to preferences unless it is already stored, returns it as the result and closes the screen.
 */
package com.ralretra.forecastpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.lockscreen.AddressListAdapter;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.database.LocalDataStore;
import com.ralretra.forecastpro.database.Preference;
import com.ralretra.forecastpro.models.location.Address;
import com.ralretra.forecastpro.models.location.ResultSearch;
import com.ralretra.forecastpro.models.search.SearchAddress;
import com.ralretra.forecastpro.models.search.SearchAddressEntity;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.UrlBuilder;
import com.ralretra.forecastpro.network.VolleyRequestHelper;
import com.ralretra.forecastpro.weather.ItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends BaseActivity implements ItemClickListener {

    private EditText searchEditText;
    private PublishSubject<String> searchSubject;
    /**
     * Disposed in onDestroy, so that no debounced emission runs a search after the activity is
     * destroyed.
     */
    private Disposable searchSubscription;
    /**
     * Created lazily by resetTimeout, and bound to the thread that first calls it, here the main
     * thread.
     */
    private Handler handler;
    private View progressBar;

    private ImageView closeButton;
    private ListView resultList;
    private AddressListAdapter adapter;
    private ArrayList<Address> addressList = new ArrayList<>();
    private View searchContainer;

    private String currentQuery = "";
    /**
     * This is the query sent to the server and still unanswered. searchLocal skips text equal to
     * it. It returns to empty when the reply's local lookup completes or when the timeout fires.
     */
    private String pendingQuery = "";


    /**
     * Updated by the global-layout listener. The close button uses it to choose between hiding the
     * keyboard and leaving the screen.
     */
    private boolean keyboardVisible = false;
    /**
     * True from the moment a server request is sent until its matching reply is handled or the
     * timeout fires. While it is false, onSuccess ignores replies.
     */
    private boolean waitingForServer = false;
    /**
     * Shown when a local search found matches. Tapping it forces a server search for the trimmed
     * field text.
     */
    private TextView recentSearchedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        initViews();
    }

    private void initViews() {
        searchContainer = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentSearchedText = findViewById(R.id.tv_recent_address_searched);
        searchEditText = findViewById(R.id.et_search_location);
        resultList = findViewById(R.id.lv_search_location);

        // Stays hidden until a local search returns matches.
        recentSearchedText.setVisibility(View.GONE);
        setupSearchSubject();
        setupKeyboardListener();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With empty text the button hides the keyboard, or goes back if the keyboard is
                // already hidden. With text present it clears the field, and the text watcher then
                // empties the list.
                if (searchEditText.getText().toString().isEmpty()) {
                    if (keyboardVisible)
                        UtilsLib.hideKeyboard(getActivityContext(), searchEditText);
                    else
                        onBackPressed();
                } else {
                    searchEditText.setText("");
                }
            }
        });
        recentSearchedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentSearchedText.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getActivityContext(), searchEditText);
                searchOnServer(searchEditText.getText().toString().trim());
            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // currentQuery is the untrimmed field text. Local callbacks compare their key
                // against it, server callbacks against its trimmed form, so results for stale
                // queries are discarded.
                currentQuery = searchEditText.getText().toString();
                // Empty text clears the list right away. This cannot go through the debounced
                // path, because that path ignores empty strings.
                if (searchEditText.getText().toString().isEmpty()) {
                    recentSearchedText.setVisibility(View.GONE);
                    addressList.clear();
                    showAddressList();
                } else {
                    searchSubject.onNext(searchEditText.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Other actions return false so the default
                // handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentSearchedText.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(
                            getActivityContext(),
                            searchEditText);
                    searchOnServer(searchEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Typed text goes through a 400 ms debounce, so a burst of keystrokes produces one local
     * search for the last value. The result is handled on the main thread.
     */
    private void setupSearchSubject() {
        searchSubject = PublishSubject.create();

        // debounce typed text before searching locally; disposed in onDestroy
        searchSubscription = searchSubject
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String text) {
                        if (text == null || text.isEmpty()) return;
                        searchLocal(text);
                    }
                });
    }

    private void setupKeyboardListener() {
        searchContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // a large height difference means the soft keyboard is shown
                        int heightDiff = searchContainer.getRootView().getHeight()
                                - searchContainer.getHeight();
                        // The 200-pixel threshold compares the root height with the container
                        // height. For example, a root of 1920 and a container of 1100 give 820, so
                        // the keyboard counts as visible.
                        keyboardVisible = heightDiff > 200;
                    }
                });
    }

    // show list address
    public void showAddressList() {
        // A new adapter is built on every call, over the same addressList instance that the
        // callbacks mutate.
        adapter = new AddressListAdapter(this, addressList, this);
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);
    }

    private void searchLocal(final String text) {
        // Text equal to the query awaiting a server reply is not searched locally, because that
        // reply's own local lookup fills the list.
        if (!pendingQuery.equals(text)) {
            DebugLog.loge( "searchLocal" );
            LocalDataStore.getInstance().searchLocal(this, text, new LocalDataStore.SearchLocalListener() {
                @Override
                public void onSuccess(String textKey, List<Address> results) {
                    boolean found = currentQuery.equals( textKey );
                    try {
                        if (found) {
                            addressList.clear();
                            // The local results are capped at 50. For example, 73 matches copy
                            // indices 0 to 49, and the sublist is copied into a new list before it
                            // is added.
                            if(results.size() >= 50) {
                                addressList.addAll( new ArrayList<>( results.subList( 0, 50 ) ) );
                            } else {
                                addressList.addAll( results );
                            }
                            showAddressList();
                        }
                        if (found) {
                            // When the store has no match, the same text goes to the server and
                            // the recent-search label stays hidden.
                            if (addressList.isEmpty()) {
                                recentSearchedText.setVisibility( View.GONE );
                                searchOnServer( text );
                            } else {
                                recentSearchedText.setVisibility( View.VISIBLE );
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.loge( e );
                    }
                }
            });
        }
    }


    // get data from server
    private void searchOnServer(String searchText) {
        // When offline, only a toast is shown, and pendingQuery, the progress bar and the timeout
        // stay unchanged.
        if (WeatherUtils.isNetworkConnected(this)) {
            pendingQuery = searchText;
            progressBar.setVisibility(View.VISIBLE);
            waitingForServer = true;
            DebugLog.loge( "searchOnServer" );
            VolleyRequestHelper requestHelper = new VolleyRequestHelper();
            // searchText is passed as the extra, so it comes back as the third argument of
            // onSuccess and can be matched against the current field.
            requestHelper.requestGetWithExtra(
                    UrlBuilder.buildGeocodeUrl(searchText), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, searchText);
            resetTimeout();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Wait limit in milliseconds before a server search is given up.
     */
    private static int TIMEOUT_WAITING_SERVER = 10000;
    public void resetTimeout() {
        if(handler == null) {
            handler = new Handler();
        }
        // The old callback is removed first, so only one timeout is pending. Two searches 3 s
        // apart fire a single timeout 10 s after the second one.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, TIMEOUT_WAITING_SERVER);
    }
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Fires only while a reply is still awaited, so a reply that was already handled turns
            // this into a no-op.
            if(waitingForServer) {
                waitingForServer = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                searchLocal(searchEditText.getText().toString().trim());
                pendingQuery = "";
            }
        }
    };

    private void saveSearchResults(String text, ResultSearch resultSearch) {
        if (text == null || text.isEmpty() || resultSearch == null || resultSearch.getResults() == null)
            return;
        SearchAddress searchAddress = new SearchAddress();
        // The key is stored with diacritics removed via WeatherUtils.
        searchAddress.key = WeatherUtils.removeDiacritics(text);
        List<SearchAddressEntity> results = new ArrayList<>();
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            // An entry that throws, for example one missing its geometry, is skipped, and the
            // remaining entries are still saved.
            try {
                Address address = resultSearch.getResults().get(i);
                SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                searchAddressEntity.address_name = address.getFormatted_address();
                searchAddressEntity.country_name = "";
                searchAddressEntity.latitude = address.getGeometry().getLocation().getLat();
                searchAddressEntity.longitude = address.getGeometry().getLocation().getLng();
                results.add(searchAddressEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        searchAddress.results = results;
        LocalDataStore.getInstance().saveAddressSearched(this, searchAddress);
    }


    @Override
    protected void onDestroy() {
        // Stops the debounced pipeline, so a keystroke pending at destruction never reaches
        // searchLocal.
        searchSubscription.dispose();
        super.onDestroy();
    }

    @Override
    public synchronized void finishOnce() {
        closeScreen();
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String searchText) {
        super.onSuccess(requestType, response, searchText);
        // draw address data list
        DebugLog.logd("searchText: " + searchText );
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            // A null result from malformed JSON means nothing is saved and the progress bar stays
            // until the timeout.
            ResultSearch resultSearch = parseResultSearch(response);
            if (resultSearch != null) {
                // The reply is saved even when it no longer matches the field, so a later local
                // search for that text can find it.
                saveSearchResults(searchText, resultSearch);
                // The list is updated only when the reply matches the trimmed current text and a
                // reply is still awaited. Otherwise waitingForServer stays true and the timeout
                // later hides the progress bar.
                if (searchText.equals(currentQuery.trim()) && waitingForServer) {
                    waitingForServer = false;
                    // The list is filled from a local search of currentQuery rather than from the
                    // parsed reply, so it shows whatever the store returns for that text.
                    LocalDataStore.getInstance().searchLocal(this, currentQuery, new LocalDataStore.SearchLocalListener() {
                        @Override
                        public void onSuccess(String textKey, List<Address> results) {
                            progressBar.setVisibility( View.GONE );
                            recentSearchedText.setVisibility( View.GONE );
                            pendingQuery = "";
                            // Compares the field text with the key, so a reply for text changed
                            // since is not shown.
                            if(searchEditText.getText().toString().equals(textKey)) {
                                try {
                                    addressList.clear();
                                    // Unlike the debounced local path, this path does not apply
                                    // the 50-entry cap.
                                    addressList.addAll( results );
                                    showAddressList();
                                } catch (Exception e) {
                                    DebugLog.loge( e );
                                }
                                if (addressList.isEmpty()) {
                                    UtilsLib.showToast( getActivityContext(), getString(R.string.lbl_no_result_found));
                                }
                            }

                        }
                    });
                }
            }
        }

    }


    /**
     * Returns null on malformed JSON, which onSuccess treats as no result.
     */
    private ResultSearch parseResultSearch(String response) {
        ResultSearch resultSearch = null;
        try {
            Gson gson = new Gson();
            // The response is parsed into a JsonObject first and then mapped to ResultSearch
            // through a TypeToken, so any Gson failure in either step ends up in the catch.
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            resultSearch = gson.fromJson(jsonObject, new TypeToken<ResultSearch>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSearch;
    }


    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        boolean isExist = false;
        switch (view.getId()) {
            case R.id.ll_item_search:
                // The duplicate check compares formatted addresses without regard to case, so
                // "Paris, France" matches "paris, france". Saved entries with a null formatted
                // address never match.
                if (Preference.getAddressList(this) != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        isExist = address.getFormatted_address() != null;
                        isExist = isExist & addressList.get(position).getFormatted_address().equalsIgnoreCase(address.getFormatted_address());
                        if (isExist) break;
                    }
                }
                // Only new addresses are stored and returned with RESULT_OK. A duplicate closes
                // the screen without setting a result.
                if (!isExist) {
                    Preference.addDataBase(this, addressList.get(position));
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    data.putExtra("KEY_ADD_ADDRESS_SEARCH", addressList.get(position));
                }
                finish();
                break;
        }
    }
}
