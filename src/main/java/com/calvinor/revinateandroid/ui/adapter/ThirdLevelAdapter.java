/*
 * Backs a one-group expandable list in which the group row is the given search folder and the
 * children are that folder's search groups. getGroupCount is fixed at 1, so every groupPosition
 * argument is ignored and children are looked up by childPosition alone. getGroupId reports the
 * position passed to the constructor instead of 0. Group and child rows are recycled through
 * holders stored with ItemHolder and ChildHolder, with the icon and name set again on each bind.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.util.LogIt;

public class ThirdLevelAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;

    private int mGroupPosition;
    /**
     * This placeholder is replaced by the constructor's folder.
     */
    private SearchFolders mSearchFolder = new SearchFolders();

    public ThirdLevelAdapter(Context context, final SearchFolders folder, int groupPosition) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSearchFolder = folder;
        mGroupPosition = groupPosition;

    }

    @Override
    public SearchFolders.SearchGroups getChild(int groupPosition, int childPosition) {
        return mSearchFolder.getSearchGroups().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child ID is the search group's hash code. Since hasStableIds returns false, these
        // IDs are not relied on to track items across changes.
        return mSearchFolder.getSearchGroups().get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.left_nav_menu_item_third_level, null);
            holder = new ChildHolder(convertView);
        } else {
            holder = ChildHolder.get(convertView);
        }

        SearchFolders.SearchGroups searchGroup = getChild(groupPosition, childPosition);
        // A null entry is only logged, so a recycled row keeps the icon and name it showed before.
        if (searchGroup != null) {
            holder.icon.setImageResource(R.drawable.icon_search);

            holder.name.setText(searchGroup.getName());
        } else {
            LogIt.e(ThirdLevelAdapter.class, "Can't display SearchGroup item, null value");
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mSearchFolder.getSearchGroups().size();
    }

    @Override
    public SearchFolders getGroup(int groupPosition) {
        return mSearchFolder;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // This ignores groupPosition and returns the outer position given at construction.
        return mGroupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View group;
        if (convertView == null) {
            group = mInflater.inflate(R.layout.left_nav_menu_item, null);
            holder = new ItemHolder(group);
        } else {
            group = convertView;
            holder = ItemHolder.get(group);
        }

        SearchFolders folder = getGroup(groupPosition);
        if (folder != null) {
            holder.marker.setVisibility(View.VISIBLE);

            holder.name.setText(folder.getName());

            // The icon is chosen by an exact, case-sensitive match on the folder name, and any
            // other name gets the plain folder icon.
            if (folder.getName().equals("Saved Mentions")) {
                holder.icon.setImageResource(R.drawable.icon_saved);
            } else {
                holder.icon.setImageResource(R.drawable.icon_folder);
            }
        } else {
            LogIt.e(ThirdLevelAdapter.class, "Can't display SearchFolders item, null value");
        }

        return group;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
