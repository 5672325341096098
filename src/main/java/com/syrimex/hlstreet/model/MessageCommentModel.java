/*
 * Holds one comment notification on a listed item: the message and item ids, item name and cover
 * image, comment text, creation time, a request count and a read flag, each stored and returned as
 * given with no conversion.
 */
package com.syrimex.hlstreet.model;

public class MessageCommentModel {
    private String created_time;
    private String fm_image;
    private int goods_id;
    private int message_id;
    private int requestnum;
    private String content;
    private String goods_name;
    private boolean is_read;

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getFm_image() {
        return fm_image;
    }

    public void setFm_image(String fm_image) {
        this.fm_image = fm_image;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getRequestnum() {
        return requestnum;
    }

    public void setRequestnum(int requestnum) {
        this.requestnum = requestnum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * The read flag defaults to false until setIs_read is called; unlike GoodsModel, requestnum
     * here is returned as an int rather than as text.
     */
    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }
}
