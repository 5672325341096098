/*
 * Connects the views of PersonalInformationActivity's layout to its six annotated fields, and
 * clears those fields again. bind runs a find-then-cast pair for each field against the source, so
 * each field is filled from the layout id named in its Bind annotation. unbind sets the same six
 * fields back to null. The quoted field names go to the finder only as descriptions for its error
 * messages.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class PersonalInformationActivity$$ViewBinder<T extends PersonalInformationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent, so a layout missing
    // any of these ids stops binding at that step.
    view = finder.findRequiredView(source, R.id.personal_infomation_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.personal_infomation_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.personal_infomation_tablayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.personal_infomation_tablayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.personal_infomation_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.personal_infomation_viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.personal_infomation_header, "field 'iv_avatar'");
    target.iv_avatar = finder.castView(view, R.id.personal_infomation_header, "field 'iv_avatar'");
    view = finder.findRequiredView(source, R.id.personal_infomation_goto, "field 'iv_goto'");
    target.iv_goto = finder.castView(view, R.id.personal_infomation_goto, "field 'iv_goto'");
    view = finder.findRequiredView(source, R.id.personal_infomation_needs, "field 'tv_needs'");
    target.tv_needs = finder.castView(view, R.id.personal_infomation_needs, "field 'tv_needs'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.iv_avatar = null;
    target.iv_goto = null;
    target.tv_needs = null;
  }
}
