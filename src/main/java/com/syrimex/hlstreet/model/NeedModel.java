/*
 * Plain holder for one selectable need: an id, a title, a list of icon resource ids and a selected
 * flag.
 */
package com.syrimex.hlstreet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的需求: one category the member may want. resIds holds two icons: index 0 unselected,
 * index 1 selected.
 */
public class NeedModel {
    private int id;
    private String title;
    private ArrayList<Integer> resIds;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored ArrayList itself as a List, so indexes 0 and 1 are read from whatever
     * list setResIds last stored.
     */
    public List<Integer> getResIds() {
        return resIds;
    }

    public void setResIds(ArrayList<Integer> resIds) {
        this.resIds = resIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Leaves resIds out of the printed text.
     */
    @Override
    public String toString() {
        return "NeedModel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", selected=" + selected +
                '}';
    }
}
