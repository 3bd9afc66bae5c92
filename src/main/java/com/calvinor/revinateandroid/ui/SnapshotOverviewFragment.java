/*
 * Shows the overview snapshot: a pie chart of new reviews per review site and up to four line
 * charts that compare totals with goals over time. onCreateView finds the views, loads the chart
 * colors and calls loadSnapshotData. doSnapShotRequest fetches an OverviewSnapshot. While the
 * fragment is added, the listener calls toggleViews, then fillPieChart with the per-site stats,
 * then fillLineCharts with the whole response. Both fill methods clear their containers first, so
 * a later response replaces the charts.
 */
package com.calvinor.revinateandroid.ui;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.flurry.android.FlurryAgent;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.LineChartData;
import com.calvinor.revinateandroid.bo.OverviewSnapshot;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.widget.SnapshotLineChart;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class SnapshotOverviewFragment extends BaseSnapshotFragment {

  private PieGraph mPieGraph;
  private LinearLayout mPieChartItemWrapper;
  /**
   * Chart colors read by position; obtained for each new view and recycled before they are
   * replaced.
   */
  private TypedArray mColors;
  private LinearLayout mLinearChartWrapper;

  public static SnapshotOverviewFragment newInstance(String endpoint, String query) {
    SnapshotOverviewFragment fragment = new SnapshotOverviewFragment();
    Bundle bundle = new Bundle();
    bundle.putString("endpoint", endpoint);
    bundle.putString("intent_filter_query", query);
    fragment.setArguments(bundle);
    return fragment;
  }

  public SnapshotOverviewFragment() {
    // this is empty
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_snapshot_overview_layout, container, false);
    initComponents(view);

    // Loaded before loadSnapshotData, because fillPieChart reads these colors when the response
    // arrives. The array of an earlier view is recycled first.
    if (mColors != null) {
      mColors.recycle();
    }
    mColors = getActivity().getResources().obtainTypedArray(R.array.chart_colors);
    loadSnapshotData(mQuery);
    return view;
  }


  /**
   * Fills the view with the Pie Chart, showing the number of New Reviews per review site.
   */
  private void fillPieChart(List<OverviewSnapshot.ReviewSiteData> data) {

    // Returns before the old slices are cleared, so an empty list leaves any earlier chart in
    // place.
    if (data.isEmpty()) {
      LogIt.w(SnapshotOverviewFragment.class, "Could not load Pie Chart, no data");
      return;
    }

    if (getActivity() == null) {
      LogIt.w(SnapshotOverviewFragment.class, "Could not load Pie Chart, Activity is null.");
      return;
    }
    // Sorts the response's list in place, most new reviews first, so the top MAX_ITEMS sites get
    // their own slices.
    Collections.sort(data, new SortReviewSites());

    // Holds the sum for the sites past MAX_ITEMS under the others label; added only when there are
    // more than MAX_ITEMS sites.
    OverviewSnapshot.ReviewSiteData reviewSiteData = new OverviewSnapshot.ReviewSiteData();
    LinkedList<OverviewSnapshot.ReviewSiteData> items = new LinkedList<>();

    mPieGraph.removeSlices();
    mPieChartItemWrapper.removeAllViews();

    int totalData = 0;

    int count = 0;
    int itemTotal = 0;
    // Example: seven sites with 40, 30, 20, 10, 5, 3 and 2 new reviews give five slices totalling
    // 105 plus an others slice of 5, so totalData is 110.
    if (data.size() > MAX_ITEMS) {
      itemTotal = MAX_ITEMS;
      for (int i = MAX_ITEMS; i < data.size(); i++) {
        count = count + data.get(i).getNewReviews();
      }
      reviewSiteData.setNewReviews(count);
      reviewSiteData.setReviewSite(getString(R.string.overview_others));
    } else {
      itemTotal = data.size();
    }

    // Reset so that count now sums only the shown sites; the others sum is already stored.
    count = 0;
    for (int i = 0; i < itemTotal; i++) {
      count = count + data.get(i).getNewReviews();
      items.add(data.get(i));
    }

    // Either way totalData is the sum over all sites, so each percentage is taken against every
    // site, the others included.
    if (data.size() > MAX_ITEMS) {
      items.add(reviewSiteData);
      count = count + reviewSiteData.getNewReviews();
      totalData = count;
    } else {
      totalData = count;
    }

    int index = 0;
    String percentage = "";
    for (OverviewSnapshot.ReviewSiteData reviewSite : items) {
      int value = reviewSite.getNewReviews();
      // Item i takes color i of chart_colors, so up to MAX_ITEMS + 1 colors are read; 0 is the
      // default passed when the entry holds no color.
      int color = mColors.getColor(index, 0);

      TextView textSite = new TextView(getActivity());
      textSite.setTextColor(getResources().getColor(R.color.black));
      textSite.setText(reviewSite.getReviewSite());

      TextView textValue = new TextView(getActivity());
      textValue.setTypeface(Typeface.DEFAULT_BOLD);
      percentage = StringUtil.getPercentage(reviewSite.getNewReviews(), totalData);
      textValue.setText(getString(R.string.overview_percentage, percentage));
      textValue.setTextColor(color);


      // Slice and percentage text share the color, so each legend value matches its slice.
      PieSlice slice = new PieSlice();
      slice.setColor(color);
      slice.setValue(value);
      mPieGraph.addSlice(slice);

      mPieChartItemWrapper.addView(textSite);
      mPieChartItemWrapper.addView(textValue);

      index++;
    }

  }

  /**
   * Fills the view with the Line Charts.
   *
   * @param data the snapshot overview response from the server.
   */
  private void fillLineCharts(OverviewSnapshot data) {
    // Cleared first so a later response replaces the line charts.
    mLinearChartWrapper.removeAllViews();
    boolean isNewReview = false;
    boolean isPositiveReview = false;
    boolean isAverageRating = false;
    boolean isTripAdvisor = false;

    LineChartData newReviewsData = new LineChartData();
    LineChartData posReviewData = new LineChartData();
    LineChartData averageReviewData = new LineChartData();
    LineChartData tripAdvisorData = new LineChartData();

    // A metric is charted only when its goal is above zero; with a goal of zero or less it is left
    // out, its histogram points included.
    if (data.getGoals().getNewReviews() > 0) {
      isNewReview = true;
      newReviewsData.setChartName(getString(R.string.overview_new_reviews));
      newReviewsData.setGoal(data.getGoals().getNewReviews());
      newReviewsData.setTotal(data.getTotals().getNewReviews());
    }

    if (data.getGoals().getPosReviewsPercentage() > 0) {
      isPositiveReview = true;
      posReviewData.setChartName(getString(R.string.overview_pos_reviews));
      posReviewData.setGoal(data.getGoals().getPosReviewsPercentage());
      posReviewData.setTotal(data.getTotals().getPosReviewsPercentage());
    }

    if (data.getGoals().getAverageRating() > 0) {
      isAverageRating = true;
      averageReviewData.setChartName(getString(R.string.overview_average_rating));
      averageReviewData.setGoal(data.getGoals().getAverageRating());
      averageReviewData.setTotal(data.getTotals().getAverageRating());
    }

    if (data.getGoals().getTripAdvisorMarket() > 0) {
      isTripAdvisor = true;
      tripAdvisorData.setChartName(getString(R.string.overview_tripadvisor));
      tripAdvisorData.setGoal(data.getGoals().getTripAdvisorMarket());
      tripAdvisorData.setTotal(data.getTotals().getTripAdvisorMarket());
      tripAdvisorData.setRanking(data.getTotals().getTripAdvisorRanking());
    }
    // For each histogram entry, one point with that entry's time is appended to every enabled
    // chart, in the histogram's order.
    for (OverviewSnapshot.HistogramData histogram : data.getHistogram()) {

      if (isNewReview) {
        LineChartData.LineData lineData = new LineChartData.LineData();
        lineData.setPointData(histogram.getValues().getNewReviews());
        lineData.setTime(histogram.getTime());
        newReviewsData.getLineData().add(lineData);
      }
      if (isPositiveReview) {
        LineChartData.LineData lineData1 = new LineChartData.LineData();
        lineData1.setPointData(histogram.getValues().getPosReviews());
        lineData1.setTime(histogram.getTime());
        posReviewData.getLineData().add(lineData1);
      }
      if (isAverageRating) {
        LineChartData.LineData lineData2 = new LineChartData.LineData();
        lineData2.setPointData(histogram.getValues().getAverageRating());
        lineData2.setTime(histogram.getTime());
        averageReviewData.getLineData().add(lineData2);
      }
      if (isTripAdvisor) {
        LineChartData.LineData lineData3 = new LineChartData.LineData();
        // The TripAdvisor chart plots ranking values, and its data also carries the current
        // ranking from the totals.
        lineData3.setPointData(histogram.getValues().getTripAdvisorRanking());
        lineData3.setTime(histogram.getTime());
        tripAdvisorData.getLineData().add(lineData3);
      }

    }
    // Charts are added in the order new reviews, average rating, positive reviews, TripAdvisor,
    // which differs from the order their data is built in.
    if (isNewReview) {

      // Only new reviews and average rating turn on the dotted line; average rating and positive
      // reviews each set their own builder flag as well.
      SnapshotLineChart lineChart = new SnapshotLineChart.LineBuilder(
          getActivity(), newReviewsData).containsDottedLine(true).build();
      mLinearChartWrapper.addView(lineChart);
    }

    if (isAverageRating) {
      SnapshotLineChart lineChart = new SnapshotLineChart.LineBuilder(
          getActivity(), averageReviewData).containsDottedLine(true)
          .isAverageRating(true)
          .build();
      mLinearChartWrapper.addView(lineChart);
    }

    if (isPositiveReview) {
      SnapshotLineChart lineChart = new SnapshotLineChart.LineBuilder(
          getActivity(), posReviewData).isPositiveReview(true).build();
      mLinearChartWrapper.addView(lineChart);
    }

    if (isTripAdvisor) {
      SnapshotLineChart lineChart = new SnapshotLineChart.LineBuilder(
          getActivity(), tripAdvisorData).build();
      mLinearChartWrapper.addView(lineChart);
    }

  }

  /**
   * Initializes the views under this fragment.
   *
   * @param view the {@link android.view.View} of this fragment.
   */
  @Override
  protected void initComponents(View view) {
    // Base views are set up first; the three chart containers found here are used by the fill
    // methods when a response arrives.
    super.initComponents(view);
    mPieGraph = (PieGraph) view.findViewById(R.id.pie_chart);
    mPieChartItemWrapper = (LinearLayout) view.findViewById(R.id.pie_options_wrapper);
    mLinearChartWrapper = (LinearLayout) view.findViewById(R.id.wrapper);
  }

  @Override
  protected void doSnapShotRequest(String endPoint) {
    CalvinorApi.getJsonRequest(endPoint, OverviewSnapshot.class,
        new OverviewNetworkListener());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Logged on every start of the fragment.
    FlurryAgent.logEvent("snapshot-Overview");
  }

  private class OverviewNetworkListener extends BaseNetworkListener<OverviewSnapshot> {
    @Override
    public void onResponse(OverviewSnapshot response) {
      super.onResponse(response);
      // All drawing is skipped once the fragment is no longer added, since the fill methods call
      // getString and getActivity, which need an attached fragment.
      if (isAdded()) {
        toggleViews();
        SnapshotOverviewFragment.this.fillPieChart(response.getStatsByReviewSite());
        SnapshotOverviewFragment.this.fillLineCharts(response);
      }
    }

    @Override
    public void displayAuthorizationFailDialog() {
      DialogUtil.showAuthFailedDialog(getActivity());
    }

    @Override
    public void displayForceUpdateDialog(String message, String url) {
      showForceUpdateMessage(message, url);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      // A failure only toggles the views, and only while the fragment is added.
      super.onErrorResponse(error);
      if (isAdded()) {
        toggleViews();
      }
    }
  }
  /**
   * Number of review sites shown as their own slices.
   */
  private static final int MAX_ITEMS = 5;

  /**
   * Orders sites by new reviews, highest first: rhs is compared with lhs, so a site with 10 sorts
   * before one with 3. Ties keep their order, as Collections.sort is stable.
   */
  private class SortReviewSites implements Comparator<OverviewSnapshot.ReviewSiteData> {

    @Override
    public int compare(OverviewSnapshot.ReviewSiteData lhs, OverviewSnapshot.ReviewSiteData rhs) {
      return Integer.valueOf(rhs.getNewReviews()).compareTo(lhs.getNewReviews());
    }
  }




}
