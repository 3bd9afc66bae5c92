package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.util.DialogUtil;

/**
 * Base for snapshot panels: keeps the endpoint and filter query across recreation and runs a
 * subclass request when a date filter is applied.
 */
public abstract class BaseSnapshotFragment extends Fragment implements SnapshotWrapperFragment.DateFilterUpdater {

    protected LinearLayout mMainWrapper;
    protected ProgressBar mProgressBar;
    protected String mQuery;
    protected String mEndPoint;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved or argument query is used only when none is set, so a query given to
        // loadSnapshotData before onCreate is kept. Arguments must be present on first creation.
        boolean queryIsNull = TextUtils.isEmpty(mQuery);
        Bundle outState = savedInstanceState;
        if (outState != null) {
            mEndPoint = outState.getString("endpoint");
            if (queryIsNull) {
                mQuery = outState.getString("intent_filter_query");
            }
        } else {
            Bundle arguments = getArguments();
            mEndPoint = arguments.getString("endpoint");
            if (queryIsNull) {
                mQuery = arguments.getString("intent_filter_query");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("endpoint", mEndPoint);
        outState.putString("intent_filter_query", mQuery);
    }


    @Override
    public void loadSnapshotData(final String query) {

        // The query is stored even when the fragment is not added, so it is there for later.
        mQuery = query;

        if (!isAdded()) {
            return;
        }
        // An empty query uses the base endpoint unchanged.
        final String endpoint = TextUtils.isEmpty(query) ? mEndPoint : EndPointBuilder.addEndPointParams(mEndPoint, query);
        toggleViews();
        doSnapShotRequest(endpoint);
    }

    protected void initComponents(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mMainWrapper = (LinearLayout) view.findViewById(R.id.layout_wrapper);
    }


    /**
     * Flips between spinner and content based on the current spinner state, so calls must pair:
     * one before the request, one after. INVISIBLE keeps the content's layout space. initComponents
     * must run first.
     */
    protected void toggleViews() {
        final int visibility = mProgressBar.getVisibility();
        if (visibility == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
            mMainWrapper.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mMainWrapper.setVisibility(View.INVISIBLE);
        }
    }

    protected void showForceUpdateMessage(String message, String url) {
        DialogUtil.displayForceUpdateDialog(getActivity(), message, url);
    }

    protected abstract void doSnapShotRequest(final String endPoint);

}
