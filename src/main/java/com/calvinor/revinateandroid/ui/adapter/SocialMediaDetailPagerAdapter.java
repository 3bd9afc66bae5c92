/*
 * Creates one SocialMediaDetailFragment per mention for a view pager, building on
 * BaseViewPagerAdapter, which holds the mentions as mDataList. Every page gets the same
 * data-change listener, and each mention is stamped with the adapter's single mention type before
 * it goes to its fragment.
 */
package com.calvinor.revinateandroid.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.ui.BaseDetailFragment;
import com.calvinor.revinateandroid.ui.SocialMediaDetailFragment;
import com.calvinor.revinateandroid.util.MentionTypeManager;

import java.util.List;

public class SocialMediaDetailPagerAdapter extends BaseViewPagerAdapter<MentionType> {

    private MentionTypeManager.EnumMentionType mMentionType;
    private BaseDetailFragment.OnDataChange mDataChangeListener;

    public SocialMediaDetailPagerAdapter(FragmentManager fm, List<MentionType> list,
                                         BaseDetailFragment.OnDataChange dataChangeListener,
                                         MentionTypeManager.EnumMentionType type) {
        super(fm, list);
        mDataChangeListener = dataChangeListener;
        mMentionType = type;
    }

    @Override
    protected Fragment getFragment(int position) {
        SocialMediaDetailFragment fragment = new SocialMediaDetailFragment();

        MentionType mentionType = mDataList.get(position);
        // This writes the type onto the MentionType object held in the list itself, so the list's
        // items carry this type once their page has been created.
        mentionType.setEnumMentionType(mMentionType);
        fragment.setMentionType(mentionType);
        fragment.setDataChangeListener(mDataChangeListener);
        return fragment;
    }

}
