/*
 * Shows the engagement snapshot as three rows: Twitter, Facebook and review responses.
 * onCreateView finds the views and calls loadSnapshotData with mQuery. doSnapShotRequest fetches
 * an EngagementSnapshot through CalvinorApi with a new nested listener. While the fragment is
 * added, that listener calls toggleViews on success and on failure, and on success it also fills
 * the rows.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.EngagementSnapshot;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.widget.EngagementSocialView;
import com.calvinor.revinateandroid.util.DialogUtil;

public class SnapshotEngagementFragment extends BaseSnapshotFragment {


  public static SnapshotEngagementFragment newInstance(String endpoint,
      String query) {
    SnapshotEngagementFragment fragment = new SnapshotEngagementFragment();
    Bundle bundle = new Bundle();
    bundle.putString("endpoint", endpoint);
    bundle.putString("intent_filter_query", query);
    fragment.setArguments(bundle);
    return fragment;
  }


  public SnapshotEngagementFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    View view = inflater.inflate(R.layout.fragment_snapshot_engagement_layout, container, false);

    initComponents(view);
    loadSnapshotData(mQuery);

    return view;
  }

  /**
   * Fills the view with the data from the endpoint.
   *
   * @param data the engagement snapshot that was retrieved from the server.
   */
  private void fillEngagementData(EngagementSnapshot data) {
    // Old rows are removed so a later response replaces the three rows instead of adding more.
    mMainWrapper.removeAllViews();

    EngagementSocialView twitterView = new EngagementSocialView(getActivity(),
        EngagementSocialView.EngagementViewType.TWITTER,
        String.valueOf(data.getTotal().getTwitterUpdates()),
        String.valueOf(data.getTotal().getTwitterNewFollowers()));


    EngagementSocialView facebookView = new EngagementSocialView(getActivity(),
        EngagementSocialView.EngagementViewType.FACEBOOK,
        String.valueOf(data.getTotal().getFacebookUpdates()),
        String.valueOf(data.getTotal().getFacebookNewFans()));


    // Gap between the actual and goal response percentages, cut toward zero by the cast: 87.6
    // against a goal of 80.0 gives 7, and 72.4 against 80.0 gives -7.
    int reviewResponseTotal = (int) (data.getTotal().getReviewResponsePct() -
        data.getGoals().getReviewResponsePct());

    // The response row shows the response count and that signed gap to the goal.
    EngagementSocialView reviewView = new EngagementSocialView(getActivity(),
        EngagementSocialView.EngagementViewType.RESPONSES,
        String.valueOf(data.getTotal().getReviewResponses()),

        String.valueOf((reviewResponseTotal)));


    mMainWrapper.addView(twitterView);
    mMainWrapper.addView(facebookView);
    mMainWrapper.addView(reviewView);

  }

  @Override
  protected void doSnapShotRequest(String endPoint) {
    CalvinorApi.getJsonRequest(endPoint, EngagementSnapshot.class,
        new EngagementNetworkListener());
  }

  @Override
  public void onStart() {
    super.onStart();
    // Logged on every start, so coming back to the fragment logs the event again.
    FlurryAgent.logEvent("snapshot-Engagement");
  }

  private class EngagementNetworkListener extends BaseNetworkListener<EngagementSnapshot> {
    @Override
    public void onResponse(EngagementSnapshot response) {
      super.onResponse(response);
      // Views are touched only while the fragment is added. A late response, after the user has
      // left, is dropped.
      if (isAdded()) {
        toggleViews();
        SnapshotEngagementFragment.this.fillEngagementData(response);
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
      super.onErrorResponse(error);
      // On failure the views are toggled under the same isAdded check as on success.
      if (isAdded()) {
        toggleViews();
      }
    }
  }

}
