/*
 * Hosts the snapshot pages in a ViewPager with a row of dot indicators, plus one date filter
 * shared by all pages. The caller supplies the snapshot list through setSnapshotList before the
 * view is created. initComponents reads the saved filter into mQuery, creates one page fragment
 * per recognized snapshot type with that query, and opens the starting page. Tapping the filter
 * button starts DateFilterActivity with request code 100; onActivityResult passes the chosen query
 * to the adapter. Page changes move the selected dot and report the new title and index to the
 * host activity, which must implement FragmentClickListener.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.DateFilter;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.ui.adapter.OverviewPagerAdapter;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.FragmentClickListener;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SnapshotWrapperFragment extends BaseMenuFragmentNetwork implements ViewPager.OnPageChangeListener {
    /**
     * This margin is passed to setMargins as a raw pixel count, with no conversion from dp.
     */
    private static final int INDICATOR_ITEM_MARGIN = 5;
    private ViewPager mPager;
    private LinearLayout mPageIndicator;
    private OverviewPagerAdapter mPagerAdapter;
    private TextView mTextViewFilterName;
    private String mQuery;
    private ImageButton mMonthFilter;
    private FragmentClickListener mFragmentListener;
    /**
     * The list starts empty, so if setSnapshotList is not called before onCreateView, addFragments
     * shows the error dialog instead of building pages.
     */
    private List<Snapshot> mSnapshotList = new ArrayList<>();
    /**
     * This is the current page index. It starts from the arguments, is reset to 0 when out of
     * range, and is updated in onPageSelected.
     */
    private int mPosition = 0;

    public static SnapshotWrapperFragment newInstance(int startingPosition) {
        SnapshotWrapperFragment fragment = new SnapshotWrapperFragment();
        Bundle args = new Bundle();
        args.putInt("starting_position", startingPosition);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SnapshotWrapperFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is assumed to be non-null, which holds when the fragment is created through
        // newInstance.
        mPosition = getArguments().getInt("starting_position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_base_snapshot_layout, container, false);
        initComponents(view);
        return view;
    }

    /**
     * Only the reference is stored. onPageSelected later indexes into this same list by page
     * position.
     */
    public void setSnapshotList(List<Snapshot> snapshotList) {
        this.mSnapshotList = snapshotList;
    }

    private void initComponents(View view) {
        mPagerAdapter = new OverviewPagerAdapter(getChildFragmentManager());
        // mNavMenuListener is inherited; it is told that this fragment is now the selected one.
        mNavMenuListener.onFragmentSelected(this);
        mPager = (ViewPager)view.findViewById(R.id.view_pager);
        mPageIndicator = (LinearLayout)view.findViewById(R.id.page_indicator);
        mTextViewFilterName = (TextView)view.findViewById(R.id.text_view_filter_name);
        // The total-review views are made INVISIBLE rather than GONE, so they still take up their
        // space in the layout.
        View tmp = view.findViewById(R.id.text_view_total_review);
        tmp.setVisibility(View.INVISIBLE);
        tmp = view.findViewById(R.id.text_view_total_review_label);
        tmp.setVisibility(View.INVISIBLE);
        // This must run after mTextViewFilterName is bound and before addFragments, so every page
        // fragment is created with the saved query.
        loadFirstFilter();
        mMonthFilter = (ImageButton)view.findViewById(R.id.button_moth_filter);
        mMonthFilter.setOnClickListener(new MonthFilterClickListener());
        mPager.setOnPageChangeListener(this);
        // A starting position past the last page falls back to the first page, before its dot is selected.
        mPosition = mPosition >= mSnapshotList.size() ? 0 : mPosition;
        // Pages are added before setAdapter so the adapter has its full count when the pager binds
        // it; setCurrentItem then opens the clamped starting page.
        addFragments();
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mPosition);
    }

    /**
     * The last entry of the filter list stands for a custom date range read from preferences. Any
     * other valid index uses that preset's query. An index outside the list clears both the query
     * and the label. For example, with 5 filters, a saved position of 4 uses the saved from and to
     * dates, 2 uses preset 2, and -1 or 7 give an empty query. A null list clears only the query
     * and leaves the label unchanged.
     */
    private void loadFirstFilter() {
        List<DateFilter> dateFilterList = DateFilterHelper.getDateFilterList();
        CalvinorAppPreferences prefs = CalvinorApplication.getPreferences();
        int currentPosition = prefs.getFilterSnapShotPosition();
        if(dateFilterList != null){
            // The last index also lies inside the general range, so it must be tested first;
            // otherwise the custom-range entry would be treated as a preset.
            if(currentPosition == dateFilterList.size()-1){
                Calendar from = prefs.getSnapShotDateFrom();
                Calendar to = prefs.getSnapShotDateTo();
                mQuery = DateFilterHelper.getFilterQuery(from, to);
                mTextViewFilterName.setText(DateFilterHelper.getFilterDisplayName(from, to));
            }
            else if(currentPosition >= 0 && currentPosition < dateFilterList.size()){
                DateFilter filter = dateFilterList.get(currentPosition);
                mQuery = filter.getQueryParam();
                mTextViewFilterName.setText(filter.getDisplayName());
            }else{
                mQuery = "";
                mTextViewFilterName.setText("");
            }
        }else{
            mQuery = "";
            LogIt.w(SnapshotWrapperFragment.class, "Filter list has not being loaded");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 matches the request started by MonthFilterClickListener; a cancelled result
        // leaves the current filter unchanged.
        if(requestCode == 100 &&
                resultCode == Activity.RESULT_OK){
            String query = data.getStringExtra("intent_filter_query");
            String displayName = data.getStringExtra("intent_filter_display");
            applyFilter(query, displayName);
        }
    }

    /**
     * The label and mQuery are updated first, and then the new query is handed to the adapter for
     * the existing pages.
     */
    private void applyFilter(String query, String displayName){
        mTextViewFilterName.setText(displayName);
        mQuery = query;
        mPagerAdapter.updateQuery(mQuery);
    }

    private void addFragments() {
        // When the list is empty, no pages and no dots are created. Skipping the dots matters
        // because addPageIndicatorItems selects a child by index.
        if(!mSnapshotList.isEmpty()) {
            for (Snapshot snapshot : mSnapshotList) {
                Snapshot.SnapshotType type = snapshot.getType();
                switch (type) {
                    case OVERVIEW:
                        mPagerAdapter.addFragment(SnapshotOverviewFragment.newInstance(snapshot.getUri(), mQuery));
                        break;
                    case REVIEW:
                        mPagerAdapter.addFragment(SnapshotReviewFragment.newInstance(snapshot.getUri(), mQuery));
                        break;
                    case SENTIMENT:
                        mPagerAdapter.addFragment(SnapshotSentimentFragment.newInstance(snapshot.getUri(), mQuery));
                        break;
                    case ENGAGEMENT:
                        mPagerAdapter.addFragment(SnapshotEngagementFragment.newInstance(snapshot.getUri(), mQuery));
                        break;
                    default:
                        LogIt.w(SnapshotWrapperFragment.class, "Unrecognided snapshot type", snapshot.getName());
                        break;
                }
            }
            addPageIndicatorItems(mSnapshotList.size());
        }else{
            DialogUtil.createAlertDialog(getActivity(), R.string.unexpected_error_title, R.string.snapshot_error_message);
        }
    }

    /**
     * Each dot's view id equals its index, and all dots share one LayoutParams object. Selecting
     * dot mPosition relies on initComponents having clamped mPosition below the list size.
     */
    private void addPageIndicatorItems(int quantity) {
        mPageIndicator.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.page_indicator_item_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(INDICATOR_ITEM_MARGIN, 0 ,INDICATOR_ITEM_MARGIN, 0);
        for(int i=0; i < quantity; i++){
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.page_indicator_selector);
            view.setId(i);
            view.setLayoutParams(params);
            mPageIndicator.addView(view);
        }
        mPageIndicator.getChildAt(mPosition).setSelected(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFragmentListener = (FragmentClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentClickListener");
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page does nothing. For example, moving from page 1 to page 2
        // with four dots changes the title to snapshot 2's display name, selects dot 2 and clears
        // dots 0, 1 and 3.
        if(mPosition != position) {
            mPosition = position;
            mFragmentListener.changeActionbarTitle(mSnapshotList.get(position).getDisplayName());
            mFragmentListener.changeCurrentSnapshotSelected(position);
            mPageIndicator.getChildAt(position).setSelected(true);
            for(int i=0; i<mPageIndicator.getChildCount(); i++){
                if(i != position){
                    mPageIndicator.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    /**
     * This is the contract for anything that can reload its snapshot data for a new filter query
     * string.
     */
    public interface DateFilterUpdater{
        void loadSnapshotData(String query);
    }

    private class MonthFilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), DateFilterActivity.class);
            // The extra key is used exactly as spelled here, so DateFilterActivity must read the
            // same key.
            intent.putExtra("is_snatshot", true);
            // Request code 100 is the value that onActivityResult checks before it applies the
            // returned filter.
            startActivityForResult(intent, 100);
        }
    }
}
