/*
 * Looks up each view of the reset-password screen in the given source and stores it in the
 * matching field of the activity, and clears those fields again on unbind. Each lookup is
 * required, so bind fails if an id is missing from the inflated layout. Each castView converts the
 * view to the field's declared type, so a view of another class fails there as well.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.reset_password_phone, "field 'phoneEt'");
    target.phoneEt = finder.castView(view, R.id.reset_password_phone, "field 'phoneEt'");
    view = finder.findRequiredView(source, R.id.reset_password, "field 'passwordEt1'");
    target.passwordEt1 = finder.castView(view, R.id.reset_password, "field 'passwordEt1'");
    view = finder.findRequiredView(source, R.id.reset_password2, "field 'passwordEt2'");
    target.passwordEt2 = finder.castView(view, R.id.reset_password2, "field 'passwordEt2'");
    view = finder.findRequiredView(source, R.id.reset_password_commit, "field 'commitBtn'");
    target.commitBtn = finder.castView(view, R.id.reset_password_commit, "field 'commitBtn'");
  }

  /**
   * Drops the activity's references to the bound views so they are not held after the views are
   * released.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.phoneEt = null;
    target.passwordEt1 = null;
    target.passwordEt2 = null;
    target.commitBtn = null;
  }
}
