/*
 * Shows a member's profile: name, avatar and a like_gc text fetched from the server, above a
 * two-tab pager of that member's goods and topics. initView relies on member_id and isMe having
 * been read from the extras. It builds the toolbar, pager and click handlers, then calls initInfo,
 * which fills the header asynchronously and runs again whenever a ResetInfoEvent arrives. On
 * another member's page the options menu offers private chat, a friend request and a report, all
 * sent under the logged-in user's token. The avatar URL saved by initInfo is what the click
 * listener later hands to PhotoBrowsingActivity.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.ResetInfoEvent;
import com.syrimex.hlstreet.fragment.GoodsFragment;
import com.syrimex.hlstreet.fragment.TopicFragment;
import com.syrimex.hlstreet.utils.ImageUtil;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends BaseActivity {
    @Bind(R.id.personal_infomation_toolbar)
    Toolbar mToolbar;
    @Bind(R.id.personal_infomation_tablayout)
    TabLayout mTabLayout;
    @Bind(R.id.personal_infomation_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.personal_infomation_header)
    SimpleDraweeView iv_avatar;
    @Bind(R.id.personal_infomation_goto)
    ImageView iv_goto;
    @Bind(R.id.personal_infomation_needs)
    TextView tv_needs;
    /**
     * When true, the page is the viewer's own: there is no options menu, the tabs use own-profile
     * titles, and avatar or arrow clicks open InfomationActivity instead of the photo viewer.
     */
    private boolean isMe = false;
    private String member_id;
    private String avatar;
    /**
     * This view lives in the custom toolbar view rather than the bound layout, so initView looks
     * it up by hand; initInfo writes the member name into it and the chat action reads it back.
     */
    TextView personinfo_name;

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        isMe = extras.getBoolean("isMe", false);
        // getString returns the default when the key is missing or maps to null, so member_id is
        // never null here; an explicitly empty string still passes through and makes initView skip
        // loading.
        member_id = extras.getString("member_id", "member_id");
        toLogI(extras.toString());
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_personal_information;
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
        return TransitionMode.LEFT;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only other members' profiles get the chat, add-friend and report actions.
        if (!isMe) {
            getMenuInflater().inflate(R.menu.menu_personal_information, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This check covers every action: without a logged-in user the action is dropped after a
        // login toast, and the user is captured so the callbacks below can send its token.
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        if (user == null) {
            showToast(mToolbar, "请登录");
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_comment: {
                User onlineUser = UserDaoHelper.getInstance().getOnlineUser();
                if (onlineUser == null) {
                    showToast(mToolbar, "请登录");
                    return false;
                }
                // The chat targets member_id and uses the name currently shown in the toolbar; if
                // initInfo has not answered yet, that is whatever text the toolbar layout holds.
                RongIM rongIM = RongIM.getInstance();
                if (rongIM != null) {
                    rongIM.startPrivateChat(mContext, member_id, personinfo_name.getText().toString());
                }
                break;
            }
            case R.id.action_add: {
                // The input callback runs on positive confirmation and sends member_id and the
                // typed message as a friend request.
                new MaterialDialog.Builder(this)
                        .title("请求信息")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.input_hint, R.string.input_prefill, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, @NonNull CharSequence input) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("requested_member_id", member_id);
                                hashMap.put("request_message", input.toString());
                                OkHttpClientManager.postAsyn(user.getToken(), "member_friend/addFriendRequest", hashMap, new OkHttpClientManager.ResultCallback<String>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        showToast(mToolbar, getResources().getString(R.string.msg_error));
                                    }
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            // A missing code counts as 1, which means failure:
                                            // {"code":1,"msg":"x"} toasts "x", while {"code":0}
                                            // toasts info or the default success text.
                                            if (object.optInt("code", 1) == 1) {
                                                showToast(mToolbar, object.optString("msg", "error"));
                                            } else {
                                                showToast(mToolbar, object.optString("info", "好友申请发送成功"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).theme(Theme.LIGHT)
                        .negativeColorRes(R.color.material_red_300)
                        .positiveColorRes(R.color.material_red_300)
                        .titleColorRes(R.color.text_primary)
                        .show();
                break;
            }
            case R.id.action_report:
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "member");
                map.put("param", member_id);
                map.put("content", "举报用户");
                // Sends a fixed member report for member_id; if the request itself fails, nothing
                // is shown.
                OkHttpClientManager.postAsyn(user.getToken(), "member_feedback/report", map, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Here optInt defaults to 0, so a response without a code counts as
                            // success: {"info":"ok"} toasts the report word followed by "ok".
                            if (object.optInt("code") == 1) {
                                showToast(mToolbar, "举报" + object.optString("msg", "失败"));
                            } else {
                                showToast(mToolbar, "举报" + object.optString("info", "成功"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView() {
        // The view is inflated without a parent because the ActionBar takes it as its custom view
        // below; only the name TextView is kept from it.
        View barView = LayoutInflater.from(mContext).inflate(R.layout.toolbar_personalinfomation, null);
        personinfo_name = ButterKnife.findById(barView, R.id.toolbar_personinfo_name);

        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        // Without an action bar nothing else is set up, so the pager and click listeners stay
        // unattached.
        if (bar == null) {
            showToast(getResources().getString(R.string.activity_error));
            return;
        }
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setCustomView(barView);
        bar.setDisplayShowCustomEnabled(true);
        // An empty member_id keeps the toolbar but skips the info request and the pager, since
        // both are keyed on this id.
        if (TextUtils.isEmpty(member_id)) {
            return;
        }
        initInfo();
        // Two fixed pages, both keyed by isMe and member_id: position 0 is the goods list and
        // position 1 the topic list, created on demand through the support fragment manager.
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                BaseFragment f = null;
                switch (position) {
                    case 0:
                        f = GoodsFragment.newInstance(isMe, member_id);
                        break;
                    case 1:
                        f = TopicFragment.newInstance(isMe, member_id);
                        break;
                }
                return f;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // isMe picks own-profile or other-member wording; positions other than 0 and 1
                // return null, and getCount never exposes them.
                String title = null;
                switch (position) {
                    case 0:
                        if (isMe) {
                            title = "我的宝贝";
                        } else {
                            title = "TA的宝贝";
                        }
                        break;
                    case 1:
                        if (isMe) {
                            title = "我的帖子";
                        } else {
                            title = "TA的帖子";
                        }
                        break;
                }
                return title;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        mViewPager.setAdapter(mAdapter);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        // Tab taps move the pager, while the page-change listener below carries swipes back to the
        // tabs, so each control keeps the other in step.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //绑定viewpager和tablayout滑动切换
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        //添加tab,绑定viewpager
        mTabLayout.addTab(mTabLayout.newTab().setText("我的宝贝"));
        mTabLayout.addTab(mTabLayout.newTab().setText("我的帖子"));
        // setupWithViewPager rebuilds the tabs from the adapter, so the tab text that remains
        // comes from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // Avatar taps always go to the shared listener; the arrow icon responds only on one's own
        // page and is hidden otherwise.
        iv_avatar.setOnClickListener(listener);
        if (isMe) {
            iv_goto.setOnClickListener(listener);
        } else {
            iv_goto.setVisibility(View.GONE);
        }
    }

    /**
     * Refetches the profile whenever a ResetInfoEvent is posted, so the header shows the latest
     * server data without recreating the activity.
     */
    public void onEvent(ResetInfoEvent event) {
        initInfo();
    }

    /**
     * This request carries no user token and is keyed only by member_id; a code of 1 is only
     * logged, and any other code fills the header from the info object.
     */
    private void initInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("member_id", member_id);
        OkHttpClientManager.postAsyn("misc/getMemberInfoByID", map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                toLogE(request.toString());
            }

            @Override
            public void onResponse(String response) {
                toLogI(response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("code") == 1) {
                        toLogE(object.optString("msg"));
                    } else {
                        tv_needs.setText(object.optJSONObject("info").optString("like_gc"));
                        // The avatar field is assigned in passing, so the click listener can later
                        // open this exact URL in the photo viewer.
                        ImageUtil.setSimpleDraweeView(iv_avatar, avatar = object.optJSONObject("info").optString("member_avatar"));
                        personinfo_name.setText(object.optJSONObject("info").optString("member_name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created together with the activity, so it exists before initView attaches it; it reads isMe
     * at click time.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.personal_infomation_header:
                case R.id.personal_infomation_goto:
                    if (isMe) {
                        readyGo(InfomationActivity.class);
                    } else {
                        // Passes a one-element list under "photoList", the key
                        // PhotoBrowsingActivity reads; before initInfo answers, that element is
                        // null.
                        Bundle bundle = new Bundle();
                        ArrayList<String> dataList = new ArrayList<>(1);
                        dataList.add(avatar);
                        bundle.putStringArrayList("photoList", dataList);
                        readyGo(PhotoBrowsingActivity.class, bundle);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
