/*
 * Shows one static page, chosen by a serialized UrlStaticOption argument, inside a WebView.
 * onCreate turns the option into a URL through EndPointBuilder. onCreateView sets up the WebView
 * and loads that URL. If EndPointBuilder has no URL yet, it requests the static URL list from the
 * API and loads the page once StaticUrlListener receives it. For the FAQ option a custom client
 * sends PDF links through the Google Docs viewer and hands mailto links to an email app.
 */
package com.calvinor.revinateandroid.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvinor.revinateandroid.R;
import com.calvinor.revinateandroid.bo.StaticUrl;
import com.calvinor.revinateandroid.net.BaseNetworkListener;
import com.calvinor.revinateandroid.net.EndPointBuilder;
import com.calvinor.revinateandroid.net.CalvinorApi;
import com.calvinor.revinateandroid.net.ServiceAction;
import com.calvinor.revinateandroid.util.DeviceUtil;
import com.calvinor.revinateandroid.util.DialogUtil;
import com.calvinor.revinateandroid.util.LogIt;
import com.calvinor.revinateandroid.util.ProgressBarAction;

import java.util.List;

public class CalvinorStaticOptionFragment extends BaseMenuFragmentNetwork {
    private static final String OPTION = "option";
    private static final String GDRIVE_URL = "https://docs.google.com/gview?embedded=true&url=";
    private static final String PDF_EXTENSION = "pdf";
    private static final String MAILTO = "mailto:";
    private WebView mWebView;
    private ProgressBarAction mProgressBarAction;
    private String mEndPoint;
    private EndPointBuilder.UrlStaticOption mStaticOption;

    //using gdoc viewer to view the pdfs

    public static CalvinorStaticOptionFragment newInstance(EndPointBuilder.UrlStaticOption option) {
        CalvinorStaticOptionFragment instance = new CalvinorStaticOptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(OPTION, option);
        instance.setArguments(args);
        return  instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStaticOption = (EndPointBuilder.UrlStaticOption) getArguments().getSerializable(OPTION);
        // This can be empty when the static URL list has not been fetched yet; onCreateView checks
        // for that before loading.
        mEndPoint = EndPointBuilder.getStaticUrlEndPoint(mStaticOption);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_webview, container, false);
        mNavMenuListener.onFragmentSelected(this);
        view.findViewById(R.id.layout_social_media).setVisibility(View.GONE);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.setInitialScale(1);
        mWebView.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        if (mStaticOption == EndPointBuilder.UrlStaticOption.FAQ) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (!url.contains(GDRIVE_URL) && url.endsWith(PDF_EXTENSION)) {
                        view.stopLoading();
                        view.loadUrl(GDRIVE_URL + url);
                        return;
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView start loading the PDF itself, so that
                    // onPageStarted above can swap in the viewer URL.
                    if (!url.contains(GDRIVE_URL) && url.endsWith(PDF_EXTENSION)) {
                        return false;
                    } else if (url.startsWith(MAILTO)) {
                        // Strips the scheme, so "mailto:someone" gives "someone" as the recipient
                        // passed to DeviceUtil. Returning true keeps the WebView from trying to
                        // load the mailto URL.
                        String to = url.replaceFirst(MAILTO, "");
                        DeviceUtil.sendEmailTo(getActivity(), to);
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
        } else {
            // Every other option uses a plain client, which keeps link navigation inside this
            // WebView rather than handing it to an external browser.
            mWebView.setWebViewClient(new WebViewClient());
        }
        mProgressBarAction = new ProgressBarAction(getActivity());
        if (!TextUtils.isEmpty(mEndPoint)) {
            mWebView.loadUrl(mEndPoint);
        } else {
            LogIt.d(CalvinorStaticOptionFragment.class, "Static urls have not being loaded");
            // Falls back to fetching the list of static URLs; the page is then loaded from
            // StaticUrlListener.onResponse instead of here.
            CalvinorApi.getJsonListRequest(EndPointBuilder.getStaticUrls(), StaticUrl.class, new StaticUrlListener(mProgressBarAction));
        }

        return view;
    }

    /**
     * Receives the static URL list and caches it in EndPointBuilder, so later instances find a
     * non-empty endpoint in onCreate. It then resolves and loads this fragment's own page.
     */
    private class StaticUrlListener extends BaseNetworkListener<List<StaticUrl>> {
        public StaticUrlListener(ServiceAction action) {
            super(action);
        }

        @Override
        public void onResponse(List<StaticUrl> response) {
            super.onResponse(response);
            EndPointBuilder.setStaticEndPointList(response);
            mEndPoint = EndPointBuilder.getStaticUrlEndPoint(mStaticOption);
            mWebView.loadUrl(mEndPoint);
        }

        /**
         * Authorization failures and forced-update notices are forwarded to the shared dialog
         * helpers and the base class.
         */
        @Override
        public void displayAuthorizationFailDialog() {
            DialogUtil.showAuthFailedDialog(getActivity());
        }

        @Override
        public void displayForceUpdateDialog(String message, String url) {
            showForceUpdateMessage(message, url);
        }
    }
}
