/*
 * Binds a list of Ticket objects to list rows. Each row shows the subject, number, open or
 * resolved status, assignee, creator with creation time, one note's text and the hotel name. The
 * adapter keeps the caller's list rather than a copy: setTicketList refills that same list and
 * redraws, and getCount, getItem and getView all read it. Rows are recycled through a ViewHolder
 * kept in each row's tag, so getView rewrites every field on every bind.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.List;

public class TicketListAdapter extends BaseAdapter {

    /**
     * Taken from the context once and used by getView to inflate new rows.
     */
    private LayoutInflater mInflater;
    private List<Ticket> mTicketList;


    /**
     * The list is kept by reference, not copied. getCount calls size() on it, so it has to be
     * non-null before the adapter is attached.
     */
    public TicketListAdapter(Context context, List<Ticket> ticketList) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTicketList = ticketList;
    }

    /**
     * The contents are replaced in place rather than the reference, so the list passed to the
     * constructor and returned by getTicketList stays the same object. Passing that same list only
     * redraws. If no list was given, this only logs.
     */
    public void setTicketList(List<Ticket> ticketList) {
        if (mTicketList != null) {
            if (mTicketList != ticketList) {
                mTicketList.clear();
                mTicketList.addAll(ticketList);
            }
            notifyDataSetChanged();
        } else {
            LogIt.e(TicketListAdapter.class, "mTicketList is null");
        }
    }

    public List<Ticket> getTicketList() {
        return mTicketList;
    }

    @Override
    public int getCount() {
        return mTicketList.size();
    }

    @Override
    public Ticket getItem(int position) {
        return mTicketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so a row's id changes when the list is refilled or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        // A new row is inflated and its child views are looked up once; later binds reuse them
        // through the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.ticket_list_item, null);

            holder.titleView = (TextView)v.findViewById(R.id.ticket_title);
            holder.numberView = (TextView)v.findViewById(R.id.ticket_number);
            holder.statusView = (TextView)v.findViewById(R.id.ticket_status);
            holder.statusLayout = (LinearLayout)v.findViewById(R.id.ticket_status_layout);
            holder.assignedView = (TextView)v.findViewById(R.id.ticket_assigned);
            holder.createdByView = (TextView)v.findViewById(R.id.ticket_created_by);
            holder.descriptionView = (TextView)v.findViewById(R.id.ticket_description);
            holder.hotelView = (TextView)v.findViewById(R.id.ticket_hotel);
            holder.footerDivider = v.findViewById(R.id.footer_divider);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }

        Ticket ticket = mTicketList.get(position);
        if (ticket != null) {
            holder.titleView.setText(ticket.getSubject());

            String status = ticket.getStatus();
            // The status match ignores case and drives both the selected state of the status
            // layout and the shown word. "OPEN" gives a selected layout and "Open"; any other
            // value gives an unselected layout and "Resolved".
            holder.statusLayout.setSelected(status.equalsIgnoreCase("open"));
            status = status.equalsIgnoreCase("open") ? "Open" : "Resolved";
            holder.statusView.setText(status);
            // A ticket number of 42 shows as "#42".
            holder.numberView.setText(String.format("#%s", ticket.getTicketNum()));

            Ticket.UserInfo assigned = ticket.getUserInfo();
            if (assigned != null) {
                holder.assignedView.setText(String.format("%s %s", assigned.getFirstName(), assigned.getLastName() ));
            } else {
                // The empty texts in the else branches clear values left over from a recycled row.
                holder.assignedView.setText("");
            }

            List<Ticket.TicketNotes> notes = ticket.getTicketNotes();
            // The description shows the note at index 1; with zero or one note it is blank.
            if (notes.size() > 1) {
                Ticket.TicketNotes latestNote = notes.get(1);
                holder.descriptionView.setText(latestNote.getText());
            } else {
                holder.descriptionView.setText("");
            }

            // The creator is the first note's author. It falls back to the ticket's assigner when
            // there are no notes or that note has no author. The time shown is always the ticket's
            // creation time, not the note's.
            Ticket.UserInfo creator = null;
            if (notes.size() > 0) {
                creator = notes.get(0).getCreatedBy();
            }

            if (creator == null) {
                creator = ticket.getAssigner();
            }

            if (creator != null) {
                holder.createdByView.setText(String.format("%s %s on %s", creator.getFirstName(), creator.getLastName(),
                        StringUtil.getMMMDTime(ticket.getCreateAt())));
            } else {
                holder.createdByView.setText("");
            }

            // Only the last row shows the divider. With 5 tickets only position 4 gets VISIBLE,
            // and GONE on the others removes the divider's space.
            holder.footerDivider.setVisibility(position == mTicketList.size() -1 ? View.VISIBLE : View.GONE);

            holder.hotelView.setText(ticket.getHotelName());
        }

        return v;
    }

    /**
     * Holds the row's child views so that binds skip repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView numberView;
        TextView statusView;
        LinearLayout statusLayout;
        TextView assignedView;
        TextView createdByView;
        TextView descriptionView;
        TextView hotelView;
        View footerDivider;
    }
}
