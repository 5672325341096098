/*
 * Lets the online user change the account's phone number. The current phone arrives in the extras
 * and prefills an editable field. On commit the screen checks that both fields are filled and that
 * the entered password equals the stored password of the online user, then posts the new mobile
 * and the password with that user's token. The progress dialog opens in onBefore and closes on
 * error or response. Response code 1 shows the server's message; any other code shows a success
 * message and opens InfomationActivity 1500 ms later.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPhoneActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.reset_phone_phone)
    EditText tv_phone;
    @Bind(R.id.reset_phone_password)
    EditText tv_password;
    @Bind(R.id.reset_phone_commit)
    Button btn_commit;

    private String phone;

    private MaterialDialog mDialog;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        phone = extras.getString("phone","");
        // text_code is only checked for presence here; it is not kept or sent with the request.
        String text_code = extras.getString("text_code","");
        // If either extra is missing or empty, a toast is shown and the activity is finished.
        if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(text_code)){
            showToast(mToolbar,"获取数据失败，请再试一次！");
            finish();
        }

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_reset_phone;
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("更换手机");
        // Held as final so the click handler below can read its password and token at submit time.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user==null){
            finish();
        }
        mDialog = new MaterialDialog.Builder(this).theme(Theme.DARK).contentColorRes(R.color.white).content("正在提交...").progress(true, 0).build();


        // Prefills with the current phone; whatever the field holds at submit is sent as the new
        // mobile.
        tv_phone.setText(phone);

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(tv_phone.getText().toString())){
                    showToast(mToolbar,"请填写手机号码");
                    return;
                }
                if (TextUtils.isEmpty(tv_password.getText().toString())){
                    showToast(mToolbar,"请输入密码");
                    return;
                }
                // Local check against the stored password using the trimmed entry; a mismatch
                // stops before any request is made.
                if (!tv_password.getText().toString().trim().equals(user.getPassword())){
                    showToast(mToolbar,"输入密码不正确");
                    return;
                }
                Map<String,String> params = new HashMap<String, String>();
                params.put("password", tv_password.getText().toString().trim());
                params.put("mobile", tv_phone.getText().toString().trim());
                // Uses the overload that takes the user's token as its first argument, with the
                // same callback pattern as other requests.
                OkHttpClientManager.postAsyn(user.getToken(), "member_edit/modifyUserInfo", params, new OkHttpClientManager.ResultCallback<String>(){
                    @Override
                    public void onBefore() {
                        super.onBefore();
                        if (mDialog != null) {
                            mDialog.show();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Only logs and closes the dialog; the user sees no message on a failed
                        // request.
                        toLogE("onFailure==" + request);
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        toLogI("onSuccess==" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only code 1 counts as failure. Any other value, including a missing
                            // code, which optInt reads as 0, takes the success branch.
                            if (obj.optInt("code") == 1) {
                                showToast(mToolbar,obj.optString("msg",getResources().getString(R.string.msg_error)));
                            } else {
                                showToast(mToolbar,obj.optString("info", "提交成功!"));
                                // readyGo runs through mHandler 1500 ms later; this activity is
                                // not finished here.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        readyGo(InfomationActivity.class);
                                    }
                                }, 1500);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast(mToolbar, getResources().getString(R.string.msg_error));
                        }
                    }
                });
            }
        });

    }
}
