/*
 * Lets a logged-in user shake the phone to get either points or a goods suggestion for their
 * current city. Shake detection is set up only after a network-only location fix gives a province,
 * city and district. The city name goes into the map that each shake posts to the server. A round
 * runs as follows: detection stops, the panels animate and the phone vibrates, a search panel
 * appears at 1 s, the request goes out at 2 s, and the result slides in. A task on a single-thread
 * pool then plays the end sound and restarts detection. onPause, onResume and onDestroy stop or
 * restart that detection and cancel any work that is still pending.
 */
package com.syrimex.hlstreet.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.PointsEvent;
import com.syrimex.hlstreet.interfaces.ShakeListener;
import com.syrimex.hlstreet.model.GoodsModel;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城摇
 * AmapLocationListener可以获取最新定位数据
 */
public class ShakeActivity extends BaseActivity implements ShakeListener.OnShakeListener {
    @Bind(R.id.shake_toolbar)
    Toolbar mToolbar;
    ActionBar actionBar;
    @Bind(R.id.shake_up_rl)
    RelativeLayout mUpRl;
    @Bind(R.id.shake_down_rl)
    RelativeLayout mDownRl;
    @Bind(R.id.shake_goods_picture)
    SimpleDraweeView goods_picture;
    @Bind(R.id.shake_goods_name)
    TextView goods_name;
    @Bind(R.id.shake_goods_description)
    TextView goods_description;
    @Bind(R.id.shake_result_rl)
    RelativeLayout mResultRl;
    @Bind(R.id.shake_points_tv)
    TextView points_tv;
    @Bind(R.id.shake_search_rl)
    RelativeLayout mSearchRl;
    Vibrator vibrator;
    private ShakeListener shakeListener;
    /**
     * Stays null if no user was online when initView ran, and every play call checks for that.
     * Such a user can still shake after logging in, but hears no sounds.
     */
    SoundPool soundPool;
    User user;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * One worker thread runs each round's closing task, and onDestroy shuts it down.
     */
    private ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
    /** True between onPause and onResume; a round that ends then leaves shake detection to onResume. */
    private volatile boolean isPaused;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_shake;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    /**
     * shakeListener stays null until the first good location fix, so before that there is nothing
     * here to start or stop.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (shakeListener != null) {
            shakeListener.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (shakeListener != null) {
            shakeListener.stop();
        }
    }

    /**
     * If no action bar is available, nothing after the toast is set up. Location is never
     * requested, so shake detection never exists.
     */
    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("同城摇");
            actionBar.setSubtitle("定位中...");
            initLocation();
            // Got for everyone: a user who logs in elsewhere and comes back can shake too.
            vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
            user = UserDaoHelper.getInstance().getOnlineUser();
            if (user == null) {
                showToast(mToolbar, "请登录");
            } else {
                // Both result views take five sixths of the screen width; on a 1080 px screen that
                // is 900 px.
                ViewGroup.LayoutParams params = mResultRl.getLayoutParams();
                params.width = mScreenWidth * 5 / 6;
                mResultRl.setLayoutParams(params);
                params = points_tv.getLayoutParams();
                params.width = mScreenWidth * 5 / 6;
                points_tv.setLayoutParams(params);
                // The two load calls must stay in this order: startAnim plays id 1 and the closing
                // task plays id 2.
                soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
                soundPool.load(mContext, R.raw.shake_kaca, 1);
                soundPool.load(mContext, R.raw.shake_ok, 1);
            }
        }
    }

    /**
     * The user is read again on every shake, so someone who logs in after this screen opened can
     * shake without reopening it.
     */
    @Override
    public void onShake() {
        user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mToolbar, "请登录");
        } else {
            mResultRl.setVisibility(View.GONE);
            points_tv.setVisibility(View.GONE);
            startAnim();
            // Detection is paused for the whole round so further shakes cannot fire overlapping
            // requests. Every outcome below restarts it through timerTask, unless the screen is
            // paused by then; onResume restarts it.
            shakeListener.stop();
            startVibrato();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSearchRl.setVisibility(View.VISIBLE);
                }
            }, 1000);
            // The request starts 2000 ms after the shake, by which time the 1400 ms vibration
            // pattern and the 700 ms panel animation have ended. Its map holds only city_name.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OkHttpClientManager.postAsyn(user.getToken(), "shake", map, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            toLogE("onError==" + request.toString());
                            // The screen was closed while the request was out: nothing to show.
                            if (mSearchRl == null) return;
                            mSearchRl.setVisibility(View.GONE);
                            // This runs on the pool thread, not the main thread, which is why
                            // isPaused is volatile. It plays the end sound, stops any vibration
                            // that is left and restarts detection.
                            TimerTask timerTask = new TimerTask() {
                                public void run() {
                                    if (soundPool != null) {
                                        soundPool.play(2, 1, 1, 0, 0, 1);
                                    }
                                    vibrator.cancel();
                                    if (!isPaused) shakeListener.start();
                                }
                            };
                            showToast(mToolbar, "神马都木有哟！");
                            pool.schedule(timerTask, 0, TimeUnit.MILLISECONDS);
                        }

                        @Override
                        public void onResponse(String response) {
                            // The screen was closed while the request was out: nothing to show.
                            if (mSearchRl == null) return;
                            mSearchRl.setVisibility(View.GONE);
                            TimerTask timerTask = new TimerTask() {
                                public void run() {
                                    if (soundPool != null) {
                                        soundPool.play(2, 1, 1, 0, 0, 1);
                                    }
                                    vibrator.cancel();
                                    if (!isPaused) shakeListener.start();
                                }
                            };
                            toLogI("onResponse==" + response);
                            try {
                                final JSONObject obj = new JSONObject(response);
                                // A code of 1 means there is no prize. Its msg is shown, and if
                                // msg is absent the text is "error". The round then ends at once.
                                int code = obj.optInt("code");
                                if (code == 1) {
                                    showToast(mToolbar, obj.optString("msg", "error"));
                                    pool.schedule(timerTask, 0, TimeUnit.MILLISECONDS);
                                } else {
                                    // This matches the substring anywhere in the raw text, not
                                    // only a key. For example, for {"code":0,"info":{"points":5}}
                                    // the text reads 恭喜您，获得了5积分!, the stored user goes from P to
                                    // P+5 points, and a PointsEvent carrying P+5 is posted.
                                    if (response.contains("points")) {
                                        points_tv.setText("恭喜您，获得了" + obj.optJSONObject("info").optInt("points", 0) + "积分!");
                                        user.setPoints(user.getPoints() + obj.optJSONObject("info").optInt("points", 0));
                                        UserDaoHelper.getInstance().insert(user);
                                        EventBus.getDefault().post(new PointsEvent(user.getPoints()));
                                        sideTop(points_tv, 1500);
                                    } else {
                                        // When there is no points result, the goods object comes
                                        // from info.goods. Its description is taken from gc_like,
                                        // and tapping the result card opens
                                        // GoodsInformationActivity with that goods_id.
                                        JSONObject goods = obj.optJSONObject("info").optJSONObject("goods");
                                        final GoodsModel model = new GoodsModel();
                                        model.setGoods_name(goods.optString("goods_name", "goods_name"));
                                        model.setFm_image(goods.optString("fm_image", ""));
                                        model.setGooods_id(goods.optInt("goods_id", 0));
                                        model.setGoods_description(goods.optString("gc_like", ""));
                                        goods_name.setText(model.getGoods_name());
                                        goods_description.setText(model.getGoods_description());
                                        ImageUtil.setSimpleDraweeView(goods_picture, model.getFm_image());
                                        sideTop(mResultRl, 1500);
                                        mResultRl.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("goods_id", model.getGooods_id());
                                                readyGo(GoodsInformationActivity.class, bundle);
                                            }
                                        });
                                    }

                                    // For a prize, detection restarts 1500 ms later, which matches
                                    // the slide-in time passed to sideTop.
                                    pool.schedule(timerTask, 1500, TimeUnit.MILLISECONDS);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that cannot be parsed as JSON ends the round at once, so
                                // shaking is not left switched off.
                                pool.schedule(timerTask, 0, TimeUnit.MILLISECONDS);
                            }
                        }
                    });
                }
            }, 2000);
        }
    }

    /**
     * The first value is a delay, and then on and off times alternate: wait 500 ms, vibrate 200,
     * pause 500, vibrate 200. The -1 means the pattern plays once.
     */
    public void startVibrato() {
        vibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }

    /**
     * Slides v down from 300 px above into place over duration ms while fading in over 1.5 ×
     * duration. With 1500, the fade takes 2250 ms.
     */
    public static void sideTop(View v, long duration) {
        Animator slideAnimator = ObjectAnimator.ofFloat(v, "translationY", -300, 0).setDuration(duration);
        Animator fadeAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.1f, 1.0f).setDuration(duration * 3 / 2);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(slideAnimator, fadeAnimator);
        animSet.start();
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Plays sound id 1 and then splits the two panels. Inside each AnimationSet the two
     * translations add together. The up panel moves up by half its height over 0 to 500 ms, and
     * from 200 to 700 ms the second move brings it back down by the same amount. It ends where it
     * started, and the down panel mirrors this.
     */
    public void startAnim() {
        if (soundPool != null) {
            soundPool.play(1, 1, 1, 0, 0, 1);
        }
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimup0.setDuration(500);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimup1.setDuration(500);
        mytranslateanimup1.setStartOffset(200);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mUpRl.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
        mytranslateanimdn0.setDuration(500);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);
        mytranslateanimdn1.setDuration(500);
        mytranslateanimdn1.setStartOffset(200);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mDownRl.startAnimation(animdn);
    }

    /**
     * Holds the request parameters for a shake. It is filled only by the location listener, which
     * also creates shakeListener, so a shake can never send it empty.
     */
    HashMap<String, String> map = new HashMap<>();
    private boolean isFirstFailed = true;
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix counts only when the error code is 0 and province, city and district are all
            // non-empty, although only the city is sent.
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                String msg_province = aMapLocation.getProvince();
                String msg_city = aMapLocation.getCity();
                String msg_area = aMapLocation.getDistrict();
                if (!TextUtils.isEmpty(msg_province) && !TextUtils.isEmpty(msg_city) && !TextUtils.isEmpty(msg_area)) {
                    map.put("city_name", msg_city);
                    actionBar.setSubtitle(msg_city);
                    shakeListener = new ShakeListener(mContext);
                    shakeListener.setOnShakeListener(ShakeActivity.this);
                    if (mLocationManagerProxy != null) {
                        // Updates stop after the first good fix, so the shake listener is normally
                        // created once. After a failed fix updates continue, and a later fix can
                        // still succeed.
                        mLocationManagerProxy.removeUpdates(aMapLocationListener);
                    }
                } else {
                    actionBar.setSubtitle("定位失败");
                    if (isFirstFailed) {
                        isFirstFailed = false;
                    }
                }
            } else {
                // On a failed fix the subtitle only shows the failure, and updates keep arriving.
                toLogE("定位失败了でし");
                actionBar.setSubtitle("定位失败");
                if (isFirstFailed) {
                    actionBar.setSubtitle("定位失败");
                    isFirstFailed = false;
                }

            }
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * 初始化定位，只采用低精度的网络定位，不使用GPS，是低耗电模式。
     */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(mContext);
        // Requests fixes from the network provider ("lbs") with a 60 000 ms interval and a 15 m
        // distance. After the first good fix the listener removes itself.
        mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, aMapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shakeListener != null) {
            shakeListener.stop();
        }
        // Updates are removed before destroy so the listener is not called for a closed screen.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        // A round still waiting to send its request ends with the screen, and so do the worker
        // thread and the sounds.
        mHandler.removeCallbacksAndMessages(null);
        pool.shutdownNow();
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
