package com.syrimex.hlstreet.model;

/**
 * 分区快搜: a category icon and its category code (gc_id).
 */
public class SearchIconModel {
    private int icon;
    private int code;

    public SearchIconModel(int icon, int code) {
        this.icon = icon;
        this.code = code;
    }

    public int getIcon() {
        return icon;
    }

    public int getCode() {
        return code;
    }
}
