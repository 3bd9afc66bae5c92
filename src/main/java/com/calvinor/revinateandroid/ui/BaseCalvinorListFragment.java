/*
 * Provides the shared base for list screens: it wires the common header views, long-press quick
 * actions, the month filter launcher, search-bar animations and the total-count label that it
 * fills from response headers. Subclasses supply the QuickActionListener; long presses, touch
 * scrolls and finished save/unsave requests all go through it to show or hide the per-row action
 * bar. updateCountLabel both sets the count text and returns the next-page link from the same
 * headers, so one call per response serves display and paging. Pending network requests are
 * cancelled when the fragment detaches.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.android.volley.VolleyError;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;

import java.util.Map;

/**
 * Besides list events, it receives showShadow and hideShadow through CoachMarkCommunicator to dim
 * the list behind a coach mark.
 */
public abstract class BaseCalvinorListFragment extends BaseMenuFragmentNetwork implements View.OnClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, BaseHotelMenuFragment.CoachMarkCommunicator {

    protected TextView mTextViewTotalCount;
    protected Vibrator mVibrator;
    protected MenuItem mSearchItem;
    protected SearchView mSearchView;
    protected String mFilter;
    protected String mEndPoint;
    /**
     * Holds an endpoint aside from mEndPoint; subclasses decide when the two are swapped.
     */
    protected String mEndPointHolder;
    protected ProgressBarAction mProgressBarAction;
    private View mShadowView;
    protected View mNoConnectionLayout;
    protected TextView mNoConnectionTextView;
    protected View mRetryButton;
    protected ProgressBar mProgressBar;
    protected RelativeLayout mCheckBoxWrapper;
    protected CheckBox mCheckBox;
    protected TextView mTextViewFilterName;
    protected View mMonthFilterView;
    protected TextView mLayoutNoResult;
    protected QuickActionListener mQuickActionListener;

    /**
     * Drives the activity's indeterminate action-bar spinner, separate from mProgressBarAction's
     * message dialog; meant for page loads that should not block the screen.
     */
    protected ServiceAction mLoadMoreAction = new ServiceAction() {
        @Override
        public void show() {
            // getActivity() is null once the fragment is detached, and a late network callback can
            // still call show or hide, so both guard against null.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        public void hide() {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below; a missing view gives a null field, and
        // the listener calls that follow would then throw.
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        // Assumes the fragment is attached here, since getActivity() is dereferenced.
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTextViewTotalCount = (TextView) view.findViewById(R.id.text_view_total_review);
        mTextViewFilterName = (TextView) view.findViewById(R.id.text_view_filter_name);
        mCheckBoxWrapper = (RelativeLayout) view.findViewById(R.id.checkbox_wrapper);
        mCheckBox = (CheckBox) view.findViewById(R.id.search_check_box);
        mMonthFilterView = view.findViewById(R.id.button_moth_filter);

        mLayoutNoResult = (TextView) view.findViewById(R.id.view_empty);
        mNoConnectionLayout = view.findViewById(R.id.layout_no_connection);
        mNoConnectionTextView = (TextView) view.findViewById(R.id.text_view_no_connection);
        mRetryButton = view.findViewById(R.id.button_retry);

        mTextViewFilterName.setOnClickListener(this);
        mMonthFilterView.setOnClickListener(this);
        // The month filter starts disabled; a subclass has to enable it once its data allows
        // filtering.
        mMonthFilterView.setEnabled(false);
        // Created here, not in a field initializer, because it needs the activity, which is only
        // known once the fragment is attached.
        mProgressBarAction = new ProgressBarAction(this.getActivity());
        mNavMenuListener.onFragmentSelected(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops requests still in flight so their listeners do not run against a fragment without
        // an activity.
        CalvinorApi.cancelAllRequest();

    }

    private void onClickMonthFilter() {
        Intent startFilterIntent = new Intent(getActivity(), DateFilterActivity.class);
        // Request code 100 identifies this filter result when onActivityResult is called.
        startActivityForResult(startFilterIntent, 100);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.button_moth_filter:
            case R.id.text_view_filter_name:
                onClickMonthFilter();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Vibration is only attempted on devices where DeviceUtil reports Honeycomb or later and
        // the device has a vibrator; 10 ms is a short haptic tick.
        if (DeviceUtil.hasHoneycomb() && mVibrator.hasVibrator()) {
            mVibrator.vibrate(10);
        }
        getQuickActionListener().showQuickAction(position);
        // Returning false leaves the long press unconsumed; the quick action is already shown by
        // then.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger drag hides the quick action; fling and idle states leave it as it is.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            getQuickActionListener().hideQuickAction();
        }

    }

    protected String updateCountLabel(Map<String, String> headers, TextView textView) {
        return updateCountLabel(CalvinorApi.PLATFORM_AGGREGATION_COUNT, headers, textView);
    }

    /**
     * With headers {tag: "1500", next: L} the label shows mention_counter formatted with 1000 and
     * L is returned; with "42" it shows "42". Non-digit or empty text leaves count at 0, so the
     * raw text itself is displayed. A digit string too large for an int raises
     * NumberFormatException, which is logged, and the raw text is shown. Without the tag the label
     * is untouched and null is returned, meaning no next page.
     */
    protected String updateCountLabel(final String tag, Map<String, String> headers, TextView textView) {
        String nextPageLink = null;
        int count = 0;

        if (headers != null && headers.containsKey(tag)) {
            final String countText = headers.get(tag);
            if (!TextUtils.isEmpty(countText) && TextUtils.isDigitsOnly(countText)) {
                try {
                    count = Integer.valueOf(countText);
                } catch (NumberFormatException nfe) {
                    LogIt.e(BaseReviewFragment.class, nfe.getCause());
                }
            }
            if (count > 999) {
                textView.setText(getString(R.string.mention_counter, 1000));
            } else {
                textView.setText(countText);
            }
            nextPageLink = headers.get(CalvinorApi.PLATFORM_PAGE_NEXT);
        } else if (headers == null) {
            LogIt.w(BaseCalvinorListFragment.class, "request's header is null");
        }

        return nextPageLink;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //nothing to do here
    }

    @Override
    public void showShadow() {
        // The shadow view is looked up on every show and cached, so hideShadow has no effect
        // before the first showShadow; getView() must not be null here.
        mShadowView = getView().findViewById(R.id.list_shadown_view);
        if (mShadowView != null) {
            mShadowView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideShadow() {
        if (mShadowView != null) {
            mShadowView.setVisibility(View.GONE);
        }
    }

    protected abstract QuickActionListener getQuickActionListener();

    /**
     * Slides the checkbox row in under the search field when search expands and out when it
     * collapses; returning true lets the expand or collapse go ahead.
     */
    protected class SearchViewExpandListener implements MenuItemCompat.OnActionExpandListener {

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slideup);
            mCheckBoxWrapper.setAnimation(slide);
            mCheckBoxWrapper.setVisibility(View.GONE);
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slidedown);
            mCheckBoxWrapper.setAnimation(slide);
            mCheckBoxWrapper.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Routes save/unsave results through the base network listener and then closes the row's quick
     * action bar, but only while the fragment is visible and a listener exists.
     */
    protected class SaveUnsaveListener<T> extends BaseNetworkListener<T> {

        public SaveUnsaveListener(ServiceAction a) {
            super(a);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            super.onErrorResponse(volleyError);
            if (isVisible() && getQuickActionListener() != null) {
                getQuickActionListener().hideQuickAction();
            }
        }

        @Override
        public void onResponse(T response) {
            super.onResponse(response);
            if (isVisible() && getQuickActionListener() != null) {
                getQuickActionListener().hideQuickAction();
            }
        }

        @Override
        public void displayAuthorizationFailDialog() {
            // Authorization failures and forced updates are shown as dialogs on this fragment's
            // activity.
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }

    }

    /**
     * Implemented by the list adapter; it owns which row's action bar is open.
     */
    public interface QuickActionListener {
        void showQuickAction(final int position);

        void hideQuickAction();

        boolean isDisplayAction();
    }

}
