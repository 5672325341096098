/*
 * Shows the logged-in user's favourites as two pages under a toolbar and a tab strip. initView
 * makes the bound toolbar the action bar and checks for an online user. If there is one, the
 * ViewPager gets a two-page adapter whose fragments both load from the same favourites endpoint,
 * the tab strip is linked to the pager, and the app bar is resized to twice the toolbar height.
 * Without a user, it shows a login toast and calls timeFinish.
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

public class CollectionActivity extends BaseActivity {
    @Bind(R.id.collection_bar)
    Toolbar mToolbar;
    @Bind(R.id.collection_viewpager)
    ViewPager mViewPager;
    @Bind(R.id.collection_tablayout)
    TabLayout mTabLayout;
    @Bind(R.id.collection_appbar)
    AppBarLayout mAppBarLayout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_collection;
    }

    @Override
    protected void initView() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        final User user = UserDaoHelper.getInstance().getOnlineUser();
        // With no action bar, only an error toast is shown, and the pager and tabs are never set
        // up.
        if (actionBar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("我的收藏");
            if (user == null) {
                showToast(mToolbar, "请登录");
                timeFinish();
            } else {
                // FragmentStatePagerAdapter builds pages through getItem and may destroy and
                // rebuild them as the user swipes, so each page comes fresh from newInstance.
                mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // getCount limits positions to 0 and 1, so the adapter never asks for a
                        // position that would return this null.
                        Fragment fragment = null;
                        switch (position) {
                            case 0:
                                // Both pages are given the same endpoint string; only the fragment
                                // class differs.
                                fragment = CollectBabyFragment.newInstance("member_favorites/getFavoritesList");
                                break;
                            case 1:
                                fragment = CollectTopicFragment.newInstance("member_favorites/getFavoritesList");
                                break;
                        }
                        return fragment;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        String title = null;
                        switch (position) {
                            case 0:
                                title = "宝贝";
                                break;
                            case 1:
                                title = "帖子";
                                break;
                        }
                        return title;
                    }

                    @Override
                    public int getCount() {
                        // Must match the cases in getItem and getPageTitle.
                        return 2;
                    }

                });


                // These two tabs use the same titles and order as getPageTitle.
                mTabLayout.addTab(mTabLayout.newTab().setText("宝贝"));
                mTabLayout.addTab(mTabLayout.newTab().setText("帖子"));
                ViewGroup.LayoutParams mToolbarLayoutParams = mToolbar.getLayoutParams();
                ViewGroup.LayoutParams mAppBarLayoutLayoutParams = mAppBarLayout.getLayoutParams();
                // Doubles the toolbar's layout height; for example, 150 px becomes 300 px. This
                // gives a real height only when the toolbar's height is a fixed pixel value.
                mAppBarLayoutLayoutParams.height = mToolbarLayoutParams.height * 2;
                mAppBarLayout.setLayoutParams(mAppBarLayoutLayoutParams);
                // Called after the adapter is set, so tapping a tab and swiping a page stay in
                // step.
                mTabLayout.setupWithViewPager(mViewPager);
            }
        }
    }
}
