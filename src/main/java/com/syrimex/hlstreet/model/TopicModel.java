/*
 * Holds one post in a thread: ids, floor position, author, time, title, the quoted reply and the
 * body split into display items. setReply turns the reply JSON into a one-line quote. setContents
 * then turns the body array into a list of ViewItem entries that starts with that quote, so
 * setReply must run before setContents for the quote to appear. Image URLs found in the body are
 * also collected into pictures.
 */
package com.syrimex.hlstreet.model;

import android.text.TextUtils;

import com.syrimex.hlstreet_library.loadview.ViewItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicModel {
    private String time;
    private int has_image;
    private String member_name;
    private long member_id;
    private long position;
    private long post_id;
    private String reply;
    private long reply_id;
    private String simple_content;
    private long thread_id;
    private String member_avatar;
    private int owner_id;

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHas_image() {
        return has_image;
    }

    public void setHas_image(int has_image) {
        this.has_image = has_image;
    }

    public String getMember_avatar() {
        return member_avatar;
    }

    public void setMember_avatar(String member_avatar) {
        this.member_avatar = member_avatar;
    }

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }



    public String getReply() {
        return reply;
    }

    /**
     * A null object gives an empty string, which setContents treats as no reply. Otherwise
     * position, name and content are joined as "回复 {position}楼 {name}: {content}", so {position:
     * 3, name: "a", content: "hi"} gives "回复 3楼 a: hi". A missing key adds an empty string.
     */
    public void setReply(JSONObject reply) {
        if (reply == null) {
            this.reply = "";
        }else {
            StringBuilder builder = new StringBuilder();
            builder.append("回复 ").append(reply.optString("position")).append("楼 ").append(reply.optString("name")).append(": ").append(reply.optString("content"));
            this.reply = builder.toString();
        }
    }

    public long getReply_id() {
        return reply_id;
    }

    public void setReply_id(long reply_id) {
        this.reply_id = reply_id;
    }

    public String getSimple_content() {
        return simple_content;
    }

    public void setSimple_content(String simple_content) {
        this.simple_content = simple_content;
    }

    public long getThread_id() {
        return thread_id;
    }

    public void setThread_id(long thread_id) {
        this.thread_id = thread_id;
    }

    public ArrayList<ViewItem> getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;
    private ArrayList<ViewItem> contents;


    /**
     * Builds the items in order: the reply quote as kind 2 if there is one, then one entry per
     * body element, kind 1 for images and kind 0 for text. A null or empty array yields only the
     * quote, if any, and leaves pictures unchanged.
     */
    public void setContents(JSONArray contentArray) {
        ArrayList<ViewItem> con = new ArrayList<>();
        //增加回复
        if (!TextUtils.isEmpty(reply)) {
            con.add(new ViewItem(2,reply));
        }
        // 查看是否有正文内容
        if (contentArray == null || contentArray.length() == 0){
            this.contents = con;
        }else {
            // 包含正文和图片，先判断是不是image，再分别添加到数组中
            pictures = new ArrayList<>();
            try {
                for (int i = 0; i < contentArray.length(); i++) {
                    String string = contentArray.getString(i);
                    // An element counts as an image only when its text starts with the image key
                    // and ends in .jpg"}. It is then read again as a JSON object, and the URL from
                    // its image field goes into both the items and pictures.
                    if (string.startsWith("{\"image\":") && string.endsWith(".jpg\"}")){
                        con.add(new ViewItem(1,contentArray.getJSONObject(i).optString("image","")));
                        pictures.add(contentArray.getJSONObject(i).optString("image",""));
                    }else if (!string.equals("\n")){
                        con.add(new ViewItem(0,string));
                    }
                }
                this.contents = con;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<String> pictures;

    public ArrayList<String> getPictures() {
        return pictures;
    }

    @Override
    public String toString() {
        return "TopicModel{" +
                "time='" + time + '\'' +
                ", has_image=" + has_image +
                ", member_name='" + member_name + '\'' +
                ", member_id=" + member_id +
                ", position=" + position +
                ", post_id=" + post_id +
                ", reply='" + reply + '\'' +
                ", reply_id=" + reply_id +
                ", simple_content='" + simple_content + '\'' +
                ", thread_id=" + thread_id +
                ", contents=" + contents +
                '}';
    }
}
