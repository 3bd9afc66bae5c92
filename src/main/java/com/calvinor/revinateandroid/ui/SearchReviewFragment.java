/*
 * Runs a review search and lists the results. The query and exact-match flag from the arguments
 * are URL-encoded into a q= parameter. That parameter and the date filter are added to the
 * endpoint, and a list of CompetitorReview is fetched through CalvinorApi with the shared
 * mCompetitorListener. Once both the menu and the view exist, the search menu item is expanded and
 * filled with the starting query. Later submits from the SearchView rebuild mQueryParams from the
 * typed text and the checkbox, and pull-to-refresh reuses mQueryParams, so it repeats the query
 * last searched.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.BaseHotelGroup;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.adapter.CompetitorReviewAdapter;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.LogIt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchReviewFragment extends BaseReviewFragment {

  /**
   * Prefix of the search parameter; buildEndPoint and refreshList put it in front of the encoded
   * query held in mQueryParams.
   */
  private static final String QUERY_PARAM = "q=";

  private String mQueryText;
  private String mDateFilterDisplay;
  /**
   * URL-encoded search text, quoted when exact; rebuilt on each doSearch and each submit, and
   * reused as is by refreshList.
   */
  private String mQueryParams;
  private boolean mIsExactMatch;
  private TextView mNoResultText;
  /**
   * True from onCreateView until the first expand of the search item, so the expand made by
   * initSearchViewQuery doesn't slide in the checkbox wrapper.
   */
  private boolean mIsFirstLaunch = false;

  public SearchReviewFragment() {
    // Required empty public constructor.
  }

  /**
   * Stores the arguments under the keys onCreate reads back, so both sides must keep the same
   * keys.
   */
  public static SearchReviewFragment newInstance(String searchQuery, String endPoint,
      String filter, String dateFilterDisplay, boolean isExactMatch) {
    SearchReviewFragment fragment = new SearchReviewFragment();

    Bundle args = new Bundle();
    args.putString("query", searchQuery);
    args.putString("endpoint", endPoint);
    args.putString("review_date_filter_display", dateFilterDisplay);
    args.putString("review_date_filter", filter);
    args.putBoolean("exact_match", isExactMatch);
    fragment.setArguments(args);

    return fragment;

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    mQueryText = args.getString("query");
    mEndPoint = args.getString("endpoint");
    mFilter = args.getString("review_date_filter");
    mDateFilterDisplay = args.getString("review_date_filter_display");
    mIsExactMatch = args.getBoolean("exact_match");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Needed so onCreateOptionsMenu runs and sets mSearchItem, which initSearchViewQuery requires.
    setHasOptionsMenu(true);
    View view = super.onCreateView(inflater, container, savedInstanceState);

    mNoResultText = (TextView) view.findViewById(R.id.no_result_text);
    mTextViewFilterName.setText(mDateFilterDisplay);
    mRetryButton.setOnClickListener(this);
    // Set before doSearch, whose initSearchViewQuery may expand the item at once and so reach
    // onMenuItemActionExpand.
    mIsFirstLaunch = true;
    doSearch();
    return view;
  }

  private void doSearch() {
    // With no endpoint nothing is requested and the search view isn't set up from here.
    if (TextUtils.isEmpty(mEndPoint)) {
      return;
    }
    // Rebuilt from mQueryText, which submits don't change, so a retry searches the text given at
    // creation.
    mQueryParams = buildSearchQuery(mQueryText, mIsExactMatch);
    mCompetitorListener.showAction();
    CalvinorApi.getJsonListRequest(buildEndPoint(), CompetitorReview.class, mCompetitorListener);
    // Acts only when mCheckBoxWrapper and mSearchItem are both set; onCreateOptionsMenu calls it
    // too, so the later of the two calls does the setup.
    initSearchViewQuery();
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // A retry hides the no-connection layout and repeats the whole search, both the request and
    // the search view setup.
    if (v.getId() == R.id.button_retry) {
      mNoConnectionLayout.setVisibility(View.GONE);
      doSearch();
    }
  }

  @Override
  protected void refreshList(String url) {
    mIsRefreshed = true;
    CalvinorApi.getJsonListRequest(
        EndPointBuilder.addEndPointParams(url, QUERY_PARAM + mQueryParams),
        CompetitorReview.class, mCompetitorListener);
  }

  @Override
  protected void contextChangedByNotification() {
    // do nothing.

  }

  @Override
  protected void refreshStates(List<CompetitorReview> list) {
    // The no-result message quotes the text now in the search view, not mQueryText.
    if (list.isEmpty()) {
      LogIt.w(SearchReviewFragment.class, "No results");
      mNoResultText.setText(getString(R.string.review_no_result_found,
          mSearchView.getQuery().toString()));
      mNoResultText.setVisibility(View.VISIBLE);
      mListView.setVisibility(View.INVISIBLE);
    } else {
      mNoResultText.setVisibility(View.INVISIBLE);
      mListView.setVisibility(View.VISIBLE);
      mMonthFilterView.setEnabled(true);
      // The first non-empty result builds the adapter over a copy of the list; later results
      // replace the adapter's items in place.
      if (mListView.getAdapter() == null) {

        BaseHotelGroup currentItem = CalvinorApplication.getInstance().getCurrentActiveItem();
        CalvinorApplication.getInstance().removeActivityExtraMap("list");
        mCompetitorList = new ArrayList<>(list);
        mCompetitorReviewAdapter =
            new CompetitorReviewAdapter(getActivity(), mCompetitorList, !currentItem.isHotel(), this);
        mListView.setAdapter(mCompetitorReviewAdapter);
      } else {
        if (mIsRefreshed) {
          mIsRefreshed = false;
        }
        // Clearing before adding keeps a new search from mixing with earlier results.
        mCompetitorReviewAdapter.removeAll();
        mCompetitorReviewAdapter.add(list);
      }
    }
  }

  /**
   * Expands the search menu item and fills it with the current query.
   */
  private void initSearchViewQuery() {
    if (mCheckBoxWrapper != null && mSearchItem != null) {
      // The listener is attached before the expand below, so that expand reaches
      // onMenuItemActionExpand, where mIsFirstLaunch keeps the wrapper hidden.
      MenuItemCompat.setOnActionExpandListener(mSearchItem, new SearchViewExpandListener());
      mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
      // Expand immediately
      MenuItemCompat.expandActionView(mSearchItem);

      mSearchView.setIconified(false);
      mSearchView.clearFocus();
      // A retry runs this again: the listener attached last time is taken off first.
      mSearchView.setOnQueryTextListener(null);
      // With no listener attached, submitting here doesn't reach onQueryTextSubmit, so filling the
      // box sends no second request.
      mSearchView.setQuery(mQueryText, true);
      mSearchView.setOnQueryTextListener(new SearchQueryListener());
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflated through the activity's inflater, not the one passed in; mSearchItem must be found
    // before initSearchViewQuery, which needs it.
    getActivity().getMenuInflater().inflate(R.menu.search_menu, menu);
    mSearchItem = menu.findItem(R.id.menu_search);
    initSearchViewQuery();

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        LogIt.user(SearchReviewFragment.class, "User presses Home button");
        // Home finishes the activity, and the item is still handed on to super.
        getActivity().finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Creates a search query for the endpoint according to whether the user was searching for an exact
   * string match.
   *
   * @param queryText the search query.
   * @param isExactMatch indicates whether is must be an exact match or not.
   * @return the URL-encoded query, or an empty string if encoding fails.
   */
  private String buildSearchQuery(String queryText, boolean isExactMatch) {
    StringBuilder sb = new StringBuilder();
    // Example: hotel pool becomes hotel+pool, and with isExactMatch the quoted text becomes
    // %22hotel+pool%22.
    if (isExactMatch) {
      sb.append("\"").append(queryText).append("\"");
    } else {
      sb.append(queryText);
    }

    String query;
    try {
      query = URLEncoder.encode(sb.toString(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      LogIt.e(this, e, e.getMessage());
      query = "";
    }
    return query;
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // The date filter is added here and refreshList adds the query, so a refresh repeats
    // mQueryParams.
    refreshList(EndPointBuilder.addEndPointParams(mEndPoint, mFilter));
  }

  private String buildEndPoint() {
    // Call only after mQueryParams is built, since it is read here as it stands.
    return EndPointBuilder.addEndPointParams(mEndPoint,
        SearchReviewFragment.QUERY_PARAM + mQueryParams, mFilter);
  }

  /**
   * Slides the checkbox wrapper out on collapse and in on expand; both return true so the item
   * does expand and collapse.
   */
  private class SearchViewExpandListener implements MenuItemCompat.OnActionExpandListener {

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
      Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
      mCheckBoxWrapper.setAnimation(animation);
      mCheckBoxWrapper.setVisibility(View.GONE);
      return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
      // The first expand after onCreateView is the one initSearchViewQuery makes, so the wrapper
      // stays hidden then; the flag is cleared either way.
      if (!mIsFirstLaunch) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
        mCheckBoxWrapper.setAnimation(animation);
        mCheckBoxWrapper.setVisibility(View.VISIBLE);
      }
      mIsFirstLaunch = false;
      return true;
    }
  }

  /**
   * Only a submit starts a request; text changes return true and do nothing.
   */
  private class SearchQueryListener implements SearchView.OnQueryTextListener {

    @Override
    public boolean onQueryTextSubmit(String s) {
      // Here the checkbox decides exact matching, while the first search uses the exact_match
      // argument.
      mQueryParams = buildSearchQuery(s, mCheckBox.isChecked());
      mCompetitorListener.showAction();
      DeviceUtil.closeSoftInput(mSearchView, getActivity());
      CalvinorApi.getJsonListRequest(buildEndPoint(), CompetitorReview.class, mCompetitorListener);
      return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
      return true;
    }
  }
}
