/*
 * Holds a category name and integer id given to the constructor; setters can change both later,
 * and toString prints both.
 */
package com.syrimex.hlstreet.model;

/**
 * 宝贝分类: a goods category (name and gc_id).
 */
public class LikeModel {
    private String name;
    private int id;

    public LikeModel(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "LikeModel{" +
                "name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
