/*
 * Shows the reply page in a WebView and passes the options menu's confirm item to the host
 * activity through RespondListener. newInstance stores the endpoint and a bottom-bar flag as
 * arguments, onCreate reads them, and onCreateView builds the view and loads the endpoint. Every
 * link followed stays in this WebView, a progress bar replaces the page while it loads, and four
 * image buttons close the activity, reload the page, or move back and forward in its history.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.util.LogIt;

public class RespondWebviewFragment extends Fragment implements View.OnClickListener {

	private WebView mWebView;
	private String mEndPoint;
	private ImageView mCloseBtn;
	private ProgressBar mProgressBar;
	private ImageView mRefreshBtn;
	private ImageView mBackButton;
	private ImageView mForwardButton;
	/**
	 * Set from the arguments; false hides the bottom action bar and its text.
	 */
	private boolean mDisplayBottomBar = true;
	private static final String BOTTOM_BAR = "bottom_bar";
	private RespondListener mRespondListener;

	/**
	 * Values go into the arguments bundle, which the framework keeps when it re-creates the
	 * fragment.
	 */
	public static RespondWebviewFragment newInstance(String endPoint, boolean displayBottomBar) {
		RespondWebviewFragment respondWebviewFragment = new RespondWebviewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("endpoint", endPoint);
		bundle.putBoolean(BOTTOM_BAR, displayBottomBar);
		respondWebviewFragment.setArguments(bundle);
		return respondWebviewFragment;
	}

	/**
	 * Empty public constructor that the framework uses to re-create the fragment; its state then
	 * comes from the arguments.
	 */
	public RespondWebviewFragment() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_response_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// confirm_response comes from add_response_menu, inflated above; the host activity decides
		// what confirming does.
		if(item.getItemId() == R.id.confirm_response){
			mRespondListener.onRespondConfirmed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Fails at attach time, with a clearer message, when the host activity does not
			// implement RespondListener.
			mRespondListener = (RespondListener)activity;
		} catch (ClassCastException e){
			throw new ClassCastException(activity.toString()
					+ " must implement RespondListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// getArguments is non-null only when the fragment was made through newInstance or
		// re-created from it.
		mEndPoint = getArguments().getString("endpoint");
		mDisplayBottomBar = getArguments().getBoolean(BOTTOM_BAR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_webview_fragment, container, false);
		mWebView = (WebView) v.findViewById(R.id.web_view);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mCloseBtn = (ImageView) v.findViewById(R.id.close_btn);
		mRefreshBtn = (ImageView) v.findViewById(R.id.refresh_btn);
		mBackButton = (ImageView) v.findViewById(R.id.back_btn);
		mForwardButton = (ImageView) v.findViewById(R.id.forward_btn);

		if (!mDisplayBottomBar) {
			// INVISIBLE rather than GONE keeps their space in the layout.
			v.findViewById(R.id.slider_bottom_actionbar).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.bottom_bar_text).setVisibility(View.INVISIBLE);
		}
		mCloseBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mForwardButton.setOnClickListener(this);

		mWebView.setInitialScale(1);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new ResponseWebViewClient());

		// createInstance must run before getInstance, which is why the two calls come in this
		// order.
		CookieSyncManager.createInstance(getActivity());
		CookieSyncManager.getInstance().startSync();

		mWebView.loadUrl(mEndPoint);

		return v;
	}

	private class ResponseWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every navigation inside this WebView
			// rather than handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogIt.d(RespondWebviewFragment.class, "Respond URL finished to load");
			toggleViews(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogIt.d(RespondWebviewFragment.class, "Respond URL started to loading");
			toggleViews(true);
			super.onPageStarted(view, url, favicon);

		}
	}

	/**
	 * true shows the progress bar and hides the page, and false does the reverse; the client calls
	 * it when each load starts and finishes.
	 */
	private void toggleViews(boolean loading) {
		if (!loading) {
			mProgressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_btn:
				// Close ends the whole host activity, not only this fragment.
				getActivity().finish();
				break;
			case R.id.refresh_btn:
				mWebView.reload();
				break;
			case R.id.back_btn:
				mWebView.goBack();
				break;
			case R.id.forward_btn:
				mWebView.goForward();
				break;
		}
	}

	public interface RespondListener{
		void onRespondConfirmed();
	}
}
