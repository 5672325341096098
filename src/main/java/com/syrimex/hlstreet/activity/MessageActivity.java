/*
 * Runs the message center: a toolbar and a tab strip bound to a ViewPager whose five pages are the
 * chat list and four message fragments, titled from TITLES. initView needs an online user; without
 * one it shows a prompt and closes the screen before any page is set up. The tab to open on is
 * stored by getBundleExtras and applied by initView after the pager and tabs are bound. Leaving
 * the screen posts a MessageTotalCountEvent.
 */
package com.syrimex.hlstreet.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.event.MessageTotalCountEvent;
import com.syrimex.hlstreet.fragment.MessageFourFragment;
import com.syrimex.hlstreet.fragment.MessageOneFragment;
import com.syrimex.hlstreet.fragment.MessageThreeFragment;
import com.syrimex.hlstreet.fragment.MessageTwoFragment;

import de.greenrobot.event.EventBus;
import greendao.User;
import greendao.UserDaoHelper;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * 消息中心: 私信 (chat list), then the four message groups 喜欢 (requests), 留言, 回复, 系统 (the same
 * groups 1..4 as the unread counts). The extra "nowposition" picks the tab to open on (push: 1
 * for requests, 4 for system messages); the default is the chat list.
 */
public class MessageActivity extends BaseActivity {

    /**
     * The order of these titles matches the positions handled in getItem, and the array's length
     * is both the page count and, minus one, the offscreen limit, so a new tab needs a title and a
     * case added together.
     */
    private static final String[] TITLES = {"私信", "喜欢", "留言", "回复", "系统"};

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private int nowposition = 0;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_message;
    }

    @Override
    protected boolean getDeLog() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        // A missing extra leaves 0, the chat list; the value is range-checked only when initView
        // applies it.
        nowposition = extras.getInt("nowposition", 0);
    }

    @Override
    protected void initView() {
        mToolbar = (Toolbar) findViewById(R.id.message_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.message_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.message_viewpager);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        User user = UserDaoHelper.getInstance().getOnlineUser();
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("消息");
            // Without an online user no adapter is set, so the tabs stay empty while the screen
            // closes.
            if (user == null) {
                showToast(mToolbar, "请登录");
                timeFinish();
            } else {
                mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Positions outside 0..4 would return null, but getCount keeps the pager
                        // within the five titles.
                        Fragment fragment = null;
                        switch (position) {
                            case 0:
                                fragment = new ConversationListFragment();
                                break;
                            case 1:
                                fragment = MessageOneFragment.newInstance();
                                break;
                            case 2:
                                fragment = MessageTwoFragment.newInstance();
                                break;
                            case 3:
                                fragment = MessageThreeFragment.newInstance();
                                break;
                            case 4:
                                fragment = MessageFourFragment.newInstance();
                                break;
                        }
                        return fragment;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return TITLES[position];
                    }

                    @Override
                    public int getCount() {
                        return TITLES.length;
                    }
                });
                // 所有消息页都保留，切换时不重新加载
                mViewPager.setOffscreenPageLimit(TITLES.length - 1);
                // Binding after setAdapter lets the tab strip build one tab per page from
                // getPageTitle.
                mTabLayout.setupWithViewPager(mViewPager);
                // Only 1..4 are applied: 0 is already the current page, and an out-of-range extra
                // such as 7 is ignored, which keeps the chat list.
                if (nowposition > 0 && nowposition < TITLES.length) {
                    mViewPager.setCurrentItem(nowposition);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 读过的消息不再算未读
        EventBus.getDefault().post(new MessageTotalCountEvent());
    }
}
