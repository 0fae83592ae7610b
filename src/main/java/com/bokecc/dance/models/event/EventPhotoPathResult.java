/*
 * Another holder of an Image list; the getter returns the very list given to the constructor.
 */
package com.bokecc.dance.models.event;

import com.bokecc.dance.models.Image;

import java.util.ArrayList;

public class EventPhotoPathResult {
    private ArrayList<Image> images;

    public ArrayList<Image> getImages() {
        return images;
    }

    public EventPhotoPathResult(ArrayList<Image> images) {
        this.images = images;
    }
}
