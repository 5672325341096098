/*
 * Holds a member's profile and activity data: ids tied to a quest and its owner's goods, forum and
 * member points, forum level, area and city ids, account fields and a display location name.
 * Almost every setter stores its value as given. setLike_gc is the exception: it turns a
 * pipe-separated list of numeric codes into a readable list of names from the application-wide
 * titles array.
 */
package com.syrimex.hlstreet.model;

import android.text.TextUtils;

import com.syrimex.hlstreet.BaseApplication;

public class QuestModel {

    private int owner_id;
    private int owner_goods_id;
    private int quest_id;
    private int quest_member_id;

    private int forum_points;

    public int getForum_points() {
        return forum_points;
    }

    public void setForum_points(int forum_points) {
        this.forum_points = forum_points;
    }

    public int getForum_level() {
        return forum_level;
    }

    public void setForum_level(int forum_level) {
        this.forum_level = forum_level;
    }

    private int forum_level;
    private int member_points;

    private String like_gc;

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    private int area_id;
    private int city_id;

    public int getOwner_goods_id() {
        return owner_goods_id;
    }

    public void setOwner_goods_id(int owner_goods_id) {
        this.owner_goods_id = owner_goods_id;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getQuest_id() {
        return quest_id;
    }

    public void setQuest_id(int quest_id) {
        this.quest_id = quest_id;
    }

    public int getQuest_member_id() {
        return quest_member_id;
    }

    public void setQuest_member_id(int quest_member_id) {
        this.quest_member_id = quest_member_id;
    }

    public int getMember_points() {
        return member_points;
    }

    public void setMember_points(int member_points) {
        this.member_points = member_points;
    }

    public String getLike_gc() {
        return like_gc;
    }

    /**
     * Empty or null input stores the placeholder "暂无", and input without a pipe is stored
     * unchanged. Otherwise the text is split on a literal pipe; the backslashes stop split from
     * reading it as regex alternation. Each piece is read as a 1-based number into
     * BaseApplication.titles, numbers out of range are skipped, and each name is followed by "、".
     * For "1|3", with at least three titles, the result is titles[0] + "、" + titles[2].
     */
    public void setLike_gc(String like_gc) {
        if (TextUtils.isEmpty(like_gc)){
            this.like_gc = "暂无";
        }else {
            if (like_gc.contains("|")) {
                String[] strings = like_gc.split("\\|");
                // split drops trailing empty pieces, so an input made only of pipes, such as "||",
                // gives a zero-length array and lands here.
                if (strings.length == 0){
                    this.like_gc = "暂无";
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    // A piece that is not a number ends the loop early and keeps only the names
                    // gathered before it. So "2|x|3" keeps just titles[1], and "|2" keeps nothing
                    // because its first piece is empty.
                    try {
                        for (String string : strings) {
                            int index = Integer.parseInt(string) - 1;
                            if (index>=0 && index < BaseApplication.titles.length) {
                                stringBuilder.append(BaseApplication.titles[index]).append("、");
                            }
                        }
                    }catch (NumberFormatException ex){
                        ex.printStackTrace();
                    }
                    // Drops the final "、". When nothing was appended the length is 0, substring(0,
                    // 0) runs, and like_gc becomes an empty string rather than the placeholder.
                    this.like_gc = stringBuilder.toString().substring(0,stringBuilder.length() - 1 > 0 ? stringBuilder.length() - 1:0);
                }
            }else {
                this.like_gc = like_gc;
            }
        }
    }

    public String getCityareaname() {
        return cityareaname;
    }

    public void setCityareaname(String cityareaname) {
        this.cityareaname = cityareaname;
    }

    private String cityareaname;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    private String created;


    private String member_avatar;
    private String member_name;
    private int member_id;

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

    public String getMember_passwd() {
        return member_passwd;
    }

    public void setMember_passwd(String member_passwd) {
        this.member_passwd = member_passwd;
    }

    public long getMember_mobile() {
        return member_mobile;
    }

    public void setMember_mobile(long member_mobile) {
        this.member_mobile = member_mobile;
    }

    public boolean isMan() {
        return isMan;
    }

    public void setIsMan(boolean isMan) {
        this.isMan = isMan;
    }

    public String getMember_signature() {
        return member_signature;
    }

    public void setMember_signature(String member_signature) {
        this.member_signature = member_signature;
    }



    private String member_passwd;
    /**
     * The mobile number is held as a long, so any leading zeros or separators in the source are
     * not kept.
     */
    private long member_mobile;
    private boolean isMan;
    private String member_signature;


    private String rctoken;

    public String getRctoken() {
        return rctoken;
    }

    public void setRctoken(String rctoken) {
        this.rctoken = rctoken;
    }
}
