package com.bokecc.dance.models;

import java.util.ArrayList;

/** The pictures of one folder on the device (the first folder ImageModel gives holds all of them). */
public class Folder {
    private final String name;
    private final ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
