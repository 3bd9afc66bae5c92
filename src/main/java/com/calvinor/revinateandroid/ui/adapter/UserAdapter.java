/*
 * Lists users with a select button on each row and reports selection changes to the hosting
 * context, which must implement SelectedUsersNotifier. In single-pick mode a tap clears every
 * other user's flag and selects the tapped one. Otherwise each tap toggles one user and reports
 * the new selected count. Selection lives on the User objects themselves, so getSelectedUsers just
 * collects the flagged ones.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.User;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setItems. setItems replaces it with the caller's list
     * without copying, so deleteAll then clears the caller's list.
     */
    private List<User> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    private SelectedUsersNotifier mNotifier;
    private boolean mIsSelectingContact = false;

    public static interface SelectedUsersNotifier {
        public void onUserSelected(int totalNumberSelected);
        public void onFirstContactSelected();
    }

    public UserAdapter(Context context, boolean isSelectingContact) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The context is cast to the callback type, so a context that does not implement it fails
        // here with ClassCastException.
        mNotifier = (SelectedUsersNotifier) context;
        mIsSelectingContact = isSelectingContact;
    }

    public void setItems(List<User> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void deleteAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    public List<User> getSelectedUsers () {
        List<User> selectedUsers = new ArrayList<>();
        for (User user :mList) {
            if(user.isIsSelected()) {
                selectedUsers.add(user);
            }
        }

        return  selectedUsers;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder contentHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.add_ticket_search_item_layout, null);
            contentHolder = new UserHolder(convertView);
        } else {
            contentHolder = UserHolder.getTag(convertView);
        }

        User user = getItem(position);
        contentHolder.contactName.setText(user.getFullName());

        // The button's selected state is restored from the user on each bind, because recycled
        // rows keep the previous user's state. A new listener is attached for the current
        // position.
        contentHolder.addContact.setSelected(user.isIsSelected());
        contentHolder.addContact.setOnClickListener(new SelectContactClickListener(position));

        return convertView;
    }

    private class SelectContactClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public SelectContactClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {

            // Single-pick: all flags are reset before the tapped one is set. The whole list is
            // then redrawn so the other rows' buttons lose their selected look.
            if(mIsSelectingContact) {
                for (User user: mList ) {
                    user.setIsSelected(false);
                }
                mList.get(mPosition).setIsSelected(true);
                notifyDataSetChanged();
                mNotifier.onFirstContactSelected();
            } else {
                // The button is toggled first and its new state is copied onto the user, then the
                // whole list is recounted. With three users of which one is selected, selecting
                // another reports 2.
                v.setSelected(!v.isSelected());
                mList.get(mPosition).setIsSelected(v.isSelected());
                int selectedCount = 0;
                for (User user: mList ) {
                    if(user.isIsSelected()) {
                        selectedCount += 1;
                    }
                }
                mNotifier.onUserSelected(selectedCount);
            }


        }
    }



    /**
     * The holder stores itself as the view's tag in its constructor, and getTag reads it back for
     * recycled rows.
     */
    private static class UserHolder {
        public TextView contactName;
        public Button addContact;

        private UserHolder(View v) {
            contactName = (TextView) v.findViewById(R.id.contact_name);
            addContact = (Button) v.findViewById(R.id.select_btn);
            v.setTag(this);
        }

        public static UserHolder getTag(View v) {
            return (UserHolder) v.getTag();
        }
    }
}
