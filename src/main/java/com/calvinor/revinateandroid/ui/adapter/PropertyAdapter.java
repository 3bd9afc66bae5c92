/*
 * Backs the property list with a replaceable list of hotels. Each row is inflated from the left
 * menu item layout, and its views come from the PropertyItemHolder read from that row. The hotel's
 * name and either a lock or a groups icon are then bound to the row.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.Hotel;

import java.util.List;

/**
 * Rows of the property search: the hotel name with the lock icon when the hotel is locked.
 */
public class PropertyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Hotel> mHotelList;

    public PropertyAdapter(Context context, List<Hotel> hotelList) {
        mInflater = LayoutInflater.from(context);
        mHotelList = hotelList;
    }

    /**
     * Replaces the shown rows, e.g. with the result of a search.
     */
    public void setHotelList(List<Hotel> hotelList) {
        mHotelList = hotelList;
        // Makes the list view query the count and rows again; the list reference is kept as given.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHotelList.size();
    }

    @Override
    public Hotel getItem(int position) {
        return mHotelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a hotel across setHotelList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated; recycled convertViews are rebound with the current hotel
            // below.
            convertView = mInflater.inflate(R.layout.left_nav_menu_item, parent, false);
        }
        PropertyItemHolder itemHolder = PropertyItemHolder.get(convertView);
        Hotel hotel = getItem(position);
        itemHolder.propertyName.setText(hotel.getName());
        // Locked hotels get the lock icon and all others get the groups icon, so a recycled row
        // never keeps the previous icon.
        itemHolder.icon.setImageResource(hotel.isLocked() ? R.drawable.icon_lock_hotel_properties
                : R.drawable.icon_groups_properties);
        return convertView;
    }
}
