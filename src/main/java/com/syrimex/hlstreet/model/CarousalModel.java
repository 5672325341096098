package com.syrimex.hlstreet.model;

/**
 * 轮播图: one banner. The type says what a tap opens: 0 宝贝详情 (param = goods_id),
 * 1 帖子详情 (param = thread_id), 2 网页 (param = url).
 */
public class CarousalModel {
    private int carousal_id;
    private String title;
    private String address;
    private String category;
    private int type = -1;
    private String param;
    private int sort;

    public int getCarousal_id() {
        return carousal_id;
    }

    public void setCarousal_id(int carousal_id) {
        this.carousal_id = carousal_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    /**
     * The server sends the type as text ("0", "1", "2"); a type that is not a number stays -1,
     * which no tap handles.
     */
    public void setParamType(String type, String param) {
        try {
            this.type = Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            this.type = -1;
        }
        this.param = param;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return "CarousalModel{" +
                "carousal_id=" + carousal_id +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", category='" + category + '\'' +
                ", type=" + type +
                ", param='" + param + '\'' +
                ", sort=" + sort +
                '}';
    }
}
