// Stand-in for Android-PullToRefresh's PullToRefreshViewPager: an androidx ViewPager; a horizontal pull past its
// first or last page (per Mode) calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewPager createRefreshableView(Context context) {
        ViewPager viewPager = new ViewPager(context);
        viewPager.setId(android.R.id.primary);
        return viewPager;
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }

    @Override
    protected boolean isReadyForPull(Mode direction) {
        return !getRefreshableView().canScrollHorizontally(direction == Mode.PULL_FROM_START ? -1 : 1);
    }
}
