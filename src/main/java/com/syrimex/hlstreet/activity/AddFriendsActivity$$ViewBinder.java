/*
 * Connects AddFriendsActivity's eight view fields to the views in its layout through ButterKnife.
 * bind looks up each id in source with findRequiredView, which fails if the view is missing.
 * castView then casts the view to the field's type, and the quoted field name is used only in the
 * error message when either step fails. unbind sets the same eight fields back to null so the
 * activity no longer holds references to the views.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syrimex.hlstreet.R;

public class AddFriendsActivity$$ViewBinder<T extends AddFriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair is one lookup and one cast for the same id; if the layout puts a view of another
    // type under an id, castView fails rather than assigning it.
    view = finder.findRequiredView(source, R.id.add_friends_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.add_friends_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.add_friends_header, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.add_friends_header, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.add_friends_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.add_friends_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.add_friends_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.add_friends_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.add_friends_header_rl, "field 'addFriendsHeaderRl'");
    target.addFriendsHeaderRl = finder.castView(view, R.id.add_friends_header_rl, "field 'addFriendsHeaderRl'");
    view = finder.findRequiredView(source, R.id.add_friends_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.add_friends_content, "field 'tv_content'");
    view = finder.findRequiredView(source, R.id.add_friends_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.add_friends_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.add_friends_ok, "field 'btn_ok'");
    target.btn_ok = finder.castView(view, R.id.add_friends_ok, "field 'btn_ok'");
  }

  /**
   * Clears exactly the fields that bind filled, so the activity releases every view reference it
   * was given.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.avatar = null;
    target.tv_name = null;
    target.tv_time = null;
    target.addFriendsHeaderRl = null;
    target.tv_content = null;
    target.btn_cancel = null;
    target.btn_ok = null;
  }
}
