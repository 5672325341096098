/*
 * Reads the conversation type, target and title from the launching URI in initView. It sets the
 * toolbar title, falling back to the target id, and adds the chat fragment only when the frame is
 * empty. The options menu offers settings only for a private chat with a known target. onDestroy
 * posts an event so the unread total is recomputed.
 */
package com.syrimex.hlstreet.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

/**
 * 会话界面: opened by rong://{package}/conversation/{type}?targetId=&title= (private chats,
 * customer service, the new-message notification). It hosts the chat's ConversationFragment,
 * which reads the conversation from this screen's intent; for a private chat the menu opens
 * DialogueSettingActivity with the other member's user_id.
 */
public class ConversationActivity extends BaseActivity {

    private Toolbar mToolbar;

    /**
     * 会话类型 (lower-case name, e.g. "private")
     */
    private String type = "";
    private String targetId = "";
    private String title = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_conversation;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.conversation_toolbar);
        Uri uri = getIntent().getData();
        if (uri != null) {
            type = uri.getLastPathSegment();
            targetId = uri.getQueryParameter("targetId");
            title = uri.getQueryParameter("title");
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // With no title, for example in the URI above, the bar shows "42".
            actionBar.setTitle(TextUtils.isEmpty(title) ? targetId : title);
        }
        // After a recreation the fragment manager restores the old fragment into the frame, so
        // adding unconditionally would stack a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.conversation_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conversation_frame, new ConversationFragment())
                    .commit();
        }
    }

    private boolean isPrivate() {
        // Compares the type case-insensitively; a null type gives false.
        return Conversation.ConversationType.PRIVATE.getName().equalsIgnoreCase(type);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built after onCreate, so type and targetId are already filled from the URI.
        if (isPrivate() && !TextUtils.isEmpty(targetId)) {
            getMenuInflater().inflate(R.menu.menu_conversation, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_conversation_setting) {
            Bundle bundle = new Bundle();
            // The chat partner's id goes to the settings screen under the key "user_id".
            bundle.putString("user_id", targetId);
            readyGo(DialogueSettingActivity.class, bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 读过的私信不再算未读
        EventBus.getDefault().post(new MessageTotalCountEvent());
    }
}
