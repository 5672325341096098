/*
 * Shows the user's browsing history as two swipeable tabs, one for goods and one for threads,
 * under a toolbar-and-tab header. The base class is told which layout to use, and that no event
 * bus or pending transition is wanted. initView then installs the toolbar as the action bar and
 * checks for an online user. Only after that does it build the pager adapter, the tabs and the
 * taller header. Without a user it shows a toast and calls timeFinish instead.
 */
package com.syrimex.hlstreet.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import butterknife.Bind;

import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.fragment.CollectBabyFragment;
import com.syrimex.hlstreet.fragment.CollectTopicFragment;

import greendao.User;
import greendao.UserDaoHelper;

/**
 * initView reads all four bound fields, so binding has to complete before it runs.
 */
public class RecodeActivity extends BaseActivity {

    @Bind(R.id.collection_bar)
    Toolbar mToolbar;
    @Bind(R.id.collection_tablayout)
    TabLayout mTabLayout;
    @Bind(R.id.collection_appbar)
    AppBarLayout mAppBarLayout;
    @Bind(R.id.collection_viewpager)
    ViewPager mViewPager;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_collection;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void initView() {
        // 将toolbar控件赋值给actionbar
        setSupportActionBar(mToolbar);
        // 获取actionbar
        ActionBar bar = getSupportActionBar();
        // The user is fetched before the action bar check but is only consulted when a bar exists.
        User user = UserDaoHelper.getInstance().getOnlineUser();
        // With no action bar, only a toast is shown; the pager gets no adapter and the activity
        // stays open.
        if (bar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle("浏览记录");
            if (user == null) {
                showToast(mToolbar, "请登录");
                timeFinish();
            } else {
                // FragmentStatePagerAdapter creates fragments on demand through getItem and may
                // destroy off-screen ones while keeping their saved state.
                mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

                    @Override
                    public Fragment getItem(int position) {
                        Fragment fragment = null;
                        // Each position gets a new fragment configured with its own server path;
                        // any position other than 0 or 1 yields null, and getCount of 2 keeps
                        // those from being requested.
                        switch (position) {
                            case 0:
                                fragment = CollectBabyFragment.newInstance("member_step/getGoodsStepList");
                                break;
                            case 1:
                                fragment = CollectTopicFragment.newInstance("member_step/getThreadStepList");
                                break;
                            default:
                                break;

                        }
                        return fragment;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        // These titles line up with the two positions in getItem and match the tab
                        // texts added below.
                        String title = null;
                        switch (position) {
                            case 0:
                                title = "看过的宝贝";
                                break;
                            case 1:
                                title = "看过的帖子";
                                break;
                            default:
                                break;
                        }

                        return title;
                    }

                    @Override
                    public int getCount() {
                        return 2;
                    }
                });

                mTabLayout.addTab(mTabLayout.newTab().setText("看过的宝贝"));
                mTabLayout.addTab(mTabLayout.newTab().setText("看过的帖子"));

                //动态加大AppBarLayout高度
                ViewGroup.LayoutParams mToolbarLayoutParams = mToolbar.getLayoutParams();
                ViewGroup.LayoutParams mAppBarLayoutLayoutParams = mAppBarLayout.getLayoutParams();
                // The app bar is made twice the toolbar's height so the tab strip fits under it;
                // for example, a toolbar of 168 px gives an app bar of 336 px.
                mAppBarLayoutLayoutParams.height = mToolbarLayoutParams.height * 2;
                mAppBarLayout.setLayoutParams(mAppBarLayoutLayoutParams);
                // Links tab selection to pager scrolling in both directions, taking tab texts from
                // getPageTitle.
                mTabLayout.setupWithViewPager(mViewPager);
            }

        }
    }
}
