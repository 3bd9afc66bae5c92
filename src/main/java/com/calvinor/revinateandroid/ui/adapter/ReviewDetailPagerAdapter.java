/*
 * Supplies one detail page per review for a view pager. getFragment builds a new
 * ReviewDetailFragment for the review at that position in the inherited data list. Every page gets
 * the same data change listener that was passed to the constructor.
 */
package com.calvinor.revinateandroid.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.ui.BaseDetailFragment;
import com.calvinor.revinateandroid.ui.ReviewDetailFragment;

import java.util.List;

public class ReviewDetailPagerAdapter extends BaseViewPagerAdapter<CompetitorReview> {

    private BaseDetailFragment.OnDataChange mDataChangeListener;

    public ReviewDetailPagerAdapter(FragmentManager fm, List<CompetitorReview> reviews, BaseDetailFragment.OnDataChange dataChangeListener) {
        super(fm, reviews);
        mDataChangeListener = dataChangeListener;
    }

    @Override
    protected Fragment getFragment(int position) {
        ReviewDetailFragment fragment = new ReviewDetailFragment();
        fragment.setReview(mDataList.get(position));
        fragment.setDataChangeListener(mDataChangeListener);
        return fragment;
    }
}
