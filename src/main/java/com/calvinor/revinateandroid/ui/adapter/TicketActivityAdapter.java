/*
 * Lists a ticket's notes in a RecyclerView, one row per note, showing the author's name, the note
 * text and a relative post time in parentheses. onCreateViewHolder inflates a row whose
 * ActivityViewHolder caches the three TextViews, and onBindViewHolder fills them for each
 * position. setTicketNotes swaps in a whole new list and redraws every row.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.List;

public class TicketActivityAdapter extends RecyclerView.Adapter<TicketActivityAdapter.ActivityViewHolder> {

    /**
     * The list is held by reference, and getItemCount reads its size on every call.
     */
    private List<Ticket.TicketNotes> mTicketNotes;

    public TicketActivityAdapter(List<Ticket.TicketNotes> notes) {
        mTicketNotes = notes;
    }

    public void setTicketNotes(List<Ticket.TicketNotes> notes) {
        mTicketNotes = notes;
        // A full refresh is used because the new list may differ from the old one in any way.
        notifyDataSetChanged();
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The row is inflated against the parent for its layout params, with attachToRoot false
        // because the RecyclerView attaches rows itself.
        View view = inflater.inflate(R.layout.ticket_activity_item, parent, false);

        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder holder, int position) {
        Ticket.TicketNotes note = mTicketNotes.get(position);

        Ticket.UserInfo userInfo = note.getCreatedBy();
        if (userInfo != null) {
            // The first and last names are joined by a single space.
            holder.mNameView.setText(String.format("%s %s", userInfo.getFirstName(), userInfo.getLastName()));
        } else {
            // clear the name left over from a recycled row
            holder.mNameView.setText("");
        }

        holder.mDetailView.setText(note.getText());
        // The relative time is wrapped in parentheses, so a result such as "2 hours ago" is shown
        // as "(2 hours ago)".
        holder.mTimeView.setText(String.format("(%s)", StringUtil.getPostTimeAgo(note.getCreateAt())));
    }

    @Override
    public int getItemCount() {
        return mTicketNotes.size();
    }

    protected class ActivityViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameView, mTimeView, mDetailView;

        public ActivityViewHolder(View view) {
            super(view);

            mNameView = (TextView) view.findViewById(R.id.ticket_activity_name);
            mTimeView = (TextView) view.findViewById(R.id.ticket_activity_time);
            mDetailView = (TextView) view.findViewById(R.id.ticket_activity_detail);
        }

    }
}
