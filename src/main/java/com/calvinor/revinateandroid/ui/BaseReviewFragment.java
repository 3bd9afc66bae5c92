/*
 * Loads pages of competitor reviews into a pull-to-refresh list and lets each row be saved,
 * ticketed, answered or opened in detail. Two CompetitorListener instances share the fragment's
 * fields: one serves full refreshes, where mIsRefreshed makes the next result replace the rows,
 * and one serves paging driven by mNextPageToLoad, which the response headers fill and
 * onLastItemVisible consumes. Both results go through refreshStates, which picks the visible
 * layout, builds the adapter on the first data, appends later pages and may show a quick-action
 * coach mark. Child screens are started with request codes 101, 14 and 103, and onActivityResult
 * patches the cached review at the position remembered before launch. onCreateView must run before
 * any request, because the listeners are built there.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.espian.showcaseview.ShowcaseView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.BaseHotelGroup;
import com.calvinor.revinateandroid.bo.CoachMarkPreference;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.SaveReviewRequest;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.CompetitorReviewAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.FragmentClickListener;
import com.calvinor.revinateandroid.util.InternalNotificationUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.StringUtil;
import com.calvinor.revinateandroid.util.ViewAction;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class BaseReviewFragment extends BaseCalvinorListFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, OnQuickActionClick, ShowcaseView.OnShowcaseEventListener  {

    private static final String TAG = "BaseReviewFragment";
    /**
     * Set by every error response and cleared by every success; refreshStates shows the
     * no-connection layout instead of the list while it is true.
     */
    private boolean mConnectionError;
    private ShowcaseView mShowCase;
    /**
     * Once true, refreshStates no longer offers the quick-action coach mark.
     */
    private boolean mHasSeenShowCase;
    protected List<CompetitorReview> mCompetitorList;
    protected CompetitorReviewAdapter mCompetitorReviewAdapter;
    protected PullToRefreshListView mListView;
    protected int mReviewType;
    /**
     * Endpoint of the next page, taken from the response headers; null or empty means there is no
     * further page or a page request is already pending.
     */
    protected String mNextPageToLoad;
    /**
     * Listener for first loads and refreshes, wired to the full progress view;
     * mCompetitorLoadMoreListener uses mLoadMoreAction for paging instead.
     */
    protected CompetitorListener mCompetitorListener;
    protected CompetitorListener mCompetitorLoadMoreListener;
    /**
     * When it equals 1, a save or unsave result removes the review from the list and lowers the
     * counter.
     */
    protected int mMenuPosition;
    protected boolean mCreateMenu;
    protected String mActionbarSubTitle;
    protected String mHeaderTitle;
    /**
     * Set by refreshList(String) so the next refreshStates empties the adapter before adding rows;
     * cleared there after use.
     */
    protected boolean mIsRefreshed;
    protected CalvinorAppPreferences mPreferences;
    protected ReviewSaveUnsaveListener mSaveUnsaveListener;
    protected FragmentClickListener mFragmentClickListener;
    private CalvinorApplication mCalvinorApplication;
    /**
     * True only while a page request from onLastItemVisible is pending; the detail screen receives
     * it as "extra_tag".
     */
    private boolean mServiceInProgress;
    private CoachMarkPreference mCoachMarkPreference;

    /**
     * Rows whose ticket or response screen is open, kept so onActivityResult knows which review to
     * update; -1 until a screen is started.
     */
    private int mTicketPosition = -1;
    private int mResponsePosition = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCalvinorApplication = CalvinorApplication.getInstance();
        mPreferences = CalvinorApplication.getPreferences();
        mCoachMarkPreference = CalvinorApplication.getCoachMarkPreference();
        String userEmail = mPreferences.getCurrentUser().getEmail();
        // The coach mark counts as seen only if the account showcase was seen and the quick-action
        // flag is stored for this user's email.
        mHasSeenShowCase = mCalvinorApplication.hasSeenShowCaseAccounts() && mCoachMarkPreference.isCaseSelectQuickAction(userEmail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView.getRefreshableView().setOnItemLongClickListener(BaseReviewFragment.this);
        mListView.setOnLastItemVisibleListener(BaseReviewFragment.this);
        mListView.setOnRefreshListener(BaseReviewFragment.this);
        mListView.setOnScrollListener(BaseReviewFragment.this);
        mListView.setOnItemClickListener(BaseReviewFragment.this);
        mRetryButton.setOnClickListener(BaseReviewFragment.this);
        mLayoutNoResult.setText(R.string.no_reviews);
        mServiceInProgress = false;
        // The first-load listener switches between the progress bar and the list, and showAction
        // keeps the progress visible until the first response arrives.
        mCompetitorListener = new CompetitorListener(new ViewAction(mProgressBar, mListView));
        mCompetitorListener.showAction();
        mCompetitorLoadMoreListener = new CompetitorListener(mLoadMoreAction);
        mSaveUnsaveListener = new ReviewSaveUnsaveListener(mProgressBarAction);
        // Drops any review list left in the application's extras by an earlier detail launch.
        mCalvinorApplication.removeActivityExtraMap("list");
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header takes position 0 of the inner list, so a long press on
        // position 3 is passed on as review index 2.
        return super.onItemLongClick(parent, view, position - 1, id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ReviewDetailActivity.class);
        intent.putExtra("position", position - 1);
        intent.putExtra("endpoint", mNextPageToLoad);
        // The review list goes to the detail screen through the application map rather than the
        // intent, and the paging endpoint goes with it.
        mCalvinorApplication.putActivityExtraMap("list", mCompetitorList);
        intent.putExtra("extra_tag", mServiceInProgress);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 returns a filter query and its display label, which reload the list through
        // applyFilter.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            applyFilter(data.getStringExtra("intent_filter_query"), data.getStringExtra("intent_filter_display"));
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The detail screen hands back its paging endpoint, which is adopted here; the
                // adapter is notified in both branches so the rows are redrawn.
                mNextPageToLoad = data.getStringExtra("endpoint");
                mCompetitorReviewAdapter.notifyDataSetChanged();
            } else {
                mCompetitorReviewAdapter.notifyDataSetChanged();
                LogIt.e(TAG, "onActivityResult - data is null");
            }
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            // Request 14 is the ticket screen; the review is marked "yes" only if a ticket was
            // submitted, otherwise "no".
            boolean isCreated = data.getBooleanExtra("is_ticket_submited", false);
            // mTicketPosition was set in onAddTicketClick before the ticket screen was started.
            mCompetitorList.get(mTicketPosition).setTicketed(isCreated ? "yes" : "no");
            refreshList();
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // Request 103 is the response screen; a successful result marks the review at
            // mResponsePosition as replied.
            mCompetitorList.get(mResponsePosition).setReplied("yes");
            refreshList();
        }
    }

    /**
     * Rebuilds every row after one review has changed.
     */
    private void refreshList() {
        // it is simplest way to update the list, but not the efficient way,
        // we should add the method to update a specific item in the list in the future
        List<CompetitorReview> list = new ArrayList<>();
        // Copies the rows before the adapter is emptied, so what refreshStates re-adds does not
        // depend on whether removeAll also empties mCompetitorList.
        list.addAll(mCompetitorList);
        mCompetitorReviewAdapter.removeAll();
        refreshStates(list);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentClickListener, which supplies the header
            // title and the slide menu used later.
            mFragmentClickListener = (FragmentClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentClickListener");
        }
    }

    /**
     * Called to show proper layout.
     * @param list reviews to show.
     */
    protected void refreshStates(List<CompetitorReview> list) {
        // On an error the listener passes an empty list, so the no-connection layout replaces both
        // the list and the no-result text.
        if (mConnectionError) {
            mNoConnectionLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mLayoutNoResult.setVisibility(View.GONE);
        } else {
            mNoConnectionLayout.setVisibility(View.GONE);
            // An empty further page leaves the rows already shown.
            if (list.isEmpty() && (mCompetitorReviewAdapter == null || mIsRefreshed || mCompetitorReviewAdapter.isEmpty())) {
                mListView.setVisibility(View.GONE);
                mLayoutNoResult.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mLayoutNoResult.setVisibility(View.GONE);
            }
        }

        // The first result creates the adapter on a copy of the rows; later results go to the else
        // branch and are added to it.
        if (this.mCompetitorReviewAdapter == null) {
            BaseHotelGroup baseHotelGroup = mCalvinorApplication.getCurrentActiveItem();
            mCalvinorApplication.removeActivityExtraMap("list");
            this.mCompetitorList = new ArrayList<>(list);
            this.mCompetitorReviewAdapter = new CompetitorReviewAdapter(getActivity(), this.mCompetitorList,
                    !baseHotelGroup.isHotel(), this);
            mListView.setAdapter(this.mCompetitorReviewAdapter);
            if (mCreateMenu) {
                mFragmentClickListener.changeHeaderTitle(mHeaderTitle);
            }
            mMonthFilterView.setEnabled(true);
            // Needs fragment arguments; contextChangedByNotification runs only here, when the
            // adapter is first created and "extra_context_changed" is true.
            if (getArguments().getBoolean("extra_context_changed")) {
                contextChangedByNotification();
            }
        } else {
            // After a refresh the old rows are removed before the new page is added; otherwise the
            // page is appended, and each time a "review_date_filter" broadcast is sent.
            if (mIsRefreshed) {
                this.mCompetitorReviewAdapter.removeAll();
                mIsRefreshed = false;
            }
            this.mCompetitorReviewAdapter.add(list);
            Intent intent = new Intent("review_date_filter");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        // The coach mark needs all of these: not yet seen, not already showing, the account
        // showcase seen, and a login counter above zero.
        if (!mHasSeenShowCase && (mShowCase == null || !mShowCase.isShown()) && mCalvinorApplication.hasSeenShowCaseAccounts() && CalvinorApplication.getPreferences().getCurrentUser().getLoginCounter() > 0) {
            showCaseQuickAction();
        }
    }

    /**
     * Called by refreshStates when the fragment was opened after a notification changed the active
     * context.
     */
    protected abstract void contextChangedByNotification();

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A stored filter is added to the base endpoint, so a pull refresh keeps the filter chosen
        // in applyFilter.
        if (!TextUtils.isEmpty(mFilter)) {
            refreshList(EndPointBuilder.addEndPointParams(mEndPoint, mFilter));
        } else {
            refreshList(mEndPoint);
        }
    }

    @Override
    public void onLastItemVisible() {
        // Starts the next page only when an endpoint is known.
        if (!TextUtils.isEmpty(mNextPageToLoad)) {
            mCompetitorLoadMoreListener.showAction();
            mServiceInProgress = true;
            CalvinorApi.getJsonListRequest(mNextPageToLoad, CompetitorReview.class, mCompetitorLoadMoreListener);
            // backup the last endpoint requested in order to try again if there is an error
            mEndPointHolder = mNextPageToLoad;
            // Cleared so repeated last-item callbacks send nothing until the response headers
            // provide the following page; an error restores it from mEndPointHolder.
            mNextPageToLoad = null;
        }
    }

    private void applyFilter(String filterQuery, String filterDisplay) {
        mTextViewFilterName.setText(filterDisplay);
        mCompetitorListener.showAction();
        refreshList(EndPointBuilder.addEndPointParams(mEndPoint, filterQuery));
        // Stored so later pull refreshes reuse this filter.
        this.mFilter = filterQuery;
    }

    protected void refreshList(String endPoint) {
        // Flagged before the request, so the response replaces the current rows instead of being
        // appended.
        mIsRefreshed = true;
        CalvinorApi.getJsonListRequest(endPoint, CompetitorReview.class, mCompetitorListener);
    }

    @Override
    public void onSaveClick(int position) {
        // The helper shows a no-network toast and returns true when offline, in which case nothing
        // is sent.
        if (InternalNotificationUtil.displayNoNetworkMessageToast(getActivity())) {
            return;
        }
        CompetitorReview competitorReview = mCompetitorList.get(position);
        // The progress message follows the direction of the change: unsaving a saved review,
        // saving an unsaved one.
        if (competitorReview.isSaved()) {
            mProgressBarAction.setMessageResource(R.string.unsaving);
        } else {
            mProgressBarAction.setMessageResource(R.string.saving);
        }
        mProgressBarAction.show();
        // The listener is passed a second time only when mMenuPosition is 1; only then can it
        // learn, through deliverCompetitorReview, which review to remove.
        CalvinorApi.saveUnsaveCompetitorReview(competitorReview, mSaveUnsaveListener, (mMenuPosition == 1) ? mSaveUnsaveListener : null);
    }

    @Override
    public void onAddTicketClick(int position) {
        CompetitorReview competitorReview = mCompetitorList.get(position);
        // Reviews that already have a ticket do not open the ticket screen.
        if (!competitorReview.isTicketed()) {
            mTicketPosition = position;
            Intent intent = new Intent(getActivity(), AddTicketActivity.class);
            // Uses the body as the ticket's review text when the title is empty.
            String reviewText = TextUtils.isEmpty(competitorReview.getTitle()) ? competitorReview.getBody() : competitorReview.getTitle();
            intent.putExtra("review_title", reviewText);
            intent.putExtra("ticket_url", competitorReview.getTickets());
            String subject = StringUtil.getTicketSubject(getActivity(), competitorReview.getTitle(),
                    competitorReview.getAuthor(), competitorReview.getReviewSite().getDisplayName(),
                    competitorReview.getReviewDate(), competitorReview.getRating());
            intent.putExtra("subject", subject);
            startActivityForResult(intent, 14);
        }
    }

    @Override
    public void onResponseClick(int position) {
        // Remembered so the result of request 103 can mark this review as replied.
        mResponsePosition = position;
        CompetitorReview review = mCompetitorList.get(position);
        Intent intent = new Intent(getActivity(), RespondActivity.class);
        intent.putExtra("endpoint", review.getReplyUrl());
        intent.putExtra("review_site", review.getReviewSite().getDisplayName());
        intent.putExtra("review_uri", review.getUri());
        // Marked "survey" when the review carries survey data, "review" otherwise.
        intent.putExtra("review_type", review.getSurvey() != null ? "survey" : "review");
        // The hotel URI is sent only when both the hotel and its URI are present.
        if (review.getHotel() != null && review.getHotel().getUri() != null) {
            intent.putExtra("hotel_uri", review.getHotel().getUri());
        }
        startActivityForResult(intent, 103);
    }

    @Override
    protected BaseCalvinorListFragment.QuickActionListener getQuickActionListener() {
        // Null until the first result creates the adapter.
        return mCompetitorReviewAdapter;
    }

    /**
     * Handles list responses for both refresh and paging, and keeps the paging and error state in
     * step with them.
     */
    protected class CompetitorListener extends BaseNetworkListener<List<CompetitorReview>> {

        public CompetitorListener(ServiceAction serviceAction) {
            super(serviceAction);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            // A 400 reply carries a gzip-compressed JSON list of errors; the first message
            // replaces the no-connection text, and any failure to read it leaves that text as it
            // was.
            if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                try {
                    String jsonError = StringUtil.convertStreamToString(new GZIPInputStream(new ByteArrayInputStream(error.networkResponse.data)));
                    ObjectMapper mapper = CalvinorApplication.getObjectMapper();
                    List<com.calvinor.revinateandroid.bo.Error> listError = mapper.readValue(jsonError,
                            mapper.getTypeFactory().constructCollectionType(List.class, com.calvinor.revinateandroid.bo.Error.class));
                    mNoConnectionTextView.setText(listError.get(0).getMessage());
                } catch (Exception e) {
                    // Unable to retrieve the message for the error
                }
            }

            // error must be dealt here if its during refresh review list or pagination
            mNextPageToLoad = mEndPointHolder;
            // The backup is used once; mNextPageToLoad now holds the endpoint to retry on the next
            // last-item scroll.
            mEndPointHolder = null;
            mServiceInProgress = false;
            mConnectionError = true;
            // State fields are updated even when hidden, but views are touched only while the
            // fragment is visible.
            if (isVisible()) {
                mListView.onRefreshComplete();
                refreshStates(new ArrayList<>());
            }
        }

        @Override
        public void onResponse(List<CompetitorReview> response) {
            super.onResponse(response);
            // A success drops the retry endpoint, since the page it stood for has arrived.
            mEndPointHolder = null;
            mServiceInProgress = false;
            mConnectionError = false;
            if (isVisible()) {
                mListView.onRefreshComplete();
                refreshStates(response);
            }
        }

        @Override
        public void onResponseHeader(Map<String, String> mapHeaders) {
              if (isVisible()) {
                  // updateCountLabel sets the total count label and returns the next page's
                  // endpoint; while the fragment is hidden the endpoint is not updated.
                  mNextPageToLoad = updateCountLabel(mapHeaders, mTextViewTotalCount);
              }
        }

        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(BaseReviewFragment.this.getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url){
            showForceUpdateMessage(message, url);
        }
    }

    /**
     * Applies save and unsave results; when mMenuPosition is 1 it also removes the affected review
     * from the list.
     */
    private class ReviewSaveUnsaveListener extends BaseCalvinorListFragment.SaveUnsaveListener<CompetitorReview> implements SaveReviewRequest.DeliverCompetitorReview {

        CompetitorReview mCompetitorReview;

        public ReviewSaveUnsaveListener(ServiceAction serviceAction) {
            super(serviceAction);
        }

        @Override
        public void onResponse(CompetitorReview competitorReview) {
            if (mMenuPosition != 1) {
                super.onResponse(competitorReview);
            } else {
                // The base result handling runs only if the delivered review was actually removed
                // from the adapter; otherwise a warning is logged.
                if (mCompetitorReview != null && mCompetitorReviewAdapter.removeCompetitorReview(mCompetitorReview)) {
                    super.onResponse(competitorReview);
                    // since we have a cache of the number of mentions we have to update it
                    try {
                        // The shown total drops by one, so "57" becomes 56; a total above
                        // MAX_COMPETITOR_REVIEW is shown through the mention_counter text with
                        // 1000, and non-numeric label text is only logged.
                        int total = Integer.valueOf(mTextViewTotalCount.getText().toString()) - 1;
                        if ( total > CalvinorApi.MAX_COMPETITOR_REVIEW) {
                            mTextViewTotalCount.setText(getString(R.string.mention_counter,  1000));
                        } else {
                            mTextViewTotalCount.setText(String.valueOf(total));
                        }
                    } catch (NumberFormatException e) {
                        LogIt.e(BaseReviewFragment.class, "error updating mention counter label");
                    }

                } else {
                    LogIt.w(BaseReviewFragment.class, "review was not deleted");
                }
            }
        }

        @Override
        public void deliverCompetitorReview(CompetitorReview competitorReview) {
            // Keeps the review that a later onResponse, with mMenuPosition 1, tries to remove.
            mCompetitorReview = competitorReview;
        }
    }

    /**
     * Overlays the list with a coach mark that only an explicit dismissal closes, replacing the
     * showcase hand with an animated, centered layout.
     */
    private void showCaseQuickAction() {
        ShowcaseView.ConfigOptions configOptions = new ShowcaseView.ConfigOptions();
        configOptions.hideOnClickOutside = false;
        mShowCase = ShowcaseView.insertShowcaseView(mListView, getActivity(), R.string.show_case_quick_action, 0, configOptions);
        // A zero scale hides the showcase's own highlight indicator.
        mShowCase.setShowcaseIndicatorScale(0.0f);

        // replace the hand image view by a layout without background in
        // order to make the showcase transparent
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.hand_pointer_layout, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        Animation animationZoomEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_enter);
        ImageView imageView = (ImageView) layout.findViewById(R.id.simple_image_view);
        imageView.startAnimation(animationZoomEnter);
        Animation animationCoachMark = AnimationUtils.loadAnimation(getActivity(), R.anim.coachmark_anim);
        mShowCase.addView(layout, layoutParams);
        mShowCase.setOnShowcaseEventListener(BaseReviewFragment.this);
        mShowCase.startAnimation(animationCoachMark);
        mShowCase.show();

        SlidingMenu slideMenu = mFragmentClickListener.getSlideMenu();
        // Closes an open slide menu so the coach mark is not covered.
        if (slideMenu != null && slideMenu.isMenuShowing()) {
            slideMenu.toggle();
        }
        FlurryAgent.logEvent("FTUE-Review-List");

    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        // Stores the seen flag under the current user's email and syncs the app state; with no
        // current user nothing is recorded.
        if (mPreferences.getCurrentUser() != null) {
            mCoachMarkPreference.setCaseQuickAction(mPreferences.getCurrentUser().getEmail());
            CalvinorApplication.getState().sync();
            mHasSeenShowCase = true;
        }
    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the coach mark whenever the fragment stops.
        if (mShowCase != null) {
            mShowCase.hide();
        }
    }

    public void closeShowCase() {
        if (mShowCase != null) {
            mShowCase.hide();
        }
    }

    public boolean isShowingCase() {
        // True only while a coach mark that has not yet been dismissed is on screen.
        return !mHasSeenShowCase && mShowCase != null && mShowCase.isShown();
    }

}
