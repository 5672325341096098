/*
 * Copies view references from an inflated layout into the fields of a SetupActivity, and clears
 * them again. bind looks up each view by resource id in the given source, casts it to the field's
 * type and assigns it. unbind sets the same nine fields back to null, so it is called after bind
 * once the views are no longer needed.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class SetupActivity$$ViewBinder<T extends com.syrimex.hlstreet.activity.SetupActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView treats each id as mandatory, and the quoted field name is the description
    // used in the error if the layout lacks that view.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // castView converts the found View to the declared field type, here a Toolbar, so a layout
    // element of another type fails at bind time instead of later.
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.setup_tv1, "field 'setupTv1'");
    target.setupTv1 = finder.castView(view, R.id.setup_tv1, "field 'setupTv1'");
    view = finder.findRequiredView(source, R.id.setup_cache, "field 'setup_cache'");
    target.setup_cache = finder.castView(view, R.id.setup_cache, "field 'setup_cache'");
    view = finder.findRequiredView(source, R.id.setup_tv2, "field 'setupTv2'");
    target.setupTv2 = finder.castView(view, R.id.setup_tv2, "field 'setupTv2'");
    view = finder.findRequiredView(source, R.id.setup_tv3, "field 'setupTv3'");
    target.setupTv3 = finder.castView(view, R.id.setup_tv3, "field 'setupTv3'");
    view = finder.findRequiredView(source, R.id.setup_tv4, "field 'setupTv4'");
    target.setupTv4 = finder.castView(view, R.id.setup_tv4, "field 'setupTv4'");
    view = finder.findRequiredView(source, R.id.setup_tv5, "field 'setupTv5'");
    target.setupTv5 = finder.castView(view, R.id.setup_tv5, "field 'setupTv5'");
    view = finder.findRequiredView(source, R.id.setup_tv6, "field 'setupTv6'");
    target.setupTv6 = finder.castView(view, R.id.setup_tv6, "field 'setupTv6'");
    view = finder.findRequiredView(source, R.id.setup_tv7, "field 'setupTv7'");
    target.setupTv7 = finder.castView(view, R.id.setup_tv7, "field 'setupTv7'");
  }

  @Override
  public void unbind(T target) {
    // Dropping the references lets the views be collected once the activity is gone.
    target.mToolbar = null;
    target.setupTv1 = null;
    target.setup_cache = null;
    target.setupTv2 = null;
    target.setupTv3 = null;
    target.setupTv4 = null;
    target.setupTv5 = null;
    target.setupTv6 = null;
    target.setupTv7 = null;
  }
}
