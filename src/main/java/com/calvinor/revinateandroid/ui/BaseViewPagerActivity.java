/*
 * Shows items of type T one per page in a pull-to-refresh pager and loads further pages when the
 * user pulls past the end. onCreate binds the views and reads the first next-page endpoint from
 * the launching intent's "endpoint" extra. onRefresh requests that endpoint, parsed into the
 * subclass's parser class. DataListener then stores the next endpoint from a response header,
 * appends the items and jumps to the first new one. mDataChanged records whether anything changed,
 * and on leaving (back or home) the latest endpoint is handed back to the caller as the activity
 * result. A dialog for picking a Facebook or Twitter account also lives here.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.SocialMediaAccount;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.ui.adapter.BaseViewPagerAdapter;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;
import com.calvinor.revinateandroid.util.SocialMediaAccountUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * T is the element type of the JSON list responses; the class itself is the pull, page-change and
 * data-change listener for its pager and fragments.
 */
public abstract class BaseViewPagerActivity<T> extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ViewPager>,
		ViewPager.OnPageChangeListener, BaseDetailFragment.OnDataChange {

	protected ImageView mImageButtonTapResponse;
	protected ImageView mImageButtonTapEmail;
	protected ImageView mImageButtonTapTicket;
	protected ImageView mImageButtonCustom;

	/**
	 * Bottom-bar actions are forwarded through this interface to whatever object a subclass stores
	 * in mFragmentListener.
	 */
	public interface FragmentCommunicator{
		public void onRespondClick();
		public void onEmailClick();
		public void onAddTicketPress();
		public void onBackPressed();
		public void onTranslateClick(boolean isTranslate);
		public FragmentCommunicator getFragmentCommunicator();
		void onSaveUnSaveClick();
	}
	/**
	 * The onTap methods call this without a null check, so it has to be assigned before any
	 * bottom-bar tap reaches them.
	 */
	protected FragmentCommunicator mFragmentListener;
	
	/**
	 * Ties each page response back to this activity's pager, adapter and next-page endpoint.
	 */
	protected class DataListener extends BaseNetworkListener<List<T>> {

		public DataListener(ServiceAction serviceAction) {
			super(serviceAction);
		}

		@Override
		public void onResponse(List<T> response) {
			super.onResponse(response);
			// Ends the pull indicator before the list is checked, so it also stops when the
			// response is null or empty.
			mViewPager.onRefreshComplete();
			refreshStates(response);
		}

		// The next page endpoint is delivered in a response header
		@Override
		public void onResponseHeader(Map<String, String> headers) {
			if (headers != null) {
				// When the header is absent this becomes null, and onRefresh then stops requesting
				// further pages.
				mNextPageToLoad = headers.get(CalvinorApi.PLATFORM_PAGE_NEXT);
			}
		}

		@Override
		public void displayAuthorizationFailDialog() {
			DialogUtil.showAuthFailedDialog(BaseViewPagerActivity.this);
		}

		@Override
		public void displayForceUpdateDialog(String message, String url) {
			showForceUpdateMessage(message, url);
		}
	}

	protected PullToRefreshViewPager mViewPager;
	/**
	 * Never assigned here, yet refreshStates calls addAll on it, so it must be set before the
	 * first page response arrives.
	 */
	protected BaseViewPagerAdapter<T> mPagerAdapter;
	protected FragmentManager mFragmentManager;
	protected DataListener mDataLoadingListener;
	/**
	 * Tracks the last page reported by onPageSelected.
	 */
	protected int mCurrentPositionViewPager;
	/**
	 * Holds the endpoint of the next page: seeded from the intent, replaced after each response
	 * header, and returned in the result intent.
	 */
	protected String mNextPageToLoad;
	protected LinearLayout mBottomActionbar;
	protected LinearLayout mTapResponse, mTapEmail, mTapTicket, mTapShare, mTapTranslate;
	/**
	 * Set by a fragment through notifyDataChange or by a non-empty page load; it decides between
	 * RESULT_OK and RESULT_CANCELED.
	 */
	protected boolean mDataChanged;
	protected ImageButton mImageButtonTapSubOptions, mImageButtonTapSave, mImageButtonTapTwitter, mImageButtonTapFacebook;
    protected ImageView mImageViewSubOptions;
    protected View mContainerMoreOptions;
    protected TextView mTextViewTranslate,mTextViewShared,mTextViewAddTicket, mTextViewEmail, mTextViewReply;
    protected ImageView mImageButtonTapTranslate;

	private Class<T> mClazz;
	private static final String TAG_SOCIAL_ACCOUNTS = "fragment_social_account";

	/**
	 * Lists the Facebook or Twitter accounts for the type passed to newInstance; the host activity
	 * receives the chosen account only if it implements OnSocialMediaAccountSelected.
	 */
	public static class SelectMediaAccountDialog extends DialogFragment {
		private static final String ACCOUNT_TYPE = "account_type";
		private List<SocialMediaAccount> mList;
		private SocialMediaAccount.AccountType mType;
		private OnSocialMediaAccountSelected mListener;

		public static SelectMediaAccountDialog newInstance(SocialMediaAccount.AccountType type) {
			SelectMediaAccountDialog fragment = new SelectMediaAccountDialog();
			Bundle args = new Bundle();
			args.putSerializable(ACCOUNT_TYPE, type);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void	 onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			// The type comes from the arguments set in newInstance, so the dialog should be
			// created through that factory.
			mType = (SocialMediaAccount.AccountType) args.getSerializable(ACCOUNT_TYPE);
			switch (mType) {
				case FACEBOOK:
					mList = SocialMediaAccountUtil.getFacebookAccountList();
					break;
				case TWITTER:
					mList = SocialMediaAccountUtil.getTwitterAccountList();
					break;
				default:
					LogIt.w(BaseViewPagerActivity.class, "Unknow social account type");
					// Any other type leaves the dialog with an empty list and no rows to pick.
					mList = new ArrayList<SocialMediaAccount>();
					break;
			}
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final ArrayAdapter<SocialMediaAccount> adapter = new ArrayAdapter<SocialMediaAccount>(
					getActivity(), android.R.layout.simple_list_item_1, mList);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.social_account_dialog_title);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListener != null) {
						// which is a row position in the adapter built from this same mList, so it
						// indexes the matching account.
						mListener.onSocialMediaAccountSelected(mList.get(which));
					}
				}
			});
			return builder.create();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// If the cast fails the error is only logged and mListener stays null, so row
				// clicks do nothing.
				mListener = (OnSocialMediaAccountSelected) activity;
			} catch (ClassCastException ex) {
				LogIt.e(SelectMediaAccountDialog.class,
						activity.toString() + " must implement OnSocialMediaAccountSelected");
			}
		}

		@Override
		public void onStart(){
			super.onStart();
			// Logs a "Share" event every time the dialog starts, including when it is shown again.
			FlurryAgent.logEvent("Share");
		}
	}

	protected interface OnSocialMediaAccountSelected {
		void onSocialMediaAccountSelected(SocialMediaAccount account);
	}

	protected interface TwitterDialogListener {
		void onTwitterDialogClick(int userChoice);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_detail);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		View toolbarBack = findViewById(android.R.id.home);
		if (toolbarBack != null) {
			// setPadding takes pixels, so this is 8 px of right padding whatever the screen
			// density.
			toolbarBack.setPadding(0, 0, 8, 0);
		}

		mClazz = getParserClass();
		mFragmentManager = getSupportFragmentManager();
		// May be null, in which case the first pull loads nothing.
		mNextPageToLoad = getIntent().getStringExtra("endpoint");
		mDataChanged = false;

		mBottomActionbar = (LinearLayout) this.findViewById(R.id.layout_review_botton);
		mTapResponse = (LinearLayout)this.findViewById(R.id.tap_response);
		mTapEmail = (LinearLayout)this.findViewById(R.id.tap_email);
		mTapTicket = (LinearLayout)this.findViewById(R.id.tap_add_ticked);
		mTapShare = (LinearLayout)this.findViewById(R.id.tap_share);
		mTapTranslate = (LinearLayout)this.findViewById(R.id.tap_translate);
		mImageButtonTapResponse = (ImageView)this.findViewById(R.id.image_button_tap_response);
		mImageButtonTapEmail = (ImageView) this.findViewById(R.id.image_button_tap_mail);
		mImageButtonTapTicket = (ImageView) this.findViewById(R.id.image_button_tap_add_ticked);
		mImageButtonCustom = (ImageView) this.findViewById(R.id.image_button_tap_more);
		mImageButtonTapSubOptions = (ImageButton) this.findViewById(R.id.image_button_tap_sub_option);
		mContainerMoreOptions = this.findViewById(R.id.layout_more_options);
		mImageViewSubOptions = (ImageView) this.findViewById(R.id.image_view_sub_options);
		mImageButtonTapSave = (ImageButton) this.findViewById(R.id.image_button_tap_save);
		mImageButtonTapTwitter = (ImageButton) this.findViewById(R.id.image_button_tap_twitter);
		mImageButtonTapFacebook = (ImageButton) this.findViewById(R.id.image_button_tap_facebook);
		mImageButtonTapTranslate = (ImageButton) this.findViewById(R.id.image_button_tap_translate);
		mTextViewTranslate = (TextView) this.findViewById(R.id.text_view_translate);
		mTextViewShared = (TextView) this.findViewById(R.id.text_view_shared);
		mTextViewAddTicket = (TextView) this.findViewById(R.id.text_view_add_ticked);
		mTextViewEmail = (TextView) this.findViewById(R.id.text_view_mail);
		mTextViewReply = (TextView) this.findViewById(R.id.text_view_reply);

		mViewPager = (PullToRefreshViewPager) this.findViewById(R.id.view_pager);
		// Only pulling past the last page triggers onRefresh; there is no pull-from-start refresh.
		mViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mViewPager.getLoadingLayoutProxy().setLoadingDrawable(null);
		mViewPager.setOnRefreshListener(this);
		ViewPager viewPager = mViewPager.getRefreshableView();
		viewPager.setOnPageChangeListener(this);

		// The zoom-out transformer is set only when DeviceUtil.hasHoneycomb is true.
		if (DeviceUtil.hasHoneycomb()) {
			viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		}

		// onRefresh calls showAction on this listener before each request.
		mDataLoadingListener = new DataListener(new ProgressBarAction(this));
	}

	protected abstract Class<T> getParserClass();

	protected abstract int getDataListSize();

	protected abstract void onViewPageSelected(int position);

	protected void onTapResponseClick(){
		mFragmentListener.onRespondClick();
	}

	protected void onTapEmailClick(){
		mFragmentListener.onEmailClick();
	}

	protected void onTapAddTicketClick(){
		mFragmentListener.onAddTicketPress();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home sets the same result as the back key before finishing.
				setIntentResult();
				this.finish();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onBackPressed() {
		setIntentResult();
		super.onBackPressed();
	}

	@Override
	public void notifyDataChange() {
		mDataChanged = true;
	}

	/**
	 * Reuses the launching intent as the result. For example, after one page load it returns
	 * RESULT_OK with "endpoint" set to the newest next-page URL, so the caller can continue paging
	 * from there.
	 */
	private void setIntentResult() {
		Intent intent = getIntent();
		if (mDataChanged) {
			intent.putExtra("endpoint", mNextPageToLoad);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
	}

	private void refreshStates(List<T> response) {
		if (response != null && !response.isEmpty()) {
			// The size is read before addAll, so it is the index of the first appended item. With
			// 10 items loaded and 5 arriving, the new items sit at 10 to 14 and the pager moves to
			// 10.
			int currentSize = getDataListSize();
			mPagerAdapter.addAll(response);
			// Marks the result as changed so the caller learns about the new endpoint.
			mDataChanged = true;
			mViewPager.getRefreshableView().setCurrentItem(currentSize);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPositionViewPager = position;
		onViewPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
		// Without a next endpoint no request is made; completing the refresh right away keeps the
		// pull indicator from spinning forever.
		if (!TextUtils.isEmpty(mNextPageToLoad)) {
			mDataLoadingListener.showAction();
			CalvinorApi.getJsonListRequest(mNextPageToLoad, mClazz, mDataLoadingListener);
		} else {
			mViewPager.onRefreshComplete();
		}
	}

	protected void showSocialAccountFragment(SocialMediaAccount.AccountType type) {
		// An earlier account dialog is hidden, not removed, before a new one is shown under the
		// same tag; commitAllowingStateLoss avoids an exception if state has already been saved.
		Fragment prev = mFragmentManager.findFragmentByTag(TAG_SOCIAL_ACCOUNTS);
		if (prev != null) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			transaction.hide(prev);
			transaction.commitAllowingStateLoss();
		}
		DialogFragment dialogFragment = SelectMediaAccountDialog.newInstance(type);
		dialogFragment.show(mFragmentManager, TAG_SOCIAL_ACCOUNTS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes whenever no user is stored in preferences, for example after a logout
		// elsewhere, so the pager is never shown without a user.
		if (CalvinorApplication.getPreferences().getCurrentUser() == null) {
			this.finish();
		}
	}

}
