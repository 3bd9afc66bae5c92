/*
 * Feeds an expandable navigation list whose top-level rows are section headers and whose children
 * are user groups or hotels. With two or more headers, the section position picks the list: group
 * 0 is groups and group 1 is hotels. With one header, its text is compared with the
 * left_navigation_my_groups string instead. Child rows are inflated fresh on each call and filled
 * through holder classes that cache their views in the view tag, while header rows reuse
 * convertView. The hotel and group lists are the caller's own lists, and removeAt changes them in
 * place.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.UserGroup;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.ArrayList;
import java.util.List;

public class GroupsHotelsExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    /**
     * These empty lists are replaced by the constructor arguments.
     */
    private List<String> mHeaders = new ArrayList<String>();
    private List<Hotel> mHotelList = new ArrayList<Hotel>();
    private List<UserGroup> mGroupList = new ArrayList<UserGroup>();
    private Context mContext;

    public GroupsHotelsExpandableAdapter(Context context, List<Hotel> hotelList, List<UserGroup> groupList, List<String> headers) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHotelList = hotelList;
        mGroupList = groupList;
        mHeaders = headers;
        mContext = context;
    }

    /**
     * With several headers, any section past 1 returns null. With one header, its text alone
     * chooses between groups and hotels.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mHeaders.size() > 1) {
            switch (groupPosition) {
                case 0:
                    return mGroupList.get(childPosition);
                case 1:
                    return mHotelList.get(childPosition);
            }
        } else {
            if (mHeaders.get(0).equals(mContext.getString(R.string.left_navigation_my_groups))) {
                return mGroupList.get(childPosition);
            } else {
                return mHotelList.get(childPosition);
            }
        }
        return null;
    }

    /**
     * The child id is the child position for sections 0 and 1 and 0 for any other section, so ids
     * repeat across sections. hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 0:
                return childPosition;
            case 1:
                return childPosition;
        }
        return 0;
    }

    /**
     * Replaces only the group list and refreshes; the hotels and headers stay as they are.
     */
    public void setGroups(List<UserGroup> groups) {
        mGroupList = groups;
        notifyDataSetChanged();
    }

    /**
     * Picks the list the same way getChild does and removes by index. With more than two headers,
     * a position beyond 1 removes nothing but still refreshes.
     */
    public void removeAt(int groupPosition, int childPosition) {
        if (mHeaders.size() > 1) {
            switch (groupPosition) {
                case 0:
                    mGroupList.remove(childPosition);
                    break;
                case 1:
                    mHotelList.remove(childPosition);
                    break;
            }
        } else {
            if (mHeaders.get(0).equals(mContext.getString(R.string.left_navigation_my_groups))) {
                mGroupList.remove(childPosition);
            } else {
                mHotelList.remove(childPosition);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For a section beyond 1 when there are several headers, convertView is returned unchanged.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (mHeaders.size() > 1) {
            switch (groupPosition) {
                case 0:
                    return displayGroup(convertView, childPosition);
                case 1:
                    return displayHotel(convertView, childPosition);
            }
        } else {
            if (mHeaders.get(0).equals(mContext.getString(R.string.left_navigation_my_groups))) {
                return displayGroup(convertView, childPosition);
            } else {
                return displayHotel(convertView, childPosition);
            }
        }
        return convertView;
    }

    /**
     * When hotels exist, convertView is ignored: a new row is inflated without a parent and filled
     * with the hotel name and a lock or group icon. With an empty list, the passed view, possibly
     * null, is returned as is.
     */
    private View displayHotel(View convertView, int childPosition) {
        if (!mHotelList.isEmpty()) {
            convertView = mInflater.inflate(R.layout.left_nav_menu_item, null);
            Hotel hotel = mHotelList.get(childPosition);
            PropertyItemHolder itemHolder = PropertyItemHolder.get(convertView);
            if (hotel != null && itemHolder != null) {
                itemHolder.propertyName.setText(hotel.getName());
                if (hotel.isLocked()) {
                    itemHolder.icon.setImageResource(R.drawable.icon_lock_hotel_properties);
                } else {
                    itemHolder.icon.setImageResource(R.drawable.icon_groups_properties);
                }
            }
        } else {
            LogIt.w(GroupsHotelsExpandableAdapter.class, "Can't display hotels, list is empty");
        }
        return convertView;
    }

    private View displayGroup(View convertView, int childPosition) {
        if (!mGroupList.isEmpty()) {
            convertView = mInflater.inflate(R.layout.left_nav_menu_group_item, null);
            UserGroup userGroup = mGroupList.get(childPosition);
            GroupItemHolder itemHolder = GroupItemHolder.get(convertView);
            if (userGroup != null && itemHolder != null) {
                // A group flagged as a see more option is drawn by displaySeeMore, which inflates
                // its own layout in place of the one inflated here.
                if (userGroup.isSeeMoreOption()) {
                    return displaySeeMore(convertView, childPosition);
                }
                itemHolder.collectionName.setText(userGroup.getCorpHotelNameShort());
                itemHolder.groupName.setText(userGroup.getName());
                itemHolder.propertyCounter.setText(userGroup.getPropertiesCounter());

            }
        } else {
            LogIt.w(GroupsHotelsExpandableAdapter.class, "Can't display groups, list is empty");
        }

        return convertView;
    }

    /**
     * The see more row shows only the group's name.
     */
    private View displaySeeMore(View convertView, int childPosition) {
        if (!mGroupList.isEmpty()) {
            convertView = mInflater.inflate(R.layout.group_see_more_layout, null);
            UserGroup userGroup = mGroupList.get(childPosition);
            SeeMoreHolder listHolder = SeeMoreHolder.get(convertView);
            if (userGroup != null && listHolder != null) {
                listHolder.groupName.setText(userGroup.getName());
            }
        } else {
            LogIt.w(GroupsHotelsExpandableAdapter.class, "Can't display groups, list is empty");
        }
        return convertView;

    }

    /**
     * Matches each header's text, not its position: the groups title counts groups, and any other
     * header counts hotels.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (mHeaders.get(groupPosition).equals(mContext.getString(R.string.left_navigation_my_groups))) {
            return mGroupList.size();
        } else {
            return mHotelList.size();
        }
    }

    @Override
    public String getGroup(int groupPosition) {
        return mHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reports false because ids here are derived from positions.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Header rows reuse convertView, unlike child rows. The marker is selected while its section
     * is expanded.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (!mHeaders.isEmpty()) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.left_nav_menu_top_item, null);
            }
            String headerTitle = mHeaders.get(groupPosition);
            HeaderHolder holder = HeaderHolder.get(convertView);
            holder.headerName.setText(headerTitle);
            holder.marker.setSelected(isExpanded);
        } else {
            LogIt.w(GroupsHotelsExpandableAdapter.class, "Can't display headers, list is empty");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Each holder's get returns the holder already in the view's tag, or builds one whose
     * constructor stores itself as the tag. Because of the instanceof check, a tag of another type
     * is replaced.
     */
    public static class HeaderHolder {
        public TextView headerName;
        public ImageView marker;

        private HeaderHolder(View view) {
            headerName = (TextView) view.findViewById(R.id.group_parent_name);
            marker = (ImageView) view.findViewById(R.id.item_marker);
            view.setTag(this);
        }

        public static HeaderHolder get(View view) {
            return view.getTag() instanceof HeaderHolder ? (HeaderHolder) view.getTag() : new HeaderHolder(view);
        }
    }

    /**
     * groupName is bound to the hotel_name view and collectionName to the group_name view.
     */
    public static class GroupItemHolder {
        public TextView groupName;
        public TextView propertyCounter;
        public TextView collectionName;

        private GroupItemHolder(View view) {
            groupName = (TextView) view.findViewById(R.id.hotel_name);
            propertyCounter = (TextView) view.findViewById(R.id.property_counter);
            collectionName = (TextView) view.findViewById(R.id.group_name);

            view.setTag(this);
        }

        public static GroupItemHolder get(View view) {
            return view.getTag() instanceof GroupItemHolder ? (GroupItemHolder) view.getTag() : new GroupItemHolder(view);
        }
    }

    /**
     * Used only for see more rows; its groupName also reads the hotel_name view.
     */
    private static class SeeMoreHolder {
        public TextView groupName;

        private SeeMoreHolder(View view) {
            groupName = (TextView) view.findViewById(R.id.hotel_name);

            view.setTag(this);
        }

        public static SeeMoreHolder get(View view) {
            return view.getTag() instanceof SeeMoreHolder ? (SeeMoreHolder) view.getTag() : new SeeMoreHolder(view);
        }
    }
}
