/*
 * Routes app launch to the guide, the main screen, or a check of the saved login first. A second
 * launch that is not the task root just finishes. With no online user, a stored isFirst flag
 * chooses between the guide and MainActivity. With an online user, the server is asked whether
 * this device's login is still valid. The local login is cleared if the server says it is not, and
 * then the user is read again. A user who is still online is connected to RongIM before the app
 * goes to MainActivity.
 */
package com.syrimex.hlstreet.activity;

import android.content.SharedPreferences;
import android.os.Build;

import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.utils.CommonUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    private SharedPreferences sp;
    private User user;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        // If the app's task already has other activities, launching again only closes this screen
        // and leaves the running task alone.
        if (!this.isTaskRoot()) {
            finish();
        } else {
            LogUtils.i("安卓版本=" + Build.VERSION.SDK_INT);
            MobclickAgent.updateOnlineConfig(mContext);
            AnalyticsConfig.enableEncrypt(false);
            MobclickAgent.setCatchUncaughtExceptions(false);
            sp = StartActivity.this.getSharedPreferences("sf_device_token", MODE_PRIVATE);
            user = UserDaoHelper.getInstance().getOnlineUser();
            if (user == null) {
                // When the isFirst key is missing, as on a fresh install, the default true sends
                // the user to GuideActivity.
                boolean isFirst = sp.getBoolean("isFirst", true);
                if (!isFirst) {
                    readyGoThenKill(MainActivity.class, 500);
                } else {
                    readyGoThenKill(GuideActivity.class, 500);
                }
            } else {
                OkHttpClientManager.getAsyn(user.getToken(), "login/check_device_login", new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The login is cleared only when both code and info are 0. Any other
                            // reply, a parse error or a network error leaves the user logged in.
                            if (obj.optInt("code") == 0 && obj.optInt("info") == 0) {
                                UserDaoHelper.getInstance().setLoginOut();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The user is read again here so that a logout made in onResponse sends
                        // the app to the main screen without a RongIM connection.
                        user = UserDaoHelper.getInstance().getOnlineUser();
                        if (user == null) {
                            toMain();
                        } else {
                            connect(user.getRctoken());
                        }
                    }
                });
            }
        }
    }


    public void connect(String token) {
        // RongIM is connected only from the process whose name equals the package name; other
        // processes go straight to MainActivity.
        if (getApplicationInfo().packageName.equals(CommonUtil.getCurProcessName(getApplicationContext()))) {
            // All three outcomes, a rejected token, success or an error, end in toMain, so launch
            // never stops here.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    toLogE("onTokenIncorrect==" + "Token" + token + " 错误，在线上环境下主要是因为 Token 已经过期，您需要向 App Server 重新请求一个新的 Token");
                    toMain();
                }

                @Override
                public void onSuccess(String userid) {
                    toLogI("连接融云onSuccess 用户id==" + userid);
                    toMain();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    toLogE("onTokenIncorrect==" + "连接融云失败，错误码==" + errorCode);
                    toMain();
                }
            });
        } else {
            toMain();
        }
    }


    /**
     * Each exit path from this screen passes through here with the same delay argument of 500.
     */
    private void toMain() {
        readyGoThenKill(MainActivity.class, 500);
    }
}
