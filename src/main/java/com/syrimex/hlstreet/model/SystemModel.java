/*
 * Holds one system message: id, type, title, raw param, time, read flag and a body whose meaning
 * depends on the type. setContent reads the JSON body into different fields according to type_id.
 * setType_id must therefore run before setContent; otherwise the body is read as type 0 and
 * ignored.
 */
package com.syrimex.hlstreet.model;

import java.io.Serializable;

import org.json.JSONObject;

public class SystemModel implements Serializable {

    private int message_id;
    private int type_id;
    private String title;
    private String content;
    private String param;
    private String time;
    private boolean is_read;
    /**
     * is_add has no setter, so is_add() returns false for every instance.
     */
    private boolean is_add;

    private String content_title;
    private String content_type;
    private int content_status;
    private String content_param;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public boolean is_add() {
        return is_add;
    }

    public String getContent() {
        return content;
    }

    /**
     * Type 4 fills content, content_param, content_title and content_type, each falling back to a
     * placeholder text when its key is missing. Types 5 and 6 fill content and content_status,
     * with status defaulting to 0. Any other type leaves all fields unchanged, and types 4 to 6
     * expect a non-null object.
     */
    public void setContent(JSONObject object) {
        switch (type_id){
            case 4:
                content = object.optString("description","content");
                content_param = object.optString("param","content_param");
                content_title = object.optString("title","content_title");
                content_type = object.optString("type","content_type");
                break;
            case 5:
                content = object.optString("content","content");
                content_status = object.optInt("status",0);
                break;
            case 6:
                content = object.optString("content","content");
                content_status = object.optInt("status",0);
                break;
        }
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getContent_title() {
        return content_title;
    }

    public String getContent_type() {
        return content_type;
    }

    public int getContent_status() {
        return content_status;
    }

    public String getContent_param() {
        return content_param;
    }
}
