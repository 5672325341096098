/*
 * Plain holder for one comment: its text, creation time string, the commenting member's avatar,
 * name and id, and a prex string, all set and read through get/set pairs.
 */
package com.syrimex.hlstreet.model;

/**
 * 宝贝留言: one comment on a goods item.
 */
public class CommentModel {
    private String content;
    /**
     * Kept as the string it was given; nothing here parses it as a time.
     */
    private String created;
    private String prex;
    private String member_avatar;
    private String member_name;
    private int member_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPrex() {
        return prex;
    }

    public void setPrex(String prex) {
        this.prex = prex;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public int getMember_id() {
        return member_id;
    }

    public void setMember_id(int member_id) {
        this.member_id = member_id;
    }

    /**
     * Prints every field except member_avatar.
     */
    @Override
    public String toString() {
        return "CommentModel{" +
                "content='" + content + '\'' +
                ", created='" + created + '\'' +
                ", prex='" + prex + '\'' +
                ", member_name='" + member_name + '\'' +
                ", member_id=" + member_id +
                '}';
    }
}
