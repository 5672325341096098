/*
 * Callback for picking a province, city or area at a list position; the province and city calls
 * also say whether the level below resets.
 */
package com.syrimex.hlstreet.interfaces;

import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.PrivanceModel;

public interface OnAddressCLicklistener {
    void getArea(AreaModel area, int position);
    void getCity(CityModel city, boolean isResetArea, int position);
    void getPrivance(PrivanceModel privance,boolean isResetCity,int position);
}
