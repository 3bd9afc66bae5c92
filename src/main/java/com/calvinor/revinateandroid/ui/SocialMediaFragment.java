/*
 * Loads the mention types for one endpoint through MentionTypeManager, shows them in a
 * sticky-header list, and sends each tap either to a list screen for one type or to a detail
 * screen. initCalls starts two requests: MentionTypeListener passes the rows to refreshStates, and
 * MentionTypeCountListener only reads response headers to fill the total label. setNextEndPoint
 * fills mNextEndPoints, one slot per EnumMentionType ordinal, and onItemClick reads those slots
 * when it opens details. A filter returned on request 100 sets mIsRefreshed, so the next response
 * replaces the rows instead of merging into them. The list given to the detail screen goes through
 * the application's "list" extra map, not the intent.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.MentionType;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.MentionTypeRequest;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.SocialMediaListAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.calvinor.revinateandroid.util.ViewAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SocialMediaFragment extends BaseSocialMediaListMention
  implements OnQuickActionClick, AdapterView.OnItemClickListener, MentionTypeRequest.OnMentionTypeResponse, BaseSocialMediaListMention.ParentExecutorInterface
{
  static final String TAG = "SocialMediaFragment";
  /**
   * Ordering that addAndSort applies when a later response is merged into rows already shown.
   */
  private Comparator<MentionType> mComparator;
  private View mLayoutNoResult;
  private StickyListHeadersListView mListView;
  /**
   * Next-page endpoint per mention type, indexed by EnumMentionType ordinal; a slot stays null
   * until setNextEndPoint writes it.
   */
  private String[] mNextEndPoints;

  /*
   * NEW INSTANCE
   */

  public static SocialMediaFragment newInstance(String endPoint, String title, boolean isSavedList)
  {
    // The argument keys set here are read back in onCreate and onItemClick, so a key renamed here
    // must be renamed there too.
    SocialMediaFragment fragment = new SocialMediaFragment();
    Bundle bundle = new Bundle();
    bundle.putString("endpoint", endPoint);
    bundle.putString("android.intent.extra.TITLE", title);
    bundle.putBoolean("item_saved", isSavedList);
    fragment.setArguments(bundle);
    return fragment;
  }


  /*
   * LIFECYCLE METHODS
   */

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    Bundle arguments = getArguments();
    this.mEndPoint = getArguments().getString("endpoint");
    // Drops any list that an earlier detail launch left in the application map.
    CalvinorApplication.getInstance().removeActivityExtraMap("list");
    // The length equals the number of enum constants, so every ordinal used in setNextEndPoint and
    // onItemClick is a valid index.
    this.mNextEndPoints = new String[MentionTypeManager.EnumMentionType.values().length];
    this.mComparator = MentionTypeManager.getMentionTypeComparator();
    this.mIsSavedList = arguments.getBoolean("item_saved");
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // The base layout's plain list is hidden because this screen shows its rows in the
    // sticky-header list instead.
    view.findViewById(R.id.list).setVisibility(View.GONE);
    setParentExecutor(this);
    this.mListView = ((StickyListHeadersListView)view.findViewById(R.id.list_view));
    this.mLayoutNoResult = view.findViewById(R.id.view_empty);
    this.mListView.setVisibility(View.VISIBLE);
    this.mListView.setOnItemLongClickListener(this);
    this.mListView.setOnScrollListener(this);
    this.mListView.setOnItemClickListener(this);
    this.mRetryButton.setOnClickListener(this);
    // Must run after mListView is found, because the ViewAction built in initCalls wraps
    // mProgressBar and mListView.
    initCalls();
    ((TextView)view.findViewById(R.id.text_view_total_review_label)).setText(R.string.total_mentions);

    // Saved lists hide the filter name and the month filter button, so no filter can be chosen for
    // them.
    if (mIsSavedList)
    {
      mTextViewFilterName.setVisibility(View.INVISIBLE);
      view.findViewById(R.id.button_moth_filter).setVisibility(View.INVISIBLE);
    }
    return view;
  }

  private void initCalls()
  {
    // The list request and the count request get separate listeners: only the first drives the
    // progress and list views through ViewAction.
    MentionTypeManager.loadMentionTypeList(mEndPoint,
      new MentionTypeListener(new ViewAction(mProgressBar, mListView)),
      this,
      new MentionTypeCountListener());
  }

  public void onClick(View view)
  {
    super.onClick(view);
    // A retry hides the no-connection layout and starts both requests again.
    if (view.getId() == R.id.button_retry)
    {
      mNoConnectionLayout.setVisibility(View.GONE);
      initCalls();
    }
  }


  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    MentionType mentionType = mMentionTypeList.get(position);

    // Items without a creation date are the "view all" entries of a mention type
    if (mentionType.getCreatedAt() == null)
    {
      // Opens the list screen for the tapped type, with an endpoint built from this screen's
      // endpoint and the type's value.
      Intent intent = new Intent(getActivity(), SocialMediaListMentionActivity.class);

      intent.putExtra("endpoint",
        EndPointBuilder.getMentionType(mEndPoint, mentionType.getEnumMentionType().getType()));
      intent.putExtra("android.intent.extra.UID", mentionType.getEnumMentionType().ordinal());
      intent.putExtra("android.intent.extra.TITLE", mentionType.getEnumMentionType().getDisplayTitle());
      // This screen's own title becomes the subtitle of the list screen.
      intent.putExtra("android.intent.extra.TEXT", getArguments().getString("android.intent.extra.TITLE"));
      intent.putExtra("item_saved", getArguments().getBoolean("item_saved"));
      // The active filter and its label are passed only when a filter is set, so the list screen
      // can apply it on start.
      if (!TextUtils.isEmpty(this.mFilter))
      {
        intent.putExtra("intent_filter_query", mFilter);
        intent.putExtra("intent_filter_display", mTextViewFilterName.getText().toString());
      }
      startActivity(intent);
      return;
    }
    
    Intent intent = new Intent(getActivity(), SocialMediaDetailActivity.class);
    // The endpoint is the next-page value stored for this type, which is null if setNextEndPoint
    // never ran for it.
    intent.putExtra("endpoint", mNextEndPoints[mentionType.getEnumMentionType().ordinal()]);
    intent.putExtra("android.intent.extra.UID", mentionType.getEnumMentionType().ordinal());

    // The detail screen gets only the rows of the tapped item's type. position is that item's
    // index inside the sublist, and it is left out when the sublist is null.
    List<MentionType> subList = MentionTypeManager.getSubListByMentionType(mMentionTypeList, mentionType);
    if (subList != null)
    {
      intent.putExtra("position", subList.indexOf(mentionType));
    }
    intent.putExtra("android.intent.extra.TITLE", getArguments().getString("android.intent.extra.TITLE"));
    // The sublist goes through the application map; onCreate clears that entry again.
    CalvinorApplication.getInstance().putActivityExtraMap("list", subList);
    // Request 102 reaches onActivityResult below, which only logs it.
    startActivityForResult(intent, 102);
  }

  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    // View-all rows ignore long presses and return false. All other rows use the base class
    // behaviour.
    if (!mMentionTypeList.get(position).isViewAll()) {
      return super.onItemLongClick(parent, view, position, id);
    }
    return false;
  }

  /**
   * The first response creates the adapter over a copy of the list. Later responses are merged and
   * sorted with mComparator. After applyFilter, for example, mIsRefreshed is true, so a 3-item
   * response first clears the adapter and then adds those 3 items.
   */
  private void refreshStates(List<MentionType> list)
  {
    if (this.mAdapter == null)
    {
      this.mMentionTypeList = new ArrayList(list);
      this.mAdapter = new SocialMediaListAdapter(getActivity(), this.mMentionTypeList, this);
      this.mListView.setAdapter(this.mAdapter);
      this.mMonthFilterView.setEnabled(true);
    } else {
      if (this.mIsRefreshed)
      {
        this.mAdapter.removeAll();
        this.mIsRefreshed = false;
      }
      this.mAdapter.addAndSort(list, this.mComparator);
    }
    // Emptiness is checked after the merge, so the list view and the empty view swap on every
    // response.
    if (mMentionTypeList.isEmpty()) {
      this.mListView.setVisibility(View.GONE);
      this.mLayoutNoResult.setVisibility(View.VISIBLE);
    } else {
      this.mListView.setVisibility(View.VISIBLE);
      this.mLayoutNoResult.setVisibility(View.GONE);
    }
    // Any response that reaches here hides the no-connection layout left by an earlier failure.
    this.mNoConnectionLayout.setVisibility(View.GONE);
  }

  public void callRefreshState(List<MentionType> list) {
    refreshStates(list);
  }

  public void setNextEndPoint(MentionTypeManager.EnumMentionType mentionType, String endPoint) {
    this.mNextEndPoints[mentionType.ordinal()] = endPoint;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 100 carries a filter choice.
    if ((requestCode == 100) && (resultCode == Activity.RESULT_OK)) {
      String filterQuery = data.getStringExtra("intent_filter_query");
      String filterDisplay = data.getStringExtra("intent_filter_display");
      applyFilter(filterQuery, filterDisplay);
    } else {
      // Every other code is only logged, including request 102 from detail launches.
      LogIt.w(SocialMediaFragment.class, "request code not handled");
    }
  }

  private void applyFilter(String filter, String displayFilter) {
    this.mTextViewFilterName.setText(displayFilter);
    // Makes the next refreshStates clear the current rows before adding the filtered ones.
    this.mIsRefreshed = true;
    this.mFilter = filter;
    MentionTypeManager.loadMentionTypeList(mEndPoint, new MentionTypeListener(new ViewAction(this.mProgressBar, this.mListView)), this, this.mFilter, new MentionTypeCountListener());
  }


  /*
   * INNER CLASSES
   */

  private class MentionTypeCountListener extends BaseNetworkListener<String>
  {
    public void onResponseHeader(Map<String, String> headers)
    {
      // The total count comes from the response headers, not from a body.
      SocialMediaFragment.this.updateCountLabel(headers, SocialMediaFragment.this.mTextViewTotalCount);
    }

    public void displayAuthorizationFailDialog()
    {
      DialogUtil.showAuthFailedDialog(getActivity());
    }

    public void displayForceUpdateDialog(String message, String url) {
      SocialMediaFragment.this.showForceUpdateMessage(message, url);
    }
  }

  private class MentionTypeListener extends BaseNetworkListener<List<MentionType>>
  {
    public MentionTypeListener(ServiceAction argViewAction)
    {
      super(argViewAction);
    }

    public void displayAuthorizationFailDialog()
    {
      DialogUtil.showAuthFailedDialog(getActivity());
    }

    public void displayForceUpdateDialog(String message, String url) {
      SocialMediaFragment.this.showForceUpdateMessage(message, url);
    }

    public void onErrorResponse(VolleyError error)
    {
      super.onErrorResponse(error);
      // The no-connection layout shows only if nothing has loaded yet; rows already shown stay on
      // screen.
      if (mAdapter == null) {
        mNoConnectionLayout.setVisibility(View.VISIBLE);
      }
    }

    public void onResponse(List<MentionType> list)
    {
      super.onResponse(list);
      refreshStates(list);
    }
  }
}
