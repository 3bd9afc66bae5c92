/*
 * Holds six boolean flags for one user: whether the switch accounts, select account, quick action,
 * swipe detail and custom button controls have been tapped, and whether quick action is to be
 * shown. Every flag starts false, and each getter and setter only reads or writes its one field.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShowCaseUser {
    @JsonProperty("tappedSwitchAccounts")
    private boolean mTappedSwitchAccounts;
    @JsonProperty("tappedSelectAccount")
    private boolean mTappedSelectAccount;
    @JsonProperty("tappedQuickAction")
    private boolean mTappedQuickAction;
    @JsonProperty("tappedSwipeDetail")
    private boolean mTappedSwipeDetail;
    @JsonProperty("tappedCustomButton")
    private boolean mTappedCustomButton;
    /**
     * The only flag without an explicit JSON name; the other five are bound under the names in
     * their annotations.
     */
    private boolean mShowQuickAction;

    public boolean isTappedSwitchAccounts() {
        return mTappedSwitchAccounts;
    }

    public void setTappedSwitchAccounts(boolean tappedSwitchAccounts) {
        this.mTappedSwitchAccounts = tappedSwitchAccounts;
    }

    public boolean isTappedSelectAccount() {
        return mTappedSelectAccount;
    }

    public void setTappedSelectAccount(boolean tappedSelectAccount) {
        this.mTappedSelectAccount = tappedSelectAccount;
    }

    public boolean isTappedQuickAction() {
        return mTappedQuickAction;
    }

    public void setTappedQuickAction(boolean tappedQuickAction) {
        this.mTappedQuickAction = tappedQuickAction;
    }

    public boolean isTappedSwipeDetail() {
        return mTappedSwipeDetail;
    }

    public void setTappedSwipeDetail(boolean tappedSwipeDetail) {
        this.mTappedSwipeDetail = tappedSwipeDetail;
    }

    public boolean isShowQuickAction() {
        return mShowQuickAction;
    }

    public void setShowQuickAction(boolean showQuickAction) {
        this.mShowQuickAction = showQuickAction;
    }

    public boolean isTappedCustomButton() {
        return mTappedCustomButton;
    }

    public void setTappedCustomButton(boolean tappedCustomButton) {
        this.mTappedCustomButton = tappedCustomButton;
    }
}
