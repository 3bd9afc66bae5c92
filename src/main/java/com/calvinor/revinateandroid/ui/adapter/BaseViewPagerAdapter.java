/*
 * Backs a fragment pager with a list of data items, one page for each, while subclasses build each
 * page's fragment in getFragment. getItem records each fragment it creates by position so the host
 * can reach it through getFragmentCommunicator, and destroyItem drops that record and resets the
 * translate flag on CompetitorReview items. Every fragment returned by getFragment must implement
 * FragmentCommunicator, or the cast in getItem throws.
 */
package com.calvinor.revinateandroid.ui.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.ui.BaseViewPagerActivity;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.List;

public abstract class BaseViewPagerAdapter<T> extends FragmentStatePagerAdapter {
    private final static String TAG = "BaseViewPagerAdapter";

    protected List<T> mDataList;
    // Fragments currently created by this adapter, keyed by position.
    protected SparseArray<BaseViewPagerActivity.FragmentCommunicator> activeFragments = new SparseArray<>();

    public BaseViewPagerAdapter(FragmentManager fm, List<T> data) {
        super(fm);
        mDataList = data;
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = getFragment(position);
        activeFragments.put(position,(BaseViewPagerActivity.FragmentCommunicator)fragment);
        return fragment;
    }
    
    
    /**
     * Returns null for a position with no live fragment, such as one already destroyed.
     */
    public BaseViewPagerActivity.FragmentCommunicator getFragmentCommunicator(int position){
        return activeFragments.get(position);
    }
    
    protected abstract Fragment getFragment(int position);
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        activeFragments.remove(position);
        // When a review page is torn down, its item's translate flag is set back to true; other
        // items, such as mentions, have no translation.
        if(mDataList != null && position < mDataList.size() && mDataList.get(position) instanceof CompetitorReview) {
            ((CompetitorReview) mDataList.get(position)).setTranslate(true);
        }
    }
    
    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }
    
    /**
     * Appends to the same list the pager counts from; with a null list the items are dropped and
     * only a warning is logged.
     */
    public void addAll(List<T> members){
        if(mDataList != null) {
            mDataList.addAll(members);
            notifyDataSetChanged();
        } else {
            LogIt.w(TAG, "addAll - list is null");
        }
    }
}
