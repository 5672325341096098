package com.syrimex.hlstreet.model;

import android.text.TextUtils;

/**
 * 宝贝图片: one picture slot. The path is what was picked or downloaded (a local path, with or
 * without "file://", or an http URL); getPicture gives it as a URI that can be displayed.
 * hasPic false marks the "add picture" slot.
 */
public class PictureModel {
    private boolean hasPic;
    private String path;
    private long width;
    private long heigth;
    private float quotient;
    private int position;

    public boolean isHasPic() {
        return hasPic;
    }

    public void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The path as a URI: a bare local path gets "file://", one with a scheme is kept; no path
     * gives "".
     */
    public String getPicture() {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.contains("://") ? path : "file://" + path;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeigth() {
        return heigth;
    }

    public void setHeigth(long heigth) {
        this.heigth = heigth;
    }

    public float getQuotient() {
        return quotient;
    }

    public void setQuotient(float quotient) {
        this.quotient = quotient;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "PictureModel{" +
                "hasPic=" + hasPic +
                ", path='" + path + '\'' +
                ", width=" + width +
                ", heigth=" + heigth +
                ", quotient=" + quotient +
                ", position=" + position +
                '}';
    }
}
