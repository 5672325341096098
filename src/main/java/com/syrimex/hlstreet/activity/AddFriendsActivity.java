/*
 * Shows one friend-request message, passed in as a SystemModel, and lets the user answer it.
 * getBundleExtras stores the model, and initView sets up the toolbar and calls onRefresh, which
 * posts the model's param as friend_request_id to the detail endpoint. The response callback fills
 * the avatar, name, time and request text, then chooses the buttons from the model's type_id (5 or
 * 6) and the request's status. Agreeing or rejecting posts to the matching endpoint and then marks
 * the message read; onAfter does the same marking for every case except a pending type 5 request.
 * Each successful mark-read posts MessageTotalCountEvent and MessageTwoEvent on the default
 * EventBus.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.event.MessageTwoEvent;
import com.syrimex.hlstreet.model.SystemModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity {

    /**
     * Set once from the extras; initView and every response callback read its title, param,
     * type_id and message_id.
     */
    private SystemModel model;

    /**
     * These fields are filled by ButterKnife from the ids in the annotations, through
     * AddFriendsActivity$$ViewBinder, which sets them back to null on unbind.
     */
    @Bind(R.id.add_friends_cancel)
    Button btn_cancel;
    @Bind(R.id.add_friends_ok)
    Button btn_ok;
    @Bind(R.id.add_friends_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.add_friends_header)
    SimpleDraweeView avatar;
    @Bind(R.id.add_friends_name)
    TextView tv_name;
    @Bind(R.id.add_friends_time)
    TextView tv_time;
    @Bind(R.id.add_friends_content)
    TextView tv_content;
    @Bind(R.id.add_friends_header_rl)
    RelativeLayout addFriendsHeaderRl;


    @Override
    protected boolean getDeLog() {
        return true;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // The extra must be stored under the key "model".
        model= (SystemModel) extras.getSerializable("model");
        // When there is no model, finish() is called to close the activity.
        if(model==null){
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_add_friends;
    }

    @Override
    protected void initView() {
        // The bound toolbar becomes the action bar. If getSupportActionBar still returns null,
        // only an error toast is shown and no detail request is sent.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title text comes from the message model rather than from the server response.
            actionBar.setTitle(model.getTitle());
            onRefresh();
        }
    }

    /**
     * Loads the request detail once per call. With no logged-in user, the screen closes without
     * sending anything. The user found here is captured by the header click handler and by
     * onAfter, so both use the token and id from this moment.
     */
    private void onRefresh() {
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            finish();
        } else {
            HashMap<String, String> tempParams = new HashMap<>();
            // The model's param is sent as the request id; for example, param "42" posts
            // friend_request_id=42.
            tempParams.put("friend_request_id", model.getParam());
            OkHttpClientManager.postAsyn(user.getToken(), "member_friend/getFriendRequestDetail", tempParams, new OkHttpClientManager.ResultCallback<String>() {
                    // Starts at -1 and is set only in the type_id 5 branch. onAfter reads it to
                    // decide whether to mark the message read, so -1 means the status was never
                    // read.
                    private int status = -1;
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request is only logged: the views keep their layout values and
                        // status stays -1.
                        toLogE("onError==" + request);
                    }
                    @Override
                    public void onResponse(String response) {
                        toLogI("onResponse==" + response);
                        try {
                            final JSONObject obj = new JSONObject(response);
                            final int code = obj.optInt("code");
                            // Only a code of 1 is a failure. optInt gives 0 when code is missing,
                            // so a reply without a code goes down the success path.
                            if (code == 1) {
                                showToast(mToolbar, obj.optString("msg", "error"));
                            } else {
                                // A request without info or memberinfo throws here and is shown as deleted.
                                final JSONObject info = obj.getJSONObject("info");
                                //status: 0待处理 1已同意 2已拒绝
                                ImageUtil.setSimpleDraweeView(avatar, info.getJSONObject("memberinfo").optString("member_avatar", "") + "@640w_640h_100Q.jpg");
                                // memberinfo is known to exist here, because the avatar line above
                                // already read it with getJSONObject. A missing member_name shows
                                // the placeholder "name".
                                tv_name.setText(info.optJSONObject("memberinfo").optString("member_name", "name"));
                                // The request text gets a fixed label in front; for type_id 6 this
                                // text is replaced further down.
                                tv_content.setText("请求信息：" + info.optString("request_message", ""));
                                tv_time.setText(info.optString("created", "time"));
                                // The click handler reads member_id from info only when the header
                                // is tapped, then opens PersonalInformationActivity with it.
                                addFriendsHeaderRl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        // member_id falls back to 0 when missing. isMe is true
                                        // only when it equals the logged-in user's id; for
                                        // example, user 17 opening member 17 gets isMe true.
                                        long member_id = info.optJSONObject("memberinfo").optLong("member_id", 0);
                                        bundle.putString("member_id", String.valueOf(member_id));
                                        bundle.putBoolean("isMe", (user.getUser_id() == member_id));
                                        readyGo(PersonalInformationActivity.class, bundle);
                                    }
                                });
                                // For type_id 5 the buttons depend on the request status; for
                                // type_id 6 only the content text changes. Any other type_id
                                // leaves the buttons as the layout declares them.
                                if (model.getType_id() == 5) {
                                    // The status is stored in the callback field so that onAfter
                                    // sees it; a missing status counts as 0.
                                    status = info.optInt("status", 0);
                                    switch (status) {
                                        // Status 0 shows both buttons with click handlers. Each
                                        // handler marks the message read itself after answering,
                                        // because onAfter skips this case.
                                        case 0:
                                            btn_ok.setVisibility(View.VISIBLE);
                                            btn_ok.setText("同意TA");
                                            btn_cancel.setText("拒绝TA");
                                            btn_cancel.setVisibility(View.VISIBLE);
                                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The online user is looked up again at click time,
                                                    // so after a logout a login toast is shown instead
                                                    // of sending the answer.
                                                    final User user = UserDaoHelper.getInstance().getOnlineUser();
                                                    if (user == null) {
                                                        showToast(mToolbar, "请登录");
                                                    } else {
                                                        HashMap<String, String> tempParams = new HashMap<>();
                                                        // The id comes from the detail response, not from
                                                        // the model's param; "-1" is sent when it is
                                                        // missing.
                                                        tempParams.put("friend_request_id", info.optString("friend_request_id", "-1"));
                                                        OkHttpClientManager.postAsyn(user.getToken(), "member_friend/disagree", tempParams, new OkHttpClientManager.ResultCallback<String>() {
                                                            @Override
                                                            public void onError(Request request, Exception e) {
                                                                toLogE("onError==" + request);
                                                            }

                                                            @Override
                                                            public void onResponse(String response) {
                                                                toLogI("onResponse==" + response);
                                                                try {
                                                                    final JSONObject obj = new JSONObject(response);
                                                                    final int code = obj.optInt("code");
                                                                    // Same rule as the detail call: only code 1 is a
                                                                    // failure, in which case the server's msg is shown
                                                                    // and the buttons stay as they are.
                                                                    if (code == 1) {
                                                                        showToast(mToolbar, obj.optString("msg", "error"));
                                                                    } else {
                                                                        //已拒绝，标记消息已读
                                                                        btn_cancel.setText("已拒绝");
                                                                        // After a rejection only btn_cancel stays visible,
                                                                        // showing the rejected label.
                                                                        btn_ok.setVisibility(View.GONE);
                                                                        HashMap<String, String> tempParams = new HashMap<>();
                                                                        // The message is identified by the model's
                                                                        // message_id, not by the friend request id.
                                                                        tempParams.put("message_id", String.valueOf(model.getMessage_id()));
                                                                        OkHttpClientManager.postAsyn(user.getToken(), "member_message/setMessageRead", tempParams, new OkHttpClientManager.ResultCallback<String>() {
                                                                            @Override
                                                                            public void onError(Request request, Exception e) {
                                                                            }

                                                                            @Override
                                                                            public void onResponse(String response) {
                                                                                try {
                                                                                    final JSONObject obj = new JSONObject(response);
                                                                                    // Here the default is 1, so a reply without a code
                                                                                    // counts as a failure and no events are posted. Only
                                                                                    // an explicit code 0 is success, unlike in the
                                                                                    // answer call.
                                                                                    final int code = obj.optInt("code", 1);
                                                                                    if (code == 0) {
                                                                                        //刷新消息数量
                                                                                        EventBus.getDefault().post(new MessageTotalCountEvent());
                                                                                        //刷新消息
                                                                                        EventBus.getDefault().post(new MessageTwoEvent());
                                                                                    }

                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            // Mirrors the reject handler, but posts to the agree
                                            // endpoint; on success it hides btn_cancel and
                                            // relabels btn_ok.
                                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    final User user = UserDaoHelper.getInstance().getOnlineUser();
                                                    if (user == null) {
                                                        showToast(mToolbar, "请登录");
                                                    } else {
                                                        HashMap<String, String> tempParams = new HashMap<>();
                                                        // As with rejecting, the id comes from info, with
                                                        // "-1" when it is absent.
                                                        tempParams.put("friend_request_id", info.optString("friend_request_id", "-1"));
                                                        OkHttpClientManager.postAsyn(user.getToken(), "member_friend/agree", tempParams, new OkHttpClientManager.ResultCallback<String>() {
                                                            @Override
                                                            public void onError(Request request, Exception e) {
                                                                toLogE("onError==" + request);
                                                            }

                                                            @Override
                                                            public void onResponse(String response) {
                                                                toLogI("onResponse==" + response);
                                                                try {
                                                                    final JSONObject obj = new JSONObject(response);
                                                                    final int code = obj.optInt("code");
                                                                    // A failed agree leaves both buttons visible so the
                                                                    // user can try again.
                                                                    if (code == 1) {
                                                                        showToast(mToolbar, obj.optString("msg", "error"));
                                                                    } else {
                                                                        //已同意，标记消息已读
                                                                        btn_cancel.setVisibility(View.GONE);
                                                                        btn_ok.setText("已同意");
                                                                        HashMap<String, String> tempParams = new HashMap<>();
                                                                        tempParams.put("message_id", String.valueOf(model.getMessage_id()));
                                                                        OkHttpClientManager.postAsyn(user.getToken(), "member_message/setMessageRead", tempParams, new OkHttpClientManager.ResultCallback<String>() {
                                                                            @Override
                                                                            public void onError(Request request, Exception e) {
                                                                            }

                                                                            @Override
                                                                            public void onResponse(String response) {
                                                                                try {
                                                                                    final JSONObject obj = new JSONObject(response);
                                                                                    // Same rule as in the reject path: a missing code
                                                                                    // counts as failure.
                                                                                    final int code = obj.optInt("code", 1);
                                                                                    if (code == 0) {
                                                                                        //刷新消息数量
                                                                                        EventBus.getDefault().post(new MessageTotalCountEvent());
                                                                                        //刷新消息
                                                                                        EventBus.getDefault().post(new MessageTwoEvent());
                                                                                    }

                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            break;
                                        // Status 1: only btn_ok is made visible, with the agreed
                                        // label, and no click handler is attached in this branch.
                                        case 1:
                                            //同意 btn_ok 可见
                                            btn_ok.setVisibility(View.VISIBLE);
                                            btn_ok.setText("已同意");
                                            break;
                                        // Status 2: only btn_cancel is shown, with the rejected
                                        // label. Statuses other than 0, 1 and 2 change no buttons.
                                        case 2:
                                            //btn_cancel 可见 拒绝 status2
                                            btn_cancel.setVisibility(View.VISIBLE);
                                            btn_cancel.setText("已拒绝");
                                            break;
                                    }
                                } else if (model.getType_id() == 6) {
                                    // A missing status is read as 2 here, so it shows the rejected
                                    // sentence. Status 0 or any other value keeps the request
                                    // text.
                                    switch (info.optInt("status", 2)) {
                                        case 1:
                                            // The sentence starts with the text already put into
                                            // tv_name above, so the name must be set before this
                                            // branch; for example, a name X gives "X同意了您的好友请求".
                                            tv_content.setText(tv_name.getText().toString() + "同意了您的好友请求");
                                            break;
                                        case 2:
                                            tv_content.setText(tv_name.getText().toString() + "拒绝了您的好友请求");
                                            break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Any JSON problem is handled here the same way: a body that is not
                            // JSON, or a missing info or memberinfo. It shows a deleted-message
                            // toast and then calls timeFinish.
                            e.printStackTrace();
                            showToast(mToolbar, "该消息已被删除");
                            timeFinish();
                        }
                    }

                    // Marks the message read unless it is a pending type 5 request, which stays
                    // unread until the user agrees or rejects. Examples: type_id 5 with status 0
                    // skips the call; type_id 5 with status 1 or 2, any type_id 6, and a code 1
                    // reply (status left at -1) all send setMessageRead.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (!(model.getType_id() == 5 && status == 0)) {
                            HashMap<String, String> tempParams = new HashMap<>();
                            tempParams.put("message_id", String.valueOf(model.getMessage_id()));
                            // Uses the user captured in onRefresh rather than looking the user up
                            // again.
                            OkHttpClientManager.postAsyn(user.getToken(), "member_message/setMessageRead", tempParams, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                }

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        final JSONObject obj = new JSONObject(response);
                                        // A missing code defaults to 1, so the refresh events are
                                        // posted only on an explicit 0.
                                        final int code = obj.optInt("code", 1);
                                        if (code == 0) {
                                            //刷新消息数量
                                            EventBus.getDefault().post(new MessageTotalCountEvent());
                                            //刷新消息
                                            EventBus.getDefault().post(new MessageTwoEvent());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            );
        }
    }
}
