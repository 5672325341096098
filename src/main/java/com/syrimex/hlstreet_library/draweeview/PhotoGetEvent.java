/*
 * Event object carrying a list of picked photo paths plus an optional flag and index for replacing
 * one entry; the flag is false and the index is 0 until their setters run.
 */
package com.syrimex.hlstreet_library.draweeview;

import java.util.ArrayList;

/**
 * 选图完成的事件(EventBus)：选中的图片路径；isChangeItem 时替换 position 处的那一项。
 */
public class PhotoGetEvent {

    private ArrayList<String> photoList;
    private boolean isChangeItem;
    private int position;

    public PhotoGetEvent(ArrayList<String> photoList) {
        this.photoList = photoList;
    }

    public ArrayList<String> getPhotoList() {
        return photoList;
    }

    public boolean isChangeItem() {
        return isChangeItem;
    }

    public void setIsChangeItem(boolean isChangeItem) {
        this.isChangeItem = isChangeItem;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
