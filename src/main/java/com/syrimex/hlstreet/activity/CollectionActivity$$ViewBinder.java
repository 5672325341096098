/*
 * Connects CollectionActivity's toolbar, tab strip, app bar and pager fields to its layout views
 * through ButterKnife. bind finds each required id in source and casts the view to the field's
 * type, failing with the quoted field name if the view is missing or of the wrong type. unbind
 * clears all four fields.
 */
package com.syrimex.hlstreet.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class CollectionActivity$$ViewBinder<T extends CollectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.collection_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.collection_bar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.collection_tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.collection_tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.collection_appbar, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.collection_appbar, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.collection_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.collection_viewpager, "field 'mViewPager'");
  }

  /**
   * Clears exactly the fields bind set, so the activity stops holding its views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mAppBarLayout = null;
    target.mViewPager = null;
  }
}
