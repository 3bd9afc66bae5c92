/*
 * Lets the user pick a hotel from a list and returns the choice to the calling activity. The list
 * comes either from a network request to the "endpoint" extra or from a JSON byte array in the
 * "list" extra. Both paths end in refreshHotelList, which fills the adapter and only then attaches
 * the search watcher. Typing filters the adapter against the full list by name. Tapping a row
 * returns the hotel's URLs, id and titles with RESULT_OK, while back or the back arrow returns
 * RESULT_CANCELED.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.PropertyAdapter;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.StringUtil;
import com.calvinor.revinateandroid.util.ViewAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchPropertyActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Delay in milliseconds before asking for the soft keyboard on the search field.
     */
    private static final int POST_DELAYED = 50;
    private PropertyAdapter mAdapter;
    private List<Hotel> mHotelList;
    private List<Hotel> mCacheHotelList;
    private ListView mListView;
    private EditText mSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_property_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (DeviceUtil.hasGingerbread() && !DeviceUtil.hasHoneycomb()) {
            getSupportActionBar().hide();
        }

        mListView = (ListView) findViewById(R.id.search_list);
        mSearchText = (EditText) findViewById(R.id.text_view_search);

        findViewById(R.id.left_nav_back).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Posted with a delay so the request runs after onCreate has returned, not while the
        // layout is still being set up.
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtil.showSoftInput(mSearchText, SearchPropertyActivity.this);
            }
        }, POST_DELAYED);

        String endPoint = getIntent().getStringExtra("endpoint");
        if (endPoint != null) {
            CalvinorApi.getJsonListRequest(endPoint, Hotel.class, new HotelListener(new ViewAction(findViewById(R.id.progress_bar), mListView)));
        } else {
            // Without an endpoint, the intent is expected to carry the hotel list as serialized
            // "list" bytes instead.
            parseHotelList(getIntent().getExtras().getByteArray("list"));
        }
    }

    private void parseHotelList(byte[] serializedData) {
        try {
            ObjectMapper mapper = CalvinorApplication.getObjectMapper();
            // Builds a List<Hotel> type so that Jackson maps each JSON array element to a Hotel
            // rather than to a generic map.
            List<Hotel> list = mapper.readValue(serializedData, mapper.getTypeFactory().constructCollectionType(List.class, Hotel.class));
            refreshHotelList(list);
        } catch (JsonParseException e) {
            LogIt.e(this, e, e.getMessage());
        } catch (JsonMappingException e) {
            LogIt.e(this, e, e.getMessage());
        } catch (IOException e) {
            LogIt.e(this, e, e.getMessage());
        }
    }

    private void refreshHotelList(List<Hotel> list) {
        // The adapter starts from a separate copy, which leaves mHotelList untouched as the full
        // list that every search filters.
        mHotelList = list;
        mCacheHotelList = new ArrayList<>(list);
        mAdapter = new PropertyAdapter(this, mCacheHotelList);
        mListView.setAdapter(mAdapter);
        // The watcher is attached only after a list exists, because onTextChanged iterates
        // mHotelList.
        mSearchText.addTextChangedListener(new SearchTextWatcher());
    }

    @Override
    public void onClick(View v) {
        DeviceUtil.closeSoftInput(mSearchText, this);
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Hotel item = mAdapter.getItem(position);
        if (item != null) {
            CalvinorApplication.getInstance().setCurrentActiveItem(item);
            Intent intent = new Intent();
            intent.putExtra("review_url", item.getReviews());
            intent.putExtra("hotel_id", StringUtil.getIdFromUri(item.getUri()));
            intent.putExtra("page_title", item.getDisplayName());
            // The entry whose name equals the all_properties_reviews string gets the
            // calvinor_all_properties header; every other hotel uses its display name.
            String headerTitle = item.getName().equals(getString(R.string.all_properties_reviews)) ?
                    getString(R.string.calvinor_all_properties) : item.getDisplayName();
            intent.putExtra("header_title", headerTitle);
            intent.putExtra("response_template", item.getResponseTemplates());
            intent.putExtra("extra_social_ulr", item.getSocialMediaAccounts());
            DeviceUtil.closeSoftInput(view, this);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // A null item sets RESULT_CANCELED but leaves the activity open, so another row can
            // still be chosen.
            LogIt.e(this, "Hotel result is null");
            setResult(Activity.RESULT_CANCELED);
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            List<Hotel> copyList = new ArrayList<>();
            // Matches a case-insensitive substring of the name. Typing "  Grand " becomes "grand"
            // and keeps "The Grand Hotel". An empty field matches every hotel, since contains("")
            // is true.
            String textSearch = s.toString().toLowerCase().trim();
            for (Hotel hotel : mHotelList) {
                if (hotel.getName().toLowerCase().contains(textSearch)) {
                    copyList.add(hotel);
                }
            }
            mAdapter.setHotelList(copyList);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Delivers the fetched hotels to refreshHotelList. The ViewAction built in onCreate, wrapping
     * the progress bar and list view, is handed to BaseNetworkListener.
     */
    private class HotelListener extends BaseNetworkListener<List<Hotel>> {
        public HotelListener(ServiceAction action) {
            super(action);
        }

        @Override
        public void onResponse(List<Hotel> response) {
            super.onResponse(response);
            refreshHotelList(response);
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(SearchPropertyActivity.this);
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }
}
