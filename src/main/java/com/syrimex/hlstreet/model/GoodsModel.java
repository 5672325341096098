/*
 * Holds one listed item for display: ids and category ids, favourite and request flags, location,
 * condition, creation time, image URLs and the owner's name, avatar and signature. Most fields are
 * set one by one through setters. setCondition, setImages, setOwner and setOwner2 instead derive
 * several fields at once from a code or from parsed JSON. The class is Serializable, so all these
 * fields, including the image list, go with the object when it is passed in serialized form.
 */
package com.syrimex.hlstreet.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsModel implements Serializable{
    private int gooods_id;
    private String goods_name;
    private int fav_id;
    private String fav_type;
    private int gooods_class_id;
    private int gc_id_1;
    private int gc_id_2;
    /**
     * Starts at 0, so getRequestnum yields "0" until setRequestnum is called.
     */
    private int requestnum = 0;
    /**
     * isSingle, isFav and isReq are plain flags set through setIsSingle, setIsFav and setIsReq,
     * and all three default to false.
     */
    private boolean isSingle = false;
    private boolean isFav;
    private boolean isReq;
    /**
     * Only setOwner2 fills like_gc; setOwner leaves it as it was, which is null on a fresh object.
     */
    private String like_gc;
    private String goods_description;


    //-------地理位置

    private int province_id;
    private int city_id;
    private int area_id;
    private String fm_image;
    private double longitude;
    private double latitude;
    private String address;
    /**
     * condition holds the display label and condition_num the code it came from; setCondition is
     * the only writer of both, so they stay in step.
     */
    private String condition;
    private String created_time;
    private int condition_num;

    public int getGooods_id() {
        return gooods_id;
    }

    public void setGooods_id(int gooods_id) {
        this.gooods_id = gooods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getFav_id() {
        return fav_id;
    }

    public void setFav_id(int fav_id) {
        this.fav_id = fav_id;
    }

    public String getFav_type() {
        return fav_type;
    }

    public void setFav_type(String fav_type) {
        this.fav_type = fav_type;
    }

    public int getGooods_class_id() {
        return gooods_class_id;
    }

    public void setGooods_class_id(int gooods_class_id) {
        this.gooods_class_id = gooods_class_id;
    }

    public int getGc_id_1() {
        return gc_id_1;
    }

    public void setGc_id_1(int gc_id_1) {
        this.gc_id_1 = gc_id_1;
    }

    public int getGc_id_2() {
        return gc_id_2;
    }

    public void setGc_id_2(int gc_id_2) {
        this.gc_id_2 = gc_id_2;
    }

    public String getGoods_description() {
        return goods_description;
    }

    public void setGoods_description(String goods_description) {
        this.goods_description = goods_description;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setIsSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public boolean isReq() {
        return isReq;
    }

    public void setIsReq(boolean isReq) {
        this.isReq = isReq;
    }

    public String getLike_gc() {
        return like_gc;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getFm_image() {
        return fm_image;
    }

    public void setFm_image(String fm_image) {
        this.fm_image = fm_image;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCondition() {
        return condition;
    }

    public int getCondition_num() {
        return condition_num;
    }

    /**
     * Stores the code as given and maps 1 to 9 to the matching tenths label; 10 and any other
     * value, including 0 or negatives, get the brand-new label. For example, setCondition(7)
     * leaves condition_num 7 and condition "七成新", while setCondition(12) leaves condition_num 12
     * with "全新".
     */
    public void setCondition(int conditions) {
        this.condition_num = conditions;
        switch (conditions){
            case 1:
                this.condition = "一成新";
                break;
            case 2:
                this.condition = "二成新";
                break;
            case 3:
                this.condition = "三成新";
                break;
            case 4:
                this.condition = "四成新";
                break;
            case 5:
                this.condition = "五成新";
                break;
            case 6:
                this.condition = "六成新";
                break;
            case 7:
                this.condition = "七成新";
                break;
            case 8:
                this.condition = "八成新";
                break;
            case 9:
                this.condition = "九成新";
                break;
            case 10:
                this.condition = "全新";
                break;
            default:
                this.condition = "全新";
        }
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Converts the stored count to text, so a count of 5 is returned as "5".
     */
    public String getRequestnum() {
        return String.valueOf(requestnum);
    }

    public void setRequestnum(int requestnum) {
        this.requestnum = requestnum;
    }


    //--------------图片相关--------------
    private ArrayList<String> images;

    /**
     * Null until setImages runs; after that it is always a non-null list.
     */
    public ArrayList<String> getImages() {
        return images;
    }


    /**
     * Replaces the whole list rather than appending to it. A null array yields a single entry, a
     * fixed placeholder image URL. Otherwise each element adds its goods_image value, or the same
     * placeholder when that key is absent. An empty array therefore gives an empty list, and a
     * three-element array gives three URLs in array order.
     */
    public void setImages(JSONArray imgArray) {
        images = new ArrayList<>();
        if (imgArray == null){
            images.add("http://p6.qhimg.com/t011a480595b0bf6382.jpg");
        }else {
            for (int i = 0;i<imgArray.length();i++){
                JSONObject jsonObject = imgArray.optJSONObject(i);
                String img = jsonObject.optString("goods_image", "http://p6.qhimg.com/t011a480595b0bf6382.jpg");
                images.add(img);
            }
        }
    }



    //--------------主者相关------------------
    private int user_id;
    private String user_name;
    private String user_avatar;
    private String user_signature;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Fills name, avatar and signature from the owner JSON. A null object gives all three fixed
     * placeholders. With an object, a missing member_name or member_avatar falls back to those
     * same placeholders, but a missing member_signature becomes an empty string because no
     * fallback is passed. user_id is not touched here; it comes from setUser_id.
     */
    public void setOwner(JSONObject ownerObject) {
        if (ownerObject == null){
            user_name = "name";
            user_avatar = "http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png";
            user_signature = "member_signature";
        }else {
            user_name = ownerObject.optString("member_name","name");
            user_avatar = ownerObject.optString("member_avatar","http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png");
            user_signature = ownerObject.optString("member_signature");
        }

    }

    /**
     * Works like setOwner but also fills like_gc. A missing member_signature falls back to a fixed
     * "no signature" text instead of an empty string, and a null object sets all four fields to
     * placeholders.
     */
    public void setOwner2(JSONObject ownerJson){
        if (ownerJson == null){
            user_name = "name";
            user_avatar = "http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png";
            user_signature = "member_signature";
            like_gc = "like anything";
        }else {
            user_name = ownerJson.optString("member_name","name");
            user_avatar = ownerJson.optString("member_avatar","http://img4.duitang.com/uploads/item/201508/06/20150806103815_aKSzE.thumb.700_0.png");
            user_signature = ownerJson.optString("member_signature","暂无签名");
            like_gc = ownerJson.optString("like_gc","like anything");
        }
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public String getUser_signature() {
        return user_signature;
    }

}
