package com.syrimex.hlstreet_library.animation;

import android.view.View;

import com.syrimex.hlstreet_library.widget.RevealFrameLayout;

public class ViewAnimationUtils {

    /**
     * 圆形揭示动画，所有系统版本一样实现；view 的父布局须是 RevealFrameLayout。
     *
     * @param view        要裁剪的 View
     * @param centerX     圆心 x(view 内坐标)
     * @param centerY     圆心 y(view 内坐标)
     * @param startRadius 起始半径
     * @param endRadius   结束半径
     */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator((RevealFrameLayout) view.getParent(), view, centerX, centerY, startRadius, endRadius);
    }
}
