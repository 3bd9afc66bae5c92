/*
 * Serves fragments to a pager from a list filled by addFragment; page positions are list indexes,
 * in the order the fragments were added.
 */
package com.calvinor.revinateandroid.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of fragments; getItem returns the instance that was added.
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    protected List<Fragment> mFragmentList = new ArrayList<Fragment>();

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public void addFragment(Fragment fragment) {
        // No data-set change is signalled here, so a pager already using this adapter is not told
        // about the new page.
        mFragmentList.add(fragment);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
