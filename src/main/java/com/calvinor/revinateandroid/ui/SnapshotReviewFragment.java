/*
 * Shows one review snapshot: the property's name and rating, a pie chart of positive, neutral and
 * negative review counts, a legend with a percentage for each slice, and one row per competitor.
 * onCreateView inflates the layout, binds the views in initComponents and then starts loading with
 * mQuery. The request is issued by doSnapShotRequest, which asks CalvinorApi for a ReviewSnapshot.
 * ReviewsNetworkListener receives the result and, while the fragment is still added, toggles the
 * views and redraws every section through fillReviewData.
 */
package com.calvinor.revinateandroid.ui;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.ReviewSnapshot;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.widget.ReviewSnapshotView;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.StringUtil;

public class SnapshotReviewFragment extends BaseSnapshotFragment {
    /**
     * The three indexes must follow the order in which fillReviewData adds its slices (green, dark
     * blue, orange), so that legend entry i shows the same color as slice i.
     */
    private static final int NUM_REVIEW_TYPES = 3;
    private static final int POSITIVE_REVIEW = 0;
    private static final int NEUTRAL_REVIEW = 1;
    private static final int NEGATIVE_REVIEW = 2;

    /**
     * The endpoint and query go into the arguments Bundle rather than constructor parameters, so
     * they survive when the fragment manager re-creates the fragment through the empty
     * constructor.
     */
    public static SnapshotReviewFragment newInstance(String endpoint, String query) {
        SnapshotReviewFragment fragment = new SnapshotReviewFragment();
        Bundle args = new Bundle();
        args.putString("endpoint", endpoint);
        args.putString("intent_filter_query", query);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * These views are bound in initComponents and stay null until onCreateView has run.
     */
    private PieGraph mPieGraph;
    private LinearLayout mPieChartItemWrapper;
    private LinearLayout mLayoutWrapper;
    private TextView mPropertyRating;
    private TextView mHeader;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SnapshotReviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_snapshot_review_layout, container, false);
        // The views must be bound before loading starts, because the response handler writes
        // straight into them.
        initComponents(view);
        loadSnapshotData(mQuery);
        return view;
    }

    @Override
    protected void initComponents(View view) {
        // The base class binds its own views first; mMainWrapper is inherited state that is
        // assigned here.
        super.initComponents(view);
        mPieGraph = (PieGraph) view.findViewById(R.id.pie_chart);
        mPieChartItemWrapper = (LinearLayout) view.findViewById(R.id.pie_options_wrapper);
        mMainWrapper = (LinearLayout) view.findViewById(R.id.wrapper);
        mLayoutWrapper = (LinearLayout) view.findViewById(R.id.layout_wrapper);
        mHeader = (TextView) view.findViewById(R.id.engagement_social_header);
        mPropertyRating = (TextView) view.findViewById(R.id.text_view_rating);
    }

    /**
     * The chart and both containers are cleared before anything is added, so a second response,
     * for example after a new filter, replaces the content instead of appending to it. For
     * example, with 60 positive, 30 neutral and 10 negative reviews, the slices are sized 60, 30
     * and 10, and the positive legend entry gets its text from getPercentage(60, total).
     */
    private void fillReviewData(ReviewSnapshot snapshotData) {
        Resources res = getResources();
        mHeader.setText(snapshotData.getProperty().getHotelName());
        mPropertyRating.setText(StringUtil.getDecimalPointFormat().format(snapshotData.getProperty().getRating()));
        mPieGraph.removeSlices();
        mLayoutWrapper.removeAllViews();
        mPieChartItemWrapper.removeAllViews();

        // The percentage base comes from the property's reported total, not from the sum of the
        // three counts.
        int total = snapshotData.getProperty().getTotal();
        PieSlice slice = new PieSlice();
        slice.setColor(res.getColor(R.color.green));
        slice.setValue(snapshotData.getProperty().getPositiveReviews());
        mPieGraph.addSlice(slice);

        slice = new PieSlice();
        slice.setColor(res.getColor(R.color.dark_blue));
        slice.setValue(snapshotData.getProperty().getNeutralReviews());
        mPieGraph.addSlice(slice);

        slice = new PieSlice();
        slice.setColor(res.getColor(R.color.orange));
        slice.setValue(snapshotData.getProperty().getNegativeReviews());
        mPieGraph.addSlice(slice);
        // These values are overwritten on every pass, because each i from 0 to 2 matches one case;
        // the initial values are never shown.
        String name = "";
        String qty = "";
        int color = 0;
        for (int i = 0; i < NUM_REVIEW_TYPES; i++) {
            switch (i) {
                case POSITIVE_REVIEW:
                    name = getString(R.string.reviews_positive);
                    qty = StringUtil.getPercentage(snapshotData.getProperty().getPositiveReviews(), total);
                    color = res.getColor(R.color.green);
                    break;
                case NEUTRAL_REVIEW:
                    name = getString(R.string.reviews_neutral);
                    qty = StringUtil.getPercentage(snapshotData.getProperty().getNeutralReviews(), total);
                    color = res.getColor(R.color.dark_blue);
                    break;
                case NEGATIVE_REVIEW:
                    name = getString(R.string.reviews_negative);
                    qty = StringUtil.getPercentage(snapshotData.getProperty().getNegativeReviews(), total);
                    color = res.getColor(R.color.orange);
                    break;
            }
            // Each review type adds two views to the legend: a black label, then the bold
            // percentage in the color of its slice.
            TextView view = new TextView(getActivity());
            view.setTextColor(res.getColor(R.color.black));
            view.setText(name);
            TextView pieView = new TextView(getActivity());
            pieView.setTypeface(Typeface.DEFAULT_BOLD);
            pieView.setText(getString(R.string.overview_percentage, qty));
            pieView.setTextColor(color);
            mPieChartItemWrapper.addView(view);
            mPieChartItemWrapper.addView(pieView);
        }
        // One ReviewSnapshotView is added per competitor; an empty competitor list adds no rows.
        for (ReviewSnapshot.ReviewData data : snapshotData.getCompetitors()) {
            ReviewSnapshotView view = new ReviewSnapshotView(getActivity(), data);
            mLayoutWrapper.addView(view);
        }
    }

    @Override
    protected void doSnapShotRequest(String endpoint) {
        // The JSON body is parsed into a ReviewSnapshot before it reaches the listener.
        CalvinorApi.getJsonRequest(endpoint, ReviewSnapshot.class, new ReviewsNetworkListener());
    }

    /**
     * UI updates happen only while the fragment is added. toggleViews runs on both success
     * and error.
     */
    private class ReviewsNetworkListener extends BaseNetworkListener<ReviewSnapshot> {
        /**
         * The superclass handler runs first. The isAdded check matters because the response can
         * arrive after the fragment has left its activity, and getResources or getString would
         * then throw.
         */
        @Override
        public void onResponse(ReviewSnapshot response) {
            super.onResponse(response);
            if (isAdded()) {
                toggleViews();
                fillReviewData(response);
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

        /**
         * On an error only the views are toggled, so content drawn by an earlier successful load
         * stays on screen.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (isAdded()) {
                toggleViews();
            }
        }
    }
}
