/*
 * Renders one ticket read-only. The ticket list is taken from the application's shared extra map
 * under "ticket_list" and indexed by the "position" intent extra (default 0), so the list must be
 * stored before this activity starts. The header, assignee, watchers and creator are filled from
 * that ticket. Its notes feed a TicketActivityAdapter in a non-scrolling list. Home in the action
 * bar finishes the activity.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.ui.adapter.TicketActivityAdapter;
import com.calvinor.revinateandroid.ui.widget.UnScrollableRecyclerView;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ticket at the "position" extra of the list shared under "ticket_list", with its
 * notes as the activity list.
 */
public class TicketDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Ticket> tickets = (List<Ticket>) CalvinorApplication.getInstance().getActivityExtraMap("ticket_list");
        // The position must fall inside the stored list; otherwise get throws
        // IndexOutOfBoundsException.
        Ticket ticket = tickets.get(getIntent().getIntExtra("position", 0));

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(String.format("#%s", ticket.getTicketNum()));
        ((TextView) findViewById(R.id.ticket_detail_subject)).setText(ticket.getSubject());
        ((TextView) findViewById(R.id.ticket_detail_status)).setText("open".equalsIgnoreCase(ticket.getStatus()) ? "Open" : "Resolved");
        ((TextView) findViewById(R.id.ticket_detail_hotel)).setText(ticket.getHotelName());
        ((TextView) findViewById(R.id.ticket_detail_assignee)).setText(getString(R.string.add_ticket_assignee, getName(ticket.getUserInfo())));
        // Each watcher becomes "First Last". With a null watcher list this stays empty and the
        // joined text is an empty string inside the watchers template.
        List<String> watchers = new ArrayList<>();
        if (ticket.getWatchers() != null) {
            for (Ticket.UserInfo watcher : ticket.getWatchers()) {
                watchers.add(getName(watcher));
            }
        }
        ((TextView) findViewById(R.id.ticket_detail_watchers)).setText(getString(R.string.add_ticket_watchers, TextUtils.join(", ", watchers)));
        // A null note list is replaced by an empty one, so both the creator lookup and the adapter
        // receive a list.
        List<Ticket.TicketNotes> notes = ticket.getTicketNotes() == null ? new ArrayList<Ticket.TicketNotes>() : ticket.getTicketNotes();
        // As in the ticket list, the first note's author is the creator, else the assigner.
        Ticket.UserInfo creator = notes.isEmpty() ? null : notes.get(0).getCreatedBy();
        // Also covers a first note with no author: when notes exist but getCreatedBy returns null,
        // the assigner is used instead.
        if (creator == null) {
            creator = ticket.getAssigner();
        }
        ((TextView) findViewById(R.id.ticket_detail_created_by)).setText(getString(R.string.ticket_detail_created_by,
                getName(creator), StringUtil.getMMMDTime(ticket.getCreateAt())));
        ((TextView) findViewById(R.id.ticket_detail_content)).setText(ticket.getContent());

        UnScrollableRecyclerView activityList = findViewById(R.id.ticket_detail_activity_list);
        activityList.setLayoutManager(new LinearLayoutManager(this));
        activityList.setAdapter(new TicketActivityAdapter(notes));
    }

    private String getName(Ticket.UserInfo userInfo) {
        // A null user gives an empty name, while a null first or last name prints as "null"
        // through String.format.
        return userInfo == null ? "" : String.format("%s %s", userInfo.getFirstName(), userInfo.getLastName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation only finishes this activity, returning to the screen that started it;
            // the super call still runs afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
