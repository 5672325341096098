/*
 * Mutable holder for a color resource id and a drawable resource id, set through chainable
 * with-methods that return this; an unset value reads back as 0.
 */
package com.syrimex.hlstreet_library.entity;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * 介绍页的一页：背景色和一张图片。
 */
public class Slide {

    private int colorResource;
    private int image;

    public Slide withColorResource(@ColorRes int colorResource) {
        this.colorResource = colorResource;
        return this;
    }

    public Slide withImage(@DrawableRes int image) {
        this.image = image;
        return this;
    }

    public int getColorResource() {
        return colorResource;
    }

    public int getImage() {
        return image;
    }
}
