package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class MainActivity$$ViewBinder<T extends com.syrimex.hlstreet.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.main_bar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.main_tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.main_tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.main_appbar, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.main_appbar, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.main_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.main_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.main_navigationview, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.main_navigationview, "field 'mNavigationView'");
    view = finder.findRequiredView(source, R.id.main_drawerlayout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.main_drawerlayout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.main_search_et, "field 'search_et'");
    target.search_et = finder.castView(view, R.id.main_search_et, "field 'search_et'");
    view = finder.findRequiredView(source, R.id.main_search_ok, "field 'search_ok'");
    target.search_ok = finder.castView(view, R.id.main_search_ok, "field 'search_ok'");
    view = finder.findRequiredView(source, R.id.main_search_ll, "field 'search_ll'");
    target.search_ll = finder.castView(view, R.id.main_search_ll, "field 'search_ll'");
    view = finder.findRequiredView(source, R.id.main_search_frame, "field 'search_frame'");
    target.search_frame = finder.castView(view, R.id.main_search_frame, "field 'search_frame'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mAppBarLayout = null;
    target.mViewPager = null;
    target.mNavigationView = null;
    target.mDrawerLayout = null;
    target.search_et = null;
    target.search_ok = null;
    target.search_ll = null;
    target.search_frame = null;
  }
}
