package com.syrimex.hlstreet.event;

/**
 * 信息更新事件: something was published or changed, so the lists reload from the first page.
 */
public class InfoEvent {
    private boolean isRefresh;

    public InfoEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }
}
