/*
 * Holds the overview figures parsed by Jackson: overall totals, goals, a time series and per-site
 * counts. ReviewData is the shared shape for totals, goals and the values at each histogram point,
 * so the same metrics can be read at every level. HistogramData pairs a time with one ReviewData,
 * and ReviewSiteData gives a new-review count for each review site.
 */
package com.calvinor.revinateandroid.bo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * Model object for Overview data
 */
public class OverviewSnapshot {
    /**
     * Current overall figures, with the same metrics as mGoals so the two can be compared field by
     * field.
     */
    @JsonProperty("totals")
    private ReviewData mTotals;

    /**
     * Target figures in the same ReviewData shape as mTotals.
     */
    @JsonProperty("goals")
    private ReviewData mGoals;

    /**
     * One entry per time point, each holding a full set of ReviewData values; the list is null
     * when the key is absent.
     */
    @JsonProperty("histogram")
    private List<HistogramData> mHistogram;

    /**
     * Per-site new-review counts; kept apart from the ReviewData metrics.
     */
    @JsonProperty("statsByReviewSite")
    private List<ReviewSiteData> mStatsByReviewSite;

    public ReviewData getGoals() {
        return mGoals;
    }

    public void setGoals(ReviewData goals) {
        mGoals = goals;
    }

    public ReviewData getTotals() {
        return mTotals;
    }

    public void setTotals(ReviewData totals) {
        mTotals = totals;
    }

    public List<HistogramData> getHistogram() {
        return mHistogram;
    }

    public void setHistogram(List<HistogramData> histogram) {
        mHistogram = histogram;
    }

    public List<ReviewSiteData> getStatsByReviewSite() {
        return mStatsByReviewSite;
    }

    public void setStatsByReviewSite(List<ReviewSiteData> statsByReviewSite) {
        mStatsByReviewSite = statsByReviewSite;
    }


    /**
     * Set of review metrics reused for totals, goals and histogram points. Every field is a
     * double, so counts such as new reviews may hold fractional values.
     */
    public static class ReviewData {

        /**
         * Percentile form of the ranking, read from a separate JSON key than the plain ranking
         * below.
         */
        @JsonProperty("tripadvisorMarketRankingPctl")
        private double mTripAdvisorMarket;

        @JsonProperty("tripadvisorMarketRanking")
        private double mTripAdvisorRanking;

        @JsonProperty("newReviews")
        private double mNewReviews;

        @JsonProperty("posReviewsPct")
        private double mPosReviewsPercentage;

        @JsonProperty("averageRating")
        private double mAverageRating;

        @JsonProperty("posReviews")
        private double mPosReviews;

        public double getTripAdvisorMarket() {
            return mTripAdvisorMarket;
        }

        /**
         * Setters take a float that is widened to the double field, so values set through them
         * carry only float precision.
         */
        public void setTripAdvisorMarket(float tripAdvisorMarket) {
            mTripAdvisorMarket = tripAdvisorMarket;
        }

        public double getTripAdvisorRanking() {
            return mTripAdvisorRanking;
        }

        public void setTripAdvisorRanking(float tripAdvisorRanking) {
            mTripAdvisorRanking = tripAdvisorRanking;
        }

        public double getNewReviews() {
            return mNewReviews;
        }

        public void setNewReviews(float newReviews) {
            mNewReviews = newReviews;
        }

        public double getPosReviewsPercentage() {
            return mPosReviewsPercentage;
        }

        public void setPosReviewsPercentage(float posReviewsPercentage) {
            mPosReviewsPercentage = posReviewsPercentage;
        }

        public double getAverageRating() {
            return mAverageRating;
        }

        public void setAverageRating(float averageRating) {
            mAverageRating = averageRating;
        }

        public double getPosReviews() {
            return mPosReviews;
        }

        public void setPosReviews(float posReviews) {
            mPosReviews = posReviews;
        }
    }

    /**
     * One point of the histogram: a time and the metrics for that time.
     */
    public static class HistogramData {
        /**
         * Parsed by Jackson's default Date handling, since no custom deserializer is attached.
         */
        @JsonProperty("time")
        private Date mTime;

        @JsonProperty("values")
        private ReviewData mValues;

        public Date getTime() {
            return mTime;
        }

        public void setTime(Date time) {
            mTime = time;
        }

        public ReviewData getValues() {
            return mValues;
        }

        public void setValues(ReviewData values) {
            mValues = values;
        }
    }

    /**
     * New-review count for a single review site, named by the site string.
     */
    public static class ReviewSiteData {
        @JsonProperty("reviewSite")
        private String mReviewSite;

        /**
         * An int here, unlike the double newReviews in ReviewData.
         */
        @JsonProperty("newReviews")
        private int mNewReviews;

        public String getReviewSite() {
            return mReviewSite;
        }

        public void setReviewSite(String reviewSite) {
            mReviewSite = reviewSite;
        }

        public int getNewReviews() {
            return mNewReviews;
        }

        public void setNewReviews(int newReviews) {
            mNewReviews = newReviews;
        }
    }
}
