/*
 * Builds a support ticket from a form and POSTs it as JSON to the URL passed in the intent.
 * onCreate fills the subject and wires the buttons. The assignee and watcher buttons open
 * AddTicketUsersActivity, and its choice comes back through the application's extra map in
 * onActivityResult, after which updateUsers relabels both buttons. submitTicket checks the
 * subject, turns each chosen user into a small JSON object with toUserInfo and sends the request
 * with a TicketListener. On success that listener returns RESULT_OK to the caller and finishes; on
 * failure it shows an error banner and the form stays open.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticket form for a review or mention: subject, content, assignee and watchers (picked in
 * AddTicketUsersActivity) and close-on-response. The ticket is POSTed to the "ticket_url" extra
 * and the caller gets "is_ticket_submited".
 */
public class AddTicketActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tells onActivityResult which picker answered, so the two codes must differ.
     */
    private static final int PICK_ASSIGNEE = 1;
    private static final int PICK_WATCHERS = 2;

    private EditText mSubject;
    private EditText mContent;
    private Button mAssigneeButton;
    private Button mWatchersButton;
    private CheckBox mCloseOnResponse;
    private String mTicketUrl;
    /**
     * Null means the ticket has no assignee; the button then reads "nobody" and no "assignee" key
     * is sent.
     */
    private User mAssignee;
    /**
     * Starts empty rather than null so updateUsers and submitTicket can loop over it at once; a
     * pick replaces the whole list.
     */
    private List<User> mWatchers = new ArrayList<>();
    private ProgressBarAction mProgressBarAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSubject = findViewById(R.id.add_ticket_subject);
        mContent = findViewById(R.id.add_ticket_content);
        mAssigneeButton = findViewById(R.id.add_ticket_assignee);
        mWatchersButton = findViewById(R.id.add_ticket_watchers);
        mCloseOnResponse = findViewById(R.id.add_ticket_close_on_response);
        mAssigneeButton.setOnClickListener(this);
        mWatchersButton.setOnClickListener(this);
        findViewById(R.id.add_ticket_submit).setOnClickListener(this);
        mProgressBarAction = new ProgressBarAction(this);

        String reviewTitle = getIntent().getStringExtra("review_title");
        String subject = getIntent().getStringExtra("subject");
        mTicketUrl = getIntent().getStringExtra("ticket_url");
        ((TextView) findViewById(R.id.add_ticket_review_title)).setText(reviewTitle);
        // Mentions send no subject; their title stands in for it.
        mSubject.setText(TextUtils.isEmpty(subject) ? reviewTitle : subject);
        // Runs last, after the buttons are found, so both labels show "nobody" before any pick.
        updateUsers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_ticket_assignee:
                // The single assignee is wrapped in a list of zero or one entries so both buttons
                // can share pickUsers.
                List<User> assignee = new ArrayList<>();
                if (mAssignee != null) {
                    assignee.add(mAssignee);
                }
                pickUsers(assignee, R.string.add_ticket_pick_assignee, true, PICK_ASSIGNEE);
                break;
            case R.id.add_ticket_watchers:
                pickUsers(mWatchers, R.string.add_ticket_pick_watchers, false, PICK_WATCHERS);
                break;
            case R.id.add_ticket_submit:
                submitTicket();
                break;
        }
    }

    /**
     * AddTicketUsersActivity pre-marks the users stored in the preferences and hands the choice
     * back through the "selected_members" map entry.
     */
    private void pickUsers(List<User> selected, int titleRes, boolean single, int requestCode) {
        // The preferences get a copy, so changes the picker makes to that list never reach
        // mWatchers directly.
        CalvinorApplication.getPreferences().setSelectedUsers(new ArrayList<>(selected));
        Intent intent = new Intent(this, AddTicketUsersActivity.class);
        // The user list comes from the current active property or group, so one must be set before
        // this screen opens.
        intent.putExtra("users_url", CalvinorApplication.getInstance().getCurrentActiveItem().getUsers());
        intent.putExtra("page_title", getString(titleRes));
        intent.putExtra("is_selecting_contact", single);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the current assignee and watchers.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A missing entry also leaves the selection untouched.
        List<User> users = (List<User>) CalvinorApplication.getInstance().removeActivityExtraMap("selected_members");
        if (users == null) {
            return;
        }
        if (requestCode == PICK_ASSIGNEE) {
            // An empty result clears the assignee; if several users come back, only the first is
            // kept.
            mAssignee = users.isEmpty() ? null : users.get(0);
        } else if (requestCode == PICK_WATCHERS) {
            mWatchers = users;
        }
        updateUsers();
    }

    private void updateUsers() {
        mAssigneeButton.setText(getString(R.string.add_ticket_assignee,
                mAssignee == null ? getString(R.string.add_ticket_nobody) : mAssignee.getFullName()));
        List<String> names = new ArrayList<>();
        for (User user : mWatchers) {
            names.add(user.getFullName());
        }
        // Names are joined with ", ", so watchers "A B" and "C D" show as "A B, C D"; an empty
        // list shows the "nobody" text.
        mWatchersButton.setText(getString(R.string.add_ticket_watchers,
                names.isEmpty() ? getString(R.string.add_ticket_nobody) : TextUtils.join(", ", names)));
    }

    private void submitTicket() {
        // Trimming means a subject of only spaces counts as empty and is refused; the content is
        // sent as typed.
        String subject = mSubject.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            showErrorNotification(getString(R.string.error_title), getString(R.string.add_ticket_subject_required), false);
            return;
        }
        try {
            JSONObject ticket = new JSONObject();
            ticket.put("subject", subject);
            ticket.put("content", mContent.getText().toString());
            // The flag is sent as the API's string constants rather than a JSON boolean.
            ticket.put("closeOnResponse", mCloseOnResponse.isChecked() ? CalvinorApi.API_TRUE_STRING : CalvinorApi.API_FALSE_STRING);
            if (mAssignee != null) {
                ticket.put("assignee", toUserInfo(mAssignee));
            }
            JSONArray watchers = new JSONArray();
            for (User user : mWatchers) {
                watchers.put(toUserInfo(user));
            }
            // Watchers are always sent, as an empty array when nobody is picked.
            ticket.put("watchers", watchers);
            TicketListener listener = new TicketListener();
            // Runs before the request is queued, so it happens even if the response comes back
            // quickly.
            listener.showAction();
            CalvinorApi.postJsonObjectRequest(mTicketUrl, ticket, Ticket.class, listener);
        } catch (JSONException e) {
            // On a JSON error no request is sent and nothing is shown to the user beyond the log.
            LogIt.e(this, e, e.getMessage());
        }
    }

    /**
     * A user in the shape of Ticket.UserInfo.
     */
    private JSONObject toUserInfo(User user) throws JSONException {
        // Holds only uri, firstName and lastName, the fields the ticket's user entries carry.
        JSONObject userInfo = new JSONObject();
        userInfo.put("uri", user.getUri());
        userInfo.put("firstName", user.getFirstName());
        userInfo.put("lastName", user.getLastName());
        return userInfo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the form without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class TicketListener extends BaseNetworkListener<Ticket> {

        TicketListener() {
            // The progress action goes to the base listener, which the super calls below also run
            // through.
            super(mProgressBarAction);
        }

        @Override
        public void onResponse(Ticket ticket) {
            super.onResponse(ticket);
            LogIt.d(AddTicketActivity.this, "Ticket created");
            Intent data = new Intent();
            // The caller reads this exact key, spelling included.
            data.putExtra("is_ticket_submited", true);
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // The activity stays open, so the user can submit again.
            showErrorNotification(getString(R.string.error_title), getString(R.string.unexpected_error_message), false);
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(AddTicketActivity.this);
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }
}
