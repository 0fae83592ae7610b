/*
 * Mutable holder for a video draft's data: title, cover, audio and file paths, an ordered list of
 * image paths, a duration, a selection flag and a VideoHeaderModel. Every field has a plain getter
 * and setter with no checks. Until set, the reference fields read as null, the duration as zero
 * and the flag as false.
 */
package com.bokecc.record.model;

import com.ixdatia.datasdk.model.VideoHeaderModel;

import java.util.ArrayList;

public class VideoDraft {

    String title;

    String coverPath;

    String audioPath;

    ArrayList<String> imagePaths;

    int duration;

    String filePath;

    boolean selected;

    VideoHeaderModel header;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public ArrayList<String> getImagePaths() {
        // Returns the stored list itself, so changes made by the caller show up in this draft.
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public VideoHeaderModel getHeader() {
        return header;
    }

    public void setHeader(VideoHeaderModel header) {
        this.header = header;
    }
}
