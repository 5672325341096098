/*
 * Default item animator with change animations switched off.
 */
package com.syrimex.hlstreet_library.loadview;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 列表动画：增删移动沿用默认动画，刷新某项(changeItem、notifyItemChanged)时不做淡入淡出，避免图片闪烁。
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
