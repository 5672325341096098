package com.syrimex.hlstreet_library.pickview;

/**
 * Items are addressed by index; getItem may return null instead of text.
 */
public interface WheelAdapter {

    /**
     * 获取Item个数
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * 获取Item，类似于adapter的getview
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * 获取最大长度
     * @return the maximum length of item texts
     */
    int getMaximumLength();
}
