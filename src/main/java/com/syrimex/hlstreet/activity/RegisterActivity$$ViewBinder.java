/*
 * Looks up six required views in the source by id, casts each one to the type of the matching
 * RegisterActivity field and assigns it. unbind sets the same six fields back to null. The
 * activity may only use these fields between the two calls.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field name if its id is missing or the view's type does not
   * fit the field.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.register_phone, "field 'phoneEt'");
    target.phoneEt = finder.castView(view, R.id.register_phone, "field 'phoneEt'");
    view = finder.findRequiredView(source, R.id.register_password1, "field 'passwordEt1'");
    target.passwordEt1 = finder.castView(view, R.id.register_password1, "field 'passwordEt1'");
    view = finder.findRequiredView(source, R.id.register_password2, "field 'passwordEt2'");
    target.passwordEt2 = finder.castView(view, R.id.register_password2, "field 'passwordEt2'");
    view = finder.findRequiredView(source, R.id.register_name, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.register_name, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.register_goto, "field 'gotoBtn'");
    target.gotoBtn = finder.castView(view, R.id.register_goto, "field 'gotoBtn'");
  }

  /**
   * Clearing every bound field stops the activity from keeping views it no longer shows.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.phoneEt = null;
    target.passwordEt1 = null;
    target.passwordEt2 = null;
    target.nameTv = null;
    target.gotoBtn = null;
  }
}
