/*
 * Abstract hook that subclasses implement to style an Activity's window.
 */
package com.syrimex.hlstreet_library.style;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * 介绍页的窗口样式，在 IntroductionActivity 设置布局之前应用。
 */
public abstract class Style {

    public abstract void applyStyle(@NonNull Activity activity);
}
