package com.bokecc.danceshow.model;

/**
 * A folder of the phone's media with the number of files in it.
 */
public class AlbumItem {
    private final String dirPath;
    private final int count;

    public AlbumItem(String dirPath, int count) {
        this.dirPath = dirPath;
        this.count = count;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getCount() {
        return count;
    }
}
