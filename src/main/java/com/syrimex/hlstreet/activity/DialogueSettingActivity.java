/*
 * Settings screen for the private conversation with one other user, whose id arrives as the
 * "user_id" extra. initView asks the RongIM client for the conversation's current do-not-disturb
 * status and for the blacklist, reflects both in the two checkboxes, and attaches one shared
 * listener to the controls. Clicking a checkbox sends its new checked state to the client. The
 * clear row deletes the conversation's messages and its saved draft, and the button opens that
 * user's profile.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.database.ConversationDatabase;
import io.rong.database.DraftDao;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class DialogueSettingActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.dialogue_setting_isdisturb)
    CheckBox cb_isDisturb;
    @Bind(R.id.dialogue_setting_isblacklist)
    CheckBox cb_isBlacklist;
    @Bind(R.id.dialogue_setting_clear)
    LinearLayout ll_clear;
    @Bind(R.id.dialogue_setting_look)
    Button btn_look;

    /**
     * Id of the other user, used by every RongIM call and passed to the profile screen as
     * "member_id".
     */
    private String user_id;
    /**
     * Shared by all four controls and dispatched by view id. It re-reads the RongIM client on
     * every click and shows a toast instead of acting when the instance or its client is null. Any
     * exception thrown while handling a click is only printed.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (null == RongIM.getInstance() || null == RongIM.getInstance().getRongIMClient()) {
                    showToast(mToolbar, "链接服务器失败");
                    return;
                }
                RongIMClientWrapper mClient = RongIM.getInstance().getRongIMClient();
                switch (v.getId()) {
                    case R.id.dialogue_setting_isdisturb:
                        // When onClick runs the checkbox has already toggled, so its checked state
                        // is the requested setting: checked maps to DO_NOT_DISTURB and unchecked
                        // to NOTIFY. Success needs no further step because the box already shows
                        // the new state.
                        mClient.setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, user_id,
                                cb_isDisturb.isChecked() ?
                                        Conversation.ConversationNotificationStatus.DO_NOT_DISTURB :
                                        Conversation.ConversationNotificationStatus.NOTIFY
                                , new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                    @Override
                                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        showToast(mToolbar, "操作失败");
                                    }
                                });
                        break;
                    case R.id.dialogue_setting_isblacklist:
                        // The same rule applies: a newly ticked box adds the id to the blacklist,
                        // and unticking removes it.
                        if (cb_isBlacklist.isChecked()) {
                            mClient.addToBlacklist(user_id, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    showToast(mToolbar, "加入黑名单成功");
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    showToast(mToolbar, "操作失败");
                                }
                            });
                        } else {
                            mClient.removeFromBlacklist(user_id, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    showToast(mToolbar, "解除黑名单成功");
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    showToast(mToolbar, "操作失败");
                                }
                            });
                        }
                        break;
                    case R.id.dialogue_setting_clear:
                        // Drafts live in a separate local table, so after the history is cleared
                        // the matching row (PRIVATE type, this user_id) is deleted as well.
                        mClient.clearMessages(Conversation.ConversationType.PRIVATE, user_id, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                ConversationDatabase.getDraftDao().queryBuilder()
                                        .where(DraftDao.Properties.Type.eq(Conversation.ConversationType.PRIVATE),
                                                DraftDao.Properties.Id.eq(user_id))
                                        .buildDelete().executeDeleteWithoutDetachingEntities();
                                showToast(mToolbar, getString(R.string.rc_setting_clear_msg_success));
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                showToast(mToolbar, getString(R.string.rc_setting_clear_msg_fail));
                            }
                        });
                        break;
                    case R.id.dialogue_setting_look:
                        // isMe is true only when an online user exists and its id, turned into a
                        // string, equals user_id exactly.
                        User user = UserDaoHelper.getInstance().getOnlineUser();
                        Bundle bundle = new Bundle();
                        bundle.putString("member_id", user_id);
                        bundle.putBoolean("isMe", null != user && String.valueOf(user.getUser_id()).equals(user_id));
                        readyGo(PersonalInformationActivity.class, bundle);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // With "0" as the default, a missing extra still yields a non-empty id, so the empty check
        // in initView catches only an explicitly empty value.
        user_id = extras.getString("user_id", "0");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_dialogue_setting;
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        // Without an action bar an error toast is shown and no listener is attached, so every
        // control stays inert.
        if (null == mActionBar) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
            return;
        } else
            mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("设置");
        if (TextUtils.isEmpty(user_id))
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        else {
            // The profile button is wired before the client check because opening a profile needs
            // no RongIM call.
            btn_look.setOnClickListener(listener);
            try {
                if (null != RongIM.getInstance() && null != RongIM.getInstance().getRongIMClient()) {
                    RongIMClientWrapper mClient = RongIM.getInstance().getRongIMClient();
                    // The do-not-disturb box gets its listener only once a non-null status
                    // arrives, so it shows the real state before it can send a change. If this
                    // call fails or the client is missing, the box stays inert.
                    mClient.getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, user_id, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            if (null != conversationNotificationStatus) {
                                cb_isDisturb.setChecked(conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                                cb_isDisturb.setOnClickListener(listener);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            showToast(mToolbar, "操作失败");
                        }
                    });
                    // The blacklist box starts unticked and is ticked only if user_id appears
                    // among the returned ids; a failed lookup leaves it unticked.
                    mClient.getBlacklist(new RongIMClient.GetBlacklistCallback() {
                        @Override
                        public void onSuccess(String[] strings) {
                            if (null != strings && strings.length > 0)
                                for (String uid : strings) {
                                    if (uid.equals(user_id))
                                        cb_isBlacklist.setChecked(true);
                                }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
                // Unlike the do-not-disturb box, these two controls are wired even when the client
                // was null; their clicks then end in the listener's null check with a toast.
                cb_isBlacklist.setOnClickListener(listener);
                ll_clear.setOnClickListener(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
