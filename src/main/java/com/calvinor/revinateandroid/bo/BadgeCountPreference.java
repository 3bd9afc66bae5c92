package com.calvinor.revinateandroid.bo;

import com.coredroid.lite.DirtyableCoreObject;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Hashtable;
import java.util.Map;

/**
 * Stored badge data keyed by string. Because it is a Hashtable, null keys and null values are
 * rejected.
 */
public class BadgeCountPreference extends DirtyableCoreObject {

    @JsonProperty("reviewBadgeMap")
    private Map<String, ReviewBadge> mReviewBadgeMap;

    public Map<String, ReviewBadge> getReviewBadgeMap() {
        if(mReviewBadgeMap == null){
            mReviewBadgeMap = new Hashtable<>();
        }
        return mReviewBadgeMap;
    }

    public void setReviewBadgeMap(Map<String, ReviewBadge> reviewBadgeMap) {
        // A null argument throws NullPointerException from putAll. Copying means later changes to
        // the caller's map do not reach this one.
        mReviewBadgeMap = new Hashtable<>();
        // copy the entries into a new map instead of just assigning it
        mReviewBadgeMap.putAll(reviewBadgeMap);
    }

    public void putReviewBadgeInMap(String key, ReviewBadge reviewBadge) {
        // Goes through getReviewBadgeMap, so a put into a new or restored preference creates the
        // map first.
        dirty();
        getReviewBadgeMap().put(key, reviewBadge);
    }

    public void clearReviewBadgeMap() {
        if (mReviewBadgeMap != null) {
            mReviewBadgeMap.clear();
        }
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
