/*
 * Feeds a three-level navigation menu shown in an ExpandableListView: header rows come from a list
 * of group names, and each group's rows come from one of seven separate lists (snapshots, views,
 * search folders, reviews, surveys, tickets and final options). getChildType maps a group position
 * to a type number from 0 to 6, and getChildrenCount, getChild and getChildView all dispatch on
 * that mapping, so the size of the group list decides whether the search-folder group sits at
 * position 2 or is left out. Search folders other than the last are drawn as nested
 * CustExpListview lists with their own ThirdLevelAdapter. Clicks in those nested lists go through
 * SecondLevelClickListener and ThirdLevelExpandListener to the ThirdLevelListener passed to the
 * constructor. Badge counts come from a map read from the app's preferences once, at construction.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.BaseMenuItemObject;
import com.calvinor.revinateandroid.bo.Review;
import com.calvinor.revinateandroid.bo.ReviewBadge;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BaseNavAdapter extends BaseExpandableListAdapter {

    /**
     * One child row type per backing list; getChildType returns 0 to 6, which must stay below this
     * count for view recycling to accept them.
     */
    private static final int TYPE_MAX_COUNT = 7;

    /**
     * Header titles in display order; more than six entries means the search-folder group is
     * present at position 2, and every position mapping in this class keys on that size.
     */
    private List<String> mGroupList;

    /**
     * Rows of the last group, whose icons createEmptyItem picks by fixed index.
     */
    private List<BaseMenuItemObject> mFinalOptions;

    private List<Review> mViewsList;

    private List<Review> mReviewList;

    private List<Review> mSurveysList;

    private List<Ticket> mTicketList;

    private List<SearchFolders> mSearchFolderList;

    private List<Snapshot> mSnapshotItems;

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Badge counts keyed by a review's or ticket's query string; set only in the constructor, and
     * the refresh methods do not reload it.
     */
    private Hashtable<String, ReviewBadge> mReviewBadgeMap;

    private ThirdLevelListener mListener;

    /**
     * Index into mSearchFolderList of the second-level folder last clicked; written by
     * SecondLevelClickListener and read by ThirdLevelExpandListener, so a third-level click
     * resolves against the most recently clicked folder.
     */
    private int mSearchFolderGroupPosition;

    /**
     * The lists are stored as given, not copied, so the refresh methods clear and refill the
     * caller's own list objects; any list may be null, and getChildrenCount then reports zero rows
     * for its group.
     */
    public BaseNavAdapter(Context context, List<String> groupList, List<BaseMenuItemObject> finalList, List<Snapshot> snapShotList,
                          List<SearchFolders> sfList, List<Review> viewsList, List<Review> surveyList,
                          List<Review> reviewList, List<Ticket> ticketList, ThirdLevelListener listener) {
        mContext = context;

        mGroupList = groupList;

        mFinalOptions = finalList;

        mSnapshotItems = snapShotList;

        mSearchFolderList = sfList;

        mViewsList = viewsList;

        mSurveysList = surveyList;

        mReviewList = reviewList;

        mTicketList = ticketList;

        mListener = listener;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast assumes the preference object hands back a Hashtable; any other Map type would
        // throw ClassCastException here.
        mReviewBadgeMap = (Hashtable<String, ReviewBadge>) CalvinorApplication.getBadgeCountPreference().getReviewBadgeMap();

    }

    /**
     * Replaces the views group's rows in place by clearing and refilling the held list, then
     * redraws; a null held list is replaced by a new one first, and passing the very list this
     * adapter already holds would leave it empty, since clear runs before addAll.
     */
    public void refreshReviewList(List<Review> viewsList) {
        if (mViewsList == null) {
            mViewsList = new ArrayList<>();
        }

        mViewsList.clear();

        mViewsList.addAll(viewsList);

        notifyDataSetChanged();
    }

    /**
     * Same in-place clear-and-refill as refreshReviewList, for the search-folder group.
     */
    public void refreshSearchList(List<SearchFolders> searchList) {
        if (mSearchFolderList == null) {
            mSearchFolderList = new ArrayList<>();
        }

        mSearchFolderList.clear();

        mSearchFolderList.addAll(searchList);

        notifyDataSetChanged();
    }

    @Override
    public int getChildTypeCount() {
        return TYPE_MAX_COUNT;
    }

    /**
     * childPosition is not used; the type depends only on the group. For example, with seven
     * groups position 3 gives type 3 (reviews), while with six groups position 2 already gives
     * type 3, so type 2 (search folders) is never produced.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // With more than six groups the search folder group is present at position 2
        if (mGroupList.size() > 6) {
            switch (groupPosition) {
                case 0:
                    return 0;

                case 1:
                    return 1;

                case 2:
                    return 2;

                case 3:
                    return 3;

                case 4:
                    return 4;

                case 5:
                    return 5;

                case 6:
                    return 6;
            }
        } else {
            // With no search-folder group, every position from 2 on maps to the type one higher
            // than itself.
            if (groupPosition == 0) {
                return 0;
            } else if (groupPosition == 1) {
                return 1;
            } else if (groupPosition == 2) {
                return 3;
            } else if (groupPosition == 3) {
                return 4;
            } else if (groupPosition == 4) {
                return 5;
            } else if (groupPosition == 5) {
                return 6;
            }
        }
        // Positions outside the mapped range fall through to -1, for which getChild returns null.
        return -1;
    }

    /**
     * Must mirror the mapping in getChildType exactly, since getChild and getChildView read the
     * list chosen by type using the counts reported here.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        if (mGroupList.size() > 6) {

            switch (groupPosition) {
                case 0:
                    return mSnapshotItems != null ? mSnapshotItems.size() : 0;

                case 1:
                    return mViewsList != null ? mViewsList.size() : 0;

                case 2:
                    return mSearchFolderList != null ? mSearchFolderList.size() : 0;

                case 3:
                    return mReviewList != null ? mReviewList.size() : 0;

                case 4:
                    return mSurveysList != null ? mSurveysList.size() : 0;

                case 5:
                    return mTicketList != null ? mTicketList.size() : 0;

                case 6:
                    return mFinalOptions != null ? mFinalOptions.size() : 0;
            }

        } else {

            if (groupPosition == 0) {
                return mSnapshotItems != null ? mSnapshotItems.size() : 0;
            } else if (groupPosition == 1) {
                return mViewsList != null ? mViewsList.size() : 0;
            } else if (groupPosition == 2) {
                return mReviewList != null ? mReviewList.size() : 0;
            } else if (groupPosition == 3) {
                return mSurveysList != null ? mSurveysList.size() : 0;
            } else if (groupPosition == 4) {
                return mTicketList != null ? mTicketList.size() : 0;
            } else if (groupPosition == 5) {
                return mFinalOptions != null ? mFinalOptions.size() : 0;
            }
        }

        return -1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Dispatching on getChildType keeps the list read here the same one whose size
        // getChildrenCount reported for this group.
        switch (getChildType(groupPosition, childPosition)) {
            case 0:
                return mSnapshotItems.get(childPosition);

            case 1:
                return mViewsList.get(childPosition);

            case 2:
                return mSearchFolderList.get(childPosition);

            case 3:
                return mReviewList.get(childPosition);

            case 4:
                return mSurveysList.get(childPosition);

            case 5:
                return mTicketList.get(childPosition);

            case 6:
                return mFinalOptions.get(childPosition);
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are row indexes within a group, so groups share the ids 0, 1, 2 and so on.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A row is inflated on each call and convertView is replaced, so no state carries over
        // from a previously shown row.
        convertView = mInflater.inflate(R.layout.left_nav_menu_item_new, null);
        ItemHolder holder = new ItemHolder(convertView);

        BaseMenuItemObject menuItem = null;

        int type = getChildType(groupPosition, childPosition);
        // Marker and count start hidden; only review, survey and ticket rows whose badge count is
        // above zero show the total again.
        holder.marker.setVisibility(View.GONE);
        holder.total.setVisibility(View.GONE);

        switch (type) {

            case 0:

                Snapshot snapshot = mSnapshotItems.get(childPosition);
                menuItem = snapshot;

                holder.icon.setImageResource(R.drawable.ic_all);
                holder.name.setText(snapshot.getDisplayName());

                break;

            case 1:

                // A null list leaves menuItem null, which skips the selection styling below, and
                // createReviewItems then only logs an error.
                menuItem = mViewsList != null ? mViewsList.get(childPosition) : null;

                holder = createReviewItems(holder, childPosition, mViewsList);

                break;

            // Every folder but the last becomes a nested list sized by its number of search
            // groups. With no groups, mRows is 0 and the nested list keeps one row for its
            // header.
            case 2:
                CustExpListview searchLevelExplist = new CustExpListview(mContext);
                SearchFolders folder = mSearchFolderList.get(childPosition);

                // The last folder is drawn as a plain row with the saved icon instead of a nested
                // list, and falls through to return the inflated row.
                if (mSearchFolderList.size() - 1 == childPosition) {
                    holder.icon.setImageResource(R.drawable.icon_saved);
                    holder.name.setText(folder.getName());
                } else {
                    List<SearchFolders.SearchGroups> searchGroups = folder.getSearchGroups();
                    if (searchGroups != null && !searchGroups.isEmpty()) {
                        searchLevelExplist.mRows = mSearchFolderList.get(childPosition).getSearchGroups().size();
                    } else {
                        searchLevelExplist.mRows = 0;
                    }
                    // The nested list gets its own adapter built from this folder and its index,
                    // and replaces the inflated row entirely.
                    searchLevelExplist.setAdapter(new ThirdLevelAdapter(mContext, mSearchFolderList.get(childPosition), childPosition));
                    searchLevelExplist.setGroupIndicator(null);
                    searchLevelExplist.setOnGroupClickListener(new SecondLevelClickListener());
                    // Child clicks are wired only when the folder has search groups, because
                    // ThirdLevelExpandListener indexes into getSearchGroups().
                    if (searchLevelExplist.mRows > 0) {
                        searchLevelExplist.setOnChildClickListener(new ThirdLevelExpandListener());
                    }
                    // Returning here skips the selection styling below, so nested lists are
                    // highlighted only by SecondLevelClickListener.
                    return searchLevelExplist;
                }

                break;

            case 3:

                menuItem = mReviewList != null ? mReviewList.get(childPosition) : null;

                holder = createReviewOrSurveyItems(holder, childPosition, mReviewList);
                break;

            case 4:

                menuItem = mSurveysList != null ? mSurveysList.get(childPosition) : null;

                holder = createReviewOrSurveyItems(holder, childPosition, mSurveysList);

                break;

            case 5:

                menuItem = mTicketList != null ? mTicketList.get(childPosition) : null;

                holder = createTicketItems(holder, childPosition, mTicketList);

                break;

            case 6:

                menuItem = mFinalOptions != null ? mFinalOptions.get(childPosition) : null;

                holder = createEmptyItem(holder, childPosition);

                break;
        }

        // Type 2 rows never set menuItem; for the others, a selected item turns the row blue and
        // marks icon, name and count selected, and the reset branch runs only when the holder was
        // flagged active.
        if (type != 2 && menuItem != null) {
            if (menuItem.isSelected()) {
                holder.active = true;

                holder.wrapper.setBackgroundResource(R.color.blue);
                holder.icon.setSelected(true);
                holder.name.setSelected(true);
                holder.total.setSelected(true);
            } else if (holder.active) {
                holder.active = false;

                holder.wrapper.setBackgroundResource(R.color.white);
                holder.icon.setSelected(false);
                holder.name.setSelected(false);
                holder.total.setSelected(false);
            }
        }

        return convertView;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Unlike child rows, headers reuse convertView, finding their views through the HeaderHolder
     * kept in its tag.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        HeaderHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.left_nav_menu_top_item_new, null);
            holder = new HeaderHolder(convertView);
        } else {
            holder = HeaderHolder.get(convertView);
        }

        final String groupName = mGroupList.get(groupPosition);

        // The last group's marker is INVISIBLE rather than GONE, so it still takes its space and
        // the header text lines up with the others.
        if (groupPosition == mGroupList.size() - 1) {
            holder.marker.setVisibility(View.INVISIBLE);
        } else {
            holder.marker.setVisibility(View.VISIBLE);
        }

        // The header icon is picked by comparing the group name against string resources, ignoring
        // case; a name that matches none of them gets no icon and the icon view is removed from
        // layout.
        if (mContext.getResources().getString(R.string.left_navigation_snapshot).equalsIgnoreCase(groupName)) {
            holder.headerIcon.setImageResource(R.drawable.icon_snapshot);
            holder.headerIcon.setVisibility(View.VISIBLE);
        } else if (mContext.getResources().getString(R.string.left_navigation_all_feedback).equalsIgnoreCase(groupName)) {
            holder.headerIcon.setImageResource(R.drawable.icon_all_feedback);
            holder.headerIcon.setVisibility(View.VISIBLE);
        } else if (mContext.getResources().getString(R.string.left_navigation_reviews).equalsIgnoreCase(groupName)) {
            holder.headerIcon.setImageResource(R.drawable.icon_reviews);
            holder.headerIcon.setVisibility(View.VISIBLE);
        } else if (mContext.getResources().getString(R.string.left_navigation_surveys).equalsIgnoreCase(groupName)) {
            holder.headerIcon.setImageResource(R.drawable.icon_surveys);
            holder.headerIcon.setVisibility(View.VISIBLE);
        } else if (mContext.getString(R.string.left_navigation_tickets).equalsIgnoreCase(groupName)) {
            holder.headerIcon.setImageResource(R.drawable.icon_ticket);
            holder.headerIcon.setVisibility(View.VISIBLE);
        } else {
            holder.headerIcon.setVisibility(View.GONE);
        }

        // The marker's selected state mirrors whether the group is expanded.
        holder.marker.setSelected(isExpanded);

        holder.headerName.setText(groupName);

        // A group with an empty name is expanded on every draw and given no padding, so its rows
        // show without a visible header; the cast assumes the parent is an ExpandableListView.
        if (groupName.isEmpty()) {
            ((ExpandableListView) parent).expandGroup(groupPosition);

            holder.headerLayout.setPadding(0, 0, 0, 0);
        } else {
            holder.headerLayout.setPadding(0, 15, 0, 15);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the four header views on the view's tag; get only works on views built through the
     * private constructor, which sets that tag.
     */
    static public class HeaderHolder {
        public ImageView headerIcon;

        public TextView headerName;

        public ImageView marker;

        public LinearLayout headerLayout;

        private HeaderHolder(View view) {
            headerIcon = (ImageView) view.findViewById(R.id.group_parent_icon);
            headerName = (TextView) view.findViewById(R.id.group_parent_name);
            marker = (ImageView) view.findViewById(R.id.item_marker);
            headerLayout = (LinearLayout) view.findViewById(R.id.wrapper);

            view.setTag(this);
        }

        public static HeaderHolder get(View view) {
            return (HeaderHolder) view.getTag();
        }
    }

    /**
     * Badge count is looked up by the review's query and shown only when above zero. The icon
     * depends on position alone: row 0 gets the all icon, row 1 the save icon, and rows from 2 on
     * the urgent icon. A null or empty list logs an error and returns the holder unchanged.
     */
    private ItemHolder createReviewItems(ItemHolder holder, int position, List<Review> lst) {

        if (lst != null && !lst.isEmpty()) {

            Review review = lst.get(position);

            if (null != review.getQuery()
                    && mReviewBadgeMap.containsKey(review.getQuery())) {
                int count = mReviewBadgeMap.get(review.getQuery()).getCount();
                if (count > 0) {
                    holder.total.setVisibility(View.VISIBLE);
                    holder.total.setText(String.valueOf(count));
                }

            }
            if (position == 0) {
                holder.icon.setImageResource(R.drawable.ic_all);
            } else if (position == 1) {
                holder.icon.setImageResource(R.drawable.ic_save);
            } else {
                holder.icon.setImageResource(R.drawable.ic_urgent);
            }

            holder.name.setText(review.getName());

        } else {
            LogIt.e(BaseNavAdapter.class, "Can't setup review item, list is empty or null");
        }

        return holder;
    }

    /**
     * Same badge rule as createReviewItems, but the icon goes by content: row 0 gets the all icon,
     * a row whose view type equals "hotel" ignoring case gets the hotel icon, and every other row
     * the urgent icon.
     */
    private ItemHolder createReviewOrSurveyItems(ItemHolder holder, int position, List<Review> lst) {

        if (lst != null && !lst.isEmpty()) {

            Review review = lst.get(position);

            if (null != review.getQuery()
                    && mReviewBadgeMap.containsKey(review.getQuery())) {
                int count = mReviewBadgeMap.get(review.getQuery())
                        .getCount();
                if (count > 0) {
                    holder.total.setVisibility(View.VISIBLE);
                    holder.total.setText(String.valueOf(count));
                }

            }

            if (position == 0) {
                holder.icon.setImageResource(R.drawable.ic_all);
            } else if (!TextUtils.isEmpty(review.getViewType()) && "hotel".equalsIgnoreCase(review.getViewType())) {
                holder.icon.setImageResource(R.drawable.ic_hotel);
            } else {
                holder.icon.setImageResource(R.drawable.ic_urgent);
            }

            holder.name.setText(review.getName());

        } else {
            LogIt.e(BaseNavAdapter.class, "Can't setup review item, list is empty or null");
        }

        return holder;
    }

    /**
     * Ticket rows get a badge and a name but no icon call, so the icon stays as the row layout
     * defines it.
     */
    private ItemHolder createTicketItems(ItemHolder holder, int position, List<Ticket> lst) {

        if (lst != null && !lst.isEmpty()) {

            Ticket ticket = lst.get(position);

            if (null != ticket.getQuery()
                    && mReviewBadgeMap.containsKey(ticket.getQuery())) {
                int count = mReviewBadgeMap.get(ticket.getQuery()).getCount();

                if (count > 0) {
                    holder.total.setVisibility(View.VISIBLE);
                    holder.total.setText(String.valueOf(count));
                }
            }

            holder.name.setText(ticket.getName());

        } else {
            LogIt.e(BaseNavAdapter.class, "Can't setup review item, list is empty or null");
        }

        return holder;
    }

    /**
     * childPosition is the row within the final group. Icons are tied to fixed
     * indexes: 0 help, 1 feedback, 4 about, 5 logout, and anything else terms and privacy.
     * mFinalOptions must keep that order.
     */
    private ItemHolder createEmptyItem(ItemHolder holder, int childPosition) {

        BaseMenuItemObject menuItem = mFinalOptions.get(childPosition);

        switch (childPosition) {
            case 0:

                holder.icon.setImageResource(R.drawable.ic_help);
                break;

            case 1:

                holder.icon.setImageResource(R.drawable.ic_feedback);
                break;

            case 4:

                holder.icon.setImageResource(R.drawable.ic_about);
                break;

            case 5:

                holder.icon.setImageResource(R.drawable.ic_logout);
                break;

            default:

                holder.icon.setImageResource(R.drawable.ic_terms_privacy);
        }

        // The name comes from the string resource id held by the item; the smaller text, left
        // padding and selector background set these rows apart from the other groups.
        holder.name.setText(mContext.getString(menuItem.getStringSource()));
        holder.name.setTextSize(12f);
        holder.name.setPadding(40, 0, 0, 0);
        holder.wrapper.setBackground(mContext.getResources().getDrawable(R.drawable.left_nav_empty_menu_item_selector));

        return holder;
    }

    /**
     * Handles header clicks inside a nested folder list, highlighting the clicked header and
     * passing the folder to the listener.
     */
    public class SecondLevelClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            ItemHolder holder = new ItemHolder(v);

            // The group id is stored as the folder index and later used to read mSearchFolderList,
            // here and in ThirdLevelExpandListener.
            mSearchFolderGroupPosition = (int) id;

            // Read before the list toggles, so a group that was closed is about to open and gets
            // the highlight.
            boolean wasExpanded = parent.isGroupExpanded(groupPosition);

            if (!wasExpanded) {
                holder.wrapper.setBackgroundResource(R.color.blue);
                holder.icon.setSelected(true);
                holder.name.setSelected(true);
                holder.total.setSelected(true);
            } else {

                holder.wrapper.setBackgroundResource(R.color.white);
                holder.icon.setSelected(false);
                holder.name.setSelected(false);
                holder.total.setSelected(false);
            }

            holder.marker.setSelected(!wasExpanded);

            LogIt.user(BaseNavAdapter.class, "User clicked in second level expandable list");

            mListener.onSecondLevelGroupClick(mSearchFolderList.get(mSearchFolderGroupPosition));

            // Returning false leaves expand and collapse to the ExpandableListView's default
            // handling.
            return false;
        }
    }

    public class ThirdLevelExpandListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            LogIt.user(BaseNavAdapter.class, "User clicked in third level expandable list");

            // childPosition indexes the search groups of the folder recorded by the last
            // second-level click.
            mListener.onThirdLevelChildClick(mSearchFolderList.get(mSearchFolderGroupPosition).getSearchGroups().get(childPosition));

            return false;
        }
    }

    /**
     * Receives the folder or search group picked in the nested lists.
     */
    public interface ThirdLevelListener {

        public void onThirdLevelChildClick(SearchFolders.SearchGroups group);

        public void onSecondLevelGroupClick(SearchFolders folder);
    }

    /**
     * Custom expandable list with size that fits his children.
     *
     */
    public class CustExpListview extends ExpandableListView {
        /**
         * Number of items we want to show.
         */
        private int mRows;

        public CustExpListview(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is capped at the item height times the number of rows, at least one row so the
            // folder header shows.
            int expandSpec = MeasureSpec.makeMeasureSpec(BaseNavAdapter.this.mContext.getResources().getDimensionPixelSize(R.dimen.expandable_list_max_item_height) * Math.max(mRows, 1),
                    MeasureSpec.AT_MOST);

            // AT_MOST lets the list be shorter than the cap but never taller. For example, a 48 px
            // item height and 3 rows give a cap of 144 px, and 0 rows give 48 px.
            super.onMeasure(widthMeasureSpec, expandSpec);
            // The result here will be to stretch the ExpandableListView so that
            // all items can be shown.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        }
    }
}
