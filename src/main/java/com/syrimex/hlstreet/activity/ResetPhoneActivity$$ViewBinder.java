/*
 * Looks up the toolbar, the phone and password inputs and the commit button of the phone-change
 * screen in the given source, stores them in the activity's fields, and clears them on unbind.
 * Each lookup is required, so a missing id or a view of another class fails at bind time.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class ResetPhoneActivity$$ViewBinder<T extends ResetPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.reset_phone_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.reset_phone_phone, "field 'tv_phone'");
    view = finder.findRequiredView(source, R.id.reset_phone_password, "field 'tv_password'");
    target.tv_password = finder.castView(view, R.id.reset_phone_password, "field 'tv_password'");
    view = finder.findRequiredView(source, R.id.reset_phone_commit, "field 'btn_commit'");
    target.btn_commit = finder.castView(view, R.id.reset_phone_commit, "field 'btn_commit'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.tv_phone = null;
    target.tv_password = null;
    target.btn_commit = null;
  }
}
