/*
 * Loads the signed-in user's hotels and groups and turns them into an expandable two-section menu.
 * The hotels request starts the chain: its answer sends one features request per hotel and one
 * groups request. The groups answer then starts HEAD requests, one group at a time, to read each
 * group's property count from a response header; the last one builds the adapter in refreshView.
 * Features answers arrive in any order and are only counted, and a 402 answer marks its hotel as
 * locked. The listeners share mHotelList, mGroupsList and the two counters. setAccountContextType
 * must be called before the first refreshView, because a switch on a null enum throws
 * NullPointerException.
 */
package com.calvinor.revinateandroid.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.Features;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.PreconditionError;
import com.calvinor.revinateandroid.bo.User;
import com.calvinor.revinateandroid.bo.UserGroup;
import com.calvinor.revinateandroid.net.Auth0Api;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.adapter.GroupsHotelsExpandableAdapter;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This Fragment will request to retrieve the list of properties/hotels and groups/companies associated with a given account preparing the information to display on the Left Navigation Menu
 *
 */

public class PropertiesGroupsMenuFragment extends BaseHotelMenuFragment {
    /**
     * Replaced as a whole by each groups answer, and indexed by mGroupListIndex while the property
     * counts are collected.
     */
    private List<UserGroup> mGroupsList = new ArrayList<>();
    private GroupsHotelsExpandableAdapter mAdapter;
    private User mCurrentUser;
    /**
     * Becomes true when every group's HEAD request has answered, and is reset only when a new
     * group list arrives.
     */
    private boolean isLastGroup = false;
    /**
     * Once true it stays true in the shown code, so after the first full round each further
     * features answer also notifies the adapter.
     */
    private boolean isFeaturesLastGroup = false;
    /**
     * Position of the group whose HEAD request is in flight; onResponseHeader writes to this
     * position, so the requests must stay strictly one at a time.
     */
    private int mGroupListIndex = 0;
    /**
     * Number of features answers, successful or failed, received since the hotel list was set.
     */
    private int mFeatureListIndex = 0;
    /**
     * Decides which section headers refreshView shows.
     */
    private LeftMenuFragment.AccountContext mAccountContextType;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        // Registers this fragment with the navigation listener before any request starts.
        mNavMenuListener.onFragmentSelected(this);
        mBtnSearch.setOnClickListener(new SearchClickListener());
        // The current user supplies both the hotels and the groups endpoints used below.
        mCurrentUser = CalvinorApplication.getPreferences().getCurrentUser();
        initRequests();
    }

    /*********************************************************************************************
     * Public methods
     *********************************************************************************************/

    /**
     * @param type a enum that specifies which kind of account does the user own
     */
    public void setAccountContextType(LeftMenuFragment.AccountContext type) {
        // Read in refreshView's switch, so it has to be set before the groups finish loading.
        mAccountContextType = type;
    }

    /**
     * Main triggered method to request the list of properties and groups
     */
    private void initRequests() {
        showProgressBar();
        // Only the hotels request starts here; the features and groups requests are sent from its
        // answer.
        CalvinorApi.<Hotel>getJsonListRequest(EndPointBuilder.getPropertiesGroup(mCurrentUser.getHotels()), Hotel.class, new HotelNetworkListener());
    }

    /*********************************************************************************************
     * UI handling
     *********************************************************************************************/
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens search over the user's whole hotel list, with no item passed as the first
            // argument.
            mListener.openFullScreenFragment(null, CalvinorApplication.getPreferences().getCurrentUser().getHotels());
        }
    }

    /**
     * Counts the answered feature requests; once every hotel has answered, the adapter is refreshed
     */
    private void setupFeaturesCounter() {
        // Example: with 3 hotels the third answer makes the count 3, equal to the list size, so
        // the flag is set, the count goes back to 0 and the adapter redraws to show any lock. With
        // no hotels no features request is sent and this never runs.
        mFeatureListIndex++;
        if (mFeatureListIndex == mHotelList.size()) {
            isFeaturesLastGroup = true;
        }

        if (isFeaturesLastGroup) {
            mFeatureListIndex = 0;
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Building the adapter and assigning it into the ListView
     */
    private void refreshView() {
        // Answers can arrive after the fragment has left the screen; returning here avoids the
        // resource and adapter work below on a fragment that is not shown.
        if (!isVisible()) {
            LogIt.w(this, "Stopping fragment as it's no longer associated to an activity");
            //This is for protection in cases where the user press back and Fragment is being inactive
            onStop();
            return;
        }

        hideProgressBar();
        // Entry 0 is the groups title and entry 1 the properties title; MULTI keeps the whole
        // array in its order.
        String[] groupTitles = getResources().getStringArray(R.array.groups_properties);
        List<String> headerGroupTitles = new ArrayList<>();
        switch (mAccountContextType) {

            case GROUP:
                headerGroupTitles.add(groupTitles[0]);
                break;
            case PROPERTY:
                headerGroupTitles.add(groupTitles[1]);
                break;
            case MULTI:
                // Arrays.asList returns a fixed-size view backed by the array, which is fine
                // because nothing is added afterwards.
                headerGroupTitles = Arrays.asList(groupTitles);
                break;
            default:
                break;
        }
        // Example: with 5 groups the adapter gets groups 0 to 2 plus a made-up "see more" entry at
        // position 3; tapping it swaps in the full list.
        if (mGroupsList.size() > 3) {
            //Need to add the see more option
            List<UserGroup> tempListGroups = new ArrayList<>();
            UserGroup group = new UserGroup();
            group.setName(getString(R.string.groups_see_more));
            group.setIsSeeMoreOption(true);
            for (int index = 0; index < 3; index++) {
                tempListGroups.add(mGroupsList.get(index));
            }
            tempListGroups.add(group);
            mAdapter = new GroupsHotelsExpandableAdapter(getActivity(), mHotelList, tempListGroups, headerGroupTitles);
        } else {
            mAdapter = new GroupsHotelsExpandableAdapter(getActivity(), mHotelList, mGroupsList, headerGroupTitles);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ChildClickListener());
        mListView.expandGroup(0);
        //Expand the second header too when both groups and properties are shown
        if (headerGroupTitles.size() > 1) {
            mListView.expandGroup(1);
        }
        // The coachmark is set up only when it has not been seen and none exists yet, and the back
        // and search buttons are enabled at that point.
        if (!mHasSeenShowCase && mShowCase == null) {
            setUpCaseSelectAccount();
            mBtnBack.setEnabled(true);
            mBtnSearch.setEnabled(true);
        }
        onlyOneLockedAccount();
    }

    /**
     * Covers an account with a single hotel and no groups: if that hotel is locked, the user can
     * only email billing (positive button) or be logged out (negative button).
     */
    private void onlyOneLockedAccount() {
        if (mHotelList.size() == 1 && mGroupsList.isEmpty()) {
            Hotel hotel = mHotelList.get(0);
            if (hotel.isLocked()) {
                DialogUtil.createCancelableAlertButtonDialog(getActivity(), null, hotel.getLockMessage(), "Contact", "Cancel", false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        DeviceUtil.sendEmailTo(getActivity(), "billing@vendor.example");
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Auth0Api.doAuthLogOut(null, requireActivity());
                                        break;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs after every HEAD answer, success or error, so the chain keeps moving when a request
     * fails. Example with 2 groups: the first answer raises the index to 1 and requests group 1;
     * the second raises it to 2, equal to the size, so the index is reset and the menu is built.
     */
    private void setupGroupPropertyCounter() {
        mGroupListIndex++;
        if (mGroupListIndex == mGroupsList.size()) {
            isLastGroup = true;
        }
        //Pending execute the counter request
        if (!isLastGroup) {
            // The next request is sent only after the previous answer, which keeps mGroupListIndex
            // pointing at the group the next header belongs to.
            CalvinorApi.callHeadRequest(mGroupsList.get(mGroupListIndex).getHotels(), new HeadNetworkListener());
        } else {
            mGroupListIndex = 0;
            refreshView();
        }
        hideTopShadow();
    }

    /*********************************************************************************************
     * List onClickListener
     *********************************************************************************************/
    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            //Group items open the group menu (or expand the list on "see more"), property items display the reviews
            if (mAdapter.getGroup(groupPosition).equals(getString(R.string.left_navigation_my_groups))) {
                LogIt.user(PropertiesGroupsMenuFragment.class, "User pressed in a Group item, need to open a new left nav menu");
                UserGroup group = (UserGroup) mAdapter.getChild(groupPosition, childPosition);
                // The "see more" entry is removed and the full group list is given to the adapter.
                if (group.isSeeMoreOption()) {
                    mAdapter.removeAt(groupPosition, childPosition);
                    mAdapter.setGroups(mGroupsList);
                } else {
                    // While the coachmark is showing, tapping a group goes straight to that
                    // group's combined hotel instead of opening the per-group submenu.
                    if (null != mShowCase) {
                        LogIt.user(PropertiesGroupsMenuFragment.class, "User pressed a Group and the coachmark has been displayed");
                        // childPosition indexes mGroupsList directly; in the truncated list the
                        // first three positions are the same groups.
                        UserGroup currentGroup = mGroupsList.get(childPosition);
                        Hotel currentHotel = getAllHotel(currentGroup);
                        CalvinorApplication.getInstance().setCurrentActiveItem(currentHotel);
                        String childTitleNav = currentHotel.getDisplayName();
                        String groupName = currentHotel.getHeaderTitle();
                        mListener.loadSocialMediaAccount(currentHotel.getSocialMediaAccounts());
                        SlidingMenu slideMenu = mListener.getSlideMenu();
                        // The slide menu's open and close listeners are cleared before leaving for
                        // the reviews screen.
                        slideMenu.setOnOpenedListener(null);
                        slideMenu.setOnClosedListener(null);
                        // Pops every menu back-stack entry so navigation restarts from the root
                        // menu.
                        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mListener.onItemClick(currentHotel.getReviews(), childTitleNav, groupName);
                    } else {
                        HotelsByGroupFragment menuFragment = new HotelsByGroupFragment();
                        menuFragment.setCurrentGroup(mGroupsList.get(childPosition));
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Adds a back-stack entry under this fragment's tag, so Back returns to
                        // this menu.
                        ft.addToBackStack(getTag());
                        ft.setCustomAnimations(R.anim.slideinleft, R.anim.slideoutleft, R.anim.slideinright, R.anim.slideoutright);
                        ft.replace(R.id.fragment_menu_container, menuFragment);
                        ft.commit();
                    }
                }
            } else {
                LogIt.user(PropertiesGroupsMenuFragment.class, "User pressed in a Property item, need to display the reviews");
                // childPosition indexes mHotelList directly, the same list the adapter was built
                // with.
                final Hotel hotel = mHotelList.get(childPosition);
                // Locked hotels, marked by a 402 features answer, only show their lock message;
                // the Contact button opens an email.
                if (hotel.isLocked()) {
                    DialogUtil.createAlertButtonDialog(getActivity(), null, hotel.getLockMessage(), "Contact", "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            DeviceUtil.sendEmailTo(getActivity(), "billing@vendor.example");
                                            break;
                                    }
                                }
                            });
                } else {
                    CalvinorApplication.getInstance().setCurrentActiveItem(hotel);
                    String itemTitle = hotel.getName();
                    mListener.loadSocialMediaAccount(hotel.getSocialMediaAccounts());
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mListener.onItemClick(hotel.getReviews(), itemTitle, itemTitle);
                }
            }
            // Returning false reports the click as not consumed to ExpandableListView.
            return false;
        }
    }

    /*********************************************************************************************
     * Network Listeners
     *********************************************************************************************/
    private class HotelNetworkListener extends BaseNetworkListener<List<Hotel>> {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            hideProgressBar();
            hideTopShadow();
        }

        @Override
        public void onResponse(List<Hotel> response) {
            super.onResponse(response);
            // Replaces the hotel list and restarts the features count for the new list.
            mHotelList = response;
            mFeatureListIndex = 0;
            for (Hotel hotel : mHotelList) {
                // One features request per hotel, all sent at once; each listener keeps its
                // hotel's URI so the answer can be matched back.
                CalvinorApi.getJsonRequest(hotel.getUri() + "/features", Features.class, new FeaturesNetworkListener(hotel.getUri()));
            }
            // The groups request runs alongside the features requests, so the menu can be built
            // before locks are known; the adapter refresh in setupFeaturesCounter covers that
            // case.
            CalvinorApi.getJsonListRequest(mCurrentUser.getGroups(), UserGroup.class, new GroupNetworkListener());
            if (mHotelList.isEmpty()) {
                // With no hotels there is nothing to search, so the search button is hidden.
                mBtnSearch.setVisibility(View.INVISIBLE);
            }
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

    private class GroupNetworkListener extends BaseNetworkListener<List<UserGroup>> {
        @Override
        public void onResponse(List<UserGroup> response) {
            super.onResponse(response);
            // An empty list needs no HEAD requests, so the menu is built at once.
            mGroupsList = response;
            if (mGroupsList.isEmpty()) {
                refreshView();
            } else {
                mGroupListIndex = 0;
                isLastGroup = false;
                // First HEAD request; each following one is chained from
                // setupGroupPropertyCounter.
                CalvinorApi.callHeadRequest(mGroupsList.get(mGroupListIndex).getHotels(), new HeadNetworkListener());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            hideProgressBar();
            hideTopShadow();
            // The properties already loaded are still shown, without groups.
            refreshView();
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

    private class FeaturesNetworkListener extends BaseNetworkListener<Features> {
        private String mHotelUri;

        public FeaturesNetworkListener(String uri) {
            mHotelUri = uri;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            NetworkResponse response = error.networkResponse;
            // HTTP 402 marks the hotel as locked. The body is parsed as a PreconditionError to get
            // the message, and if parsing fails the hotel is still locked but has no message.
            if (null != response && response.statusCode == 402) {
                ObjectMapper objectMapper = CalvinorApplication.getObjectMapper();
                PreconditionError preconditionError = null;
                try {
                    preconditionError = objectMapper.readValue(response.data, PreconditionError.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The hotel is found by the URI string captured when this listener was created.
                for (Hotel hotel : mHotelList) {
                    if (hotel.getUri().equals(mHotelUri)) {
                        hotel.setLocked(true);
                        if (null != preconditionError) {
                            hotel.setLockMessage(preconditionError.getMessage());
                        }
                        break;
                    }
                }
            }
            // Every error is counted, not only 402, so the count can still reach the hotel total.
            setupFeaturesCounter();
        }

        @Override
        public void onResponse(Features response) {
            super.onResponse(response);
            setupFeaturesCounter();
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

    private class HeadNetworkListener extends BaseNetworkListener<String> {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // A failed request still moves the chain on; that group simply gets no property count.
            setupGroupPropertyCounter();
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

        @Override
        public void onResponseHeader(Map<String, String> networkHeaders) {
            LogIt.d(PropertiesGroupsMenuFragment.class, "group header response successful");
            if (null != networkHeaders && !networkHeaders.isEmpty()) {
                // If the header is absent the map returns null, and that null is stored as the
                // group's counter.
                String propertyCounter = networkHeaders.get(CalvinorApi.PLATFORM_AGGREGATION_COUNT);
                mGroupsList.get(mGroupListIndex).setPropertiesCounter(propertyCounter);
            } else {
                LogIt.w(PropertiesGroupsMenuFragment.class, "Can't setup properties group counter, headers are empty");
            }
            setupGroupPropertyCounter();
        }

    }
}
