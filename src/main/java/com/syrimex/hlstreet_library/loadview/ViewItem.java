/*
 * Immutable pair of a layout type and an untyped model; callers cast getModel() to the type that
 * matches viewType.
 */
package com.syrimex.hlstreet_library.loadview;

/**
 * 列表的一项：布局类型加上它的数据。
 * viewType 选择适配器里的布局(Integer.MIN_VALUE 为轮播/头部行，Integer.MAX_VALUE 为加载更多)。
 */
public class ViewItem {

    public final int viewType;
    private final Object model;

    public ViewItem(int viewType, Object model) {
        this.viewType = viewType;
        this.model = model;
    }

    public Object getModel() {
        return model;
    }
}
