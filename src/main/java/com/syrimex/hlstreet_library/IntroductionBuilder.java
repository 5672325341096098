package com.syrimex.hlstreet_library;

import android.app.Activity;
import android.content.Intent;

import com.syrimex.hlstreet_library.entity.Slide;
import com.syrimex.hlstreet_library.style.Style;

import java.util.List;

/**
 * 打开介绍页。结果在 onActivityResult 里，requestCode 为 INTRODUCTION_REQUEST_CODE；
 * 看完后 resultCode 为 RESULT_OK，选项列表在 IntroductionActivity.OPTION_RESULT 里。
 */
public class IntroductionBuilder {

    public static final int INTRODUCTION_REQUEST_CODE = 32142;

    private final Activity activity;
    private List<Slide> slides;
    private IntroductionConfiguration.OnSlideListener onSlideListener;
    private Style style;

    public IntroductionBuilder(Activity activity) {
        this.activity = activity;
    }

    public IntroductionBuilder withSlides(List<Slide> slides) {
        this.slides = slides;
        return this;
    }

    public IntroductionBuilder withOnSlideListener(IntroductionConfiguration.OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
        return this;
    }

    public IntroductionBuilder withStyle(Style style) {
        this.style = style;
        return this;
    }

    public void introduceMyself() {
        IntroductionConfiguration.setInstance(new IntroductionConfiguration(slides, onSlideListener, style));
        activity.startActivityForResult(new Intent(activity, IntroductionActivity.class), INTRODUCTION_REQUEST_CODE);
    }
}
