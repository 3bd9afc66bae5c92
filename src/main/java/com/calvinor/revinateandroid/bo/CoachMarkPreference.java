/*
 * Records, per user ID, which showcase flags are set, in a map stored under the showcase map JSON
 * key; the object reports itself as persistent. The isCase and isShowed readers look up the user's
 * ShowCaseUser and return false when the map or the user's entry is missing. Every set method goes
 * through setShowCase, which marks the object dirty, creates the map and the user's entry on
 * demand, and switches one flag on. No method here switches a single flag back off.
 */
package com.calvinor.revinateandroid.bo;

import com.coredroid.lite.DirtyableCoreObject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoachMarkPreference extends DirtyableCoreObject {

    /**
     * Private selector for setShowCase: each of the six public setters passes exactly one
     * constant, and each constant sets one ShowCaseUser flag.
     */
    private enum ShowCase {
        SWITCH_ACCOUNT, SELECT_ACCOUNT, QUICK_ACTION,
        SWIPE_DETAIL, SHOW_QUICKACTION, CUSTOM_BUTTON_DETAIL;
    };

    @JsonProperty("showCaseMap")
    private Map<String, ShowCaseUser> mShowCaseMap;

    /**
     * A null map and an unknown user both read as false, so a user with no entry starts with every
     * flag off.
     */
    public boolean isCaseCustomButton(String userId) {
        if (mShowCaseMap != null) {
            if (mShowCaseMap.containsKey(userId)) {
                return mShowCaseMap.get(userId).isTappedCustomButton();
            }
        }
        return false;
    }

    public boolean isCaseSwitchAccount(String userId) {
        if (mShowCaseMap != null) {
            if (mShowCaseMap.containsKey(userId))
                return mShowCaseMap.get(userId).isTappedSwitchAccounts();
        }
        return false;
    }

    public boolean isCaseSelectAccount(String userId) {
        if (mShowCaseMap != null) {
            if (mShowCaseMap.containsKey(userId))
                return mShowCaseMap.get(userId).isTappedSelectAccount();
        }
        return false;
    }

    public boolean isCaseSelectQuickAction(String userId) {
        if (mShowCaseMap != null) {
            if (mShowCaseMap.containsKey(userId))
                return mShowCaseMap.get(userId).isTappedQuickAction();
        }
        return false;
    }

    public boolean isCaseSwipeDetail(String userId) {
        if (mShowCaseMap != null) {
            if (mShowCaseMap.containsKey(userId))
                return mShowCaseMap.get(userId).isTappedSwipeDetail();
        }
        return false;
    }

    /**
     * Reads the SHOW_QUICKACTION flag, not the QUICK_ACTION flag that isCaseSelectQuickAction
     * reads.
     */
    public boolean isShowedQuickAction(String userId) {
        if (mShowCaseMap != null) {
            if (mShowCaseMap.containsKey(userId))
                return mShowCaseMap.get(userId).isShowQuickAction();
        }
        return false;
    }

    private void setShowCase(String userId, ShowCase showCase) {
        // Marked dirty before the change, even when the flag was already true.
        dirty();
        ShowCaseUser showCaseUser;
        if(mShowCaseMap == null){
            // LinkedHashMap keeps users in insertion order; a map passed in through setShowCaseMap
            // keeps its own type.
            mShowCaseMap = new LinkedHashMap<>();
        }
        // The first call for a user creates its entry: setCaseSwipeDetail("u1") on an empty
        // preference leaves a single entry for u1 with its swipe-detail flag set.
        if(!mShowCaseMap.containsKey(userId)){
            showCaseUser = new ShowCaseUser();
            mShowCaseMap.put(userId, showCaseUser);
        } else {
            showCaseUser = mShowCaseMap.get(userId);
        }
        switch (showCase){
            case SWITCH_ACCOUNT:
                showCaseUser.setTappedSwitchAccounts(true);
                break;
            case SELECT_ACCOUNT:
                showCaseUser.setTappedSelectAccount(true);
                break;
            case QUICK_ACTION:
                showCaseUser.setTappedQuickAction(true);
                break;
            case SWIPE_DETAIL:
                showCaseUser.setTappedSwipeDetail(true);
                break;
            case SHOW_QUICKACTION:
                showCaseUser.setShowQuickAction(true);
                break;
            case CUSTOM_BUTTON_DETAIL:
                showCaseUser.setTappedCustomButton(true);
                break;
        }

    }

    public void setCaseSwitchAccount(String userId) {
        setShowCase(userId, ShowCase.SWITCH_ACCOUNT);
    }

    public void setCaseSelectAccount(String userId) {
        setShowCase(userId, ShowCase.SELECT_ACCOUNT);
    }

    public void setCaseQuickAction(String userId) {
        setShowCase(userId, ShowCase.QUICK_ACTION);
    }

    public void setCaseSwipeDetail(String userId) {
        setShowCase(userId, ShowCase.SWIPE_DETAIL);
    }

    public void setShowedQuickAction(String userId) { setShowCase(userId, ShowCase.SHOW_QUICKACTION); }

    public void setShowedCustomButton(String userId) { setShowCase(userId, ShowCase.CUSTOM_BUTTON_DETAIL); }

    /**
     * These private accessors carry the same key as the field, so Jackson reads and writes the map
     * through them; the getter returns the map itself, which can be null.
     */
    @JsonProperty("showCaseMap")
    private Map<String, ShowCaseUser> getShowCaseMap() {
        return mShowCaseMap;
    }

    @JsonProperty("showCaseMap")
    private void setShowCaseMap(Map<String, ShowCaseUser> showCaseMap) {
        mShowCaseMap = showCaseMap;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
