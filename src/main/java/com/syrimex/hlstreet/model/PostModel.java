/*
 * Plain holder for one thread row: ids, title, description, creation and last-post time strings,
 * counters, the poster's name and avatar, and a type string, each with a get/set pair.
 */
package com.syrimex.hlstreet.model;

/**
 * 帖子: one thread in a thread list.
 */
public class PostModel {
    /**
     * Thread and user ids are long, unlike the int member_id in CommentModel.
     */
    private long thread_id;
    private String title;
    private String description;
    /**
     * Both times stay as the strings given; nothing here parses or compares them.
     */
    private String creation_time;
    private String last_post_time;
    /**
     * post_num, thumb and top are plain ints that default to 0 until set.
     */
    private int post_num;
    private int thumb;
    private int top;
    private long user_id;
    private String user_name;
    private String user_avatar;
    /**
     * Type is kept as free text; nothing in this class checks its value.
     */
    private String type;

    public long getThread_id() {
        return thread_id;
    }

    public void setThread_id(long thread_id) {
        this.thread_id = thread_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getLast_post_time() {
        return last_post_time;
    }

    public void setLast_post_time(String last_post_time) {
        this.last_post_time = last_post_time;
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

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Prints only thread_id, title, post_num, thumb, top, user_id and last_post_time; description,
     * creation_time, user_name, user_avatar and type are left out.
     */
    @Override
    public String toString() {
        return "PostModel{" +
                "thread_id=" + thread_id +
                ", title='" + title + '\'' +
                ", post_num=" + post_num +
                ", thumb=" + thumb +
                ", top=" + top +
                ", user_id=" + user_id +
                ", last_post_time='" + last_post_time + '\'' +
                '}';
    }
}
