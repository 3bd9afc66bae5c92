/*
 * Hosts the reply flow for one review or survey. It reads the endpoint, site, review URI, hotel
 * URI and type from the intent, then shows either a two-page pager (template picker first, reply
 * page second) or, when no templates are available, only the reply page. Templates come from the
 * application's shared extra map or, failing that, from a GET on the hotel's response templates.
 * The reply fragment's confirm action leads through a dialog to a PUT of the template that the
 * picker stored under "respond_template" in the same shared map, and success closes the activity
 * with RESULT_OK.
 */
package com.calvinor.revinateandroid.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.CompetitorReview;
import com.calvinor.revinateandroid.bo.ResponseObject;
import com.calvinor.revinateandroid.bo.ResponseTemplate;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.ui.adapter.BasePagerAdapter;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RespondActivity extends BaseFragmentActivity implements RespondWebviewFragment.RespondListener {

	/**
	 * Pager index of the reply page; addFragments adds it second, after the template picker at
	 * index 0.
	 */
	private static final int WEB_VIEW_POSITION = 1;

	/**
	 * All four come from intent extras. mReviewType picks the fragments ("review" or "survey",
	 * case ignored), and mRespondUri is the target of the confirm PUT.
	 */
	private String mEndPoint,mReviewSite, mRespondUri, mReviewType;

	private TextView mActionTitle;

	private ViewPager mPager;

	private BasePagerAdapter mPagerAdapter;

	/**
	 * Holds whichever progress dialog was shown last, by the template fetch or by the confirm;
	 * dismissDialog closes that one.
	 */
	private ProgressDialog mProgressDialog;

	private String mHotelUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_respond_layout);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Get a support ActionBar corresponding to this toolbar
		ActionBar ab = getSupportActionBar();

		mActionTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

		// Enable the up button
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		// Templates put in the shared map under "response_templates" avoid a network fetch; the
		// map returns plain objects, hence the unchecked cast.
		List<ResponseTemplate> templates = (List<ResponseTemplate>) CalvinorApplication.getInstance()
				.getActivityExtraMap("response_templates");

		mPager = (ViewPager) findViewById(R.id.view_pager);
		mEndPoint = getIntent().getStringExtra("endpoint");
		mReviewSite = getIntent().getStringExtra("review_site");
		mRespondUri = getIntent().getStringExtra("review_uri");
		mReviewType = getIntent().getStringExtra("review_type");
		mHotelUri = getIntent().getStringExtra("hotel_uri");

		// Switches the toolbar title with the page: index 1 gets the reply title and any other
		// index the template title. Reaching index 1 also calls setContent when the fragment there
		// is a SurveysRespondFragment.
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				if (WEB_VIEW_POSITION == i) {
					mActionTitle.setText(getString(R.string.surveys_reply));

					if (mPagerAdapter.getItem(i) instanceof SurveysRespondFragment) {
						((SurveysRespondFragment)mPagerAdapter.getItem(i)).setContent();
					}
				} else {
					mActionTitle.setText(getString(R.string.respond_template_actionbar_title));
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// Null and empty both count as no templates; the fetch path then chooses between the pager
		// and the single reply page.
		if (templates == null || templates.isEmpty()) {
			getTemplateResponse(mHotelUri);
		} else {
			addTemplateResponseFragments(templates);

		}
	}

	private void addTemplateResponseFragments(List<ResponseTemplate> templates) {
		// A new adapter each time, so the pager holds only the fragments added by addFragments.
		mPagerAdapter = new BasePagerAdapter(getSupportFragmentManager());
		addFragments(templates);
		mPager.setAdapter(mPagerAdapter);
		// the second fragment is the response page
		mPager.setCurrentItem(WEB_VIEW_POSITION);
	}

	/**
	 * Fallback when there are no templates. The pager is hidden and one reply fragment goes
	 * straight into fragment_holder, created with false for the bottom-bar flag, unlike the pager
	 * path, which passes true. A type other than "review" or "survey" adds nothing and commits an
	 * empty transaction.
	 */
	private void emptyTemplateResponse() {
		mPager.setVisibility(View.GONE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if ("review".equalsIgnoreCase(mReviewType)) {
			transaction.add(R.id.fragment_holder,
					RespondWebviewFragment.newInstance(mEndPoint, false));
		} else if ("survey".equalsIgnoreCase(mReviewType)) {
			transaction.add(R.id.fragment_holder,
					SurveysRespondFragment.newInstance(false));
		}
		transaction.commit();

	}

	/**
	 * Adds the picker at index 0 and the matching reply fragment at index 1. For reviews the
	 * picker's texts use the review site. For surveys they use the survey string, which
	 * RespondTemplateFragment compares against to choose its survey texts.
	 */
	private void addFragments(List<ResponseTemplate> templates) {

		RespondTemplateFragment templateFragment = new RespondTemplateFragment();
		templateFragment.setTemplates(templates);
		if ("review".equalsIgnoreCase(mReviewType)) {
			templateFragment.setReviewSite(mReviewSite);
			mPagerAdapter.addFragment(templateFragment);
			RespondWebviewFragment respondWebviewFragment = RespondWebviewFragment.newInstance(mEndPoint, true);
			mPagerAdapter.addFragment(respondWebviewFragment);
		} else if ("survey".equalsIgnoreCase(mReviewType)) {
			templateFragment.setReviewSite(getString(R.string.survey));
			mPagerAdapter.addFragment(templateFragment);
			SurveysRespondFragment surveysRespondFragment = SurveysRespondFragment.newInstance(true);
			mPagerAdapter.addFragment(surveysRespondFragment);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Up finishes the activity directly; the item is still passed on to the superclass.
		if (menuItem.getItemId() == android.R.id.home){
			LogIt.user(this, "User presses Home button");
			finish();
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		// clean up the temp data once the screen closes; a pause on the way to another app keeps
		// the chosen template for the confirm
		if (isFinishing()) {
			CalvinorApplication.getInstance().removeActivityExtraMap("respond_template");
		}
		super.onPause();
	}

	@Override
	public void onRespondConfirmed() {
		// Called from the reply fragment's confirm menu item; the PUT only starts once the user
		// accepts this dialog.
		DialogUtil.createAlertButtonDialog(this, R.string.response_confirm_title, R.string.response_confirm_message,
				R.string.dialog_ok_button, R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						sendConfirmResponse();
					}
				});
	}

	private void sendConfirmResponse() {
		// Filled by the template fragment's copy button. With nothing copied, an empty name and
		// body are sent, giving {"markedResponse":{"template":"","responseBody":""}}.
		ResponseObject responseObject = (ResponseObject)CalvinorApplication.getInstance()
				.getActivityExtraMap("respond_template");

		if(responseObject == null){
			responseObject = new ResponseObject();
			responseObject.setResponseData(new ResponseObject.ResponseTemplateData("", ""));
		}


		JSONObject confirmResponse = new JSONObject();
		try {
			JSONObject markedResponse = new JSONObject();
			markedResponse.put("template",
					responseObject.getResponseData().getTemplate());
			markedResponse.put("responseBody",
					responseObject.getResponseData().getResponseBody());

			confirmResponse.put("markedResponse", markedResponse);
			ConfirmResponseNetworkListener listener = new ConfirmResponseNetworkListener();

			// Shown just before the request; both listener outcomes dismiss it.
			mProgressDialog = DialogUtil.showProgressDialog(this);
			// PUT to the review URI. The reply is parsed as CompetitorReview, and the same
			// listener serves as both the success and the error callback.
			CalvinorApi.putJsonRequest(mRespondUri, confirmResponse, CompetitorReview.class, listener, listener);

		} catch (JSONException e) {
			// won't occur
			LogIt.e(this, e, e.getMessage());
		}

	}

	private void dismissDialog() {
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	private void getTemplateResponse(String hotelUri) {
		// Without a hotel URI there is nothing to fetch templates from, so the reply page is shown
		// alone and no network call is made.
		if(TextUtils.isEmpty(hotelUri)) {
			emptyTemplateResponse();
			return;
		}
		// Example: a hotel URI ending in /hotels/7 becomes .../hotels/7/responsetemplates.
		String uri = hotelUri + "/responsetemplates";

		mProgressDialog = DialogUtil.showProgressDialog(this);
		CalvinorApi.getJsonListRequest(uri, ResponseTemplate.class, new ResponseTemplateNetworkListener());


	}


	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Response");
	}

	/**
	 * Result of the template fetch. Success with templates builds the pager, while an error or a
	 * null or empty list falls back to the single reply page.
	 */
	private class ResponseTemplateNetworkListener extends BaseNetworkListener<List<ResponseTemplate>> {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			super.onErrorResponse(volleyError);
			dismissDialog();
			emptyTemplateResponse();
		}

		@Override
		public void onResponse(List<ResponseTemplate> templates) {
			super.onResponse(templates);
			dismissDialog();

			if (templates == null || templates.isEmpty()) {
				emptyTemplateResponse();
			} else {
				addTemplateResponseFragments(templates);
			}
		}

		@Override
		public void displayAuthorizationFailDialog() {
			DialogUtil.showAuthFailedDialog(RespondActivity.this);
		}

		@Override
		public void displayForceUpdateDialog(String message, String url) {
			showForceUpdateMessage(message, url);
		}
	}

	/**
	 * Result of the confirm PUT. Success returns RESULT_OK to the caller and closes the screen. An
	 * error only dismisses the progress dialog, leaving the screen and its confirm item in place.
	 */
	private class ConfirmResponseNetworkListener extends BaseNetworkListener<CompetitorReview> {
		@Override
		public void onResponse(CompetitorReview competitorReview) {
			super.onResponse(competitorReview);
			dismissDialog();

			LogIt.d(RespondActivity.this, "Response sent");

			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			super.onErrorResponse(volleyError);
			dismissDialog();
		}

		@Override
		public void displayAuthorizationFailDialog() {
			DialogUtil.showAuthFailedDialog(RespondActivity.this);
		}

		@Override
		public void displayForceUpdateDialog(String message, String url) {
			showForceUpdateMessage(message, url);
		}
	}
}
