/*
 * Holds the app's saved preferences and current selections: the signed-in user and encoded
 * credentials, the review date range and filter positions, the snapshot date range, and the
 * currently opened group, review, ticket and custom option. Most setters call the inherited
 * dirty() before assigning, and isPersistent() reports true to the DirtyableCoreObject base. Some
 * getters fill in a default on first read. The push ID is read live from Urban Airship and is not
 * stored here.
 */
package com.calvinor.revinateandroid.bo;

import com.coredroid.lite.DirtyableCoreObject;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvinor.revinateandroid.NetworkStateReceiver;
import com.calvinor.revinateandroid.ui.ReviewDetailActivity;
import com.urbanairship.UAirship;

import java.util.Calendar;
import java.util.List;

/**
 * AppPreferences
 *
 */
public class CalvinorAppPreferences extends DirtyableCoreObject {
    private User mCurrentUser;
    private String mEncodedCredentials;
    private String mUserEmail;
    private List<User> mSelectedUsers;
    private Calendar mDateFrom, mDateTo;
    /**
     * Serialized under the name given in the annotation rather than the m-prefixed field name; the
     * same holds for the snapshot position below.
     */
    @JsonProperty("filterReviewPosition")
    private Integer mFilterReviewPosition;
    @JsonProperty("filterSnapShotPosition")
    private Integer mFilterSnapShotPosition;
    private String mAPID;
    private boolean mIsSSO;

    private NetworkStateReceiver.NetworkState mLastNetworkState;
    private BaseHotelGroup mCurrentActiveItem;
    private Review mCurrentReview;
    private Ticket mCurrentTicket;
    private ReviewDetailActivity.CustomOptions mCurrenCustomOption;
    private Calendar mSnapShotDateFrom;
    private Calendar mSnapShotDateTo;

    public CalvinorAppPreferences() {
        super();
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(User currentUser) {
        dirty();
        this.mCurrentUser = currentUser;
    }

    public String getEncodedCredentials() {
        return mEncodedCredentials;
    }

    public void setEncodedCredentials(String encodedCredentials) {
        dirty();
        this.mEncodedCredentials = encodedCredentials;
    }

    public Calendar getDateFrom() {
        // Lazily defaults to the current date and time in the default time zone and keeps that
        // instance, so later reads return the same object; this path does not call dirty().
        if (mDateFrom == null) {
            mDateFrom = Calendar.getInstance();
        }
        return mDateFrom;
    }

    /**
     * Stores the caller's Calendar itself, not a copy, so later changes the caller makes to it
     * show up here.
     */
    public void setDateFrom(Calendar dateFrom) {
        dirty();
        this.mDateFrom = dateFrom;
    }

    /**
     * Same lazy default as getDateFrom, again without dirty().
     */
    public Calendar getDateTo() {
        if (mDateTo == null) {
            mDateTo = Calendar.getInstance();
        }
        return mDateTo;
    }

    public void setDateTo(Calendar dateTo) {
        dirty();
        this.mDateTo = dateTo;
    }

    @JsonProperty("filterReviewPosition")
    public Integer getFilterReviewPosition() {
        return mFilterReviewPosition;
    }

    @JsonProperty("filterReviewPosition")
    public void setFilterReviewPosition(Integer filterReviewPosition) {
        dirty();
        this.mFilterReviewPosition = filterReviewPosition;
    }

    /**
     * Not backed by a field: each call asks the shared UAirship push manager for its current
     * token, so the result can differ from the stored mAPID.
     */
    public String getAirshipPushID() {
        return UAirship.shared().getPushManager().getPushToken();
    }

    public boolean isSSO() {
        return mIsSSO;
    }

    public void setSSO(boolean isSSO) {
        dirty();
        this.mIsSSO = isSSO;
    }

    public NetworkStateReceiver.NetworkState getLastNetworkState() {
        return mLastNetworkState;
    }

    /**
     * Assigns without calling dirty(), as do setCurrentTicket and setSelectedUsers.
     */
    public void setLastNetworkState(NetworkStateReceiver.NetworkState mLastNetworkState) {
        this.mLastNetworkState = mLastNetworkState;
    }

    public BaseHotelGroup getCurrentActiveItem() {
        return mCurrentActiveItem;
    }

    public void setCurrentActiveItem(BaseHotelGroup currentActiveItem) {
        dirty();
        this.mCurrentActiveItem = currentActiveItem;
    }

    public ReviewDetailActivity.CustomOptions getCurrenCustomOption() {
        return mCurrenCustomOption;
    }

    public void setCurrenCustomOption(ReviewDetailActivity.CustomOptions currenCustomOption) {
        dirty();
        this.mCurrenCustomOption = currenCustomOption;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String userEmail) {
        dirty();
        this.mUserEmail = userEmail;
    }

    @Override
    public boolean isPersistent() {
        // Always true, telling the DirtyableCoreObject base that this object is persisted.
        return true;
    }

    public Review getCurrentReview() {
        return mCurrentReview;
    }

    public void setCurrentReview(Review mCurrentReview) {
        dirty();
        this.mCurrentReview = mCurrentReview;
    }

    /**
     * Unlike getDateFrom there is no lazy default, so this is null until set.
     */
    public Calendar getSnapShotDateFrom() {
        return mSnapShotDateFrom;
    }

    public void setSnapShotDateFrom(Calendar snapShotDateFrom) {
        dirty();
        this.mSnapShotDateFrom = snapShotDateFrom;
    }

    public Calendar getSnapShotDateTo() {
        return mSnapShotDateTo;
    }

    public void setSnapShotDateTo(Calendar snapShotDateTo) {
        dirty();
        this.mSnapShotDateTo = snapShotDateTo;
    }

    @JsonProperty("filterSnapShotPosition")
    public int getFilterSnapShotPosition() {
        if (mFilterSnapShotPosition == null) {
            mFilterSnapShotPosition = 1;
        }
        return mFilterSnapShotPosition;
    }

    @JsonProperty("filterSnapShotPosition")
    public void setFilterSnapShotPosition(Integer filterSnapShotPosition) {
        dirty();
        this.mFilterSnapShotPosition = filterSnapShotPosition;
    }

    public String getAPID() {
        return mAPID;
    }

    public void setAPID(String mAPID) {
        dirty();
        this.mAPID = mAPID;
    }

    public Ticket getCurrentTicket() {
        return mCurrentTicket;
    }

    public void setCurrentTicket(Ticket mCurrentTicket) {
        this.mCurrentTicket = mCurrentTicket;
    }

    public List<User> getSelectedUsers() {
        return mSelectedUsers;
    }

    public void setSelectedUsers(List<User> mSelectedUsers) {
        this.mSelectedUsers = mSelectedUsers;
    }
}
