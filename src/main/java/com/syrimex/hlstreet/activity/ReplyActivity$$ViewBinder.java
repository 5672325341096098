/*
 * Fills ReplyActivity's view fields for ButterKnife: bind finds the toolbar, the block list and
 * three buttons by id in the source and casts each one into its field, and a missing id fails with
 * an error that names the quoted field. unbind clears the same five fields again.
 */
package com.syrimex.hlstreet.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.syrimex.hlstreet.R;

public class ReplyActivity$$ViewBinder<T extends ReplyActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;

        view = finder.findRequiredView(source, R.id.post_topic_toolbar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.post_topic_toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.post_topic_rcv, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.post_topic_rcv, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.post_topic_addtext, "field 'ib_addtext'");
        target.ib_addtext = finder.castView(view, R.id.post_topic_addtext, "field 'ib_addtext'");
        view = finder.findRequiredView(source, R.id.post_topic_addpicture, "field 'ib_addpicture'");
        target.ib_addpicture = finder.castView(view, R.id.post_topic_addpicture, "field 'ib_addpicture'");
        view = finder.findRequiredView(source, R.id.post_topic_ok, "field 'btn_ok'");
        target.btn_ok = finder.castView(view, R.id.post_topic_ok, "field 'btn_ok'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here, so the activity keeps no view references after
        // unbinding; a newly bound field needs a line in both methods.
        target.mToolbar = null;
        target.mRecyclerView = null;
        target.ib_addtext = null;
        target.ib_addpicture = null;
        target.btn_ok = null;
    }
}
