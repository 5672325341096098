package com.syrimex.hlstreet.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;

import com.squareup.okhttp.Request;
import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.BaseFragment;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.fragment.PhotoFragment;
import com.syrimex.hlstreet.utils.OkHttpClientManager;

import java.util.ArrayList;

public class PhotoBrowsingActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.photo_browsing_pager)
    ViewPager pager;
    /**
     * dataList is filled from "photoList"; when it is null, initView leaves the pager without an
     * adapter. nowPosition is the index of the first page shown.
     */
    private ArrayList<String> dataList;
    private int nowPosition;
    private boolean isAli;
    private String picture_dir = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_photo_browsing;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        dataList = extras.getStringArrayList("photoList");
        nowPosition = extras.getInt("nowPosition", 0);
        isAli = extras.getBoolean("isAli", false);
    }

    @Override
    public void initView() {
        setSupportActionBar(mToolbar);
        final ActionBar bar = getSupportActionBar();
        if (bar == null) {
            showToast(mToolbar, getResources().getString(R.string.activity_error));
            return;
        }
        if (dataList == null) {
            showToast(mToolbar, "没接到一张图片");
            return;
        }

        // #26000000 is black at alpha 0x26 out of 0xFF, so the bar stays mostly see-through over
        // the photo.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#26000000")));
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("1/" + String.valueOf(dataList.size()) + "张");
        // A state adapter keeps fragments alive only for nearby pages, which keeps memory bounded
        // for any number of full-size images.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getItem(int position) {
                String url = dataList.get(position);
                if (!isAli && !url.startsWith("file://")) {
                    url += "@1024w_1024h_100Q.jpg";
                }
                return PhotoFragment.newInstance(url);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }
        });
        // This must follow setAdapter, because the pager has no pages to move to before the
        // adapter is set.
        pager.setCurrentItem(nowPosition);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The title is 1-based: with 5 images and position 2 it reads 3/5 plus the unit.
                // During a swipe, position is the leftmost visible page.
                bar.setTitle(position + 1 + "/" + dataList.size() + "张");
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_browsing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                // nothing to save when no photos were passed in
                if (dataList == null || dataList.isEmpty()) {
                    break;
                }
                // Pager positions equal dataList indices because getItem maps position to
                // dataList.get(position), so this picks the visible photo's URL without the size
                // suffix.
                String imagUrl = dataList.get(pager.getCurrentItem());
                if (imagUrl.startsWith("file://")) {
                    showToast(mToolbar, "图片已存在");
                } else {
                    // External storage is used only when it is mounted; otherwise the folder lives
                    // under the app's private files directory.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        picture_dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/hlstreet/picture/";
                    } else {
                        picture_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hlstreet/picture/";
                    }
                    try {
                        OkHttpClientManager.getDownloadDelegate().downloadAsyn(imagUrl
                                , picture_dir, new OkHttpClientManager.ResultCallback<String>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        toLogE("download imag onError==" + request);
                                        showToast(mToolbar, "保存失败");
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        toLogI("download imag onResponse==" + response);
                                        showToast(mToolbar, "保存成功");
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
