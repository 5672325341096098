/*
 * Attaches the toolbar and WebView of the web screen to a WebActivity's fields, failing when
 * either id is missing from source. unbind nulls both fields, so the views must not be used after
 * it.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.web_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_webview, "field 'webView'");
  }

  public void unbind(T target) {
    target.mToolbar = null;
    target.webView = null;
  }
}
