/*
 * Pairs an OSSData handle from the Alibaba OSS SDK with an integer position; they stay null and 0
 * until their setters run.
 */
package com.syrimex.hlstreet.model;

import com.alibaba.sdk.android.oss.storage.OSSData;

public class OssDataModel {
    private OSSData ossData;
    private int position;

    public OSSData getOssData() {
        return ossData;
    }

    public void setOssData(OSSData ossData) {
        this.ossData = ossData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
