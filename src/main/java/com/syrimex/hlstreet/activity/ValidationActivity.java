/*
 * Runs a two-step phone check: the user asks for an SMS code for a number, then submits the code,
 * and on success the screen moves on to the next screen. vaType comes from the launch extras and
 * picks the server endpoints, whether the protocol row is shown, and which screen follows. The
 * number from a successful send is kept in phone, and the check step sends that number rather than
 * the current field text. One shared click listener handles the get-code button, the toolbar's
 * next button and the protocol link, told apart by view id.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet.widget.TimeCountDownTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationActivity extends BaseActivity {

    @Bind(R.id.validation_toolbar)
    Toolbar mToolbar;

    @Bind(R.id.validation_phone)
    EditText phoneEt;

    @Bind(R.id.validation_code)
    EditText codeEt;

    @Bind(R.id.validation_getcode)
    TimeCountDownTextView getcodeBtn;

    @Bind(R.id.validation_protocol_tv)
    TextView protocolTv;

    @Bind(R.id.validation_protocol_ll)
    LinearLayout protocolLl;

    /**
     * Progress dialog shown only around the send-code request. It is built in initView only when
     * an action bar exists, so it can be null, which is why the callbacks check it.
     */
    private MaterialDialog mDialog;

    /**
     * Set only when a send response reports the exact success text. The next step refuses to
     * submit while it is null or empty, so a code must be requested first.
     */
    private String phone = null;

    /**
     * 0 when the extra is absent. 1 selects the reset-password endpoints and screen. Any other
     * value uses the plain endpoints but continues to ResetPhoneActivity.
     */
    private int vaType = 0;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_validation;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.LEFT;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        vaType = extras.getInt("vaType", 0);
    }

    @Override
    protected void initView() {

        // When no action bar is available, only a toast is shown: no listeners are attached and
        // mDialog stays null, so none of the buttons react.
        setSupportActionBar(mToolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("验证手机");

            mDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT).contentColorRes(R.color.text_primary)
                    .content("正在获取验证码...").cancelable(false)
                    .progress(true, 0).build();

            // The next button is a child of the toolbar, so it is looked up there. Its params are
            // cast to Toolbar.LayoutParams, and RIGHT gravity pins it to the toolbar's end.
            TextView textView = ButterKnife.findById(mToolbar, R.id.validation_next);
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) textView.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(listener);
            // The protocol row is shown and made clickable only in the registration flow, vaType
            // 0.
            if (vaType == 0) {
                protocolLl.setVisibility(View.VISIBLE);
                protocolTv.setOnClickListener(listener);
            }
            getcodeBtn.setOnClickListener(listener);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.validation_getcode:
                    hideSoftKeyboard();
                    // A number that is blank after trimming stops here with a toast and sends no
                    // request.
                    if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                        showToast(mToolbar, "请填写手机号码");
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", phoneEt.getText().toString().trim());
                        // For example, vaType 1 posts to login/sendTextForResetPass, while 0 or 2
                        // post to login/sendText, with the trimmed number under mobile.
                        OkHttpClientManager.postAsyn(vaType == 1 ? "login/sendTextForResetPass" : "login/sendText", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE("onFailure==" + request);
                                showToast(mToolbar, "请求失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI("onSuccess==" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // optInt returns 0 when "code" is missing, so such a response
                                    // takes the success branch. A body that is not JSON shows
                                    // the generic error message.
                                    if (jsonObject.optInt("code") == 0) {
                                        // info falls back to the error string. Only an exact match
                                        // of the success text stores the number and starts the
                                        // countdown, and info is toasted in either case.
                                        String info = jsonObject.optString("info", getResources().getString(R.string.msg_error));
                                        if (info.equals("发送成功")) {
                                            // The number is captured now, so later edits to the
                                            // field do not change what the check step sends.
                                            phone = phoneEt.getText().toString().trim();
                                            getcodeBtn.start();
                                        }
                                        showToast(mToolbar, info);
                                    } else {
                                        showToast(mToolbar, jsonObject.optString("msg", getResources().getString(R.string.msg_error)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast(mToolbar, getResources().getString(R.string.msg_error));
                                }

                            }

                            // onBefore and onAfter bracket the request with the progress dialog.
                            // The check request below has no such hooks and shows no dialog.
                            @Override
                            public void onBefore() {
                                super.onBefore();
                                if (mDialog != null) mDialog.show();
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                if (mDialog != null) mDialog.dismiss();
                            }
                        });
                    }
                    break;
                case R.id.validation_next:
                    hideSoftKeyboard();
                    // The checks run in order: code first, then the stored number. For example, a
                    // user who typed a number but never got a successful send sees the
                    // fill-in-number toast even though the field is filled.
                    if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                        showToast(mToolbar, "请填写验证码");
                    } else if (TextUtils.isEmpty(phone)) {
                        showToast(mToolbar, "请填写手机号码");
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("text_code", codeEt.getText().toString().trim());
                        params.put("mobile", phone);
                        // vaType 1 posts to login/checkTextCodeForResetPass, and any other value
                        // posts to login/checkTextCode. Both get text_code and the stored mobile.
                        OkHttpClientManager.postAsyn(vaType == 1 ? "login/checkTextCodeForResetPass" : "login/checkTextCode", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE("onFailure==" + request);
                                showToast(mToolbar, "请求失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI("onSuccess==" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optInt("code") == 0) {
                                        showToast(mToolbar, jsonObject.optString("info", ""));
                                        // Navigation waits 1500 ms so the info toast can be seen.
                                        // The code text is re-read from the field when the
                                        // runnable runs, not when the response arrives.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("phone", phone);
                                                bundle.putString("text_code", codeEt.getText().toString().trim());
                                                if (vaType == 0) {
                                                    readyGo(RegisterActivity.class, bundle);
                                                } else if (vaType == 1) {
                                                    readyGo(ResetPasswordActivity.class, bundle);
                                                } else {
                                                    readyGo(ResetPhoneActivity.class, bundle);
                                                }
                                            }
                                        }, 1500);
                                    } else {
                                        showToast(mToolbar, jsonObject.optString("msg", getResources().getString(R.string.msg_error)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showToast(mToolbar, getResources().getString(R.string.msg_error));
                                }

                            }

                        });
                    }
                    break;
                case R.id.validation_protocol_tv:
                    hideSoftKeyboard();
                    Bundle bundle = new Bundle();
                    // WebActivity reads these url and title keys from its extras.
                    bundle.putString("url", "http://www.app.example/mobile/information/service");
                    bundle.putString("title", "软件许可协议");
                    readyGo(WebActivity.class, bundle);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // If the field is already null, the view is looked up again by id so the countdown view's
        // onDestroy still runs before super.onDestroy.
        if (getcodeBtn == null) {
            getcodeBtn = ButterKnife.findById(ValidationActivity.this, R.id.validation_getcode);
        }
        getcodeBtn.onDestroy();
        super.onDestroy();
    }

}
