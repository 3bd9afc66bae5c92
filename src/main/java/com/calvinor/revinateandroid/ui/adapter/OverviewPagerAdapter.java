/*
 * Pager adapter for snapshot fragments that can push one query string to every page. updateQuery
 * calls loadSnapshotData on each fragment in the inherited list. A fragment that does not
 * implement DateFilterUpdater is logged and skipped, and the loop goes on to the rest.
 */
package com.calvinor.revinateandroid.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvinor.revinateandroid.ui.BaseSnapshotFragment;
import com.calvinor.revinateandroid.ui.SnapshotWrapperFragment;
import com.calvinor.revinateandroid.util.LogIt;

public class OverviewPagerAdapter extends BasePagerAdapter {

    public OverviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(BaseSnapshotFragment fragment) {
        super.addFragment(fragment);
    }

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
