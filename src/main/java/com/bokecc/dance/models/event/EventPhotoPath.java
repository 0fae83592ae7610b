/*
 * Wraps a list of Image objects, stored as passed and exposed only through a getter.
 */
package com.bokecc.dance.models.event;

import com.bokecc.dance.models.Image;

import java.util.ArrayList;

public class EventPhotoPath {
    private ArrayList<Image> images;

    public ArrayList<Image> getImages() {
        return images;
    }

    public EventPhotoPath(ArrayList<Image> images) {
        this.images = images;
    }
}
