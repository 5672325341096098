/*
 * Shows a web page in a WebView under a toolbar titled from the launch extras. getBundleExtras
 * reads url and title, and initView configures the WebView and loads the url. MyWebViewClient
 * keeps link navigation inside the view and shows a progress dialog from page start until the page
 * finishes or an SSL error arrives.
 */
package com.syrimex.hlstreet.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;

/**
 * 公用 WebView
 */

public class WebActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.web_webview)
    WebView webView;
    private String title, url;
    private MaterialDialog mDialog;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        url = extras.getString("url", "");
        title = extras.getString("title", "");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(title);
            // Built only when an action bar exists, so the client's callbacks null-check it.
            mDialog = new MaterialDialog.Builder(this)
                    .content("正在加载...")
                    .progress(true, 0).theme(Theme.DARK)
                    .contentColorRes(R.color.white)
                    .cancelable(false).build();

            // JavaScript is on. The wide viewport plus overview mode fit the page to the screen
            // width. Pinch zoom works while the on-screen zoom buttons stay hidden.
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setDisplayZoomControls(false);
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setSupportZoom(true);

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // Prefix a scheme only when the url has none
            String load_url = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
            webView.loadUrl(load_url);
            webView.setWebViewClient(new MyWebViewClient());
        }
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mDialog != null) {
                mDialog.show();
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loading the url in this same view and returning true keeps every followed link inside
         * this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        /**
         * The dialog is dismissed first because the superclass handling ends the load, so
         * onPageFinished may not be relied on to close it.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            super.onReceivedSslError(view, handler, error);
        }

    }
}
