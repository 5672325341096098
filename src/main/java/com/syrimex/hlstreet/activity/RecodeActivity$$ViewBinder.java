/*
 * Looks up four required views in the source by id, casts each one to the type of the matching
 * RecodeActivity field and stores it there; unbind clears those same four fields. bind has to run
 * before the activity reads the fields, and after unbind they hold null again.
 */
package com.syrimex.hlstreet.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class RecodeActivity$$ViewBinder<T extends RecodeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field text only feeds the error message that the finder raises when an id is not
   * found or the view cannot be cast.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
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
   * Dropping the references means the activity no longer holds on to its old views once they are
   * gone.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mAppBarLayout = null;
    target.mViewPager = null;
  }
}
