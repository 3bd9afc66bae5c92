/*
 * Shows the hotels of one user group in an expandable list, headed by a group-wide entry built by
 * getAllHotel. setCurrentGroup must be called before initComponents, which requests the group's
 * hotels. The reply rebuilds mHotelList and sends one features request per hotel. A 402 reply to a
 * features request locks that hotel, and the list is drawn once the count of features replies
 * matches the hotel count. Tapping an unlocked entry loads its reviews under the group's name,
 * while a locked entry offers to send an email instead.
 */
package com.calvinor.revinateandroid.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.Features;
import com.calvinor.revinateandroid.bo.Hotel;
import com.calvinor.revinateandroid.bo.PreconditionError;
import com.calvinor.revinateandroid.bo.UserGroup;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.adapter.GroupsHotelsExpandableAdapter;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotelsByGroupFragment extends BaseHotelMenuFragment {

    private UserGroup mCurrentGroup;
    private GroupsHotelsExpandableAdapter mAdapter;

    /**
     * childPosition indexes mHotelList directly, so position 0 is the group-wide entry added first
     * in the hotel response.
     */
    private class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            LogIt.user(HotelsByGroupFragment.class, "User pressed in a Property item, need to display the reviews");
            Hotel hotel = mHotelList.get(childPosition);

            // A locked entry opens an alert whose positive button starts an email to a fixed
            // address, and no reviews are loaded.
            if (hotel.isLocked()) {
                DialogUtil.createAlertButtonDialog(getActivity(), null, hotel.getLockMessage(), "Contact", "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DeviceUtil.sendEmailTo(getActivity(), "billing@vendor.example");
                        }
                    }
                });
            } else {
                String uri = hotel.getReviews();
                String groupName = mCurrentGroup.getDisplayName();
                String subtitle = TextUtils.isEmpty(mCurrentGroup.getPropertiesCounter()) ? "" : getString(R.string.properties_subtitle, mCurrentGroup.getPropertiesCounter());
                // The entry's display name and name are overwritten with the subtitle and the
                // group name before it becomes the current active item, so it carries the group's
                // labels rather than its own.
                hotel.setDisplayName(subtitle);
                hotel.setName(groupName);
                mListener.loadSocialMediaAccount(hotel.getSocialMediaAccounts());
                CalvinorApplication.getInstance().setCurrentActiveItem(hotel);
                mListener.onItemClick(uri, subtitle, groupName);
                // When a showcase exists, the slide menu's open and close listeners are cleared.
                if (mShowCase != null) {
                    SlidingMenu slideMenu = mListener.getSlideMenu();
                    slideMenu.setOnOpenedListener(null);
                    slideMenu.setOnClosedListener(null);
                }
                // Pops every back stack entry, inclusive, after the selection.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            return false;
        }
    }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.openFullScreenFragment(mHotelList, null);
        }
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        mNavMenuListener.onFragmentSelected(this);
        mBtnSearch.setOnClickListener(new SearchClickListener());
        showProgressBar();
        // mCurrentGroup must already be set, since its hotels URI is used for this request.
        CalvinorApi.getJsonListRequest(mCurrentGroup.getHotels(), Hotel.class, new HotelNetworkListener());
    }

    private class HotelNetworkListener extends BaseNetworkListener<List<Hotel>> {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            hideProgressBar();
            hideTopShadow();
        }

        @Override
        public void onResponse(List<Hotel> hotels) {
            super.onResponse(hotels);
            // mHotelList is rebuilt with the group-wide entry at index 0 and the real hotels after
            // it, so its size is one more than the reply.
            mHotelList.clear();
            Hotel allHotel = getAllHotel(mCurrentGroup);
            mHotelList.add(allHotel);
            mHotelList.addAll(hotels);
            // Resets the reply counter and the done flag for this round of features requests.
            mGroupListIndex = 0;
            isLastGroup = false;

            // Sends one features request per hotel. Every reply, success or error, calls
            // setupGroupPropertyCounter. With no hotels there is nothing to wait for.
            for (Hotel hotel : hotels) {
                // Each listener keeps its hotel's URI, so an error can be matched back to that
                // entry in mHotelList.
                String urlProperties = hotel.getUri() + "/features";
                CalvinorApi.getJsonRequest(urlProperties, Features.class, new FeaturesNetworkListener(hotel.getUri()));
            }
            if (hotels.isEmpty()) {
                refreshView();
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

    /**
     * State shared by every FeaturesNetworkListener reply: the number of replies received, and
     * whether the last expected one has arrived.
     */
    private int mGroupListIndex = 0;
    private boolean isLastGroup = false;

    private class FeaturesNetworkListener extends BaseNetworkListener<Features> {

        private String mHotelUri;

        public FeaturesNetworkListener(String hotelUri) {
            mHotelUri = hotelUri;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            NetworkResponse response = error.networkResponse;
            // Only HTTP 402 locks a hotel; any other error just counts as a reply.
            if (response != null && response.statusCode == 402) {
                ObjectMapper objectMapper = CalvinorApplication.getObjectMapper();
                PreconditionError preconditionError = null;
                try {
                    // If the body cannot be parsed, the hotel is still locked but keeps its
                    // existing lock message.
                    preconditionError = objectMapper.readValue(response.data, PreconditionError.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Matches by URI and locks only the first matching entry.
                for (Hotel hotel : mHotelList) {
                    if (hotel.getUri().equals(mHotelUri)) {
                        hotel.setLocked(true);
                        if (preconditionError != null) {
                            hotel.setLockMessage(preconditionError.getMessage());
                        }
                        break;
                    }
                }
            }
            // Runs on every error path, so a failed request still counts toward the total and the
            // view still refreshes.
            setupGroupPropertyCounter();
        }

        @Override
        public void onResponse(Features response) {
            super.onResponse(response);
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
    }

    /**
     * The view refreshes once the count of replies reaches the number of real hotels (size - 1).
     * For example, 3 hotels give a list of 4, so the refresh happens after the third reply. With
     * no hotels, no requests are sent and the response refreshes the view itself.
     */
    private void setupGroupPropertyCounter() {
        // Counts this reply. When the count reaches size - 1, isLastGroup is set, the count resets
        // and the view is drawn.
        mGroupListIndex++;

        if (mGroupListIndex == (mHotelList.size() - 1)) {
            isLastGroup = true;
        }

        if (isLastGroup) {
            mGroupListIndex = 0;
            refreshView();
        }
    }

    public void setCurrentGroup(UserGroup group) {
        mCurrentGroup = group;
    }

    private void refreshView() {
        hideProgressBar();

        List<String> listGroups = new ArrayList<String>();
        listGroups.add(getString(R.string.left_navigation_my_properties));

        int counterLock = 0;
        for (Hotel hotel : mHotelList) {
            // Only entries whose isHotel returns true and that are locked are counted.
            if (hotel.isHotel() && hotel.isLocked()) {
                counterLock++;
            }
        }

        // The group-wide entry is locked only when every real hotel is locked. For example, 3
        // locked of 3 locks it, while 2 of 3 leaves it unlocked. With no hotels, the count 0
        // equals size - 1 = 0, so it is locked.
        if (counterLock == (mHotelList.size() - 1)) {
            mHotelList.get(0).setLocked(true);
        } else {
            mHotelList.get(0).setLocked(false);
        }

        // A new adapter is built on each refresh, with one group header and an empty list of user
        // groups.
        mAdapter = new GroupsHotelsExpandableAdapter(getActivity(), mHotelList, new ArrayList<UserGroup>(), listGroups);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(new ChildClickListener());
        mListView.expandGroup(0);

        // Sets up the showcase only while it is unseen and not yet created, and enables the back
        // and search buttons at that point.
        if (!mHasSeenShowCase && mShowCase == null) {
            setUpCaseSelectAccount();
            mBtnBack.setEnabled(true);
            mBtnSearch.setEnabled(true);
        }
    }
}
