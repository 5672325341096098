/*
 * Runs the first-launch introduction as four full-screen slides on black built with
 * IntroductionBuilder. Moving from the first slide to the second asks for external storage write
 * permission if it is not yet granted. When the introduction returns RESULT_OK under
 * IntroductionBuilder's request code, isFirst is set to false in the sf_device_token preferences
 * and MainActivity is opened through readyGoThenKill.
 */
package com.syrimex.hlstreet.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.syrimex.hlstreet.BaseActivity;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet_library.IntroductionBuilder;
import com.syrimex.hlstreet_library.IntroductionConfiguration;
import com.syrimex.hlstreet_library.entity.Option;
import com.syrimex.hlstreet_library.entity.Slide;
import com.syrimex.hlstreet_library.style.FullscreenStyle;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    /**
     * Opened in initView and written only in onActivityResult, so initView must run first.
     */
    private SharedPreferences sp;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        sp = getSharedPreferences("sf_device_token", Context.MODE_PRIVATE);
        new IntroductionBuilder(this)
                .withSlides(generateSlides())
                .withOnSlideListener(new IntroductionConfiguration.OnSlideListener() {
                    @Override
                    public void onSlideChanged(int from, int to) {
                        // Only the step from slide 0 to slide 1 asks for the permission, and only
                        // while it is missing. Request code 12 ties this request to
                        // onRequestPermissionsResult.
                        if (from == 0 && to == 1) {
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                ActivityCompat.requestPermissions(GuideActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                        }
                    }
                })
                .withStyle(new FullscreenStyle())
                .introduceMyself();
    }

    /**
     * The slides appear in list order.
     */
    private List<Slide> generateSlides() {
        List<Slide> result = new ArrayList<>();
        result.add(new Slide().withColorResource(R.color.black).withImage(R.mipmap.start_01));
        result.add(new Slide().withColorResource(R.color.black).withImage(R.mipmap.start_02));
        result.add(new Slide().withColorResource(R.color.black).withImage(R.mipmap.start_03));
        result.add(new Slide().withColorResource(R.color.black).withImage(R.mipmap.start_04));
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IntroductionBuilder.INTRODUCTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = "User chose: ";
                List<Option> options = data.getParcelableArrayListExtra("introduction_option_result");
                for (Option option : options) {
                    result += option.getPosition() + (option.isActivated() ? " enabled" : " disabled");
                }
                // apply saves the flag in the background before the screen moves on; a result
                // other than RESULT_OK leaves isFirst unchanged.
                sp.edit().putBoolean("isFirst", false).apply();
                readyGoThenKill(MainActivity.class);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }
}
