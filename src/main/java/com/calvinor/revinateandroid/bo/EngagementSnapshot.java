/*
 * Holds engagement figures from JSON as two nested objects: "totals", with social media and review
 * response counts, and "goals", which holds only the review response percentage target. Both
 * nested classes are static, so Jackson can create them without an EngagementSnapshot instance.
 * Missing numeric keys leave their fields at 0 or 0.0. Callers reach the counts through getTotal()
 * and the target through getGoals(), and either is null when its JSON key is absent.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class does not carry the ignoreUnknown annotation used on CompetitorReview, so how extra
 * JSON keys are handled depends on the mapper's configuration.
 */
public class EngagementSnapshot {
    @JsonProperty("totals")
    private TotalData mTotal;
    @JsonProperty("goals")
    private GoalData mGoals;

    /**
     * Goal values from the "goals" object. Its reviewResponsePct has the same key as the one in
     * TotalData, which lets a screen compare the two values.
     */
    public static class GoalData {
        @JsonProperty("reviewResponsePct")
        private double mReviewResponsePct;

        public double getReviewResponsePct() {
            return mReviewResponsePct;
        }

        public void setReviewResponsePct(double reviewResponsePct) {
            this.mReviewResponsePct = reviewResponsePct;
        }
    }

    /**
     * Counts from the "totals" object. Most are ints, but reviewResponsePct is a double, so a
     * value such as 87.5 survives parsing.
     */
    public static class TotalData {
        @JsonProperty("twitterUpdates")
        private int mTwitterUpdates;
        @JsonProperty("twitterNewFollowers")
        private int mTwitterNewFollowers;
        @JsonProperty("facebookUpdates")
        private int mFacebookUpdates;
        @JsonProperty("facebookNewFans")
        private int mFacebookNewFans;
        @JsonProperty("reviewResponses")
        private int mReviewResponses;
        @JsonProperty("reviewResponsePct")
        private double mReviewResponsePct;
        @JsonProperty("foursquareCheckins")
        private int mFoursquareCheckins;
        @JsonProperty("foursquareTips")
        private int mFoursquareTips;

        public int getTwitterUpdates() {
            return mTwitterUpdates;
        }

        public void setTwitterUpdates(int twitterUpdates) {
            this.mTwitterUpdates = twitterUpdates;
        }

        public int getTwitterNewFollowers() {
            return mTwitterNewFollowers;
        }

        public void setTwitterNewFollowers(int twitterNewFollowers) {
            this.mTwitterNewFollowers = twitterNewFollowers;
        }

        public int getFacebookUpdates() {
            return mFacebookUpdates;
        }

        public void setFacebookUpdates(int facebookUpdates) {
            this.mFacebookUpdates = facebookUpdates;
        }

        public int getFacebookNewFans() {
            return mFacebookNewFans;
        }

        public void setFacebookNewFans(int facebookNewFans) {
            this.mFacebookNewFans = facebookNewFans;
        }

        public int getReviewResponses() {
            return mReviewResponses;
        }

        public void setReviewResponses(int reviewResponses) {
            this.mReviewResponses = reviewResponses;
        }

        public double getReviewResponsePct() {
            return mReviewResponsePct;
        }

        public void setReviewResponsePct(double reviewResponsePct) {
            this.mReviewResponsePct = reviewResponsePct;
        }

        public int getFoursquareCheckins() {
            return mFoursquareCheckins;
        }

        public void setFoursquareCheckins(int foursquareCheckins) {
            this.mFoursquareCheckins = foursquareCheckins;
        }

        public int getFoursquareTips() {
            return mFoursquareTips;
        }

        public void setFoursquareTips(int foursquareTips) {
            this.mFoursquareTips = foursquareTips;
        }
    }

    public GoalData getGoals() {
        return mGoals;
    }

    public void setGoals(GoalData goals) {
        this.mGoals = goals;
    }

    public TotalData getTotal() {
        return mTotal;
    }

    public void setTotal(TotalData total) {
        this.mTotal = total;
    }
}
