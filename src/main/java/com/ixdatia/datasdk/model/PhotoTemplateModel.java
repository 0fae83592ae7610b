/*
 * Plain data holder for one photo-template entry: string fields for ids, titles, URLs, counts and
 * colours, plus a flag for the currently chosen template. The constructor builds an entry from
 * five values given directly and the remaining display settings copied from another
 * PhotoTemplateModel. The one method with logic is getBgcolor, which turns the bg_color text into
 * an RGB int array with a white fallback. The public constants are fixed name strings kept for
 * callers, since nothing in this class reads them.
 */
package com.ixdatia.datasdk.model;

import android.text.TextUtils;

import java.io.Serializable;

public class PhotoTemplateModel implements Serializable {
    /**
     * Fixed name strings offered to callers: one ".zip" suffix and five file names for video,
     * mask, data, audio and frame entries.
     */
    public static final String mZip_KEY = ".zip";
    public static final String mVideo_KEY = "video.mp4";
    public static final String mMask_KEY = "mask.mp4";
    public static final String mJSON_KEY = "data.json";
    public static final String mAudio_KEY = "audio.aac";
    public static final String mFrame_KEY = "frame.json";

    private String id;
    private String title;
    private String thumbnail;
    private String theme_url;
    private String preview_url;
    private String max_num;
    private String min_num;
    private String picture;
    private String des_color;
    /**
     * Starts false; only setCurrent changes it, and the constructor does not touch it.
     */
    private boolean isCurrent = false;
    private String video;
    private String mask;
    private String json;
    private String audio;
    private String bg_color;
    private String mp3id, mp3url;

    private String frame;
    private String update_timestamp;


    /**
     * extraModel must be non-null, because its getters are called with no check. The media and
     * frame fields (video, mask, json, audio, frame) and update_timestamp are neither passed in
     * nor copied, so they stay null until their setters run.
     */
    public PhotoTemplateModel(String id, String title, String thumbnail, String theme_url, String preview_url, PhotoTemplateModel extraModel) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
        this.theme_url = theme_url;
        this.preview_url = preview_url;
        // Only the count, picture, colour and music fields are taken from extraModel. The id,
        // title and URLs come from the arguments, so one shared extraModel can give its settings
        // to many entries.
        this.max_num = extraModel.getMax_num();
        this.min_num = extraModel.getMin_num();
        this.picture = extraModel.getPicture();
        this.des_color = extraModel.getDes_color();
        this.bg_color = extraModel.getBg_color();
        this.mp3id = extraModel.getMp3id();
        this.mp3url = extraModel.getMp3url();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMin_num() {
        return min_num;
    }

    public void setMin_num(String min_num) {
        this.min_num = min_num;
    }

    public String getMax_num() {
        return max_num;
    }

    public void setMax_num(String max_num) {
        this.max_num = max_num;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public void setTheme_url(String theme_url) {
        this.theme_url = theme_url;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getDes_color() {
        return des_color;
    }

    public void setDes_color(String des_color) {
        this.des_color = des_color;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getMp3id() {
        return mp3id;
    }

    public void setMp3id(String mp3id) {
        this.mp3id = mp3id;
    }

    public String getMp3url() {
        return mp3url;
    }

    public void setMp3url(String mp3url) {
        this.mp3url = mp3url;
    }

    /**
     * Parses bg_color as "r,g,b" into a fresh three-int array, starting from white {255,255,255}.
     * Each call builds a new array, so changing the result does not affect later calls.
     */
    public int[] getBgcolor() {
        int[] result = new int[]{255, 255, 255};
        // A null or empty bg_color skips parsing and returns the all-255 default.
        if (!TextUtils.isEmpty(bg_color)) {
            String[] split = bg_color.split(",");
            // Only exactly three comma-separated parts are parsed. "10,20" or "1,2,3,4" gives all
            // 255. Because split drops trailing empty parts, "1,2,3," still counts as three.
            if (split.length == 3) {
                for (int i = 0; i < split.length; i++) {
                    try {
                        // No trimming and no range check are done. "300,0,0" yields {300,0,0}, and
                        // "10, 20, 30" yields {10,255,255} because " 20" fails to parse.
                        result[i] = Integer.parseInt(split[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A part that fails to parse falls back to 255 on its own, while the parts
                        // that did parse keep their values.
                        result[i] = 255;
                    }
                }
            }
        }
        return result;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setUpdate_timestamp(String update_timestamp) {
        this.update_timestamp = update_timestamp;
    }
}
