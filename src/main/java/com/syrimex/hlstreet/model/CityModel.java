/*
 * Plain holder for one city's name, integer code, selected flag and its list of AreaModel entries,
 * exposed through get/set pairs; toString prints the areas too.
 */
package com.syrimex.hlstreet.model;

import java.util.ArrayList;

/**
 * 城市: a city with its area list and a selection flag.
 */
public class CityModel {
    private String cityName;
    private int cityCode;
    private boolean isSelected;
    /**
     * Null until setAreaList is called; the getter returns this same list, so edits made through
     * it change this city.
     */
    private ArrayList<AreaModel> areaList;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<AreaModel> getAreaList() {
        return areaList;
    }

    public void setAreaList(ArrayList<AreaModel> areaList) {
        this.areaList = areaList;
    }

    @Override
    public String toString() {
        return "CityModel{" +
                "cityName='" + cityName + '\'' +
                ", cityCode=" + cityCode +
                ", isSelected=" + isSelected +
                ", areaList=" + areaList +
                '}';
    }
}
