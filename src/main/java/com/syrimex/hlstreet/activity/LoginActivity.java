/*
 * Checks the trimmed phone and password, then posts them with the saved device token to
 * login/login. On code 0 it turns the returned info into a User that replaces any online user in
 * the local store. It then posts LoginSuccessEvent, connects chat with the user's chat token and
 * returns to MainActivity. A progress dialog is shown in onBefore and dismissed in onAfter. Every
 * branch of connect ends by posting MessageTotalCountEvent, so the unread badge is recomputed
 * whether or not chat connected.
 */
package com.syrimex.hlstreet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.LoginSuccessEvent;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.utils.CommonUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: phone and password. On success the member becomes the one online user, chat is
 * connected, and the app goes back to MainActivity. Register and forgot-password start at
 * ValidationActivity (vaType 0 and 1); they come back here with the extra "phone".
 */
public class LoginActivity extends BaseActivity {

    private Toolbar mToolbar;
    private EditText phoneEt;
    private EditText passwordEt;
    private Button loginBtn;
    private TextView registerTv;
    private TextView forgetTv;

    private MaterialDialog mDialog;
    /**
     * 注册或重置密码后带回的手机号
     */
    private String phone = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // Defaults to an empty string without the key; with no extras at all the field keeps its
        // empty initial value.
        phone = extras.getString("phone", "");
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.login_toolbar);
        phoneEt = (EditText) findViewById(R.id.login_phone);
        passwordEt = (EditText) findViewById(R.id.login_password);
        loginBtn = (Button) findViewById(R.id.login_ok);
        registerTv = (TextView) findViewById(R.id.login_register);
        forgetTv = (TextView) findViewById(R.id.login_forget);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("登录");
            // The dialog and the click listeners are only set up when the action bar exists, hence
            // the null checks on mDialog in the request callbacks.
            mDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.DARK)
                    .contentColorRes(R.color.white)
                    .content("正在登录...")
                    .progress(true, 0)
                    .cancelable(false)
                    .build();
            phoneEt.setText(phone);
            loginBtn.setOnClickListener(listener);
            registerTv.setOnClickListener(listener);
            forgetTv.setOnClickListener(listener);
        }
    }

    /**
     * One listener serves all three views and dispatches by view id; the bundle is used only by
     * the two ValidationActivity branches.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.login_ok:
                    hideSoftKeyboard();
                    login();
                    break;
                //注册
                case R.id.login_register:
                    bundle.putInt("vaType", 0);
                    readyGo(ValidationActivity.class, bundle);
                    break;
                //忘记密码
                case R.id.login_forget:
                    bundle.putInt("vaType", 1);
                    readyGo(ValidationActivity.class, bundle);
                    break;
            }
        }
    };

    private void login() {
        // Both fields are trimmed, so input of only spaces counts as empty, and spaces at the ends
        // of a password are not sent.
        final String mobile = phoneEt.getText().toString().trim();
        final String password = passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast(mToolbar, "请填写手机号码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(mToolbar, "请输入密码");
            return;
        }
        SharedPreferences sp = getSharedPreferences("sf_device_token", MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        // Sends the stored device token, or an empty string if none was ever saved under that
        // preference file.
        params.put("device_token", sp.getString("device_token", ""));
        OkHttpClientManager.postAsyn("login/login", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onBefore() {
                super.onBefore();
                if (mDialog != null)
                    mDialog.show();
            }

            @Override
            public void onError(Request request, Exception e) {
                toLogE("onError==" + request);
                showToast(mToolbar, "登录失败");
            }

            @Override
            public void onResponse(String response) {
                toLogI("onResponse==" + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only code 0 is success. A response without "code" also reads as 0, and then
                    // a missing "info" throws and shows the parse-failure message.
                    if (obj.optInt("code") == 0) {
                        JSONObject info = obj.getJSONObject("info");
                        // 只能有一个在线用户
                        if (UserDaoHelper.getInstance().getOnlineUser() != null) {
                            UserDaoHelper.getInstance().setLoginOut();
                        }
                        // The old online user is logged out before the new one is inserted, so the
                        // store keeps one online user.
                        User user = toUser(info, mobile, password);
                        UserDaoHelper.getInstance().insert(user);
                        showToast(mToolbar, "登录成功");
                        EventBus.getDefault().post(new LoginSuccessEvent(user));
                        // connect works asynchronously, so toMain runs without waiting for the
                        // chat connection.
                        connect(user.getRctoken());
                        toMain();
                    } else {
                        showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(mToolbar, "解析数据失败");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mDialog != null)
                    mDialog.dismiss();
            }
        });
    }

    /**
     * 登录返回的info生成在线用户 (not yet saved).
     */
    public static User toUser(JSONObject info, String mobile, String password) {
        // Missing fields fall back to optInt 0 or an empty string. Sex 1 means male and any other
        // value female. The phone falls back to the number typed at login.
        User user = new User();
        user.setUser_id(info.optInt("member_id"));
        user.setToken(info.optString("token"));
        user.setRctoken(info.optString("rctoken"));
        user.setName(info.optString("member_name"));
        user.setAvatar(info.optString("member_avatar"));
        user.setPoints(info.optInt("member_points"));
        user.setNeeds(info.optString("like_gc"));
        user.setCity(info.optString("city"));
        user.setArea(info.optString("area"));
        user.setIsMan(info.optInt("sex") == 1);
        user.setPhone_number(info.optString("mobile", mobile));
        // 修改手机号时要核对密码
        user.setPassword(password);
        user.setIsLogin(true);
        // Stamps the user with the time of this login.
        user.setDate(new Date());
        return user;
    }

    /**
     * 连接融云 (only in the main process, as StartActivity does); the unread badge is refreshed
     * once the connection has answered.
     */
    private void connect(final String token) {
        // RongIM.connect runs only when the current process name equals the package name, that is
        // the main process. Other processes still post the badge event.
        if (getApplicationInfo().packageName.equals(CommonUtil.getCurProcessName(getApplicationContext()))) {
            // Every callback, whether the token is rejected, the connection succeeds or it fails,
            // posts the same badge refresh, so the badge updates once the connection has answered.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    toLogE("onTokenIncorrect==" + token);
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                }

                @Override
                public void onSuccess(String userid) {
                    toLogI("连接融云onSuccess 用户id==" + userid);
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    toLogE("连接融云失败，错误码==" + errorCode);
                    EventBus.getDefault().post(new MessageTotalCountEvent());
                }
            });
        } else {
            EventBus.getDefault().post(new MessageTotalCountEvent());
        }
    }

    /**
     * Back to MainActivity, closing this screen and the register / forgot-password screens left
     * above it.
     */
    private void toMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity below in the stack instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Also finishes this screen in case MainActivity was not below it and a fresh one was
        // started.
        finish();
    }
}
