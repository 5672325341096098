package com.syrimex.hlstreet_library;

import com.syrimex.hlstreet_library.entity.Slide;
import com.syrimex.hlstreet_library.style.Style;

import java.util.List;

/**
 * IntroductionBuilder 交给 IntroductionActivity 的配置(监听器不能放进 Intent，所以静态保存)。
 */
public class IntroductionConfiguration {

    private static IntroductionConfiguration instance;

    private final List<Slide> slides;
    private final OnSlideListener onSlideListener;
    private final Style style;

    IntroductionConfiguration(List<Slide> slides, OnSlideListener onSlideListener, Style style) {
        this.slides = slides;
        this.onSlideListener = onSlideListener;
        this.style = style;
    }

    static IntroductionConfiguration getInstance() {
        return instance;
    }

    static void setInstance(IntroductionConfiguration configuration) {
        instance = configuration;
    }

    List<Slide> getSlides() {
        return slides;
    }

    OnSlideListener getOnSlideListener() {
        return onSlideListener;
    }

    Style getStyle() {
        return style;
    }

    /**
     * 翻页监听：from 为离开的页，to 为进入的页
     */
    public interface OnSlideListener {
        void onSlideChanged(int from, int to);
    }
}
