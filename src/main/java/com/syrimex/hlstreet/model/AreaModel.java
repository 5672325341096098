/*
 * Plain holder for one area's name, integer code and selected flag, used as the element type of
 * CityModel's area list; each field has a get/set pair and toString prints all three.
 */
package com.syrimex.hlstreet.model;

/**
 * 区县: an area of a city with a selection flag.
 */
public class AreaModel {
    private String areaName;
    private int areaCode;
    private boolean isSelected;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The setter is named setIsSelected while the getter is isSelected.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        return "AreaModel{" +
                "areaName='" + areaName + '\'' +
                ", areaCode=" + areaCode +
                ", isSelected=" + isSelected +
                '}';
    }
}
