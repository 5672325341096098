/*
 * Holds one album folder as plain mutable fields (folder path, first image path, image count,
 * selected flag); the folder's display name is not stored but cut from the path on each call.
 */
package com.syrimex.hlstreet_library.draweeview;

/**
 * 相册里的一个图片文件夹。
 */
public class ImageFloder {

    private String dirPath;
    private String firstImagePath;
    private int count;
    private boolean selected;

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * 文件夹名：路径的最后一段
     */
    public String getDirName() {
        // Keeps the text after the last '/', so "/sdcard/DCIM/Camera" gives "Camera"; with no
        // slash lastIndexOf is -1 and the whole path is returned, and a trailing slash gives an
        // empty name.
        return dirPath.substring(dirPath.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
