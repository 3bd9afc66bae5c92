/*
 * Holds review statistics for one property and its competitors. Each is a ReviewData with a hotel
 * name, an average rating and counts of positive, negative and neutral reviews, all bound from
 * JSON by the names in their annotations.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ReviewSnapshot {
    @JsonProperty("property")
    private ReviewData mProperty;
    /**
     * Stays null when the JSON has no competitors entry, so code iterating it must allow for that.
     */
    @JsonProperty("competitors")
    private List<ReviewData> mCompetitors;

    public ReviewData getProperty() {
        return mProperty;
    }

    public void setProperty(ReviewData property) {
        this.mProperty = property;
    }

    public List<ReviewData> getCompetitors() {
        return mCompetitors;
    }

    public void setCompetitors(List<ReviewData> competitors) {
        this.mCompetitors = competitors;
    }

    public static class ReviewData {
        @JsonProperty("hotelName")
        private String mHotelName;
        /**
         * Kept apart from the counts and not used by getTotal.
         */
        @JsonProperty("rating")
        private double mRating;
        @JsonProperty("positiveReviews")
        private int mPositiveReviews;
        @JsonProperty("negativeReviews")
        private int mNegativeReviews;
        @JsonProperty("neutralReviews")
        private int mNeutralReviews;

        /**
         * Sums the three sentiment counts: 12 positive, 3 negative and 5 neutral give 20. Counts
         * absent from the JSON stay 0 and add nothing.
         */
        public int getTotal() {
            return mPositiveReviews + mNegativeReviews + mNeutralReviews;
        }

        public String getHotelName() {
            return mHotelName;
        }

        public void setHotelName(String mHotelName) {
            this.mHotelName = mHotelName;
        }

        public double getRating() {
            return mRating;
        }

        public void setRating(double mRating) {
            this.mRating = mRating;
        }

        public int getPositiveReviews() {
            return mPositiveReviews;
        }

        public void setPositiveReviews(int mPositiveReviews) {
            this.mPositiveReviews = mPositiveReviews;
        }

        public int getNegativeReviews() {
            return mNegativeReviews;
        }

        public void setNegativeReviews(int mNegativeReviews) {
            this.mNegativeReviews = mNegativeReviews;
        }

        public int getNeutralReviews() {
            return mNeutralReviews;
        }

        public void setNeutralReviews(int neutralReviews) {
            this.mNeutralReviews = neutralReviews;
        }
    }
}
