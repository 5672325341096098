/*
 * Holds one block of a post: its description, a picture string, and the picture's width and
 * height, read and written through get/set pairs.
 */
package com.syrimex.hlstreet.model;

/**
 * 发帖/回帖的一块内容: a text block (description only) or a picture block (picture path with a
 * caption). An empty picture ("") means the slot has no picture.
 */
public class PostTopicModel {
    /**
     * Both strings start as "" rather than null, so a fresh block reads as having no text and no
     * picture until a setter changes them.
     */
    private String description = "";
    private String picture = "";
    private int width;
    private int height;

    public PostTopicModel() {
    }

    /**
     * Builds a picture block; description stays "" and width and height stay 0 until set.
     */
    public PostTopicModel(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "PostTopicModel{" +
                "description='" + description + '\'' +
                ", picture='" + picture + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
