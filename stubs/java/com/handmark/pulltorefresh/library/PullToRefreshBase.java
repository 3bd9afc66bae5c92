// Stand-in for Android-PullToRefresh's PullToRefreshBase: wraps a refreshable view; pulling it past its start (or its
// end, per Mode) by a set distance and releasing calls OnRefreshListener.onRefresh until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { PULL_FROM_START, PULL_FROM_END }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final LoadingLayout mLoadingLayout;
    private final int mTouchSlop;
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownX, mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (64 * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mLoadingLayout = new LoadingLayout(context);
        addLoadingLayout(mLoadingLayout);
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isHorizontal();

    protected abstract boolean isReadyForPull(Mode direction);

    protected void addLoadingLayout(LoadingLayout loadingLayout) {
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Callers get the single indicator here, shared by both pull directions; the library's
     * getLoadingLayoutProxy() instead returns a proxy that passes each setting on to its header
     * and footer loading layouts.
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mLoadingLayout.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !mRefreshing && track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        if (!track(event)) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        float pulled = Math.max(0, pullAlong(event));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content does not follow the finger here: only the indicator text changes.
                // The library scrolls the view by part of the pull distance to reveal the
                // indicator.
                mLoadingLayout.show(pulled >= mPullDistance ? "Release to refresh" : "Pull to refresh");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mPullDistance) {
                    mRefreshing = true;
                    mLoadingLayout.show("Loading...");
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    mLoadingLayout.setVisibility(GONE);
                }
                break;
        }
        return true;
    }

    private boolean track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mPulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
            float along = pullAlong(event);
            float across = isHorizontal() ? event.getY() - mDownY : event.getX() - mDownX;
            mPulling = along > mTouchSlop && along > Math.abs(across) && isReadyForPull(mMode);
        }
        return mPulling;
    }

    private float pullAlong(MotionEvent event) {
        float delta = isHorizontal() ? event.getX() - mDownX : event.getY() - mDownY;
        return mMode == Mode.PULL_FROM_START ? delta : -delta;
    }
}
