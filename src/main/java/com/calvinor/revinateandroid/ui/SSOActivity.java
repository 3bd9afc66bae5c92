/*
 * Runs a single sign-on login page in a WebView and returns its outcome to the launching activity.
 * Cookies are cleared before the page named by the "endpoint" extra loads. Each URL the WebView
 * navigates to or finishes is passed to evaluateUrl. When one starts with CALLBACK_URL, its token,
 * email and error query parameters are copied onto the launching intent, the result is set to
 * RESULT_OK and the activity finishes. The cancel button instead returns RESULT_CANCELED.
 */
package com.calvinor.revinateandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvinor.revinateandroid.R;

public class SSOActivity extends BaseFragmentActivity implements View.OnClickListener {
    private WebView mWebView;
    private ImageView mGoBackButton;
    private ProgressBar mProgressBar;

    /**
     * Extra keys for the result; they match the query parameter names read from the callback URL.
     */
    public static final String TOKEN = "token";
    public static final String ERROR = "error";
    public static final String EMAIL = "email";

    private static final String CALLBACK_URL = "calvinor://ssologin/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Reuses the web view layout: close and forward are hidden, the cancel button is shown,
        // and back stays disabled until a finished page leaves history to go back to.
        findViewById(R.id.close_btn).setVisibility(View.GONE);
        findViewById(R.id.back_btn).setEnabled(false);
        findViewById(R.id.forward_btn).setVisibility(View.GONE);

        findViewById(R.id.refresh_btn).setOnClickListener(this);
        mGoBackButton = (ImageView) findViewById(R.id.back_btn);
        View cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(this);
        mGoBackButton.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setInitialScale(1);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing every cookie before loading means a session left over from an earlier login is
        // not reused.
        cookieManager.removeAllCookie();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for the callback URL stops the WebView from loading it after the
                // result has been recorded.
                if (evaluateUrl(url)) {
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                mGoBackButton.setEnabled(mWebView.canGoBack());
                //also check the finished page for the callback url
                if (evaluateUrl(url)) {
                    finish();
                }
            }
        });

        String url = getIntent().getStringExtra("endpoint");
        mWebView.loadUrl(url);
    }

    private boolean evaluateUrl(String url) {
        boolean handleURL = (url.startsWith(CALLBACK_URL));
        if (handleURL) {
            Uri uri = Uri.parse(url);
            String jwtToken = uri.getQueryParameter(TOKEN);
            String email = uri.getQueryParameter(EMAIL);
            String error = uri.getQueryParameter(ERROR);
            // Deliver the credentials to the calling activity
            Intent data = getIntent();
            data.putExtra(TOKEN, jwtToken);
            data.putExtra(EMAIL, email);
            data.putExtra(ERROR, error);
            setResult(Activity.RESULT_OK, data);
        }
        return handleURL;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                Intent data = getIntent();
                setResult(Activity.RESULT_CANCELED, data);
                finish();
                break;
            case R.id.back_btn:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.refresh_btn:
                mWebView.reload();
                break;
        }
    }
}
