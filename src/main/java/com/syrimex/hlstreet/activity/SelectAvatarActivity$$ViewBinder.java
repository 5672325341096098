/*
 * Binds the four views that SelectAvatarActivity uses (the grid, the toolbar and two labels) by
 * resource id in bind, and clears the same four fields again in unbind.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class SelectAvatarActivity$$ViewBinder<T extends com.syrimex.hlstreet.activity.SelectAvatarActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and castView converts the view
    // to the field's type; the quoted field name goes into any error text.
    view = finder.findRequiredView(source, R.id.photo_select_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.photo_select_rcv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.photo_select_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.photo_select_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.photo_select_dir, "field 'select_dir'");
    target.select_dir = finder.castView(view, R.id.photo_select_dir, "field 'select_dir'");
    view = finder.findRequiredView(source, R.id.photo_select_scaning, "field 'select_scaning'");
    target.select_scaning = finder.castView(view, R.id.photo_select_scaning, "field 'select_scaning'");
  }

  @Override
  public void unbind(T target) {
    // Nulling each bound field drops the activity's references to its views once it is unbound.
    target.mRecyclerView = null;
    target.mToolbar = null;
    target.select_dir = null;
    target.select_scaning = null;
  }
}
