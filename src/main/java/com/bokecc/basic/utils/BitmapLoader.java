package com.bokecc.basic.utils;

import android.widget.ImageView;

import com.bokecc.basic.utils.image.ImageRequestBuilder;

import java.io.File;

/**
 * Shows local pictures as square thumbnails of a grid: display(columns, path, view) loads the
 * file scaled to the screen width divided by the number of columns.
 */
public class BitmapLoader {

    private final int screenWidth;
    private final int screenHeight;

    public BitmapLoader(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void display(int columns, String path, ImageView view) {
        if (view == null || path == null) {
            return;
        }
        int side = Math.max(1, Math.min(screenWidth, screenHeight) / Math.max(1, columns));
        new ImageRequestBuilder(view.getContext()).loadFile(new File(path)).size(side, side).centerCrop().into(view);
    }
}
