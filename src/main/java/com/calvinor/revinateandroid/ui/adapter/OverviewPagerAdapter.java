package com.calvinor.revinateandroid.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvinor.revinateandroid.ui.BaseSnapshotFragment;
import com.calvinor.revinateandroid.ui.SnapshotWrapperFragment;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.ArrayList;
import java.util.List;

public class OverviewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    public OverviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * This does not call notifyDataSetChanged, so add fragments before the pager first reads
     * getCount.
     */
    public void addFragment(BaseSnapshotFragment fragment) {
        mFragmentList.add(fragment);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Each fragment must implement DateFilterUpdater. One that does not is logged and skipped, and
     * the remaining fragments are still updated.
     */
    public void updateQuery(String query) {
        for (Fragment fragment : mFragmentList) {
            try {
                ((SnapshotWrapperFragment.DateFilterUpdater) fragment).loadSnapshotData(query);
            } catch (ClassCastException exception) {
                LogIt.e(OverviewPagerAdapter.class, exception, fragment.toString() + " must implement DateFilterUpdater");
            }
        }
    }
}
