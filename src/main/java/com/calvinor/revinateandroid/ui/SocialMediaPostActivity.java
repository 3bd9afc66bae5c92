/*
 * Lets the user compose a social media post whose text is prefilled from the intent extras and
 * then sends it. onCreate reads the account type, prefills the text for a review or a mention, and
 * then sets up the screen for that account type. For Twitter it adds a 140 character cap and a
 * remaining-characters counter driven by the TextWatcher callbacks. A review post also starts a
 * short URL request that shows the toolbar spinner through mLoadingAction, and ShortUrlListener
 * later edits the text. The post menu item sends the text and the account endpoint to the active
 * item's social media endpoint, then closes the screen on success or shows a toast on error.
 */
package com.calvinor.revinateandroid.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.CalvinorApplication;
import com.calvinor.revinateandroid.bo.SocialMediaAccount;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.MentionTypeManager;
import com.calvinor.revinateandroid.util.ProgressBarAction;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaPostActivity extends BaseFragmentActivity implements
        TextWatcher {

	/**
	 * Twitter limit, used both by the input filter and by the counter arithmetic.
	 */
	private static final int MAX_LENGTH_POST = 140;

	private EditText mEditTextPost;
	private TextView mTextViewCounter;

	/**
	 * Set once in onCreate before any init method runs, because both initGenericView and the short
	 * URL request body depend on it.
	 */
	private SocialMediaAccount.AccountType mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress feature must be requested before setContentView, or mLoadingAction has no
		// indeterminate spinner to toggle.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_social_post);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mEditTextPost = (EditText) findViewById(R.id.edit_text_post);

		// Extras are required here, since getSerializable and getBoolean are called on the bundle
		// without a null check.
		Bundle bundle = getIntent().getExtras();
		mType = (SocialMediaAccount.AccountType) bundle
				.getSerializable("account_type");

		if (mType == null) {
			// A missing type falls back to UNKNOW, which initGenericView handles like Facebook, so
			// no counter is set up.
			mType = SocialMediaAccount.AccountType.UNKNOW;
			LogIt.w(SocialMediaPostActivity.class, "Unknow account type");
		}

		// The review flag wins when both flags are set; with neither flag the text stays empty.
		if (bundle.getBoolean("is_review", false)) {
			initViewForReview(bundle);
		} else if (bundle.getBoolean("is_mention", false)) {
			initViewForMention(bundle);
		}

		// Runs after the prefill so that the initial Twitter counter reflects the prefilled text.
		initGenericView();
	}

	private void initGenericView() {
		if (mType == SocialMediaAccount.AccountType.FACEBOOK
				|| mType == SocialMediaAccount.AccountType.UNKNOW) {
			// Facebook and unknown accounts hide the counter layout and title the action bar, and
			// mTextViewCounter stays null for them.
			findViewById(R.id.layout).setVisibility(View.GONE);
			getSupportActionBar()
					.setTitle(getString(R.string.post_to_facebook));
		} else if (mType == SocialMediaAccount.AccountType.TWITTER) {
			mTextViewCounter = (TextView) findViewById(R.id.label);

			// Twitter shows its title in the toolbar's own text view instead of the action bar
			// title.
			TextView title = (TextView) findViewById(R.id.toolbar_title);
			title.setText(getString(R.string.post_to_twitter));

			mEditTextPost.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					MAX_LENGTH_POST) });
			// The watcher is attached after the prefill, so setText never fired onTextChanged and
			// the starting count is computed just below.
			mEditTextPost.addTextChangedListener(this);

			int length = mEditTextPost.getText().toString().length();
			// Clamps at zero when the prefill already fills the limit. For example, 100 prefilled
			// characters show 40, and 150 show 0.
			if (length >= MAX_LENGTH_POST) {
				mTextViewCounter.setText("0");
			} else {
				mTextViewCounter.setText(String.valueOf(MAX_LENGTH_POST - length));
			}
		}
	}

	/**
	 * Fills the post at once with the full review URL. ShortUrlListener swaps in the short URL if
	 * the request succeeds.
	 */
	private void initViewForReview(Bundle bundle) {
		String url = bundle.getString("review_url");
		// default text, fallback if can't get a short url
		mEditTextPost.setText(getString(R.string.message_post_review,
				bundle.getString("review_author"),
				bundle.getString("review_rating"),
				bundle.getString("review_site"), url));

		// try to get a shortUrl
		String endPoint = EndPointBuilder.getShortUrl();
		// Uses mType, so this depends on onCreate having resolved the type before calling here.
		JSONObject json = getShortUrlObject(url, mType);

		mLoadingAction.show();

		// The same loading action goes to the listener so that its base class can control the
		// spinner when the request ends.
		CalvinorApi.postJsonObjectRequest(endPoint, json,
				ShortUrlResponse.class, new ShortUrlListener(mLoadingAction));
	}

	private void initViewForMention(Bundle bundle) {
		MentionTypeManager.EnumMentionType type = (MentionTypeManager.EnumMentionType) bundle
				.getSerializable("mention_type");
		String url = bundle.getString("mention_link");
		String userName = bundle
				.getString("mention_author");

		// Switching on the enum needs "mention_type" to be present, since a null value cannot be
		// switched on.
		switch (type) {
		case PHOTO:
			mEditTextPost.setText(getString(R.string.message_post_photo,
					userName, url));
			break;
		case VIDEO:
			mEditTextPost.setText(getString(R.string.message_post_video,
					userName, url));
			break;
		// The Twitter-specific extras are read only for Twitter mentions.
		case TWITTER:
			SocialMediaDetailActivity.TwitterOption option = (SocialMediaDetailActivity.TwitterOption) bundle
					.getSerializable("twitter_type");
			String twitterUserName = bundle
					.getString("twitter_user");
			String twitterContent = bundle
					.getString("twitter_content");
			initViewForTwitter(option, userName, twitterUserName,
					twitterContent);
			break;
		default:
			// Any other mention type gets a generic message that holds only the link.
			mEditTextPost.setText(getString(R.string.message_post_default, url));
			break;
		}

	}

	private void initViewForTwitter(SocialMediaDetailActivity.TwitterOption option, String userName,
			String twitterUsername, String twitterContent) {
		// A retweet quotes the mention author and the tweet content, a direct message addresses
		// the Twitter user, and every other option uses the reply format for that user.
		switch (option) {
		case RETWEET:
			mEditTextPost.setText(getString(R.string.message_post_re_twitter,
					userName, twitterContent));
			break;
		case DIRECT_MESSAGE:
			mEditTextPost.setText(getString(R.string.message_post_twitter,
					twitterUsername));
			break;
		default:
			mEditTextPost.setText(getString(R.string.message_post_replay_twitter,
					twitterUsername));
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.social_post_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; unknown items are passed to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_post:
			doSocialPost();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void doSocialPost() {
		Bundle bundle = getIntent().getExtras();

		// Starts empty so that a missing bundle leads to the not-a-social-account toast rather
		// than a request.
		String accountEndPoint = "";
		if (bundle != null) {
			accountEndPoint = bundle.getString("endpoint");
		}

		if (!TextUtils.isEmpty(accountEndPoint)) {
			// build post params
			JSONObject json = new JSONObject();
			// If a put fails, the error is logged and the request is still sent with whatever
			// fields were added.
			try {
				json.put("post", mEditTextPost.getText()
						.toString());
				json.put("account", accountEndPoint);
			} catch (JSONException e) {
				LogIt.e(SocialMediaPostActivity.class, e, e.getMessage());
				e.printStackTrace();
			}

			// call service
			String endPoint = CalvinorApplication.getPreferences()
					.getCurrentActiveItem().getSocialMedia();
			CalvinorApi.postJsonObjectRequest(endPoint, json,
					JSONObject.class,
					new PostMediaListener(new ProgressBarAction(this)));

		} else {
			showToast(getString(R.string.not_social_account));
		}

	}

	private void showToast(String message) {
		// Empty or null messages are skipped, so an error without a message shows nothing.
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(SocialMediaPostActivity.this, message,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clamped at 0 like the initial value in initGenericView.
		mTextViewCounter.setText(String.valueOf(Math.max(0, MAX_LENGTH_POST - s.length())));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing to do here
	}

	@Override
	public void afterTextChanged(Editable s) {
		// nothing to do here
	}

	/**
	 * Builds the request body for the short url service.
	 */
	private JSONObject getShortUrlObject(String url, SocialMediaAccount.AccountType type) {
		JSONObject json = new JSONObject();
		// On a JSONException the object is returned with whatever fields were set before the
		// failure.
		try {
			json.put("originalUrl", url);
			json.put("shareType", type.toString());
		} catch (JSONException e) {
			LogIt.e(SocialMediaPostActivity.class, e, e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Toggles the indeterminate toolbar progress requested in onCreate; it is used only for the
	 * short URL request.
	 */
	private ServiceAction mLoadingAction = new ServiceAction() {

		@Override
		public void show() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void hide() {
			setSupportProgressBarIndeterminateVisibility(false);
		}
	};

	/**
	 * Handles the result of the post request: success closes the screen, errors toast the Volley
	 * message, and the auth and force-update dialogs go to activity helpers.
	 */
	private class PostMediaListener extends
			BaseNetworkListener<JSONObject> {

		public PostMediaListener(ServiceAction loadingAction) {
			super(loadingAction);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			showToast(error.getMessage());
		}

		@Override
		public void onResponse(JSONObject response) {
			// The base handling runs first, and then the screen closes because the post is done.
			super.onResponse(response);

			finish();
		}

		@Override
		public void displayAuthorizationFailDialog() {
			DialogUtil.showAuthFailedDialog(SocialMediaPostActivity.this);
		}

		@Override
		public void displayForceUpdateDialog(String message, String url) {
			showForceUpdateMessage(message, url);
		}

	}

	/**
	 * Puts the short url into the review post text.
	 */
	private class ShortUrlListener extends
			BaseNetworkListener<ShortUrlResponse> {

		public ShortUrlListener(ServiceAction loadingAction) {
			super(loadingAction);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);

			// On failure the long URL stays in the text, and the keyboard opens so the user can
			// edit or send it as is.
			mEditTextPost.requestFocus();
			DeviceUtil.showSoftInput(mEditTextPost,
					SocialMediaPostActivity.this);

		}

		@Override
		public void onResponse(ShortUrlResponse response) {
			super.onResponse(response);

			Bundle bundle = getIntent().getExtras();

			// Swaps the full URL for the short one in the current text, so edits the user made
			// while the request was running stay. A missing URL was written as "null" by the prefill.
			mEditTextPost.setText(mEditTextPost.getText().toString().replace(
					String.valueOf(bundle.getString("review_url")), response.shortUrl));

		}

		@Override
		public void displayAuthorizationFailDialog() {
			DialogUtil.showAuthFailedDialog(SocialMediaPostActivity.this);
		}

		@Override
		public void displayForceUpdateDialog(String message, String url) {
			showForceUpdateMessage(message, url);
		}

	}

	/**
	 * Inner class representing the response of the shortUrl service.
	 * 
	 */
	private static class ShortUrlResponse {

		/**
		 * Jackson fills these fields from the JSON response; only shortUrl is read, when the URL
		 * is replaced in the post text.
		 */
		@JsonProperty("originalUrl")
		private String originalUrl;

		@JsonProperty("shortUrl")
		private String shortUrl;

		@JsonProperty("shareType")
		private String shareType;

	}

}
