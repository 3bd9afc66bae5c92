/*
 * Shows the positive and negative sentiment trends, each as a SentimentTrendingView built from its
 * own sub-object of a raw JSON response. The request goes through CalvinorApi.getJSONObjectRequest
 * without a model class. SentimentNetworkListener toggles the views and calls fillSentimentData
 * while the fragment is added. onStart records an analytics event each time the fragment starts.
 */
package com.calvinor.revinateandroid.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.widget.SentimentTrendingView;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotSentimentFragment extends BaseSnapshotFragment {
    /**
     * Both keys must be present in the response; if either is missing, getJSONObject throws and
     * neither trend view is added.
     */
    private static final String TREND_POSITIVE = "trendingPositive";
    private static final String TREND_NEGATIVE = "trendingNegative";

    public static SnapshotSentimentFragment newInstance(String endpoint, String query) {
        SnapshotSentimentFragment fragment = new SnapshotSentimentFragment();
        Bundle args = new Bundle();
        args.putString("endpoint", endpoint);
        args.putString("intent_filter_query", query);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SnapshotSentimentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_snapshot_sentiment_layout, container, false);
        initComponents(view);
        loadSnapshotData(mQuery);
        return view;
    }

    /**
     * The wrapper is emptied before parsing starts, so a malformed response leaves it blank rather
     * than showing stale trends. Any exception is logged and not rethrown. The positive trend
     * takes its green from resources, while the negative one uses the platform constant Color.RED.
     */
    private void fillSentimentData(JSONObject jsonResponse) {
        if(!isAdded()){
            return;
        }
        mMainWrapper.removeAllViews();
        Resources res = getResources();
        try {
            JSONObject positive = jsonResponse.getJSONObject(TREND_POSITIVE);
            JSONObject negative = jsonResponse.getJSONObject(TREND_NEGATIVE);

            SentimentTrendingView posView = new SentimentTrendingView(getActivity(), positive,
                    R.string.sentiment_trending_positive, res.getColor(R.color.green));

            SentimentTrendingView negView = new SentimentTrendingView(getActivity(), negative,
                    R.string.sentiment_trending_negative, Color.RED);

            // The positive trend is added before the negative one, so it appears first in the
            // wrapper.
            mMainWrapper.addView(posView);
            mMainWrapper.addView(negView);
        } catch (JSONException e) {
            LogIt.e(SnapshotSentimentFragment.class, e, e.getMessage());
        } catch (Exception e){
            LogIt.e(SnapshotSentimentFragment.class, e, e.getMessage());
        }

    }

    @Override
    protected void doSnapShotRequest(String endpoint) {
        CalvinorApi.getJSONObjectRequest(endpoint, new SentimentNetworkListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event is sent on every onStart, including when the fragment returns from the
        // background, not only on first creation.
        FlurryAgent.logEvent("snapshot-Sentiment");
    }

    private class SentimentNetworkListener extends BaseNetworkListener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            // This follows the same pattern as the review fragment: the superclass handler runs
            // first, then the UI is updated only while the fragment is added.
            super.onResponse(response);
            if (isAdded()) {
                toggleViews();
                fillSentimentData(response);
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

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (isAdded()) {
                toggleViews();
            }
        }
    }
}
