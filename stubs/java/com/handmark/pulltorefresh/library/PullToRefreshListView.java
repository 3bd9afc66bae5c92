// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView whose one header row holds the pull
// indicator (so item positions are one past the data index), with a listener called when the last row shows.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private ListAdapter mAdapter;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    private int mLastItemCount = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected void addLoadingLayout(LoadingLayout loadingLayout) {
        FrameLayout header = new FrameLayout(getContext());
        header.addView(loadingLayout);
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isHorizontal() {
        return false;
    }

    @Override
    protected boolean isReadyForPull(Mode direction) {
        ListView list = getRefreshableView();
        if (direction == Mode.PULL_FROM_END) {
            return !list.canScrollList(1);
        }
        View first = list.getChildAt(0);
        return first == null || list.getFirstVisiblePosition() <= list.getHeaderViewsCount() && first.getTop() >= list.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mLastItemCount = -1;
        getRefreshableView().setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * The last-item listener is called straight from onScroll, once each time the last row shows
     * with a new item count. The library's list base only records that the last item is visible
     * and calls the listener when scrolling comes to rest.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean lastVisible = totalItemCount > getRefreshableView().getHeaderViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (lastVisible && totalItemCount != mLastItemCount && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        mLastItemCount = lastVisible ? totalItemCount : -1;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
