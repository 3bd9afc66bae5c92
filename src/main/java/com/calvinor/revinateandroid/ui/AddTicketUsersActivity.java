/*
 * Lets the user pick users from a list fetched from a URL given in the launching intent, marks
 * those already chosen, and returns the choice. onCreate reads the stored selection and the intent
 * extras, then starts the request. UsersBaseNetworkListener pre-marks stored users, sorts the list
 * by first name and hands it to the adapter through updateUI. SearchTextWatcher filters the loaded
 * list into a second list on each keystroke. The adapter reports counts through onUserSelected and
 * can end the screen through onFirstContactSelected; both exits go through doneExecutor, which
 * stores the selection on the application object and finishes with RESULT_OK.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.adapter.UserAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddTicketUsersActivity extends BaseFragmentActivity implements UserAdapter.SelectedUsersNotifier {

    private ListView mListView;
    private ProgressBar mProgressBar;
    private TextView mSelectedCountView;

    private EditText mSearchText;
    private UserAdapter mAdapter;
    /**
     * Full loaded list, sorted after load; it stays empty until the response arrives, so a search
     * typed earlier matches nothing.
     */
    private List<User> mUserList = new ArrayList<>();
    /**
     * Reused buffer holding the current search matches, cleared and refilled on every text change.
     */
    private List<User> mCacheUserList = new ArrayList<>();
    private boolean mIsSelectingContact;
    private CalvinorAppPreferences mPreferences;
    private List<User> mSelectedUsers;
    private RelativeLayout mCountWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ticket_search_layout);
        mPreferences = CalvinorApplication.getPreferences();
        // Selection saved earlier; on load it pre-marks matching users and gives the count shown.
        mSelectedUsers = mPreferences.getSelectedUsers();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mListView = findViewById(R.id.list_view);
        mProgressBar = findViewById(R.id.progress_bar);

        mSelectedCountView = findViewById(R.id.contacts_selected);
        mCountWrapper = findViewById(R.id.content_wrapper);

        mSearchText = findViewById(R.id.text_view_search);
        mSearchText.setTextColor(Color.BLACK);
        mSearchText.addTextChangedListener(new SearchTextWatcher());

        String url = getIntent().getStringExtra("users_url");
        String pageTitle = getIntent().getStringExtra("page_title");
        // Passed to the adapter when it is created; defaults to false when the extra is missing.
        mIsSelectingContact = getIntent().getBooleanExtra("is_selecting_contact", false);

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(pageTitle);
        // The progress bar is hidden only in onResponse; onErrorResponse does nothing beyond the
        // base listener.
        CalvinorApi.getJsonListRequest(url, User.class, new UsersBaseNetworkListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_users, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_done:
                doneExecutor();
                break;
        }
        // Both handled items still fall through to the superclass call, so its return value is
        // what the framework receives.
        return super.onOptionsItemSelected(item);

    }

    private void doneExecutor() {
        // Before the users have loaded there is no adapter, and the stored selection is kept.
        List<User> users = mAdapter != null ? mAdapter.getSelectedUsers() : mSelectedUsers;
        // The selection travels through the application object under "selected_members"; setResult
        // carries no data intent.
        CalvinorApplication.getInstance().putActivityExtraMap("selected_members", users);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void updateUI(List<User> result) {

        // The adapter is built once, on the first call, whether that comes from the response or
        // from an early keystroke; later calls only replace its items.
        if (mListView.getAdapter() == null) {
            mAdapter = new UserAdapter(this, mIsSelectingContact);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.setItems(result);
    }

    @Override
    public void onUserSelected(int noOfUsers) {
        // For example 3 shows the wrapper with the text formatted from "3", while 0 hides the
        // wrapper.
        if (noOfUsers > 0) {
            mCountWrapper.setVisibility(View.VISIBLE);
            mSelectedCountView.setText(getString(R.string.add_ticket_contacts_selected, String.valueOf(noOfUsers)));
        } else {
            mCountWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFirstContactSelected() {
        // Ends the screen as soon as the adapter reports its first pick, returning whatever the
        // adapter holds as selected.
        doneExecutor();
    }

    private class UsersBaseNetworkListener extends BaseNetworkListener<List<User>> {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void onResponse(List<User> result) {
            super.onResponse(result);
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            if (mSelectedUsers != null) {
                for (User user : mSelectedUsers) {
                    // Matching relies on User's equality through contains and indexOf; stored
                    // users missing from the response are skipped.
                    if (result.contains(user)) {
                        result.get(result.indexOf(user)).setIsSelected(true);
                    }
                }
                // The count shown is the size of the stored selection, so it includes users not
                // found in this response.
                onUserSelected(mSelectedUsers.size());
            }
            mUserList = result;
            // Sorts the response list in place, because mUserList and result are the same object.
            Collections.sort(mUserList, ContactComparator.getInstance());
            updateUI(mUserList);
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(AddTicketUsersActivity.this);
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }

    public static class ContactComparator implements Comparator<User> {
        private static ContactComparator sInstance;

        public static ContactComparator getInstance() {
            // Created on first use and shared by every later caller.
            if (sInstance == null) sInstance = new ContactComparator();
            return sInstance;
        }

        @Override
        public int compare(User user1, User user2) {
            // Compares first names only, ignoring case, so "anna" sorts before "Bob"; equal first
            // names return 0 and keep their order, since Collections.sort is stable.
            return user1.getFirstName().compareToIgnoreCase(user2.getFirstName());
        }
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mCacheUserList.clear();
            for (User user : mUserList) {
                // Case-insensitive substring match on the full name, with the query trimmed. For
                // example " smi" matches "John Smith". An empty query matches every user, because
                // every string contains "".
                if (user.getFullName().toLowerCase().contains(s.toString().toLowerCase().trim())) {
                    mCacheUserList.add(user);
                }
            }
            updateUI(mCacheUserList);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
