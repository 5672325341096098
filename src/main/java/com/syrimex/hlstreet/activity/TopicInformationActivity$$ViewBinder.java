/*
 * Binds five views of the topic detail layout to the activity's fields by resource id. It also
 * clears those fields again. bind looks up each id in source through the ButterKnife finder and
 * casts it to the field's type. The quoted field name is the description the finder uses if a view
 * is missing. unbind sets every field back to null, and the activity's later null checks on
 * mRecyclerView depend on that.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.loadview.ExtendedRecyclerView;

public class TopicInformationActivity$$ViewBinder<T extends com.syrimex.hlstreet.activity.TopicInformationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call is paired with castView on the same id, so a layout that lacks an
   * id or holds a view of the wrong type fails here, at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_info_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.topic_info_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.topic_info_rcv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.topic_info_rcv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.topic_info_praise, "field 'ib_praise'");
    target.ib_praise = finder.castView(view, R.id.topic_info_praise, "field 'ib_praise'");
    view = finder.findRequiredView(source, R.id.topic_info_reply_num, "field 'tv_replynum'");
    target.tv_replynum = finder.castView(view, R.id.topic_info_reply_num, "field 'tv_replynum'");
    view = finder.findRequiredView(source, R.id.topic_info_reply_poster, "field 'tv_replyposter'");
    target.tv_replyposter = finder.castView(view, R.id.topic_info_reply_poster, "field 'tv_replyposter'");
  }

  /**
   * Clears exactly the five fields that bind set, so callbacks that arrive after unbinding see
   * null instead of a detached view.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mRecyclerView = null;
    target.ib_praise = null;
    target.tv_replynum = null;
    target.tv_replyposter = null;
  }
}
