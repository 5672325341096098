/*
 * Handles the final step of a password reset. It receives a phone number and a text code in the
 * launch extras and shows the phone. On commit it checks that the two new-password fields are
 * filled and match, then posts mobile, password and code to the reset endpoint. A progress dialog
 * built in initView is shown in onBefore and dismissed in both the error and the response
 * callback. On response code 0 it shows the server message and moves to LoginActivity carrying the
 * phone; other codes or unparsable JSON only show a toast.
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

public class ResetPasswordActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.reset_password_phone) TextView phoneEt;
    @Bind(R.id.reset_password) EditText passwordEt1;
    @Bind(R.id.reset_password2) EditText passwordEt2;
    @Bind(R.id.reset_password_commit) Button commitBtn;

    private MaterialDialog mDialog;
    /**
     * Both values come only from the extras and are reused in the request, so they must be set
     * before the click handler runs.
     */
    private String phone,text_code;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        phone = extras.getString("phone","");
        text_code = extras.getString("text_code","");
        // Both values are required; if either is absent or empty, the screen reports the failure
        // and ends through timeFinish instead of continuing.
        if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(text_code)){
            showToast(mToolbar, "获取数据失败，请再试一次！");
            timeFinish();
        }
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Returning here skips the rest of the setup, so the dialog, the phone text and the commit
        // listener are never set up.
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("密码重置");
        // Indeterminate progress dialog (progress(true, 0)), built once and reused for every
        // submit.
        mDialog = new MaterialDialog.Builder(this).theme(Theme.DARK).contentColorRes(R.color.white).content("正在提交...").progress(true, 0).build();

        phoneEt.setText(phone);

        commitBtn.setOnClickListener(listener);



    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.reset_password_commit:
                    // Checks run in order and stop at the first failure: first field empty, then
                    // second field empty, then a mismatch. The comparison uses trimmed text, so
                    // "abc " and "abc" count as equal, and the trimmed first value is what gets
                    // sent.
                    if (TextUtils.isEmpty(passwordEt1.getText().toString())){
                        showToast(mToolbar, "请输入新的密码");
                        return;
                    }
                    if (TextUtils.isEmpty(passwordEt2.getText().toString())){
                        showToast(mToolbar, "请再次输入新的密码");
                        return;
                    }
                    if (!passwordEt1.getText().toString().trim().equals(passwordEt2.getText().toString().trim())){
                        showToast(mToolbar, "两次输入的密码不一致");
                        return;
                    }
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("mobile", phone);
                    params.put("password", passwordEt1.getText().toString().trim());
                    params.put("text_code", text_code);
                    // Sends mobile, trimmed password and text_code with no token; the callbacks
                    // below drive the dialog and handle the result.
                    OkHttpClientManager.postAsyn("login/reset_password", params, new OkHttpClientManager.ResultCallback<String>(){
                        @Override
                        public void onBefore() {
                            super.onBefore();
                            if (mDialog != null) {
                                mDialog.show();
                            }
                        }
                        @Override
                        public void onError(Request request, Exception e) {
                            toLogE("onFailure==" + request);
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            showToast(mToolbar, "提交失败");
                        }

                        @Override
                        public void onResponse(String response) {
                            toLogI("onSuccess==" + response);
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Success is code 0. optInt returns 0 when the key is absent, so a
                                // response with no "code" also takes this branch.
                                if (obj.optInt("code") == 0) {
                                    showToast(mToolbar, obj.optString("info", "重置密码成功"));
                                    Bundle bundle = new Bundle();
                                    bundle.putString("phone", phone);
                                    // The phone is passed on in a bundle under the same "phone"
                                    // key this screen reads from its own extras.
                                    readyGoThenKill(LoginActivity.class, bundle, 1500);
                                } else {
                                    // The failure text is read from "msg", while success reads
                                    // "info"; if "msg" is missing, the app's generic error string
                                    // is shown.
                                    showToast(mToolbar, obj.optString("msg", getResources().getString(R.string.msg_error)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast(mToolbar, "解析数据失败");
                            }

                        }
                    });
                    break;
            }
        }
    };
}
