/*
 * Shows a paged, pull-to-refresh list of one mention type. initCall loads the first page, filtered
 * or not, through mMentionTypeListener, and each response's headers store the next page URL in
 * mNextPageToLoad. When the last row becomes visible, that URL is requested through
 * mMentionTypeLoadMoreListener and parked in mEndPointHolder, so a failure can put it back. A
 * pull-to-refresh or a new filter sets mIsRefreshed, so the next response replaces the rows; other
 * responses are appended. The detail screen gets the rows through the application map and can
 * return a newer next page endpoint on request 102.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.SocialMediaListAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.calvinor.revinateandroid.util.ViewAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SocialMediaListMentionFragment extends BaseSocialMediaListMention
        implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, BaseSocialMediaListMention.ParentExecutorInterface
{
    private String mDisplayFilter;
    private PullToRefreshListView mListView;
    /**
     * Drives the progress bar and list view for first loads, refreshes and filters.
     */
    private MentionSingleTypeListener mMentionTypeListener;
    /**
     * Drives the load-more action instead of the full progress view when the next page is
     * requested.
     */
    private MentionSingleTypeListener mMentionTypeLoadMoreListener;
    /**
     * This is the URL of the next page, taken from the "Platform-Calvinor-Page-Next" header or
     * from the detail screen's result. When it is null or empty, no further page is requested.
     */
    private String mNextPageToLoad;


    /*
     * NEW INSTANCE
     */

    public static SocialMediaListMentionFragment newInstance(String endPoint, int mentionTypeOrdinal, String title)
    {
        SocialMediaListMentionFragment fragment = new SocialMediaListMentionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("endpoint", endPoint);
        bundle.putInt("android.intent.extra.UID", mentionTypeOrdinal);
        bundle.putString("android.intent.extra.TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }


    /*
     * LIFECYCLE METHODS
     */

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mEndPoint = getArguments().getString("endpoint");
        // The first response creates the adapter rather than clearing one.
        this.mIsRefreshed = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.mListView = ((PullToRefreshListView)view.findViewById(R.id.list));
        setParentExecutor(this);
        this.mListView.getRefreshableView().setOnItemLongClickListener(this);
        this.mListView.setOnLastItemVisibleListener(this);
        this.mListView.setOnRefreshListener(this);
        this.mListView.setOnScrollListener(this);
        this.mListView.setOnItemClickListener(this);
        this.mRetryButton.setOnClickListener(this);
        // The listeners are built before initCall, which uses mMentionTypeListener.
        this.mMentionTypeListener = new MentionSingleTypeListener(new ViewAction(this.mProgressBar, this.mListView));
        this.mMentionTypeLoadMoreListener = new MentionSingleTypeListener(this.mLoadMoreAction);
        ((TextView)view.findViewById(R.id.text_view_total_review_label)).setText(R.string.total_mentions);
        // Drops any list that an earlier detail launch left in the application map.
        CalvinorApplication.getInstance().removeActivityExtraMap("list");
        initCall();
        return view;
    }

    private void initCall()
    {
        mMentionTypeListener.showAction();
        // The activity may set mFilter before this fragment is attached, so a filter passed in is
        // applied on the first load.
        if (!TextUtils.isEmpty(mFilter)) {
            applyFilter(mFilter, mDisplayFilter);
        } else {
            // An empty filter string asks for the unfiltered list.
            MentionTypeManager.loadSingleMentionType(mEndPoint, "", mMentionTypeListener, new MentionTypeCountListener());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
            String filterQuery = data.getStringExtra("intent_filter_query");
            String filterDisplay = data.getStringExtra("intent_filter_display");
            applyFilter(filterQuery, filterDisplay);
        } else if ((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                this.mNextPageToLoad = data.getStringExtra("endpoint");
            } else {
                LogIt.e(SocialMediaListMentionFragment.class, "onActivityResult - data is null");
            }
        }
    }

    public void onClick(View view)
    {
        super.onClick(view);
        if (view.getId() == R.id.button_retry)
        {
            this.mNoConnectionLayout.setVisibility(View.GONE);
            initCall();
        }
    }


    /*
     * ListView implementations
     */

    // Positions are shifted by one because of the pull-to-refresh header
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // For example, the first row arrives as position 1 and is passed as index 0.
        return super.onItemLongClick(parent, view, position - 1, id);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), SocialMediaDetailActivity.class);
        // The same header shift applies here: the detail screen gets the row's index in
        // mMentionTypeList.
        intent.putExtra("position", position - 1);
        // The next page URL goes along so the detail screen can load more rows itself.
        intent.putExtra("endpoint", this.mNextPageToLoad);
        intent.putExtra("android.intent.extra.UID", getArguments().getInt("android.intent.extra.UID"));
        intent.putExtra("android.intent.extra.TITLE", getArguments().getString("android.intent.extra.TITLE"));
        CalvinorApplication.getInstance().putActivityExtraMap("list", this.mMentionTypeList);
        startActivityForResult(intent, 102);
    }

    /**
     * A pull-to-refresh keeps the active filter; with no filter it sends an empty one.
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (!TextUtils.isEmpty(this.mFilter)) {
            refreshList(mEndPoint, mFilter);
        } else {
            refreshList(mEndPoint, "");
        }
    }

    public void onLastItemVisible()
    {
        // A null or empty value means there is no further page or a page request is already
        // running, so nothing is sent.
        if (!TextUtils.isEmpty(this.mNextPageToLoad))
        {
            mMentionTypeLoadMoreListener.showAction();
            CalvinorApi.getJsonListRequest(this.mNextPageToLoad, MentionType.class, this.mMentionTypeLoadMoreListener);
            // The URL is kept in mEndPointHolder so that onErrorResponse can restore it.
            this.mEndPointHolder = this.mNextPageToLoad;
            // Clearing it stops repeated last-item callbacks from asking for the same page twice.
            this.mNextPageToLoad = null;
        }
    }


    /*
     * HELPER
     */

    private void applyFilter(String filter, String displayFilter)
    {
        // The label is updated at once, before the response arrives.
        mTextViewFilterName.setText(displayFilter);
        mMentionTypeListener.showAction();
        refreshList(mEndPoint, filter);
        this.mFilter = filter;
    }

    public void setDisplayFilter(String displayFilter) {
        this.mDisplayFilter = displayFilter;
    }

    public void setFilter(String filter) {
        this.mFilter = filter;
    }

    public void setIsSavedList(boolean isSavedList) {
        this.mIsSavedList = isSavedList;
    }

    protected void refreshList(String endPoint, String filter)
    {
        // Makes the next refreshStates clear the rows before adding the new ones.
        this.mIsRefreshed = true;

        MentionTypeManager.loadSingleMentionType(
                mEndPoint,
                filter,
                this.mMentionTypeListener,
                new MentionTypeCountListener());
    }

    protected void refreshStates(List<MentionType> list)
    {
        if (this.mAdapter == null)
        {
            this.mMentionTypeList = new ArrayList(list);
            // Unlike SocialMediaFragment, this adapter also gets true and the type ordinal taken
            // from the arguments.
            this.mAdapter = new SocialMediaListAdapter(getActivity(), this.mMentionTypeList, true, getArguments().getInt("android.intent.extra.UID"), this);
            this.mListView.setAdapter(this.mAdapter);
            this.mMonthFilterView.setEnabled(true);
        } else {
            if (this.mIsRefreshed)
            {
                this.mAdapter.removeAll();
                this.mIsRefreshed = false;
            }
            // Rows are appended in the order they arrive, with no sort, so pages keep the server's
            // order.
            this.mAdapter.add(list);
        }
    }

    public void callRefreshState(List<MentionType> list)
    {
        refreshStates(list);
    }


    /*
     * INNER CLASSES
     */

    protected class MentionSingleTypeListener extends BaseNetworkListener<List<MentionType>>
    {
        public MentionSingleTypeListener(ServiceAction argViewAction)
        {
            super(argViewAction);
        }

        public void onErrorResponse(VolleyError error)
        {
            super.onErrorResponse(error);
            // Puts back the page URL that failed. For example, if load-more of page X fails,
            // mNextPageToLoad becomes X again and the next last-item callback retries it. After a
            // first-load failure the holder is null, so no next page remains.
            SocialMediaListMentionFragment.this.mNextPageToLoad = SocialMediaListMentionFragment.this.mEndPointHolder;
            SocialMediaListMentionFragment.this.mEndPointHolder = null;
            // The no-connection layout shows only if nothing has loaded yet.
            if (mAdapter == null) {
                mNoConnectionLayout.setVisibility(View.VISIBLE);
            }
        }

        public void displayAuthorizationFailDialog()
        {
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        public void displayForceUpdateDialog(String message, String url)
        {
            showForceUpdateMessage(message, url);
        }
        public void onResponse(List<MentionType> list)
        {
            super.onResponse(list);
            // A response that arrives while the fragment is not visible is dropped, and the
            // pull-to-refresh indicator is not reset.
            if (SocialMediaListMentionFragment.this.isVisible())
            {
                mListView.onRefreshComplete();
                // A successful page no longer needs restoring on error.
                SocialMediaListMentionFragment.this.mEndPointHolder = null;
                refreshStates(list);
            }
        }

        public void onResponseHeader(Map<String, String> headers) {
            if (SocialMediaListMentionFragment.this.isVisible()) {
                // Without this header there is no further page, so an older next page is dropped.
                if (headers != null) {
                    SocialMediaListMentionFragment.this.mNextPageToLoad = headers.get(CalvinorApi.PLATFORM_PAGE_NEXT);
                } else {
                    // With null headers the previous next page value is kept.
                    LogIt.w(SocialMediaListMentionFragment.class, "header's request is null");
                }
            }
        }
    }

    private class MentionTypeCountListener extends BaseNetworkListener<String>
    {
        public void onResponseHeader(Map<String, String> headers)
        {
            // The total count comes from the headers of a request separate from the row requests.
            updateCountLabel(headers, mTextViewTotalCount);
        }

        public void displayAuthorizationFailDialog()
        {
            DialogUtil.showAuthFailedDialog(getActivity());
        }


        @Override
        public void displayForceUpdateDialog(String message, String url)
        {
            showForceUpdateMessage(message, url);
        }
    }
}
