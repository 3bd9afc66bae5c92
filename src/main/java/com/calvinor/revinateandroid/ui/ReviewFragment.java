/*
 * Shows a hotel group's feedback list and, before the first list request, loads the navigation
 * menu data through a chain of requests: views, then survey channel types when an All view was
 * found, then search folders, then snapshots. Each listener in the chain starts the next step
 * whether it succeeds or fails. The snapshot step builds the ticket entries, hands all menu lists
 * to mFragmentClickListener, makes the first view current when needed, and only then calls
 * callReviewsAPI, which applies the stored date filter. mCurrentReview is shared by the bell menu
 * item, pull-to-refresh badges and the new-review count made on return from background. Short
 * status banners are shown through ShowNotificationStatus, one at a time.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.BadgeCountPreference;
import com.calvinor.revinateandroid.bo.BaseHotelGroup;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.DateFilter;
import com.calvinor.revinateandroid.bo.ResponseTemplate;
import com.calvinor.revinateandroid.bo.Review;
import com.calvinor.revinateandroid.bo.ReviewBadge;
import com.calvinor.revinateandroid.bo.CalvinorAppPreferences;
import com.calvinor.revinateandroid.bo.SearchFolders;
import com.calvinor.revinateandroid.bo.Snapshot;
import com.calvinor.revinateandroid.bo.SurveyChannelType;
import com.calvinor.revinateandroid.bo.Ticket;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.AppUtil;
import com.calvinor.revinateandroid.util.DateFilterHelper;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.calvinor.revinateandroid.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView with all the Reviews
 */
public class ReviewFragment extends BaseReviewFragment {

    //Private Intent Extra types
    private static final String EXTRA_CREATE_MENU = "create_menu";
    /**
     * Time in milliseconds that a status banner stays shown, passed to Thread.sleep in
     * ShowNotificationStatus.
     */
    private static final int NOTIFICATION_ON_OFF = 5000;
    /**
     * Tag under which the banner fragment is placed in the child fragment manager, so
     * onPostExecute can find and remove it and a newer banner replaces an older one.
     */
    private static final String NOTIFICATION_STATUS_TAG = "notification_tag";
    /**
     * Read in onCreate, and read again in onCreateOptionsMenu if it is still null there.
     */
    CalvinorAppPreferences mPreferences;
    //Private Fields
    private BaseHotelGroup mHotelGroup;
    /**
     * Menu lists filled by the request chain and passed together to setMenuLists once snapshots
     * arrive; after a views response, mAllFeedbackList and mReviewList refer to the same list
     * object.
     */
    private List<SearchFolders> mSearchFolderList = new ArrayList<SearchFolders>();
    private List<Review> mAllFeedbackList = new ArrayList<Review>();
    private List<Snapshot> mSnapshotList = new ArrayList<Snapshot>();
    private List<Review> mSurveysList = new ArrayList<Review>();
    private List<Review> mReviewList = new ArrayList<>();
    private List<Ticket> mTicketList = new ArrayList<>();
    /**
     * Holds ReviewBadge entries keyed by a view's query; a badge's timestamp is where the next
     * new-review count starts.
     */
    private BadgeCountPreference mBadgeCountPreference;
    /**
     * Set in onStop when the app is not in the foreground, and cleared in onResume, which then
     * checks for new reviews.
     */
    private boolean mComesFromBackground;
    private Review mCurrentReview;
    private MenuItem mNotificationMenuItem;
    /**
     * Last banner task, kept so that a running one can be cancelled before the next one starts.
     */
    private ShowNotificationStatus mNotificationStatusTask;

    /**
     * Packs the arguments that onCreate reads back under the same keys; reviewType values 1, 3 and
     * 4 are the kinds logged as All, Review and Survey in onCreate.
     */
    public static ReviewFragment newInstance(String endpoint, String title, int menuPosition, boolean createMenu, boolean contextChanged, int reviewType) {

        ReviewFragment fragment = new ReviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("endpoint", endpoint);
        arguments.putString(Intent.EXTRA_TITLE, title);
        arguments.putInt("position", menuPosition);
        arguments.putBoolean(EXTRA_CREATE_MENU, createMenu);
        arguments.putBoolean("extra_context_changed", contextChanged);
        arguments.putInt("review_type", reviewType);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        mIsRefreshed = false;

        //Init fields
        mPreferences = CalvinorApplication.getPreferences();
        // The cached view may be null before any view is chosen; the menu code handles that by
        // disabling the bell.
        mCurrentReview = mPreferences.getCurrentReview();
        mEndPoint = getArguments().getString("endpoint");
        mHeaderTitle = getArguments().getString(Intent.EXTRA_TITLE);
        mMenuPosition = getArguments().getInt("position");
        mCreateMenu = getArguments().getBoolean(EXTRA_CREATE_MENU);
        mReviewType = getArguments().getInt("review_type");
        mBadgeCountPreference = CalvinorApplication.getBadgeCountPreference();
        mComesFromBackground = false;

        // Logs a list-view event for the three logged types only; any other type logs nothing.
        switch (mReviewType) {
            case 1:
                FlurryAgent.logEvent("listView-All");
                break;
            case 3:
                FlurryAgent.logEvent("listView-Review");
                break;
            case 4:
                FlurryAgent.logEvent("listView-Survey");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Starts the list and menu requests before the survey status check below.
        initCalls();

        // Init notification status only if is a survey
        if (mReviewType == 4) {
            // Fetches the current view's notification state so that the bell reflects the server
            // value; this reads mCurrentReview's URI, so a current view must exist for survey
            // lists.
            NotificationGetStatusListener listener = new NotificationGetStatusListener();
            CalvinorApi.getJsonRequest(mCurrentReview.getUri(), Review.class, listener);
        }

        //If is the first one, we don't use date filter
        if (mMenuPosition == 1 && mReviewType == 1) {
            // The first menu entry of the All list has no date filter, so both its label and its
            // filter button are hidden.
            mTextViewFilterName.setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.button_moth_filter).setVisibility(View.INVISIBLE);
        }

        // Stamps the pull-to-refresh label with the creation time; onRefresh updates it later.
        mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.review_last_updated,
                StringUtil.getLastUpdateListFormat(new Date())));
        return rootView;
    }

    /**
     * Init all the calls to the server
     */
    private void initCalls() {
        // Without an endpoint no request is made, and the list stays empty.
        if (mEndPoint == null) {
            LogIt.e(ReviewFragment.class, "endPoint is null");
            return;
        }
        // A full menu load runs when this fragment creates the menu or when no view has been
        // chosen yet; otherwise only the list itself is fetched.
        if (mCreateMenu || mPreferences.getCurrentReview() == null) {
            mHotelGroup = CalvinorApplication.getInstance().getCurrentActiveItem();
            String reviewEndpointParam = mHotelGroup.getReviewEndpointParam();
            // The prefix joins the group's endpoint parameter with the id taken from the group's
            // URI; the contains check stops a repeated initCalls, such as one from the retry
            // button, from appending the prefix twice.
            String prefixEndPoint = reviewEndpointParam + StringUtil.getIdFromUri(mHotelGroup.getUri());

            if (!mEndPoint.contains(prefixEndPoint)) {
                mEndPoint = EndPointBuilder.addEndPointParams(mEndPoint, prefixEndPoint);
            }

            // calls the reviews and then the search folders
            String url = mPreferences.getCurrentUser().getViews();
            // Unlike the prefix above, this views query uses the group's full URI rather than the
            // id.
            String hotelGroupViewsEndPoint = EndPointBuilder.addEndPointParams(url, reviewEndpointParam + mHotelGroup.getUri());

            // First link of the menu chain; ReviewNetworkListener continues it.
            CalvinorApi.getJsonListRequest(hotelGroupViewsEndPoint, Review.class, new ReviewNetworkListener());

            // Loads response templates
            loadResponseTemplates(mHotelGroup.getResponseTemplates());
        } else {
            // Skips the menu chain, so the menu lists are not rebuilt on this path.
            callReviewsAPI();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_retry:
                // Hides the offline layout and reruns initCalls, which takes the same branch rules
                // as on creation.
                mNoConnectionLayout.setVisibility(View.GONE);
                initCalls();
                break;
            default:
                break;
        }
    }

    /**
     * Call service to get the list of search folders
     */
    private void callSearchFoldersAPI() {
        // Step three of the chain, reached from the views or survey channel type listener on
        // success or error; it needs mHotelGroup to be set.
        CalvinorApi.getJsonListRequest(mHotelGroup.getSearchFolders(), SearchFolders.class,
                new SearchFoldersNetworkListener());
    }

    /**
     * Makes a request for all the reviews based on the endpoint
     */
    private void callReviewsAPI() {
        CalvinorAppPreferences preferences = CalvinorApplication.getPreferences();
        // The stored position selects an entry of the date filter list; a null position or an
        // empty list leaves the filter blank.
        Integer menuIndex = preferences.getFilterReviewPosition();
        List<DateFilter> dateFilterList = DateFilterHelper.getDateFilterList();

        String endPoint = mEndPoint;
        String filterReviewValue = "";
        String filterReviewName = "";

        if (menuIndex != null && dateFilterList != null && !dateFilterList.isEmpty()) {
            // An out-of-range position falls back to the first filter; for example, position 7
            // with five filters becomes 0.
            if (menuIndex < 0 || menuIndex >= dateFilterList.size()) {
                menuIndex = 0;
            }
            DateFilter dateFilter = dateFilterList.get(menuIndex);
            // The last entry is the custom range, whose query and label come from the stored from
            // and to dates; with five filters, position 4 uses them.
            if (menuIndex == dateFilterList.size() - 1) {
                Calendar dateFrom = preferences.getDateFrom();
                Calendar dateTo = preferences.getDateTo();
                filterReviewValue = DateFilterHelper.getFilterQuery(dateFrom, dateTo);
                filterReviewName = DateFilterHelper.getFilterDisplayName(dateFrom, dateTo);
            } else {
                filterReviewValue = dateFilter.getQueryParam();
                filterReviewName = dateFilter.getDisplayName();
            }
        }

        // Kept for SearchQueryListener, which passes the same filter to the search screen; an
        // empty value means no date filter.
        mFilter = filterReviewValue;

        // With no filter the raw endpoint is used, and the filter label keeps its previous text.
        if (!TextUtils.isEmpty(filterReviewValue)) {
            endPoint = EndPointBuilder.addEndPointParams(mEndPoint, filterReviewValue);
            mTextViewFilterName.setText(filterReviewName);
        }

        // Loads the list through mCompetitorListener; this is the last step of the menu chain and
        // the only request in a list-only load.
        CalvinorApi.getJsonListRequest(endPoint, CompetitorReview.class, mCompetitorListener);
    }

    private void callSnapshotAPI() {
        // Step four of the chain; its listener builds the ticket entries and then calls
        // callReviewsAPI.
        CalvinorApi.getJsonListRequest(mHotelGroup.getSnapshots(), Snapshot.class,
                new SnapshotNetworkListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Init Filter Menu on Top Navigation bar
        getActivity().getMenuInflater().inflate(R.menu.review_menu, menu);
        mSearchItem = menu.findItem(R.id.menu_search);
        mNotificationMenuItem = menu.findItem(R.id.menu_notification);

        // Falls back to the stored view, since the menu can be built while mCurrentReview is still
        // null.
        if (mCurrentReview == null) {
            if (mPreferences == null) {
                mPreferences = CalvinorApplication.getPreferences();
            }
            mCurrentReview = mPreferences.getCurrentReview();
        }

        // With no view the bell is disabled; onResume or the snapshot step enables it once a view
        // exists.
        if (mCurrentReview == null) {
            mNotificationMenuItem.setEnabled(false);
        } else {
            Review.Notifications notifications = mCurrentReview.getNotifications();
            // Missing notifications count as off.
            boolean notify = notifications != null && notifications.getApn().isNotify();
            refreshBellButton(mCurrentReview.getNotifiable(), notify);
        }

        // The list-only branch of initCalls never sets mHotelGroup, so it is filled here from the
        // active item.
        if (mHotelGroup == null) {
            mHotelGroup = CalvinorApplication.getInstance().getCurrentActiveItem();
        }
        MenuItemCompat.setOnActionExpandListener(mSearchItem, new SearchViewExpandListener());

        //Init Search Logic on Top Menu Bar
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        // Submitting a query opens the search screen; text changes alone do nothing.
        mSearchView.setOnQueryTextListener(new SearchQueryListener());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flag is toggled locally before the request, and NotificationChangeStatusListener
        // toggles it back if the request fails.
        if (item.getItemId() == R.id.menu_notification) {
            mCurrentReview.getNotifications().getApn().toggleNotify();
            ObjectMapper mapper = CalvinorApplication.getObjectMapper();
            try {
                JSONObject params = new JSONObject();
                JSONObject notifications = new JSONObject();

                // Serializes the Apn object with the shared ObjectMapper and replaces the words
                // false and true with no and yes before the text is parsed into the request body.
                String apnString = mapper.writeValueAsString(mCurrentReview.getNotifications().getApn())
                        .replaceAll(String.valueOf(false), "no")
                        .replaceAll(String.valueOf(true), "yes");

                notifications.put("apn", new JSONObject(apnString));
                params.put("notifications", notifications);

                // Survey views also send their review sites, as copied in by
                // NotificationGetStatusListener.
                if (mReviewType == 4) {
                    JSONArray array = new JSONArray();

                    for (String site : mCurrentReview.getReviewSites()) {
                        array.put(site);
                    }
                    params.put("reviewSites", array);
                }

                // The progress action is shown before the PUT, and the listener is passed both as
                // the response listener and as the error listener.
                NotificationChangeStatusListener listener = new NotificationChangeStatusListener(new ProgressBarAction(getActivity()));
                listener.showAction();
                CalvinorApi.putJsonRequest(mCurrentReview.getUri(), params, Review.class, listener, listener);
            } catch (JsonProcessingException e) {
                LogIt.e(ReviewFragment.class, e, e.getMessage());
            } catch (JSONException e) {
                LogIt.e(ReviewFragment.class, e, e.getMessage());
            }
            // The bell item is reported as handled; any other item returns false so that other
            // handlers can take it.
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses the search action view each time the fragment resumes.
        if (mSearchItem != null)
            MenuItemCompat.collapseActionView(mSearchItem);
        // The bell stays disabled while no view is selected.
        if (mNotificationMenuItem != null && !mNotificationMenuItem.isEnabled() && mCurrentReview != null)
            mNotificationMenuItem.setEnabled(true);
        // After a return from background, counts the reviews that arrived meanwhile; the flag is
        // cleared first so the count runs only once per return.
        if (mComesFromBackground) {
            mComesFromBackground = false;
            callUpdatedReviewsService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remember that the app went to background, so onResume checks for new reviews
        if (!AppUtil.isInForeground(getActivity())) {
            mComesFromBackground = true;
        }
    }

    private void callSurveyTypeAPI(String url) {
        // Optional step two of the chain; its listener moves on to the search folders either way.
        CalvinorApi.getJsonListRequest(url, SurveyChannelType.class,
                new SurveyChannelTypeNetworkListener());
    }

    private boolean needsUpdateCurrentReview() {
        // True when views exist and either none is chosen or the chosen view's query differs from
        // the first view's query; false whenever the list is empty.
        return !mAllFeedbackList.isEmpty() && (mCurrentReview == null
                || (mCurrentReview != null && !mCurrentReview.getQuery().equals(mAllFeedbackList.get(0).getQuery())));
    }

    private void refreshBellButton(boolean notifiable, boolean notify) {
        if (mNotificationMenuItem == null) {
            return;
        }
        // The bell is visible only when the active item is a hotel and the view is notifiable;
        // when the view is not notifiable, the icon is left unchanged.
        boolean isHotel = mPreferences.getCurrentActiveItem().isHotel();
        mNotificationMenuItem.setVisible(isHotel && notifiable);
        if (notifiable) {
            if (notify) {
                mNotificationMenuItem.setIcon(R.drawable.btn_notification_on);
            } else {
                mNotificationMenuItem.setIcon(R.drawable.btn_notification_off);
            }
        }
    }

    /**
     * Answers the survey-only GET made in onCreateView.
     */
    private class NotificationGetStatusListener extends BaseNetworkListener<Review> {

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
        }

        @Override
        public void onResponse(Review response) {
            super.onResponse(response);
            // Missing notifications or a missing Apn count as off.
            boolean notify = response.getNotifications() != null
                    && response.getNotifications().getApn() != null ? response.getNotifications().getApn().isNotify() : false;

            // Copies the server state into the cached view, which the toggle and the PUT body read
            // later.
            mCurrentReview.setNotifications(response.getNotifications());
            mCurrentReview.setNotifiable(response.getNotifiable());
            mCurrentReview.setReviewSites(response.getReviewSites());

            refreshBellButton(mCurrentReview.getNotifiable(), notify);

        }
    }

    /**
     * Handles the PUT sent from onOptionsItemSelected.
     */
    private class NotificationChangeStatusListener extends BaseNetworkListener<Review> {

        public NotificationChangeStatusListener(ServiceAction serviceAction) {
            super(serviceAction);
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

            // Restore the old notify state
            mCurrentReview.getNotifications().getApn().toggleNotify();
        }

        @Override
        public void onResponse(Review response) {
            super.onResponse(response);
            // The server value replaces the local toggle; the banner then shows the on or off text
            // with the matching icon for NOTIFICATION_ON_OFF milliseconds.
            boolean notify = response.getNotifications().getApn().isNotify();
            mCurrentReview.getNotifications().getApn().setNotify(notify);

            refreshBellButton(mCurrentReview.getNotifiable(), notify);

            if (notify) {
                showNotificationStatus(getString(R.string.notification_on), true);
            } else {
                showNotificationStatus(getString(R.string.notification_off), false);
            }
        }
    }

    private class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Opens SearchReviewActivity with this list's endpoint, the exact-match checkbox, and
            // the current date filter value and label, so the search covers the same range.
            Intent intent = new Intent(getActivity(), SearchReviewActivity.class);
            intent.putExtra("endpoint", mEndPoint);
            intent.putExtra("query", query);
            intent.putExtra("exact_match", mCheckBox.isChecked());
            intent.putExtra("review_date_filter", mFilter);
            intent.putExtra("review_date_filter_display", mTextViewFilterName.getText());
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return true;
        }
    }

    /**
     * Inner classes
     */

    private class SurveyChannelTypeNetworkListener extends BaseNetworkListener<List<SurveyChannelType>> {
        /**
         * Step two: turns each survey channel type into a view entry in mSurveysList, then
         * continues to the search folders on success or error.
         */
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
            callSearchFoldersAPI();
        }

        @Override
        public void onResponse(List<SurveyChannelType> list) {
            super.onResponse(list);
            List<Review> surveyTypesList = new ArrayList<Review>();
            for (SurveyChannelType surveyType : list) {
                Review review = new Review();
                review.setName(surveyType.getDisplayStringEnglish());
                // The query drops the slash before the query string, so x/?a=1 becomes x?a=1,
                // while the URI keeps the slash.
                review.setQuery(surveyType.getUri().replace("/?", "?"));
                review.setUri(surveyType.getUri());
                surveyTypesList.add(review);
            }
            // Inserting at index 1 keeps the entry at index 0 first; an empty list takes the new
            // entries from index 0.
            if (mSurveysList.size() > 0)
                mSurveysList.addAll(1, surveyTypesList);
            else
                mSurveysList.addAll(surveyTypesList);

            callSearchFoldersAPI();
        }
    }

    /**
     * Step one: keeps the views as the feedback list and builds the survey list from them.
     */
    private class ReviewNetworkListener extends BaseNetworkListener<List<Review>> {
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
            callSearchFoldersAPI();
        }

        @Override
        public void onResponse(List<Review> response) {
            super.onResponse(response);

            List<Review> calvinorList = new ArrayList<Review>();

            String urlSurveyChannelTypes = null;

            for (Review currentReview : response) {
                String name = currentReview.getName();
                String viewType = currentReview.getViewType();
                String query = currentReview.getQuery();
                String uri = currentReview.getUri();
                // Drops the last path segment, so /views/55 becomes /views; this is the base for
                // the synthetic URIs below.
                String uriWithoutOid = uri.substring(0, uri.lastIndexOf("/"));

                // Views of type calvinor named All or Not Responded To get a survey copy limited
                // to review site 10002; only the All copy gets a URI, ending in survey_all.
                if (viewType != null && viewType.equalsIgnoreCase("calvinor")) {
                    if (!TextUtils.isEmpty(name) && (name.equalsIgnoreCase("All") ||
                            name.equalsIgnoreCase("Not Responded To"))) {
                        String newQuery = EndPointBuilder.addEndPointParams(query, "q=review_site_id:10002");
                        Review calvinor = new Review();
                        calvinor.setQuery(newQuery);
                        calvinor.setName(name);
                        if (name.equalsIgnoreCase("All")) {
                            calvinor.setUri(uriWithoutOid + "/survey_all");
                        }
                        calvinorList.add(calvinor);
                    }
                }

                // Any view named All, whatever its type, also yields the three NPS entries and
                // supplies the hotel URI for survey channel types; with several such views, the
                // last one's hotel is used.
                if (!TextUtils.isEmpty(name) && "All".equalsIgnoreCase(name)) {
                    Review promoter = new Review();
                    promoter.setName("Promoter");
                    promoter.setQuery(EndPointBuilder.addEndPointParams(query, "q=review_site_id:10002+nps:[9%20TO%2010]"));
                    promoter.setUri(uriWithoutOid + "/promoter");
                    // Inserting at 1, 2 and 3 keeps the entry at index 0 first, as when this same
                    // "All" view was also a "calvinor" view; an empty list takes them from 0. The
                    // nps ranges split scores into 9 to 10, 7 to 8 and 0 to 6, with %20 as the
                    // encoded space of "9 TO 10".
                    int index = calvinorList.isEmpty() ? 0 : 1;
                    calvinorList.add(index, promoter);

                    Review passive = new Review();
                    passive.setName("Passive");
                    passive.setQuery(EndPointBuilder.addEndPointParams(query, "q=review_site_id:10002+nps:[7%20TO%208]"));
                    passive.setUri(uriWithoutOid + "/passive");
                    calvinorList.add(index + 1, passive);

                    Review detractor = new Review();
                    detractor.setName("Detractor");
                    detractor.setQuery(EndPointBuilder.addEndPointParams(query, "q=review_site_id:10002+nps:[0%20TO%206]"));
                    detractor.setUri(uriWithoutOid + "/detractor");
                    calvinorList.add(index + 2, detractor);

                    urlSurveyChannelTypes = currentReview.getHotel();
                }

            }

            // Both the feedback list and the review list hold the same response object, while the
            // survey list is replaced by the one built above.
            mAllFeedbackList = response;
            mReviewList = response;
            mSurveysList = calvinorList;

            // Survey channel types are requested only when an All view supplied a hotel URI.
            if (urlSurveyChannelTypes != null) {
                callSurveyTypeAPI(urlSurveyChannelTypes + "/surveychanneltypes");
            } else {
                callSearchFoldersAPI();
            }
        }
    }

    /**
     * Step three: stores the folders and moves on to snapshots either way; on error, the previous
     * folder list is kept.
     */
    private class SearchFoldersNetworkListener extends BaseNetworkListener<List<SearchFolders>> {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            callSnapshotAPI();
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
        public void onResponse(List<SearchFolders> response) {
            super.onResponse(response);
            mSearchFolderList = response;
            callSnapshotAPI();
        }
    }

    /**
     * Step four: on error it skips the menu update and the ticket entries and loads the list
     * directly.
     */
    private class SnapshotNetworkListener extends BaseNetworkListener<List<Snapshot>> {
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
            callReviewsAPI();
        }

        @Override
        public void onResponse(List<Snapshot> response) {
            super.onResponse(response);
            mSnapshotList = response;

            for (Snapshot snapshot : mSnapshotList) {
                // Known snapshot names get their parsed type set on the snapshot; any other name
                // is only logged.
                Snapshot.SnapshotType type = Snapshot.SnapshotType.parseFrom(snapshot.getName());
                switch (type) {
                    case REVIEW:
                        snapshot.setType(Snapshot.SnapshotType.REVIEW);
                        break;
                    case SENTIMENT:
                        snapshot.setType(Snapshot.SnapshotType.SENTIMENT);
                        break;
                    case OVERVIEW:
                        snapshot.setType(Snapshot.SnapshotType.OVERVIEW);
                        break;
                    case ENGAGEMENT:
                        snapshot.setType(Snapshot.SnapshotType.ENGAGEMENT);
                        break;
                    default:
                        LogIt.w(BaseSnapshotFragment.class, "Unrecognided snapshot type", snapshot.getName());
                        break;
                }
            }

            // getResources and the menu listener need an attached fragment; when it is detached,
            // neither the menu lists nor the list request are made.
            if (isAdded()) {
                String[] ticketItemNames = getResources().getStringArray(R.array.navigation_menu_ticket_items);
                String ticketEndPoint = CalvinorApplication.getPreferences().getCurrentActiveItem().getUri() + "/tickets";
                String endPoint;
                mTicketList.clear();
                // Builds one ticket entry per configured name: indices 0 to 4 have fixed filters,
                // and any further ones use the assignee filter. With user id 42, entry 0 adds
                // assignee=42&status=open to the active item's tickets URI, and entry 4 adds an
                // empty parameter string.
                for (int i = 0; i < ticketItemNames.length; i++) {
                    String ticketName = ticketItemNames[i];
                    switch (i) {
                        case 0:
                            endPoint = "assignee=" + mPreferences.getCurrentUser().getId() + "&status=open";
                            break;
                        case 1:
                            endPoint = "watchers=" + mPreferences.getCurrentUser().getId();
                            break;
                        case 2:
                            endPoint = "assigner=" + mPreferences.getCurrentUser().getId();
                            break;
                        case 3:
                            endPoint = "status=open";
                            break;
                        case 4:
                            endPoint = "";
                            break;
                        default:
                            endPoint = "assignee=" + mPreferences.getCurrentUser().getId();
                            break;
                    }
                    endPoint = EndPointBuilder.addEndPointParams(ticketEndPoint, endPoint);
                    Ticket ticket = new Ticket();
                    ticket.setQuery(endPoint);
                    ticket.setName(ticketName);
                    mTicketList.add(ticket);

                }

                // All six lists go to the menu at once, after every earlier step has either
                // finished or failed.
                mFragmentClickListener.setMenuLists(mSearchFolderList, mAllFeedbackList, mSnapshotList, mSurveysList, mReviewList, mTicketList);
                // Makes the first view current, stores it, syncs the state, then enables the bell
                // and refreshes its state before the list request.
                if (needsUpdateCurrentReview()) {
                    mCurrentReview = mAllFeedbackList.get(0);
                    mPreferences.setCurrentReview(mCurrentReview);
                    CalvinorApplication.getState().sync();

                    if (mNotificationMenuItem != null)
                        mNotificationMenuItem.setEnabled(true);

                    Review.Notifications notifications = mCurrentReview.getNotifications();
                    boolean notify = notifications != null && notifications.getApn().isNotify();
                    refreshBellButton(mCurrentReview.getNotifiable(), notify);
                }
                // Last step of the chain.
                callReviewsAPI();
            }
        }
    }

    /**
     * Cancelling the running task interrupts its sleep; a cancelled AsyncTask does not call
     * onPostExecute, and the new banner replaces the old one under the same tag.
     */
    private void showNotificationStatus(String message, int icon) {
        if (mNotificationStatusTask != null) {
            if (mNotificationStatusTask.getStatus() == AsyncTask.Status.RUNNING)
                mNotificationStatusTask.cancel(true);
        }

        mNotificationStatusTask = new ShowNotificationStatus(message, icon);
        mNotificationStatusTask.execute();
    }

    /**
     * Maps the notify flag to the on or off bell icon.
     */
    private void showNotificationStatus(String message, boolean notify) {
        int icon;
        if (notify) {
            icon = R.drawable.icon_notification_black_on;
        } else {
            icon = R.drawable.icon_notification_black_off;
        }

        showNotificationStatus(message, icon);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onRefresh(refreshView);
        Date date = new Date();
        // Except on menu position 1, records the refresh time in the current view's badge,
        // creating a badge with count 0 when none exists; the next background count starts from
        // this time. It reads mCurrentReview, so a view must be chosen.
        if (mMenuPosition != 1) {
            Map<String, ReviewBadge> reviewMap = mBadgeCountPreference.getReviewBadgeMap();
            String currentFeedback = mCurrentReview.getQuery();
            if (currentFeedback != null && reviewMap.containsKey(currentFeedback)) {
                ReviewBadge badge = reviewMap.get(currentFeedback);
                badge.setTimeStamp(date);
            } else {
                reviewMap.put(currentFeedback, new ReviewBadge(date, 0));
            }
            // Marks the badge preference as changed and syncs the state so the timestamp is kept.
            mBadgeCountPreference.dirty();
            CalvinorApplication.getState().sync();
        }
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.review_last_updated,
                StringUtil.getLastUpdateListFormat(date)));
    }

    @Override
    protected void contextChangedByNotification() {
        // Announces the active item by name, with the hotel icon, when a notification has switched
        // the context.
        showNotificationStatus(CalvinorApplication.getInstance().getCurrentActiveItem().getName(), R.drawable.icon_notification_hotel);
    }

    private void callUpdatedReviewsService() {
        // Needs a stored badge for the current view's query; for example, a badge stamped one hour
        // ago leads to a count of the reviews from that hour.
        Map<String, ReviewBadge> reviewMap = mBadgeCountPreference.getReviewBadgeMap();
        ReviewBadge reviewBadge = mCurrentReview == null ? null : reviewMap.get(mCurrentReview.getQuery());
        if (reviewBadge != null) {
            Calendar dateFromCalendar = Calendar.getInstance();
            dateFromCalendar.setTime(reviewBadge.getTimeStamp());
            // Counts reviews from the badge's last refresh time until now. Without a selected view
            // or a stored badge nothing is requested.
            String query = DateFilterHelper.getFilterQuery(dateFromCalendar, Calendar.getInstance());
            // Built on the endpoint as passed to newInstance and sent as a HEAD request, since
            // only the count header is read.
            String endPoint = EndPointBuilder.getEndPointWithFilter(getArguments().getString("endpoint"), query);
            CalvinorApi.callHeadRequest(endPoint, new ReviewBannerCountListener());
        }
    }

    /**
     * An empty URL clears any stored templates; otherwise the templates are fetched and stored
     * under response_templates.
     */
    public void loadResponseTemplates(String urlEndPoint) {
        if (TextUtils.isEmpty(urlEndPoint)) {
            CalvinorApplication.getInstance().removeActivityExtraMap("response_templates");
        } else {
            CalvinorApi.getJsonListRequest(urlEndPoint, ResponseTemplate.class, new ResponseTemplateNetworkListener());
        }
    }

    /**
     * Stores the templates in the application's extra map; an error removes any stored ones.
     */
    private class ResponseTemplateNetworkListener extends BaseNetworkListener<List<ResponseTemplate>> {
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
            CalvinorApplication.getInstance().removeActivityExtraMap("response_templates");
        }

        @Override
        public void onResponse(List<ResponseTemplate> response) {
            super.onResponse(response);

            CalvinorApplication.getInstance().putActivityExtraMap("response_templates", response);
        }
    }

    /**
     * Reads the new-review count from the HEAD response's aggregation header.
     */
    private class ReviewBannerCountListener extends BaseNetworkListener<String> {

        @Override
        public void onResponseHeader(Map<String, String> headers) {
            // Skips the work when the fragment is no longer attached, since getResources and the
            // banner both need it.
            if (!isAdded() || isDetached()) {
                return;
            }

            String responseResult = headers.get(CalvinorApi.PLATFORM_AGGREGATION_COUNT);
            int count = 0;
            // Only digit strings are parsed, so signs and blanks give 0, and a value too large for
            // an int throws NumberFormatException, which is logged and leaves 0. Example: a header
            // of 3 shows the plural text for 3 reviews with the active item's name.
            if (!TextUtils.isEmpty(responseResult) && TextUtils.isDigitsOnly(responseResult)) {
                try {
                    count = Integer.valueOf(responseResult);
                } catch (NumberFormatException e) {
                    LogIt.e(BaseReviewFragment.class, e.getCause());
                }
            }
            if (count > 0) {
                Resources res = getResources();
                String pluralText = res.getQuantityString(R.plurals.review_notification, count, count,
                        mPreferences.getCurrentActiveItem().getName());
                showNotificationStatus(pluralText, R.drawable.icon_notification_review);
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
    }

    /**
     * Shows a banner fragment for a fixed time: it is added on the main thread before the
     * background step, which only sleeps, and removed once that step ends.
     */
    private class ShowNotificationStatus extends AsyncTask<String, Void, Void> {
        private String mMessage;
        private int mIcon;
        private FragmentManager mFragmentManager;

        public ShowNotificationStatus(String message, int icon) {
            mMessage = message;
            mIcon = icon;
        }

        @Override
        protected void onPreExecute() {
            // Uses the child fragment manager, so the banner sits in this fragment's
            // notification_state container.
            mFragmentManager = getChildFragmentManager();

            FragmentTransaction ftransaction = mFragmentManager.beginTransaction();
            ftransaction.setCustomAnimations(R.anim.notification_in, R.anim.notification_out);

            ftransaction.replace(R.id.notification_state, NotificationMessageFragment.newInstance(mIcon, mMessage, null), NOTIFICATION_STATUS_TAG);
            // commitAllowingStateLoss lets the banner change even after the state has been saved,
            // in which case the change is not kept on restore.
            ftransaction.commitAllowingStateLoss();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Looks up the banner by tag and removes it; the lookup gives null when no banner is
            // left.
            Fragment fragment = mFragmentManager.findFragmentByTag(NOTIFICATION_STATUS_TAG);
            if (fragment != null) {
                FragmentTransaction ftransaction = mFragmentManager.beginTransaction();
                ftransaction.remove(fragment);
                ftransaction.commitAllowingStateLoss();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The sleep sets the display time; an interrupt from cancel ends it early.
                Thread.sleep(NOTIFICATION_ON_OFF);
            } catch (InterruptedException e) {
                LogIt.e(ShowNotificationStatus.class, e.getMessage());
            }
            return null;
        }
    }
}
