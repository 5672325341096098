/*
 * Immutable holder for one long points value, fixed at construction and read back.
 */
package com.syrimex.hlstreet.event;

/**
 * 用户积分事件
 *
 */
public class PointsEvent {
    private long points;

    public PointsEvent(long points) {
        this.points = points;
    }

    public long getPoints() {
        return points;
    }
}
