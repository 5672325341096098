/*
 * Pairs an OSSFile handle from the Alibaba OSS SDK with an integer id, both given to the
 * constructor and replaceable through setters.
 */
package com.syrimex.hlstreet.model;

import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OssFileModel {
    private OSSFile ossFile;
    private int id;


    public OssFileModel(OSSFile ossFile,int id) {
        this.ossFile = ossFile;
        this.id = id;
    }

    public OSSFile getOssFile() {
        return ossFile;
    }

    public void setOssFile(OSSFile ossFile) {
        this.ossFile = ossFile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Prints only the id and leaves the file handle out.
     */
    @Override
    public String toString() {
        return "OssFileModel{" +
                "id=" + id +
                '}';
    }
}
