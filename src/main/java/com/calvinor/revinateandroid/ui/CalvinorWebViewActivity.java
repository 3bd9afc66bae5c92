/*
 * Full-screen browser activity that loads the URL passed as the intent's EXTRA_TEXT and offers
 * close, refresh, back and forward buttons. The back and forward buttons start disabled and are
 * re-enabled after each page finishes, according to the WebView's history. onClick maps each
 * button to finish, reload or a step through history.
 */
package com.calvinor.revinateandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.util.LogIt;

public class CalvinorWebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private WebView mWebView;
    private ImageView mGoForwardButton;
    private ImageView mGoBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        View homeView = findViewById(android.R.id.home);
        if (homeView != null) {
            homeView.setPadding(0, 0, 8, 0);
        }

        // Stays empty when EXTRA_TEXT is missing, so loadUrl below is given an empty string.
        String url = "";

        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else {
            LogIt.w(CalvinorWebViewActivity.class, "no url to load");
        }

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        mGoBackButton = (ImageView) findViewById(R.id.back_btn);
        mGoForwardButton = (ImageView) findViewById(R.id.forward_btn);
        mGoBackButton.setOnClickListener(this);
        mGoForwardButton.setOnClickListener(this);
        // Both start disabled because a fresh WebView has no history to move through until the
        // first page finishes.
        mGoForwardButton.setEnabled(false);
        mGoBackButton.setEnabled(false);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Refreshed after every finished page so the buttons match the WebView's current
                // back and forward history.
                mGoForwardButton.setEnabled(mWebView.canGoForward());
                mGoBackButton.setEnabled(mWebView.canGoBack());
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.back_btn:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.forward_btn:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.refresh_btn:
                mWebView.reload();
                break;
        }
    }
}
