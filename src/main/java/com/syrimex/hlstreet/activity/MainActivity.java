package com.syrimex.hlstreet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.LoginSuccessEvent;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.event.PointsEvent;
import com.syrimex.hlstreet.fragment.CommunityFragment;
import com.syrimex.hlstreet.fragment.HomeFragment;
import com.syrimex.hlstreet.fragment.SearchFragment;
import com.syrimex.hlstreet.service.UpdataService;
import com.syrimex.hlstreet.utils.CommonUtil;
import com.syrimex.hlstreet.utils.DensityUtil;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;
import com.syrimex.hlstreet_library.animation.SupportAnimator;
import com.syrimex.hlstreet_library.animation.ViewAnimationUtils;
import com.syrimex.hlstreet_library.widget.RevealFrameLayout;

import de.greenrobot.event.EventBus;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {
    @Bind(R.id.main_bar)
    Toolbar mToolbar;
    @Bind(R.id.main_tablayout)
    TabLayout mTabLayout;
    @Bind(R.id.main_appbar)
    AppBarLayout mAppBarLayout;
    @Bind(R.id.main_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.main_navigationview)
    NavigationView mNavigationView;
    @Bind(R.id.main_drawerlayout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.main_search_et)
    EditText search_et;
    @Bind(R.id.main_search_ok)
    ImageView search_ok;
    @Bind(R.id.main_search_ll)
    LinearLayout search_ll;
    @Bind(R.id.main_search_frame)
    RevealFrameLayout search_frame;
    private ImageView toolbar_publish, toolbar_search;
    private Button news_btn;
    private SimpleDraweeView toolbar_avatar, drawer_avatar;
    private TextView toolbar_name, drawer_integral, drawer_username;
    private Button drawer_signin, drawer_cancel;
    private SupportAnimator mAnimator;
    private int[] homemenu_change_icon = {R.mipmap.home_menu_publish_24dp, R.mipmap.zone_menu_shake_24dp, R
            .mipmap
            .forum_menu_publish_24dp};

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    public boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }

    @Override
    public void initView() {
        //覆盖toolbar的布局样式,自定义toolbar
        View barView = LayoutInflater.from(mContext).inflate(R.layout.toolbar_main, null);
        setSupportActionBar(mToolbar);
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setCustomView(barView);
            bar.setDisplayShowCustomEnabled(true);
            //初始化侧滑栏
            drawer_integral = ButterKnife.findById(mNavigationView, R.id.main_drawer_tv_integral);
            drawer_username = ButterKnife.findById(mNavigationView, R.id.main_drawer_tv_username);
            drawer_signin = ButterKnife.findById(mNavigationView, R.id.main_drawer_tv_signin);
            drawer_cancel = ButterKnife.findById(mNavigationView, R.id.main_drawer_tv_cancel);
            drawer_avatar = ButterKnife.findById(mNavigationView, R.id.main_drawer_iv);
            toolbar_avatar = ButterKnife.findById(barView, R.id.toolbar_main_iv_avatar);
            toolbar_name = ButterKnife.findById(barView, R.id.toolbar_main_tv_name);
            toolbar_publish = ButterKnife.findById(barView, R.id.toolbar_main_iv_publish);
            toolbar_search = ButterKnife.findById(barView, R.id.toolbar_main_iv_search);
            ImageView toolbar_news = ButterKnife.findById(barView, R.id.toolbar_main_iv_news);
            news_btn = ButterKnife.findById(barView, R.id.toolbar_main_iv_news_btn);

            EventBus.getDefault().post(new LoginSuccessEvent(UserDaoHelper.getInstance().getOnlineUser()));
            EventBus.getDefault().post(new MessageTotalCountEvent());

            search_frame.setVisibility(View.INVISIBLE);

            search_frame.setOnClickListener(listener);
            search_ok.setOnClickListener(listener);
            search_et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isOk = false;
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent
                            .KEYCODE_ENTER) {
                        gotoSearch();
                        isOk = true;
                    }
                    return isOk;
                }
            });
            drawer_signin.setOnClickListener(listener);
            drawer_cancel.setOnClickListener(listener);
            drawer_avatar.setOnClickListener(listener);
            toolbar_avatar.setOnClickListener(listener);
            ButterKnife.findById(barView, R.id.toolbar_main_iv_menu).setOnClickListener(listener);
            toolbar_publish.setOnClickListener(listener);
            toolbar_search.setOnClickListener(listener);
            toolbar_news.setOnClickListener(listener);

            mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    Fragment fragment = null;
                    switch (position) {
                        case 0:
                            fragment = HomeFragment.newInstance();
                            break;
                        case 1:
                            fragment = SearchFragment.newInstance();
                            break;
                        case 2:
                            fragment = CommunityFragment.newInstance("", true);
                            break;
                    }
                    return fragment;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    String title = null;
                    switch (position) {
                        case 0:
                            title = "热门推荐";
                            break;
                        case 1:
                            title = "分区快搜";
                            break;
                        case 2:
                            title = "换乐社区";
                            break;

                    }
                    return title;
                }

                @Override
                public int getCount() {
                    return 3;
                }
            });
            mViewPager.setOffscreenPageLimit(2);
            mTabLayout.addTab(mTabLayout.newTab().setText("热门推荐"));
            mTabLayout.addTab(mTabLayout.newTab().setText("分区快搜"));
            mTabLayout.addTab(mTabLayout.newTab().setText("换乐社区"));
            mTabLayout.setupWithViewPager(mViewPager);

            ViewGroup.LayoutParams mToolbarLayoutParams = mToolbar.getLayoutParams();
            final ViewGroup.LayoutParams mAppBarLayoutLayoutParams = mAppBarLayout.getLayoutParams();
            mAppBarLayoutLayoutParams.height = mToolbarLayoutParams.height * 2;

            mAppBarLayout.setLayoutParams(mAppBarLayoutLayoutParams);
            mNavigationView.setItemIconTintList(null);
            mNavigationView.setNavigationItemSelectedListener(new NavigationView
                    .OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    menuItem.setChecked(false);//设置是否是选中状态
                    mDrawerLayout.closeDrawers();
                    switch (menuItem.getItemId()) {
                        case R.id.main_drawer_collection://我的收藏
                            readyGo(CollectionActivity.class);
                            break;
                        case R.id.main_drawer_post://我的回帖
                            readyGo(MyReplyActivity.class);
                            break;
                        case R.id.main_drawer_record://浏览记录
                            readyGo(RecodeActivity.class);
                            break;
                        case R.id.main_drawer_friend://我的好友
                            readyGo(FriendsActivity.class);
                            break;
                        case R.id.main_drawer_shop://积分商城
                            User shopUser = UserDaoHelper.getInstance().getOnlineUser();
                            Bundle shopBundle = new Bundle();
                            shopBundle.putString("url", "https://points.example/mobile/points_mall/index/" + (shopUser == null ? "" : shopUser.getToken()));
                            shopBundle.putString("title", "积分商城");
                            readyGo(WebActivity.class, shopBundle);
                            break;
                        case R.id.main_drawer_setting://系统设置
                            readyGo(SetupActivity.class);
                            break;
                        case R.id.main_drawer_help://在线客服
                            User kefuUser = UserDaoHelper.getInstance().getOnlineUser();
                            if (kefuUser == null) {
                                showToast(mNavigationView, "请登录");
                                return false;
                            } else {
                                if (RongIM.getInstance() != null) {
                                    RongIM.getInstance().startCustomerServiceChat(mContext, "YOUR_CUSTOMER_SERVICE_ID", "换乐街客服");
                                }
                            }
                            break;
                    }
                    return true;
                }
            });
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int
                        positionOffsetPixels) {
                    if (toolbar_publish != null) {
                        int df = positionOffsetPixels;//定义一个临时变量
                        if ((df - positionOffsetPixels < 0 && positionOffset > 0.6)
                                || positionOffset == 0) {
                            toolbar_publish.setImageResource(homemenu_change_icon[position]);
                        } else if (df - positionOffsetPixels > 0 && positionOffset < 0.6) {
                            toolbar_publish.setImageResource(homemenu_change_icon[position]);
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });

            checkUpdate();

        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_main_iv_news://私信
                    readyGo(MessageActivity.class);
                    break;
                case R.id.toolbar_main_iv_menu://开启侧滑
                case R.id.toolbar_main_iv_avatar:
                    mDrawerLayout.openDrawer(Gravity.START);
                    break;
                case R.id.toolbar_main_iv_publish://发布
                    int item_position = mViewPager.getCurrentItem();
                    if (item_position == 0) {
                        readyGo(PostGoodsActivity.class);
                    } else if (item_position == 1) {
                        readyGo(ShakeActivity.class);
                    } else if (item_position == 2) {
                        readyGo(PostTopicActivity.class);
                    }
                    break;
                case R.id.toolbar_main_iv_search://搜索
                    search_frame.setVisibility(View.VISIBLE);
                    showSearch(false);
                    break;
                case R.id.main_drawer_iv://个人信息
                    mDrawerLayout.closeDrawers();
                    User user = UserDaoHelper.getInstance().getOnlineUser();
                    if (user == null) {
                        readyGo(LoginActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("member_id", String.valueOf(user.getUser_id()));
                        bundle.putBoolean("isMe", true);
                        readyGo(PersonalInformationActivity.class, bundle);
                    }
                    break;
                case R.id.main_drawer_tv_signin://签到
                    final User signinUser = UserDaoHelper.getInstance().getOnlineUser();
                    if (signinUser != null) {
                        OkHttpClientManager.getAsyn(signinUser.getToken(), "member_signin", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                showToast(mDrawerLayout, "签到失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optInt("code", 1) == 1) {
                                        showToast(mDrawerLayout, jsonObject.optString("msg", "签到失败"));
                                    } else {
                                        int points = jsonObject.optJSONObject("info").optInt("points", 1);
                                        showToast(mDrawerLayout, "签到成功,积分 +" + points);
                                        drawer_signin.setVisibility(View.GONE);
                                        signinUser.setPoints(signinUser.getPoints() + points);
                                        drawer_integral.setText(signinUser.getPoints() + "积分");
                                        UserDaoHelper.getInstance().insert(signinUser);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                case R.id.main_drawer_tv_cancel://注销
                    new MaterialDialog.Builder(mContext)
                            .content("乃确定不是手滑了吗？")
                            .positiveText("注销")
                            .negativeText("手滑了")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog,
                                                    @NonNull DialogAction dialogAction) {
                                    final User user = UserDaoHelper.getInstance()
                                            .getOnlineUser();
                                    if (user == null) {
                                        showToast(mDrawerLayout, "别闹了，您还没登录呢!");
                                    } else {
                                        OkHttpClientManager.getAsyn(user.getToken(), "login/logout",
                                                new
                                                        OkHttpClientManager
                                                                .ResultCallback<String>() {
                                                    @Override
                                                    public void onError(Request request, Exception
                                                            e) {
                                                        toLogE("onError" + request);
                                                    }

                                                    @Override
                                                    public void onResponse(String response) {
                                                        toLogI("onResponse" + response);
                                                        try {
                                                            JSONObject obj = new JSONObject(response);
                                                            if (obj.optInt("code") == 1) {
                                                                showToast(mDrawerLayout, obj.optString("msg", "注销失败"));
                                                            } else {
                                                                showToast(mDrawerLayout, "注销成功");
                                                                //断开融云连接
                                                                if (getApplicationInfo().packageName.equals(CommonUtil.getCurProcessName(getApplicationContext())) ||
                                                                        "io.rong.push".equals(CommonUtil.getCurProcessName(getApplicationContext()))) {
                                                                    try {
                                                                        RongIM.getInstance().disconnect();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                UserDaoHelper.getInstance().setLoginOut();
                                                                EventBus.getDefault().post(new LoginSuccessEvent(null));
                                                                EventBus.getDefault().post(new MessageTotalCountEvent());
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            })
                            .theme(Theme.LIGHT)
                            .negativeColorRes(R.color.translate_40)
                            .positiveColorRes(R.color.translate_40)
                            .titleColorRes(R.color.translate_40)
                            .show();
                    break;
                case R.id.main_search_frame:
                    showSearch(false);
                    break;
                case R.id.main_search_ok:
                    gotoSearch();
                    break;
            }
        }
    };

    int totalCount = 0;

    public void onEventMainThread(MessageTotalCountEvent event) {
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            if (news_btn != null) {
                news_btn.setVisibility(View.GONE);
            }
        } else {
            if (getApplicationInfo().packageName.equals(CommonUtil.getCurProcessName(getApplicationContext()))) {
                RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        totalCount = integer;
                        OkHttpClientManager.getAsyn(user.getToken(), "Member_message/getMessageCountGroupByType", new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                toLogE("onError==" + request);
                            }

                            @Override
                            public void onResponse(String response) {
                                toLogI("onResponse==" + response);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.optInt("code") == 0) {
                                        if (!"[]".equals(object.optString("info", "[]"))) {
                                            JSONObject info = object.optJSONObject("info");
                                            for (int k = 1; k <= 4; k++) {
                                                if (!info.isNull(String.valueOf(k))) {
                                                    totalCount += info.optInt(String.valueOf(k), 0);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                if (news_btn != null) {
                                    news_btn.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }

        }
    }

    public void onEvent(PointsEvent event) {
        drawer_integral.setText(event.getPoints() + "积分");
    }

    public void onEvent(LoginSuccessEvent event) {
        User user = event.getLoginUser();
        if (user == null) {
            ImageUtil.setSimpleDraweeView(toolbar_avatar, "");
            ImageUtil.setSimpleDraweeView(drawer_avatar, "");
            toolbar_name.setText("未登录");
            drawer_username.setText("点击头像登录");
            drawer_integral.setText("0积分");
            drawer_cancel.setVisibility(View.INVISIBLE);
            drawer_signin.setVisibility(View.GONE);
        } else {
            ImageUtil.setSimpleDraweeView(toolbar_avatar, user.getAvatar() + "@640w_640h_100Q" +
                    ".jpg");
            ImageUtil.setSimpleDraweeView(drawer_avatar, user.getAvatar() + "@640w_640h_100Q.jpg");
            toolbar_name.setText(user.getName());
            drawer_username.setText(user.getName());
            drawer_cancel.setVisibility(View.VISIBLE);
            drawer_signin.setVisibility(View.VISIBLE);
            OkHttpClientManager.getAsyn(user.getToken(), "member_center/sidebar", new
                    OkHttpClientManager
                            .ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optInt("code") == 1) {
                                    drawer_signin.setVisibility(View.VISIBLE);
                                } else {
                                    drawer_integral.setText(jsonObject.optJSONObject("info")
                                            .optString("member_points", "0") + "积分");
                                    if (jsonObject.optJSONObject("info").optInt("signin_status",
                                            0) == 0) {
                                        drawer_signin.setVisibility(View.VISIBLE);
                                    } else {
                                        drawer_signin.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private void showSearch(final boolean isOk) {
        if (mAnimator != null && !mAnimator.isRunning()) {
            mAnimator = mAnimator.reverse();
            final float curTranslationX = search_ok.getTranslationX();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(search_ok, "translationX", curTranslationX, 0);
            animator.setDuration(1000);
            mAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    animator.start();
                }

                @Override
                public void onAnimationEnd() {
                    mAnimator = null;
                    hideSoftKeyboard();
                    search_frame.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
        } else if (mAnimator != null) {
            mAnimator.cancel();
            hideSoftKeyboard();
            return;
        } else {
            final int cx = toolbar_search.getRight() - DensityUtil.dip2px(mContext, 12);
            final int cy = toolbar_search.getTop() + DensityUtil.dip2px(mContext, 28);

            final float curTranslationX = search_ok.getTranslationX();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(search_ok, "translationX", curTranslationX, 0);
            animator.setDuration(200);
            float radius = (float) Math.sqrt(Math.pow(search_ok.getWidth(), 2) + Math.pow(search_ok.getHeight(), 2));
            mAnimator = ViewAnimationUtils.createCircularReveal(search_ll, cx, cy, DensityUtil.dip2px(this, 20), radius);
            mAnimator.addListener(new SupportAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart() {
                    animator.start();
                }

                @Override
                public void onAnimationEnd() {
                    search_et.setText("");
                    search_et.setFocusable(true);
                    search_et.setFocusableInTouchMode(true);
                    search_et.requestFocus();
                    search_et.requestFocusFromTouch();
                    showSoftKeyboard();
                }

                @Override
                public void onAnimationCancel() {

                }

                @Override
                public void onAnimationRepeat() {

                }
            });
        }

        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(200);
        mAnimator.start();
    }

    private void gotoSearch() {
        hideSoftKeyboard();
        if (!TextUtils.isEmpty(search_et.getText().toString())) {
            showSearch(true);
            Bundle bundle = new Bundle();
            bundle.putString("keyword", search_et.getText().toString());
            readyGo(ResultActivity.class, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else if (search_frame.getVisibility() == View.VISIBLE) {
            showSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    public void checkUpdate() {
        final SharedPreferences sp = getSharedPreferences("sf_device_token", MODE_PRIVATE);
        boolean isCheck = sp.getBoolean("isCheck", true);
        if (isCheck) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("version", getVersionName(MainActivity.this));
            OkHttpClientManager.postAsyn("download/checkAndroidVersion", map, new OkHttpClientManager
                    .ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.optInt("code") == 0 && !(obj.optString("info", "true").equals
                                ("true"))) {
                            final JSONObject info = obj.optJSONObject("info");
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("发现新版本")
                                    .titleColorRes(R.color.text_primary)
                                    .positiveText("立即更新")
                                    .positiveColorRes(R.color.translate_40)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog
                                                                    materialDialog,
                                                            @NonNull DialogAction dialogAction) {
                                            Intent intent = new Intent(mContext, UpdataService
                                                    .class);
                                            Bundle extras = new Bundle();
                                            extras.putString("apk_url", info.optString("version",
                                                    ""));
                                            extras.putString("info", info.optString("info", "有更新哦！"));
                                            extras.putInt("filesize", info.optInt("filesize", 1));
                                            intent.putExtras(extras);
                                            startService(intent);
                                            showToast(mToolbar, "正在后台下载，请稍后...");
                                        }
                                    })
                                    .negativeText("以后再说")
                                    .negativeColorRes(R.color.translate_40)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            sp.edit().putBoolean("isCheck", false).apply();
                                        }
                                    })
                                    .content(Html.fromHtml(info.optString("info", "亲，有更新哦！")))
                                    .theme(Theme.LIGHT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
