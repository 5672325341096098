package com.syrimex.hlstreet.event;

import com.syrimex.hlstreet.model.PictureModel;

import java.util.ArrayList;

/**
 * 图片事件: a photo taken with the camera (isCAMERA true, one picture) or pictures picked from
 * the album (the list).
 */
public class PictureEvent {
    private boolean isCamera;
    private PictureModel picture;
    private ArrayList<PictureModel> pictures;

    public PictureEvent(boolean isCamera, PictureModel picture) {
        this.isCamera = isCamera;
        this.picture = picture;
    }

    public boolean isCAMERA() {
        return isCamera;
    }

    public PictureModel getPicture() {
        return picture;
    }

    public ArrayList<PictureModel> getPictures() {
        return pictures;
    }
}
