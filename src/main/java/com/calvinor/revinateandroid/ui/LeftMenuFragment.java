/*
 * Builds and drives the app's left navigation drawer: an expandable list of snapshots, feedback,
 * search folders, saved reviews, surveys, tickets and fixed options, plus a header for switching
 * between hotels and groups. The host must pass the data lists through setHotelAndGroups and
 * setMenuLists before the view is created, because initComponents reads them to build the
 * BaseNavAdapter and the header. Child clicks are dispatched by the adapter's child type to the
 * host activity's FragmentClickListener, and a history of opened items lets updateSelectPosition
 * restore the previous selection. Review badge counts live in a shared map keyed by query URI,
 * which is refreshed on each resume through HEAD requests that read an aggregation count header.
 * When the account switcher is enabled, two background polls reload the feedback and search lists
 * every ten minutes and replace them in the adapter.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.BadgeCountPreference;
import com.calvinor.revinateandroid.bo.BaseHotelGroup;
import com.calvinor.revinateandroid.bo.BaseMenuItemObject;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.Review;
import com.calvinor.revinateandroid.bo.ReviewBadge;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.bo.UserGroup;
import com.calvinor.revinateandroid.net.Auth0Api;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.adapter.BaseNavAdapter;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.FragmentClickListener;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LeftMenuFragment extends BaseMenuFragmentNetwork implements BaseNavAdapter.ThirdLevelListener,
        HomeActivity.ChangeMenuItem {

    /**
     * Used both as the initial delay and as the period of the two polls, so the first refresh
     * comes ten minutes after setup.
     */
    private static final int REFRESH_MENU_TRAY_DELAY = 10; // minutes
    /**
     * Serves three roles at once: the index of the feedback group in the expandable list, the
     * section code of feedback items in mLastTypeMenuSelected, and the index of the Saved entry
     * inside a feedback list. Changing it affects all three.
     */
    private static final int REVIEW_GROUP_POSITION = 1;

    private BaseNavAdapter mAdapter;
    private FragmentClickListener mListener;
    private ExpandableListView mExpListView;
    private ImageButton mAccountSwitcher;
    /**
     * Starts as an empty list rather than null, although setMenuLists may replace it with whatever
     * the caller passes.
     */
    private List<SearchFolders> mSearchFolderList = new ArrayList<SearchFolders>();
    private List<Snapshot> mSnapshotList;
    private List<Review> mAllFeedbackList;
    private List<Review> mSurveysList;
    private List<Review> mReviewList;
    private List<Ticket> mTicketList;
    /**
     * Set by initHeaderView and read by the account switcher click to choose which fragment to
     * open; it stays null when both hotels and groups are empty.
     */
    private AccountContext mAccountContextType;
    /**
     * Holds the section code (0 to 6, matching the adapter's child types) of the last clicked
     * child, so clearCurrentMenuType knows which list's selection to clear. It starts at the
     * feedback section because addSavedReview preselects the All entry there.
     */
    private int mLastTypeMenuSelected;
    private List<Hotel> mHotelList;
    private List<UserGroup> mGroupsList;
    private TextView mHeaderTitle;
    private CalvinorAppPreferences mPreferences;
    private LinearLayout mHeaderWrapper;
    private BaseHotelGroup mCurrentActiveItem;
    private String mHeaderTextTitle;
    private List<BaseMenuItemObject> mFinalOptionList;
    /**
     * A value of -1 means no group has been recorded as expanded; initComponents sets it to the
     * feedback group once that group is expanded.
     */
    private int mLastExpandedPosition = -1;
    private FragmentManager mFManager;
    private BadgeCountPreference mBadgeCountPreference;
    /**
     * Both futures are kept so onDetach can cancel them; mReviewListHandler also marks that the
     * polls were already scheduled.
     */
    private ScheduledFuture<?> mReviewListHandler;
    private ScheduledFuture<?> mSearchListHandler;
    private boolean mIsAccountSwitcherEnabled;
    /**
     * One worker thread runs both polls, which only issue network requests; list updates happen in
     * the network listeners.
     */
    private final ScheduledExecutorService mSchedulerMenu = Executors.newScheduledThreadPool(1);
    /**
     * Acts as a stack of opened menu items: child clicks push onto it and updateSelectPosition
     * pops the top and reselects the one below.
     */
    private List<BaseMenuItemObject> mOpenedMenuItems = new ArrayList<>();

    private ProgressBarAction mLogOutProgressBar;

    /**
     * Stores the flag in the arguments so it survives fragment recreation; onCreate and
     * onActivityCreated read the arguments without a null check, so the fragment has to be built
     * through this factory.
     */
    public static LeftMenuFragment createInstance(boolean enableAccountSwitcher) {
        LeftMenuFragment leftMenuFragment = new LeftMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean("enable_account_switcher", enableAccountSwitcher);
        leftMenuFragment.setArguments(args);
        return leftMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsAccountSwitcherEnabled = getArguments().getBoolean("enable_account_switcher");
        mPreferences = CalvinorApplication.getPreferences();
        mBadgeCountPreference = CalvinorApplication.getBadgeCountPreference();
        mLastTypeMenuSelected = REVIEW_GROUP_POSITION;
        // Created here, after onAttach has run, so getActivity is available; executeLogout later
        // hands it to the logout call.
        mLogOutProgressBar = new ProgressBarAction(getActivity(), R.string.logging_out_message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Polling is set up only when the account switcher is enabled, and once per instance: a
        // view recreated from the back stack keeps the polls already running.
        if (getArguments().getBoolean("enable_account_switcher") && mReviewListHandler == null) {

            final BaseHotelGroup hotelGroup = CalvinorApplication.getInstance().getCurrentActiveItem();

            final Runnable reviewPoll = new Runnable() {
                @Override
                public void run() {
                    // Builds the request from the current user's views and the group's review
                    // endpoint param followed by its URI, combined through addEndPointParams.
                    String param = EndPointBuilder.addEndPointParams(mPreferences.getCurrentUser().getViews(),
                            new StringBuilder(hotelGroup.getReviewEndpointParam()).append(hotelGroup.getUri()).toString());
                    // The response goes to ReviewNetworkListener, which calls refreshReviewList.
                    CalvinorApi.getJsonListRequest(param,Review.class, new ReviewNetworkListener());
                }
            };

            final Runnable searchPoll = new Runnable() {
                @Override
                public void run() {
                    // The response goes to SearchFoldersNetworkListener, which calls
                    // refreshSearchList.
                    CalvinorApi.getJsonListRequest(hotelGroup.getSearchFolders(), SearchFolders.class,
                            new SearchFoldersNetworkListener());
                }
            };

            // Both polls first run after 10 minutes, not immediately, and then every 10 minutes.
            // They share a one-thread scheduler, so their runs never overlap. They capture
            // hotelGroup at this moment, so a later account switch does not change what they
            // request.
            mReviewListHandler = mSchedulerMenu.scheduleAtFixedRate(reviewPoll, REFRESH_MENU_TRAY_DELAY,
                    REFRESH_MENU_TRAY_DELAY, TimeUnit.MINUTES);

            mSearchListHandler = mSchedulerMenu.scheduleAtFixedRate(searchPoll, REFRESH_MENU_TRAY_DELAY,
                    REFRESH_MENU_TRAY_DELAY, TimeUnit.MINUTES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initComponents expects setHotelAndGroups and setMenuLists to have been called already.
        View menuView = inflater.inflate(R.layout.fragment_left_menu_layout, container, false);
        initComponents(menuView);

        return menuView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the menu sends one HEAD request per feedback,
        // saved-review and survey entry that has a query.
        refreshReviewBadgeCounter();
        // The list stays disabled from initComponents until the accounts showcase has been seen;
        // setEnableListView can also enable it.
        if (CalvinorApplication.getInstance().hasSeenShowCaseAccounts()) {
            mExpListView.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity receives every navigation request, so a host that does not
            // implement the listener fails immediately with a message naming the activity.
            mListener = (FragmentClickListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString()
                + " must implement FragmentClickListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler's thread ends with this instance.
        mSchedulerMenu.shutdownNow();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) interrupts a run in progress; the null checks cover instances where polling
        // was never set up because the switcher flag was false.
        if (mReviewListHandler != null && !mReviewListHandler.isCancelled()) {
            mReviewListHandler.cancel(true);
        }
        if (mSearchListHandler != null && !mSearchListHandler.isCancelled()) {
            mSearchListHandler.cancel(true);
        }
    }

    /**
     * Lists are kept by reference and only read when initHeaderView runs during view creation, so
     * they must be set before that.
     */
    public void setHotelAndGroups(List<Hotel> hotelList, List<UserGroup> groupList) {
        mHotelList = hotelList;
        mGroupsList = groupList;
    }

    /**
     * Lists are kept by reference; initComponents may insert a Saved entry into the allFeedback
     * list passed here, so the caller's list can change.
     */
    public void setMenuLists(List<SearchFolders> searchList, List<Review> allFeedback, List<Snapshot> snapshot, List<Review> surveys,
                             List<Review> savedReviews, List<Ticket> tickets) {
        mSearchFolderList = searchList;
        mAllFeedbackList = allFeedback;
        mSnapshotList = snapshot;
        mSurveysList = surveys;
        mReviewList = savedReviews;
        mTicketList = tickets;
    }

    private void initHeaderView(BaseHotelGroup currentActiveItem) {

        // The header is only left untouched when both lists are null.
        if (mHotelList == null && mGroupsList == null) {
            LogIt.e(LeftMenuFragment.class,
                    "Can not init header at left menu, mHotelList and mGroupsList are null");
            return;
        }

        // An empty title is shown when no item is active; a title from setHeaderTitle replaces it
        // afterwards in initComponents.
        String title = (currentActiveItem!=null)? currentActiveItem.getName():"";

        mHeaderTitle.setText(title);
        // Hotels and groups together give MULTI with the switcher shown; hotels only give
        // PROPERTY, with the switcher shown only for more than one hotel; groups only give GROUP
        // with the switcher shown; neither is only logged and the context type is left as it was.
        if (!mHotelList.isEmpty() && !mGroupsList.isEmpty()) {
            mAccountSwitcher.setVisibility(View.VISIBLE);
            mAccountContextType = AccountContext.MULTI;

        } else if (!mHotelList.isEmpty() && mGroupsList.isEmpty()) {

            mAccountContextType = AccountContext.PROPERTY;
            if (mHotelList.size() > 1) {
                mAccountSwitcher.setVisibility(View.VISIBLE);

            } else {
                // With a single hotel there is nothing to switch to, so the header is disabled;
                // INVISIBLE keeps the button's space in the layout.
                mAccountSwitcher.setVisibility(View.INVISIBLE);
                mHeaderWrapper.setEnabled(false);
            }

        } else if (mHotelList.isEmpty() && !mGroupsList.isEmpty()) {

            mAccountSwitcher.setVisibility(View.VISIBLE);
            mAccountContextType = AccountContext.GROUP;

        } else {

            LogIt.e(LeftMenuFragment.class, "Can't create menu options, groups and hotels are empty");
        }

        // A visible switcher is only clickable when the factory flag allowed it, so with the flag
        // false the header shows the button but ignores taps.
        if (mAccountSwitcher.getVisibility() == View.VISIBLE) {
            mHeaderWrapper.setEnabled(mIsAccountSwitcherEnabled);
        }
    }

    /**
     * The title is only applied inside initComponents, after initHeaderView, where it overrides
     * the active item's name; setting it after the view is built has no effect until the view is
     * rebuilt.
     */
    public void setHeaderTitle(String headerTitle) {
        mHeaderTextTitle = headerTitle;
    }

    /**
     * Turns each entry of the options array into a menu item that holds the entry's string
     * resource id, with 0 for an entry that is not a resource; onChildClick later dispatches on
     * that id in section 6.
     */
    private void createFinalOptions(Resources res) {
        TypedArray lastOptions = res.obtainTypedArray(R.array.navigation_menu_last_options);
        mFinalOptionList = new ArrayList<>();
        BaseMenuItemObject menuItem;
        int size = lastOptions.length();
        for(int i = 0; i < size; i++) {
            menuItem = new BaseMenuItemObject();
            menuItem.setStringSource(lastOptions.getResourceId(i, 0));
            mFinalOptionList.add(menuItem);
        }
        // TypedArray instances must be recycled after use.
        lastOptions.recycle();
    }

    private void initComponents(View menuView) {

        // Read each time the view is built, so a rebuilt menu follows the current account, unlike
        // the polls, which keep the group captured when they were scheduled.
        mCurrentActiveItem = CalvinorApplication.getInstance().getCurrentActiveItem();
        // Reports this fragment through the inherited mNavMenuListener before any view lookups.
        mNavMenuListener.onFragmentSelected(this);

        mExpListView = (ExpandableListView) menuView.findViewById(R.id.left_menu);
        mHeaderTitle = (TextView) menuView.findViewById(R.id.header_title);
        mAccountSwitcher = (ImageButton) menuView.findViewById(R.id.account_switcher);
        mHeaderWrapper = (LinearLayout) menuView.findViewById(R.id.header_wrapper);
        mHeaderWrapper.setOnClickListener(new AccountSwitcherClickListener());

        mFManager = getActivity().getSupportFragmentManager();

        final Resources res = getActivity().getResources();
        // Creating options for navigation list
        List<String> navMenuStrings = Arrays.asList(res
                .getStringArray(R.array.navigation_top_menu_options));
        // Cleaning comes before the children check and before addSavedMention, so the appended
        // Saved mention is never passed through cleaning.
        mSearchFolderList = SearchFolders.cleanSearchFolders(mSearchFolderList);

        // Without any folder children the top-level titles come from the array that has no search
        // group.
        if (!SearchFolders.hasChildren(mSearchFolderList)) {
            navMenuStrings = Arrays.asList(res
                    .getStringArray(R.array.navigation_top_menu_options_no_search));
        }

        // The saved-reviews group shows a copy of mReviewList from which the entry at index 1 is
        // dropped when it is named "Saved" (case-insensitive). Example: [All, Saved, Not Responded
        // To] displays as [All, Not Responded To]. mReviewList itself is untouched, so child
        // positions in that group can differ from indexes in the field.
        List<Review> reviewOptions = new ArrayList<>();
        if (mReviewList != null && !mReviewList.isEmpty()) {
            reviewOptions.addAll(mReviewList);
            if (reviewOptions.size() > 1) {
                if ("Saved".equalsIgnoreCase(mReviewList.get(REVIEW_GROUP_POSITION).getName())) {
                    reviewOptions.remove(REVIEW_GROUP_POSITION);
                }
            }
        }

        // Order matters: the Saved review entry is inserted before keepAllAndSaved filters the
        // list, so it survives the filter, and the Saved mention is appended after the folders
        // were cleaned.
        createFinalOptions(res);
        addSavedReview(mAllFeedbackList);
        addSavedMention(mSearchFolderList);

        if (mAllFeedbackList != null && !mAllFeedbackList.isEmpty()) {
            // After this, mAllFeedbackList is a new list holding only the All and Saved entries,
            // not the list passed to setMenuLists.
            mAllFeedbackList = keepAllAndSaved(mAllFeedbackList);
        }

        // The adapter receives these lists by reference, so selection flags set later on their
        // items appear after notifyDataSetChanged.
        mAdapter = new BaseNavAdapter(getActivity(), navMenuStrings, mFinalOptionList,
                mSnapshotList, mSearchFolderList, mAllFeedbackList, mSurveysList,
                reviewOptions, mTicketList, this);
        // Runs after the view fields above are bound, because it changes the header title,
        // switcher and wrapper.
        initHeaderView(mCurrentActiveItem);
        mExpListView.setAdapter(mAdapter);
        // The last group (the fixed options) and the feedback group start expanded, and the
        // feedback group is recorded so the next click on another group collapses it.
        int groupSize = navMenuStrings.size();
        expandGroup(groupSize - 1);
        if (groupSize >= 1) {
            expandGroup(REVIEW_GROUP_POSITION);
            mLastExpandedPosition = REVIEW_GROUP_POSITION;
        }
        mExpListView.setOnChildClickListener(new ExpListChildClickListener());
        mExpListView.setOnGroupClickListener(new GroupClickListener());

        if (!TextUtils.isEmpty(mHeaderTextTitle)) {
            mHeaderTitle.setText(mHeaderTextTitle);
        }

        // Blocks interaction with the list until the accounts showcase has been seen.
        if (!CalvinorApplication.getInstance().hasSeenShowCaseAccounts()) {
            mExpListView.setEnabled(false);
        }
    }

    /**
     * Returns a new list, in the original order, with only the entries named exactly "All"
     * (case-sensitive) or the localized Saved label. Example: [All, Saved, Positive, Negative]
     * gives [All, Saved].
     */
    private List<Review> keepAllAndSaved(List<Review> allFeedbackList) {
        List<Review> listFinal = new ArrayList<>();
        String nameReview;
        for (Review review : allFeedbackList) {
            nameReview = review.getName();
            //Only keep the All and Saved items
            if ("All".equals(nameReview) || getString(R.string.left_navigation_reviews_saved).equals(nameReview)) {
                listFinal.add(review);
            }
        }
        return listFinal;
    }

    /**
     * Appends a folder named with the saved-mention label whose URI is the active item's
     * saved-mentions endpoint. Each refresh passes a freshly cleaned list, so the entry is not
     * added twice to the same list.
     */
    private void addSavedMention(List<SearchFolders> searchList) {
        if (searchList == null || mCurrentActiveItem == null) {
            LogIt.w(LeftMenuFragment.class, "Can't add saved mention item, list is null, or CurrentActiveItem is null");
            return;
        }
        SearchFolders savedReviewMention = new SearchFolders();
        savedReviewMention.setName(getString(R.string.left_navigation_mention_saved));
        savedReviewMention.setUri(mCurrentActiveItem.getSavedMentions());
        searchList.add(savedReviewMention);
    }

    /**
     * Makes sure index 1 of a feedback list holds a Saved entry and then marks index 0 (All)
     * selected. Example: [All, Positive] becomes [All, Saved, Positive] with All selected; a list
     * that already has the Saved label at index 1 only gets All selected.
     */
    private void addSavedReview(List<Review> allReviewList) {
        // getString needs the fragment to be attached to its activity.
        if (!isAdded()) {
            return;
        }

        if (allReviewList == null || allReviewList.isEmpty() || mCurrentActiveItem == null) {
            LogIt.w(LeftMenuFragment.class, "Can't add saved review item, list is null");
            return;
        }
        Review savedReview = allReviewList.get(REVIEW_GROUP_POSITION);
        String reviewName = getString(R.string.left_navigation_reviews_saved);
        // The inserted entry carries the active item's saved-reviews query and is not notifiable;
        // it gets a query but no URI.
        if (savedReview != null && !savedReview.getName().equals(reviewName)) {
            savedReview = new Review();
            savedReview.setQuery(mCurrentActiveItem.getSavedReviews());
            savedReview.setName(reviewName);
            savedReview.setNotifiable(false);
            allReviewList.add(REVIEW_GROUP_POSITION,savedReview);
        }
        Review allFeedback = allReviewList.get(0);
        allFeedback.setSelected(true);
    }

    /**
     * Unselects only the first selected item found, since each section keeps at most one selected
     * item.
     */
    private void clearSelectionList(List<? extends BaseMenuItemObject> list) {
        if (list != null && !list.isEmpty()) {
            for (BaseMenuItemObject item : list) {
                if (item.isSelected()) {
                    item.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * The cases follow the adapter's child types used in onChildClick: 0 snapshots, 1 feedback, 2
     * search folders (whose selection is not kept), 3 saved reviews, 4 surveys, 5 tickets, 6 fixed
     * options. It must run before mLastTypeMenuSelected is overwritten with the new section.
     */
    private void clearCurrentMenuType() {
        switch (mLastTypeMenuSelected) {
            case 0:
                clearSelectionList(mSnapshotList);
                break;
            case 1:
                clearSelectionList(mAllFeedbackList);
                break;
            case 2:
                //Do nothing
                break;
            case 3:
                clearSelectionList(mReviewList);
                break;
            case 4:
                clearSelectionList(mSurveysList);
                break;
            case 5:
                clearSelectionList(mTicketList);
                break;
            case 6:
                clearSelectionList(mFinalOptionList);
                break;
            default:
                break;
        }
    }

    /**
     * Logout happens only inside the dialog's click listener, using the progress bar built in
     * onCreate; requireActivity throws if the fragment is no longer attached when the button is
     * pressed.
     */
    private void executeLogout() {
        DialogUtil.createAlertButtonDialog(getActivity(), R.string.dialog_logout_title,
                R.string.dialog_logout_message, R.string.dialog_yes_button,
                R.string.dialog_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogIt.user(LeftMenuFragment.class, "User pressed execute logout");
                        Auth0Api.doAuthLogOut(mLogOutProgressBar, requireActivity());
                    }
                });
    }

    @Override
    public void onThirdLevelChildClick(SearchFolders.SearchGroups searchGroups) {
        if (mListener != null) {
            clearCurrentMenuType();
            mLastTypeMenuSelected = 2;
            mListener.openSocialMediaFragment(searchGroups.getMentions(),
                    searchGroups.getName(), false);
        }
    }

    @Override
    public void onSecondLevelGroupClick(SearchFolders searchFoldersItem) {
        //No action for second level groups
    }

    /**
     * The animated expandGroup overload exists only from Android 4.0 on, so older devices use the
     * plain call.
     */
    private void expandGroup(int position) {
        if (mExpListView != null) {
            if (DeviceUtil.hasICS()) {
                mExpListView.expandGroup(position, true);
            } else {
                mExpListView.expandGroup(position);
            }
        } else {
            LogIt.e(LeftMenuFragment.class, "Can not expand group " + position +
                    " mExpListView is null");
        }
    }

    /**
     * For every feedback, saved-review and survey entry with a query, ensures the badge map has an
     * entry (timestamp now, count 0), then sends a HEAD request filtered from that entry's
     * timestamp to now. BadgeCounterListener stores the count returned in the header. Ticket
     * queries only get map entries and no request.
     */
    public void refreshReviewBadgeCounter() {
        if (mAllFeedbackList == null || mAllFeedbackList.isEmpty()) {
            LogIt.w(LeftMenuFragment.class, "Can not update badgeCounter, review list is null or empty");
            return;
        }
        // The cast relies on the preference's map being a Hashtable, which rejects null keys; the
        // isEmpty checks below keep null queries out.
        Hashtable<String,ReviewBadge> map = (Hashtable<String, ReviewBadge>) mBadgeCountPreference.getReviewBadgeMap();
        List<Review> totalToDisplay = new ArrayList<>();
        totalToDisplay.addAll(mAllFeedbackList);
        totalToDisplay.addAll(mReviewList);
        totalToDisplay.addAll(mSurveysList);

        for (Review review : totalToDisplay) {
            String uri = review.getQuery();

            if (!TextUtils.isEmpty(uri) && !map.containsKey(uri)) {
                map.put(uri, new ReviewBadge(new java.util.Date(), 0));
            }

            // After the previous step, every non-empty query is present, so each one gets a
            // request; a newly added entry covers a range that starts now.
            if (!TextUtils.isEmpty(uri) && map.containsKey(uri)) {
                ReviewBadge badge = map.get(uri);
                Calendar previousDate = Calendar.getInstance();
                previousDate.setTime(badge.getTimeStamp());
                String filter = DateFilterHelper.getFilterQuery(previousDate, Calendar.getInstance());
                String endPoint = EndPointBuilder.getEndPointWithFilter(uri, filter);
                CalvinorApi.callHeadRequest(endPoint, new BadgeCounterListener(uri));
            }
        }

        for (Ticket ticket : mTicketList) {
            String uri = ticket.getQuery();
            if (!TextUtils.isEmpty(uri) && !map.containsKey(uri)) {
                map.put(uri, new ReviewBadge(new java.util.Date(), 0));
            }
        }
    }

    @Override
    public void changeCurrentSnapshotSelected(int position) {

        // Selects the snapshot in place; neither mLastTypeMenuSelected nor the history of opened
        // items is updated.
        if (mSnapshotList != null && position < mSnapshotList.size()) {
            clearCurrentMenuType();
            mSnapshotList.get(position).setSelected(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSelectPosition() {
        int itemMenuOpenedSize = mOpenedMenuItems.size();
        BaseMenuItemObject item;
        if (itemMenuOpenedSize > 1) {
            mOpenedMenuItems.get(itemMenuOpenedSize - 2).setSelected(true);
            item = mOpenedMenuItems.get(itemMenuOpenedSize - 1);
            item.setSelected(false);
            mOpenedMenuItems.remove(item);
        } else {
            mOpenedMenuItems.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a polled feedback list: the Saved entry is inserted and All selected, the previous
     * selection is carried over while the feedback section is active, then the list is filtered to
     * All and Saved and replaces both the adapter's list and mAllFeedbackList.
     */
    private void refreshReviewList(List<Review> listReviews) {
        addSavedReview(listReviews);

        // The old selection is looked up in mAllFeedbackList before that field is replaced at the
        // end of this method.
        if (mLastTypeMenuSelected == REVIEW_GROUP_POSITION && mAllFeedbackList != null) {
            BaseMenuItemObject reviewItem = null;
            for (BaseMenuItemObject item : mAllFeedbackList) {
                if (item.isSelected()) {
                    reviewItem = item;
                    break;
                }
            }
            // Keep the selected item selected in the new list
            if (reviewItem != null) {
                // The new list carries over the old selection by comparing URIs. For example, if
                // "All" was selected before, the response entry with the same URI is selected
                // again; the Saved entry has no URI and matches the new Saved entry. The first
                // match wins.
                String uri = reviewItem.getUri();
                for (Review oldReview : listReviews) {
                    if (TextUtils.equals(uri, oldReview.getUri())) {
                        oldReview.setSelected(true);
                        break;
                    }
                }
            }
        }

        // The group keeps only the All and Saved items, as built in initComponents.
        listReviews = keepAllAndSaved(listReviews);
        // The adapter gets the new list first; the field is replaced after, so
        // clearCurrentMenuType then works on the displayed list.
        mAdapter.refreshReviewList(listReviews);
        mAllFeedbackList = listReviews;
    }

    /**
     * Same path for search folders: clean, append the Saved mention, swap the adapter's list, then
     * replace the field. No previous selection is carried over.
     */
    private void refreshSearchList(List<SearchFolders> list) {
        List<SearchFolders> cleanList = SearchFolders.cleanSearchFolders(list);
        addSavedMention(cleanList);
        mAdapter.refreshSearchList(cleanList);
        mSearchFolderList = cleanList;
    }

    /**
     * Every child click clears the previous section's selection, dispatches on the adapter's child
     * type to the host, then marks the clicked child selected and pushes it onto the history.
     */
    private class ExpListChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {
            /*
             * Pass the section and positions to the corresponding fragment.
             * Management of fragments is made on the Activity.
             * Get the correct index in the section from the position of child
             * and pass it to the activity.
             */
            clearCurrentMenuType();

            // The section comes from the adapter's child type, not from the group position, so
            // dispatch does not depend on which groups are shown.
            int section = mAdapter.getChildType(groupPosition, childPosition);
            Ticket ticket;

            switch (section) {
                case 0:
                    mLastTypeMenuSelected = 0;
                    mListener.openSnapshotFragment(mSnapshotList, childPosition);
                    break;
                case 1:
                    mLastTypeMenuSelected = 1;
                    Review selectedReview = (Review) mAdapter.getChild(groupPosition, childPosition);
                    mPreferences.setCurrentReview(selectedReview);

                    // For any entry except the Saved one at index 1, the badge is reset to 0 with
                    // the timestamp set to now, so the next badge request counts only items newer
                    // than this click; dirty and sync then persist the change.
                    if (childPosition != REVIEW_GROUP_POSITION) {
                        Hashtable<String,ReviewBadge> map = (Hashtable<String, ReviewBadge>) mBadgeCountPreference.getReviewBadgeMap();
                        String queryID = selectedReview.getQuery();
                        if (queryID != null && map.containsKey(queryID)) {
                            ReviewBadge badge = map.get(queryID);
                            badge.setCount(0);
                            badge.setTimeStamp(new java.util.Date());
                        }else if (queryID != null) {
                            map.put(queryID,new ReviewBadge(new java.util.Date(), 0));
                        }

                        mBadgeCountPreference.dirty();
                        CalvinorApplication.getState().sync();
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mListener != null) {

                        BaseHotelGroup hotelGroup = mCurrentActiveItem;
                        String origin;
                        String originFilter;
                        String nameFeedBackClicked;
                        // Labels: index 0 uses the All feedback string, index 1 the Saved bar
                        // label, and any other entry its own name. For a hotel the filter label is
                        // its display name; for a group it is the header title.
                        if (childPosition == 0) {
                            nameFeedBackClicked = getString(R.string.all_feedback);
                        } else if (childPosition == REVIEW_GROUP_POSITION) {
                            nameFeedBackClicked = getString(R.string.left_navigation_reviews_saved_bar);
                        } else {
                            nameFeedBackClicked = selectedReview.getName();
                        }
                        origin = hotelGroup.getDisplayName();
                        if(hotelGroup.isHotel()){
                            originFilter = hotelGroup.getDisplayName();
                        }else{
                            originFilter = hotelGroup.getHeaderTitle();
                        }
                        // The last argument is this section's code.
                        mListener.openReviewFragment(selectedReview.getQuery(),origin,
                                nameFeedBackClicked,childPosition,originFilter,
                                1);
                    }
                    break;
                case 2:
                    mLastTypeMenuSelected = 2;
                    SearchFolders selectedFolder = (SearchFolders) mAdapter
                            .getChild(groupPosition, childPosition);

                    mListener.openSocialMediaFragment(selectedFolder.getUri(),
                            selectedFolder.getName(), true);
                    break;
                // Surveys reset the badge for every child, including index 0, which is titled with
                // the All surveys string.
                case 4:
                    mLastTypeMenuSelected = 4;
                    Review selectedSurvey = (Review) mAdapter.getChild(groupPosition, childPosition);
                    mPreferences.setCurrentReview(selectedSurvey);
                    Hashtable<String,ReviewBadge> map = (Hashtable<String, ReviewBadge>) mBadgeCountPreference.getReviewBadgeMap();
                    String queryID = selectedSurvey.getQuery();
                    if (queryID != null && map.containsKey(queryID)) {
                        ReviewBadge badge = map.get(queryID);
                        badge.setCount(0);
                        badge.setTimeStamp(new java.util.Date());
                    }else if (queryID != null) {
                        map.put(queryID,new ReviewBadge(new java.util.Date(), 0));
                    }

                    mBadgeCountPreference.dirty();
                    CalvinorApplication.getState().sync();

                    mAdapter.notifyDataSetChanged();
                    if (mListener != null) {

                        BaseHotelGroup hotelGroup = mCurrentActiveItem;
                        String nameSurvey =
                                (childPosition != 0) ? selectedSurvey.getName() :
                                        getString(R.string.all_surveys);

                        mListener.openReviewFragment(selectedSurvey.getQuery(),
                                hotelGroup.getDisplayName(), nameSurvey, childPosition,
                                hotelGroup.isHotel() ? hotelGroup.getDisplayName() : hotelGroup.getHeaderTitle(),
                                4);
                    }
                    break;
                // Saved reviews reset the badge the same way, then add a query param before
                // opening the list. Child positions here refer to the displayed list, from which a
                // "Saved" entry may have been dropped.
                case 3:
                    mLastTypeMenuSelected = 3;
                    Review savedReviews = (Review) mAdapter.getChild(groupPosition, childPosition);
                    mPreferences.setCurrentReview(savedReviews);

                    Hashtable<String,ReviewBadge> hashtableReview = (Hashtable<String, ReviewBadge>) mBadgeCountPreference.getReviewBadgeMap();
                    String queryIdSavedReviews = savedReviews.getQuery();
                    if (queryIdSavedReviews != null && hashtableReview.containsKey(queryIdSavedReviews)) {
                        ReviewBadge badge = hashtableReview.get(queryIdSavedReviews);
                        badge.setCount(0);
                        badge.setTimeStamp(new java.util.Date());
                    }else if (queryIdSavedReviews != null) {
                        hashtableReview.put(queryIdSavedReviews,new ReviewBadge(new java.util.Date(), 0));
                    }

                    mBadgeCountPreference.dirty();
                    CalvinorApplication.getState().sync();

                    mAdapter.notifyDataSetChanged();
                    if (mListener != null) {

                        BaseHotelGroup hotelGroup = mCurrentActiveItem;

                        String titleSavedReviews = (childPosition != 0) ? savedReviews.getName() :
                                getString(R.string.all_reviews);

                        // Every saved-review request excludes one review site id; the "Not
                        // Responded To" entry (case-insensitive) also requires that responses are
                        // allowed.
                        String endpointSavedReviews = savedReviews.getQuery();
                        if (titleSavedReviews.equalsIgnoreCase("Not Responded To")) {
                            endpointSavedReviews = EndPointBuilder.addEndPointParams(endpointSavedReviews,
                                    "q=NOT(review_site_id:10002)AND(response_disallowed:false)");
                        } else {
                            endpointSavedReviews = EndPointBuilder.addEndPointParams(endpointSavedReviews,
                                    "q=NOT(review_site_id:10002)");
                        }

                        mListener.openReviewFragment(endpointSavedReviews,
                                hotelGroup.getDisplayName(),
                                titleSavedReviews, childPosition,
                                hotelGroup.isHotel() ? hotelGroup.getDisplayName() : hotelGroup.getHeaderTitle(),
                                3);
                    }
                    break;

                // The ticket type comes from the child position: 0 mine, 1 watching, 2 created by
                // me, 3 all open, 4 all. Any other position keeps the MY_TICKET default.
                case 5:
                    mLastTypeMenuSelected = 5;
                    ticket = (Ticket) mAdapter.getChild(groupPosition, childPosition);
                    TicketsListFragment.TicketType type = TicketsListFragment.TicketType.MY_TICKET;
                    switch (childPosition) {
                        case 0:
                            type = TicketsListFragment.TicketType.MY_TICKET;
                            break;
                        case 1:
                            type = TicketsListFragment.TicketType.WATCHING_TICKET;
                            break;
                        case 2:
                            type = TicketsListFragment.TicketType.MY_CREATED_TICKETS;
                            break;
                        case 3:
                            type = TicketsListFragment.TicketType.ALL_OPEN_TICKET;
                            break;
                        case 4:
                            type = TicketsListFragment.TicketType.ALL_TICKET;
                            break;
                        default:
                            break;
                    }
                    if (mListener != null) {
                        BaseHotelGroup hotelGroup = mCurrentActiveItem;

                        mListener.openTicketFragment(hotelGroup.getUri(), ticket.getName(), type);
                    }
                    break;
                // Fixed options dispatch on the string resource id stored by createFinalOptions;
                // Help and Feedback use their own titles, while Terms and Privacy reuse the item's
                // label.
                case 6:
                    mLastTypeMenuSelected = 6;

                    int stringSource = ((BaseMenuItemObject) mAdapter.getChild(groupPosition, childPosition)).getStringSource();
                    switch (stringSource) {
                        case R.string.left_navigation_help:
                            mListener.openStaticOptionFragment(getString(R.string.fqa_title),
                                    EndPointBuilder.UrlStaticOption.FAQ);

                            break;
                        case R.string.left_navigation_about:
                            mListener.openAboutFragment();
                            break;
                        case R.string.left_navigation_tos:
                            mListener.openStaticOptionFragment(getString(stringSource),
                                    EndPointBuilder.UrlStaticOption.TERMS);
                            break;
                        case R.string.left_navigation_privacy_policy:
                            mListener.openStaticOptionFragment(getString(stringSource),
                                    EndPointBuilder.UrlStaticOption.PRIVACY);
                            break;
                        case R.string.left_navigation_feedback:
                            mListener.openStaticOptionFragment(getString(R.string.feedback_title),
                                    EndPointBuilder.UrlStaticOption.FEEDBACK);
                            break;
                        case R.string.left_navigation_logout:
                            executeLogout();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            //Save last opened item
            if (section != 2) {
                // Search-folder clicks (section 2) are neither selected here nor added to the
                // history, so updateSelectPosition never steps back to them.
                BaseMenuItemObject newMenuItemOpened = (BaseMenuItemObject)
                        mAdapter.getChild(groupPosition, childPosition);
                newMenuItemOpened.setSelected(true);
                mAdapter.notifyDataSetChanged();
                if (section == 6) {
                    //Logout only shows a dialog, so it is not kept in the history
                    if (newMenuItemOpened.getStringSource() != R.string.left_navigation_logout) {
                        mOpenedMenuItems.add(newMenuItemOpened);
                    }
                } else {
                    mOpenedMenuItems.add(newMenuItemOpened);
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    }

    private class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        /**
         * Keeps one group open among all but the last group, and returns true so the default
         * toggling does not also run. Example: feedback (1) is open and group 3 is clicked: group
         * 1 collapses, group 3 expands, and 3 is remembered. Clicks on the last group return
         * false, so the list's default handling toggles it without any tracking.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                    long id) {

            /*
             * Keeps only one group expanded at a time; clicks on the last
             * group are left to the default handling
             */
            if ((groupPosition != mAdapter.getGroupCount() - 1)) {
                if ((mLastExpandedPosition != -1)
                    && (groupPosition != mLastExpandedPosition)) {
                    parent.collapseGroup(mLastExpandedPosition);
                }
                // The group is remembered even when this click collapses it; a later click on
                // another group then collapses an already-closed group, which has no effect.
                mLastExpandedPosition = groupPosition;
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Replaces the menu container with the next account-selection screen and adds the transaction
     * to the back stack under this fragment's tag, so back returns to this menu.
     */
    private class AccountSwitcherClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = mFManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slideinleft,R.anim.slideoutleft,
                    R.anim.slideinright,R.anim.slideoutright);
            transaction.addToBackStack(getTag());
            // In GROUP context with a single group, the group list is skipped and that group's
            // hotels open directly; otherwise the properties/groups menu is opened, tagged
            // "sub_fragment", with the current context type.
            if (mAccountContextType== AccountContext.GROUP && mGroupsList.size() == 1){
                UserGroup group = mGroupsList.get(0);
                HotelsByGroupFragment hotelsByGroupFragment = new HotelsByGroupFragment();
                hotelsByGroupFragment.setCurrentGroup(group);
                transaction.replace(R.id.fragment_menu_container,hotelsByGroupFragment);
            }else{
                PropertiesGroupsMenuFragment propFragment = new PropertiesGroupsMenuFragment();
                propFragment.setAccountContextType(mAccountContextType);
                transaction.replace(R.id.fragment_menu_container, propFragment, "sub_fragment");
            }

            // The host closes its showcase before the transaction is committed.
            mListener.closeShowCase();
            transaction.commit();
        }
    }

    /**
     * Responses that arrive after the fragment has left its activity are dropped, because the
     * refresh needs getString and the adapter.
     */
    private class ReviewNetworkListener extends BaseNetworkListener<List<Review>> {
        @Override
        public void onResponse(List<Review> response) {
            super.onResponse(response);
            if (!isAdded()) {
                return;
            }
            refreshReviewList(response);
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }

    /**
     * Same handling as ReviewNetworkListener, for search folders.
     */
    private class SearchFoldersNetworkListener extends BaseNetworkListener<List<SearchFolders>> {
        @Override
        public void onResponse(List<SearchFolders> response) {
            super.onResponse(response);
            if (!isAdded()) {
                return;
            }
            refreshSearchList(response);
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }

    /**
     * Keeps the query URI of one badge, so the count in the response header is written back to
     * that entry in the shared badge map.
     */
    private class BadgeCounterListener extends BaseNetworkListener<String> {
        private String key ;

        private BadgeCounterListener(String uri){
           key = uri;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

        /**
         * Reads the aggregation count header; a value that does not parse counts as 0. The badge
         * is only updated when it still exists and the count changed, and then it is persisted and
         * the list redrawn. Example: header "7" with a stored 3 sets 7; header "abc" with a stored
         * 3 sets 0. The timestamp is left as it was.
         */
        @Override
        public void onResponseHeader(Map<String, String> headers) {
            super.onResponseHeader(headers);

            if (headers.containsKey(CalvinorApi.PLATFORM_AGGREGATION_COUNT)) {
                String numberRAW = headers.get(CalvinorApi.PLATFORM_AGGREGATION_COUNT);
                int newCount = 0;
                try {
                    newCount = Integer.parseInt(numberRAW);
                } catch (NumberFormatException nfe) {
                    // Keeps 0 when the header is not a number
                }

                ReviewBadge badge = mBadgeCountPreference.getReviewBadgeMap().get(key);
                if (badge!=null && (badge.getCount() != newCount)) {
                    badge.setCount(newCount);
                    mBadgeCountPreference.dirty();
                    CalvinorApplication.getState().sync();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The view may not exist yet when the host calls this, hence the null check.
     */
    @Override
    public void setEnableListView(boolean isEnable) {
        if (mExpListView != null) {
            mExpListView.setEnabled(isEnable);
        }
    }

    /**
     * MULTI means the user has both hotels and groups, PROPERTY hotels only and GROUP groups only;
     * initHeaderView decides it and the switcher passes it on to PropertiesGroupsMenuFragment.
     */
    public enum AccountContext {
        PROPERTY,
        GROUP,
        MULTI
    }
}
