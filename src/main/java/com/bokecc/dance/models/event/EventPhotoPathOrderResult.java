/*
 * Same shape as EventPhotoPath: it holds the given Image list as is, with no setter to replace it.
 */
package com.bokecc.dance.models.event;

import com.bokecc.dance.models.Image;

import java.util.ArrayList;

public class EventPhotoPathOrderResult {
    private ArrayList<Image> images;

    public ArrayList<Image> getImages() {
        return images;
    }

    public EventPhotoPathOrderResult(ArrayList<Image> images) {
        this.images = images;
    }
}
