/*
 * Mutable holder for a single like_gc string, supplied by constructor or setter; the no-argument
 * constructor leaves it null.
 */
package com.syrimex.hlstreet.event;

public class ResetInfoEvent {

    private String like_gc;

    public ResetInfoEvent() {
    }

    public ResetInfoEvent(String like_gc) {
        this.like_gc = like_gc;
    }

    public String getLike_gc() {
        return like_gc;
    }

    public void setLike_gc(String like_gc) {
        this.like_gc = like_gc;
    }
}
