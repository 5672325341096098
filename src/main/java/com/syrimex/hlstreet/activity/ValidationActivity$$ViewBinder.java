/*
 * Attaches the six views of the phone validation screen to the matching fields of a
 * ValidationActivity and later detaches them. bind looks up each id in source through the finder,
 * which fails when the view is missing, then casts it to the field's type. The quoted field name
 * is only used to describe the failure.
 */
package com.syrimex.hlstreet.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class ValidationActivity$$ViewBinder<T extends ValidationActivity> implements ButterKnife.ViewBinder<T> {
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.validation_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.validation_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.validation_phone, "field 'phoneEt'");
    target.phoneEt = finder.castView(view, R.id.validation_phone, "field 'phoneEt'");
    view = finder.findRequiredView(source, R.id.validation_code, "field 'codeEt'");
    target.codeEt = finder.castView(view, R.id.validation_code, "field 'codeEt'");
    view = finder.findRequiredView(source, R.id.validation_getcode, "field 'getcodeBtn'");
    target.getcodeBtn = finder.castView(view, R.id.validation_getcode, "field 'getcodeBtn'");
    view = finder.findRequiredView(source, R.id.validation_protocol_tv, "field 'protocolTv'");
    target.protocolTv = finder.castView(view, R.id.validation_protocol_tv, "field 'protocolTv'");
    view = finder.findRequiredView(source, R.id.validation_protocol_ll, "field 'protocolLl'");
    target.protocolLl = finder.castView(view, R.id.validation_protocol_ll, "field 'protocolLl'");
  }

  /**
   * Sets every bound field back to null, so the activity must not use these views after this call.
   */
  public void unbind(T target) {
    target.mToolbar = null;
    target.phoneEt = null;
    target.codeEt = null;
    target.getcodeBtn = null;
    target.protocolTv = null;
    target.protocolLl = null;
  }
}
