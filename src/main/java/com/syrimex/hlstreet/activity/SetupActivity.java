/*
 * Runs a settings screen whose rows each trigger one action from a single click handler. initView
 * installs the toolbar, shows the current cache size, builds a progress dialog and registers the
 * activity as listener on the seven rows, and onClick then switches on the clicked view's id. The
 * actions clear the cache on a background task, post user feedback with the logged-in user's
 * token, or open fixed pages in WebActivity. The last row asks the server for a newer version and
 * hands its download details to UpdataService.
 */
package com.syrimex.hlstreet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.service.UpdataService;
import com.syrimex.hlstreet.utils.DataCleanManager;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends BaseActivity implements View.OnClickListener {

    //toolbar工具栏
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * This row is a LinearLayout, unlike the other rows, which are TextViews; clicking it clears
     * the cache.
     */
    @Bind(R.id.setup_tv1)
    LinearLayout setupTv1;
    /**
     * Shows the result of DataCleanManager.getTotalCacheSize, refreshed after each clear.
     */
    @Bind(R.id.setup_cache)
    TextView setup_cache;
    @Bind(R.id.setup_tv2)
    TextView setupTv2;
    @Bind(R.id.setup_tv3)
    TextView setupTv3;
    @Bind(R.id.setup_tv4)
    TextView setupTv4;
    @Bind(R.id.setup_tv5)
    TextView setupTv5;
    @Bind(R.id.setup_tv6)
    TextView setupTv6;
    @Bind(R.id.setup_tv7)
    TextView setupTv7;

    /**
     * Indeterminate progress dialog created once in initView and reused for every cache clear; it
     * stays null if the action bar was unavailable.
     */
    MaterialDialog mDialog;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setup;
    }

    @Override
    protected void initView() {
        // The toolbar has to be set as the support action bar before getSupportActionBar can
        // return it.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // If the support action bar cannot be obtained, only an error toast is shown, and the rest
        // of the setup is skipped, including the click listeners and mDialog.
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("设置");
            //显示缓存
            setup_cache.setText(DataCleanManager.getTotalCacheSize(mContext));
            //正在清除对话框
            mDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.DARK)
                    .contentColorRes(R.color.white)
                    .content("正在清除...")
                    .progress(true, 0)
                    .build();
            //监听器
            setupTv1.setOnClickListener(this);
            setupTv2.setOnClickListener(this);
            setupTv3.setOnClickListener(this);
            setupTv4.setOnClickListener(this);
            setupTv5.setOnClickListener(this);
            setupTv6.setOnClickListener(this);
            setupTv7.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case matches one row registered in initView.
        switch (v.getId()) {
            //清除缓存
            case R.id.setup_tv1:
                // Cache clearing runs off the main thread, while onPreExecute and onPostExecute
                // run on the UI thread around doInBackground, so the dialog is shown before the
                // work and dismissed after it.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        DataCleanManager.clearAllCache(mContext);
                        try {
                            // Holds the worker for an extra three seconds after clearing, so the
                            // progress dialog stays up at least that long even when clearing is
                            // instant.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Reads the size again after clearing, so the label reflects what is left.
                        setup_cache.setText(DataCleanManager.getTotalCacheSize(mContext));
                        mDialog.dismiss();
                        showToast(mToolbar, "清除完毕");
                    }
                }.execute();
                break;
            //投诉与建议
            case R.id.setup_tv2:
                // Feedback dialog with a single text field; nothing is sent until the user
                // confirms, and then onInput receives the typed text.
                new MaterialDialog.Builder(this)
                        .title("投诉与建议")
                        .theme(Theme.LIGHT)
                        .positiveColorRes(R.color.translate_30)
                        .titleColorRes(R.color.text_primary)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.input_hint2, R.string.input_prefill, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(final MaterialDialog dialog, CharSequence input) {
                                // The login check comes before the empty-input check, so a
                                // logged-out user sees the login prompt even when the text is
                                // empty.
                                User user = UserDaoHelper.getInstance().getOnlineUser();
                                if (user == null) {
                                    showToast(mToolbar, "请先登录");
                                } else {
                                    if (TextUtils.isEmpty(input)) {
                                        showToast(mToolbar, "请输入内容");
                                    } else {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("content", input.toString());
                                        // Posts the text under the key content to the
                                        // member_feedback endpoint, sent with the online user's
                                        // token.
                                        OkHttpClientManager.postAsyn(user.getToken(), "member_feedback", params, new OkHttpClientManager
                                                .ResultCallback<String>() {
                                            @Override
                                            public void onError(Request request, Exception e) {
                                                toLogE("onError==" + request);
                                                showToast(mToolbar, "发送失败!");
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                toLogI("onResponse==" + response);
                                                //返回成功找将信息转为json
                                                JSONObject mJsonObject = null;
                                                try {
                                                    // A reply code of 1 means failure, and any other
                                                    // value counts as success, including a missing code,
                                                    // which optInt reads as 0.
                                                    mJsonObject = new JSONObject(response);
                                                    //获取提示
                                                    if (mJsonObject.optInt("code") == 1) {
                                                        showToast(mToolbar, "发送失败!");
                                                    } else {
                                                        showToast(mToolbar, "发送成功!我们会尽快处理~");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    showToast(mToolbar, "发送失败!");
                                                }
                                            }

                                            @Override
                                            public void onAfter() {
                                                super.onAfter();
                                                // Closes the input dialog that was passed into
                                                // onInput.
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                    }
                                }

                            }
                        }).show();
                break;
            case R.id.setup_tv3:
                // Cases setup_tv3 to setup_tv6 differ only in the page opened: each puts a url and
                // a title into a Bundle and opens WebActivity with it through readyGo.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.example/mobile/information/copyright");
                bundle.putString("title", "版权信息");
                readyGo(WebActivity.class, bundle);
                break;
            case R.id.setup_tv4:
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", "http://app.example/mobile/information/introduction");
                bundle2.putString("title", "软件介绍");
                readyGo(WebActivity.class, bundle2);
                break;
            case R.id.setup_tv5:
                Bundle bundle3 = new Bundle();
                bundle3.putString("url", "http://app.example/mobile/information/help_center");
                bundle3.putString("title", "帮助中心");
                readyGo(WebActivity.class, bundle3);
                break;
            case R.id.setup_tv6:
                Bundle bundle4 = new Bundle();
                bundle4.putString("url", "http://app.example/mobile/information/service");
                bundle4.putString("title", "软件许可协议");
                readyGo(WebActivity.class, bundle4);
                break;
            case R.id.setup_tv7:
                HashMap<String, String> params = new HashMap<>();
                // The current version name is the only parameter sent to the version check.
                params.put("version", getVersionName(this));
                OkHttpClientManager.postAsyn("download/checkAndroidVersion", params, new OkHttpClientManager
                        .ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showToast(mToolbar, "检测失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Same convention as the feedback reply: code 1 is an error, and its
                            // msg is shown, or the fallback text when msg is absent.
                            if (json.optInt("code") == 1) {
                                showToast(mToolbar, json.optString("msg", "检测失败"));
                            } else {
                                // info has two shapes. The string true, or no info at all (the
                                // default), means up to date, while an object never matches
                                // because optString returns its JSON text. For example
                                // {"code":0,"info":"true"} gives the up-to-date toast, while
                                // {"code":0,"info":{"version":...,"filesize":2048}} opens the
                                // update dialog.
                                if (json.optString("info", "true").equals("true")) {
                                    showToast(mToolbar, "已经是最新版本");
                                } else {
                                    final JSONObject info = json.optJSONObject("info");
                                    // Builds the update dialog; the notes are parsed as HTML for
                                    // display, while the raw info text is what goes to the
                                    // service.
                                    new MaterialDialog.Builder(SetupActivity.this)
                                            .title("发现新版本")
                                            .titleColorRes(R.color.text_primary)
                                            .positiveText("立即更新")
                                            .positiveColorRes(R.color.translate_40)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                                    // Records an isCheck flag in the sf_device_token
                                                    // preferences before the download starts; apply
                                                    // writes it asynchronously.
                                                    SharedPreferences sp = getSharedPreferences("sf_device_token", MODE_PRIVATE);
                                                    sp.edit().putBoolean("isCheck", true).apply();
                                                    Intent intent = new Intent(mContext, UpdataService.class);
                                                    Bundle bundle = new Bundle();
                                                    // The download address comes from the version field
                                                    // of info; filesize defaults to 1 when the field is
                                                    // absent.
                                                    bundle.putString("apk_url", info.optString("version", ""));
                                                    bundle.putString("info", info.optString("info", "有更新哦！"));
                                                    bundle.putInt("filesize", info.optInt("filesize", 1));
                                                    intent.putExtras(bundle);
                                                    // The download is left to UpdataService, started
                                                    // with those three extras.
                                                    startService(intent);
                                                    showToast(mToolbar, "正在后台下载，请稍后...");
                                                }
                                            })
                                            .negativeText("放弃")
                                            .negativeColorRes(R.color.translate_40)
                                            .content(Html.fromHtml(info.optString("info", "有更新哦！")))
                                            .theme(Theme.LIGHT)
                                            .show();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON in the reply is reported with the same message as a
                            // network error.
                            e.printStackTrace();
                            showToast(mToolbar, "检测失败");
                        }
                    }
                });
                break;
        }
    }
}
