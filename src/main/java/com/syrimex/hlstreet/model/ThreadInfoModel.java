/*
 * Plain holder for a thread's header values: owner member id, theme text, post_num and thumb
 * counts, and two flags for whether the current user has collected or liked it.
 */
package com.syrimex.hlstreet.model;

/**
 * 帖子详情的头部信息: owner, title, replies and likes, and whether I have collected or liked it.
 */
public class ThreadInfoModel {
    private long member_id;
    private String theme;
    private int post_num;
    private int thumb;
    private boolean isfav;
    private boolean isthumb;

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getPost_num() {
        return post_num;
    }

    public void setPost_num(int post_num) {
        this.post_num = post_num;
    }

    public int getThumb() {
        return thumb;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    /**
     * Accessors are named isfav/isthumb and setIsfav/setIsthumb, matching the field names.
     */
    public boolean isfav() {
        return isfav;
    }

    public void setIsfav(boolean isfav) {
        this.isfav = isfav;
    }

    public boolean isthumb() {
        return isthumb;
    }

    public void setIsthumb(boolean isthumb) {
        this.isthumb = isthumb;
    }
}
