/*
 * Binds PhotoFragment's siv field to the fragment_photo_siv view on bind, failing if the layout
 * lacks it, and sets the field back to null on unbind.
 */
package com.syrimex.hlstreet.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.draweeview.PhotoDraweeView;

public class PhotoFragment$$ViewBinder<T extends PhotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_photo_siv, "field 'siv'");
    target.siv = finder.castView(view, R.id.fragment_photo_siv, "field 'siv'");
  }

  @Override public void unbind(T target) {
    target.siv = null;
  }
}
