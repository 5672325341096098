/*
 * Holds one selectable province: its name, numeric code, a selected flag and the list of its
 * cities, forming the top level of a province, city and area hierarchy.
 */
package com.syrimex.hlstreet.model;

import java.util.ArrayList;

public class PrivanceModel {
    private String privanceName;
    private int privanceCode;
    private boolean isSelected;
    /**
     * Null until setCityList is called; the setter keeps the list passed in, so later changes to
     * that list show up here.
     */
    private ArrayList<CityModel> cityList;

    public String getPrivanceName() {
        return privanceName;
    }

    public void setPrivanceName(String privanceName) {
        this.privanceName = privanceName;
    }

    public int getPrivanceCode() {
        return privanceCode;
    }

    public void setPrivanceCode(int privanceCode) {
        this.privanceCode = privanceCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<CityModel> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<CityModel> cityList) {
        this.cityList = cityList;
    }

    /**
     * Includes the whole city list, so the output also contains each city's own toString.
     */
    @Override
    public String toString() {
        return "PrivanceModel{" +
                "privanceName='" + privanceName + '\'' +
                ", privanceCode=" + privanceCode +
                ", isSelected=" + isSelected +
                ", cityList=" + cityList +
                '}';
    }
}
