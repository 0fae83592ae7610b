package com.bokecc.danceshow.model;

/**
 * A folder of the phone's media: its path, the picture shown for it and the number of files in it.
 */
public class AlbumItem {
    private final String dirPath;
    private final String coverPath;
    private final int count;

    public AlbumItem(String dirPath, String coverPath, int count) {
        this.dirPath = dirPath;
        this.coverPath = coverPath;
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getCount() {
        return count;
    }
}
