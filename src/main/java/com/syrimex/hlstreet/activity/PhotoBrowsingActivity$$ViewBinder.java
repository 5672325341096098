/*
 * Binds PhotoBrowsingActivity's toolbar and pager fields from its layout by id in bind, and nulls
 * both in unbind so the activity no longer holds the views.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class PhotoBrowsingActivity$$ViewBinder<T extends PhotoBrowsingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.photo_browsing_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.photo_browsing_pager, "field 'pager'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.pager = null;
  }
}
