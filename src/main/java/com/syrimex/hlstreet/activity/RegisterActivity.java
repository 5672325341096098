/*
 * Completes sign-up for a phone number that arrives with a text code in the launch extras. It
 * shows the phone read-only, and when the button is pressed it checks both passwords and the
 * nickname. It then posts mobile, password, text_code and name to login/signup. A progress dialog
 * covers the request. On code 0 the user is moved to LoginActivity with the phone; otherwise the
 * server's msg or a default string is shown.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.register_phone)
    TextView phoneEt;
    @Bind(R.id.register_password1)
    EditText passwordEt1;
    @Bind(R.id.register_password2)
    EditText passwordEt2;
    @Bind(R.id.register_name)
    EditText nameTv;
    @Bind(R.id.register_goto)
    Button gotoBtn;
    /**
     * Built only in initView when an action bar exists, which is why every callback checks it for
     * null.
     */
    private MaterialDialog mDialog;
    /**
     * The phone and text code come only from the extras and are sent unchanged with the sign-up
     * request.
     */
    private String phone;
    private String text_code;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_register;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // The empty-string defaults make a missing key fall into the isEmpty check below.
        phone = extras.getString("phone", "");
        text_code = extras.getString("text_code", "");
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(text_code)) {
            showToast(mToolbar, "获取数据失败，请再试一次！");
            // finish only requests closing; this method still returns normally afterwards.
            finish();
        }
    }

    @Override
    protected void initView() {
        // 将toolbar控件赋值给actionbar
        setSupportActionBar(mToolbar);
        // 获取actionbar
        ActionBar bar = getSupportActionBar();

        // Without an action bar, no dialog is built and the button gets no listener, so nothing
        // can be submitted.
        if (bar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));

        } else {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle("注册");
            mDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.DARK)
                    .contentColorRes(R.color.white)
                    .content("正在提交...")
                    .progress(true, 0)
                    .build();

            phoneEt.setText(phone);
            // The request sends the phone field, not this view's text, so the view only displays
            // the number.
            phoneEt.setEnabled(false);
            gotoBtn.setOnClickListener(listener);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to gotoBtn, so only this case ever runs.
            switch (v.getId()) {
                case R.id.register_goto:
                    // Checks run in order and only the first failure is toasted. Passwords are
                    // compared after trimming, so "abc " and "abc" match and "abc" is sent. The
                    // nickname is not trimmed, so a name made only of spaces passes.
                    if (TextUtils.isEmpty(passwordEt1.getText().toString().trim())) {
                        showToast(mToolbar, "请输入新的密码");
                    } else if (TextUtils.isEmpty(passwordEt2.getText().toString().trim())) {
                        showToast(mToolbar, "请再次输入新的密码");
                    } else if (!passwordEt1.getText().toString().trim().equals(passwordEt2.getText().toString().trim())) {
                        showToast(mToolbar, "两次输入的密码不一致");
                    } else if (TextUtils.isEmpty(nameTv.getText().toString())) {
                        showToast(mToolbar, "请填写您的昵称");
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", phone);
                        params.put("password", passwordEt1.getText().toString().trim());
                        params.put("text_code", text_code);
                        params.put("name", nameTv.getText().toString());

                        // onBefore shows the dialog before the request starts, and both onError
                        // and onResponse dismiss it.
                        OkHttpClientManager.postAsyn("login/signup", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onBefore() {
                                super.onBefore();
                                if (mDialog != null)
                                    mDialog.show();
                            }

                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE("onFailure==" + request);
                                if (mDialog != null)
                                    mDialog.dismiss();
                                showToast(mToolbar, "提交失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI("onSuccess==" + response);
                                if (mDialog != null)
                                    mDialog.dismiss();
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // optInt returns 0 when "code" is absent or not a number, so
                                    // such a response takes this branch too.
                                    if (obj.optInt("code") == 0) {
                                        // The points text falls back to "0" when info carries no
                                        // points entry.
                                        showToast(mToolbar, "注册成功，获得" + obj.optJSONObject("info").optString("points", "0") + "积分");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("phone", phone);
                                        // The bundle passes the registered phone on to
                                        // LoginActivity.
                                        readyGoThenKill(LoginActivity.class, bundle, 1500L);
                                    } else
                                        showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));

                                } catch (JSONException e) {
                                    // The dialog has already been dismissed above, so a parse
                                    // failure only logs and shows a toast.
                                    e.printStackTrace();
                                    showToast(mToolbar, "解析数据失败");
                                }
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
