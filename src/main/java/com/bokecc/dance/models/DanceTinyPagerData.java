/*
 * Bundles a TDVideoModel with the context that describes how it was reached: the old_activity,
 * source, source_page, source_position, clientmoudle and f_moudle strings, an image height, a vid,
 * a splash-ad flag and a SearchLog. Everything is set by the single constructor and then read or
 * replaced through plain getters and setters. getTestUrl is the only member that computes
 * anything, and it ignores all of the stored state.
 */
package com.bokecc.dance.models;

import com.bokecc.basic.utils.RandomUtils;
import com.bokecc.dance.serverlog.SearchLog;

import java.io.Serializable;

/**
 * Implements Serializable, so writing an instance succeeds only when videoinfo and searchLog are
 * null or themselves serializable.
 */
public class DanceTinyPagerData implements Serializable {
    private TDVideoModel videoinfo;
    private String old_activity;
    private String source;
    private String clientmoudle;//上报需要
    private String source_page;
    private String source_position;
    private float imageH;//上报需要
    private String vid;
    private boolean isFromSplashAd; //是否为开屏跳转过来的
    private SearchLog searchLog;
    private String f_moudle;


    /**
     * Arguments map in order to the eleven fields; clientMdl fills clientmoudle, viewId fills vid
     * and isFromSplash fills isFromSplashAd. No argument is checked, so nulls are stored as given.
     */
    public DanceTinyPagerData(TDVideoModel videoinfo, String old_activity, String source, String clientMdl, String source_page, String source_position, float imageH,
                              String viewId, boolean isFromSplash, SearchLog searchLog, String f_moudle) {
        this.videoinfo = videoinfo;
        this.old_activity = old_activity;
        this.source = source;
        this.clientmoudle = clientMdl;
        this.source_page = source_page;
        this.source_position = source_position;
        this.imageH = imageH;
        this.vid = viewId;
        this.isFromSplashAd = isFromSplash;
        this.searchLog = searchLog;
        this.f_moudle = f_moudle;
    }

    public TDVideoModel getVideoinfo() {
        return videoinfo;
    }

    public void setVideoinfo(TDVideoModel videoinfo) {
        this.videoinfo = videoinfo;
    }

    public String getOld_activity() {
        return old_activity;
    }

    public void setOld_activity(String old_activity) {
        this.old_activity = old_activity;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getClientmoudle() {
        return clientmoudle;
    }

    public void setClientmoudle(String clientmoudle) {
        this.clientmoudle = clientmoudle;
    }

    public String getSource_page() {
        return source_page;
    }

    public void setSource_page(String source_page) {
        this.source_page = source_page;
    }

    public String getSource_position() {
        return source_position;
    }

    public void setSource_position(String source_position) {
        this.source_position = source_position;
    }

    public float getImageH() {
        return imageH;
    }

    public void setImageH(float imageH) {
        this.imageH = imageH;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public boolean isFromSplashAd() {
        return isFromSplashAd;
    }

    /**
     * The setter name drops the "is" prefix while the getter keeps it as isFromSplashAd().
     */
    public void setFromSplashAd(boolean fromSplashAd) {
        isFromSplashAd = fromSplashAd;
    }

    public SearchLog getSearchLog() {
        return searchLog;
    }

    public void setSearchLog(SearchLog searchLog) {
        this.searchLog = searchLog;
    }

    public String getF_moudle() {
        return f_moudle;
    }

    public void setF_moudle(String f_moudle) {
        this.f_moudle = f_moudle;
    }

    /**
     * Returns one entry from a fixed array of ten sample video URLs, chosen through
     * RandomUtils.randomInt.
     */
    public String getTestUrl() {
        String[] content = {"https://cdn.example/201908/5A580886-DDB7-342F-D8CB-78FDC32F32B8.mp4?sign=SIGN_PLACEHOLDER&t=5d737f8b",
                "https://cdn.example/201908/5A580886-DDB7-342F-D8CB-78FDC32F32B8.mp4?sign=SIGN_PLACEHOLDER&t=5d737f8b",
                "https://cdn.example/201908/BF4DAC9D-7AA5-5E95-9B70-078FF51807BA.mp4?sign=SIGN_PLACEHOLDER&t=5d737fea",
                "https://cdn.example/201908/BF4DAC9D-7AA5-5E95-9B70-078FF51807BA.mp4?sign=SIGN_PLACEHOLDER&t=5d737fea",
                "https://cdn.example/201908/AA4F3EFD-CD2C-3C20-341E-3B79F96E6E75.mp4?sign=SIGN_PLACEHOLDER&t=5d737ff4",
                "https://cdn.example/201908/AA4F3EFD-CD2C-3C20-341E-3B79F96E6E75.mp4?sign=SIGN_PLACEHOLDER&t=5d737ff4",
                "https://cdn.example/201908/6BC3C1A5-57FF-EBBB-4581-4E7AC459E845.mp4?sign=SIGN_PLACEHOLDER&t=5d737ffd",
                "https://cdn.example/201908/6BC3C1A5-57FF-EBBB-4581-4E7AC459E845.mp4?sign=SIGN_PLACEHOLDER&t=5d737ffd",
                "https://cdn.example/201908/B0CF9CF6-D555-8338-8607-5B3E6628BE8C.mp4?sign=SIGN_PLACEHOLDER&t=5d73800b",
                "https://cdn.example/201908/B0CF9CF6-D555-8338-8607-5B3E6628BE8C.mp4?sign=SIGN_PLACEHOLDER&t=5d73800b"};
        // Passes 9, the array length minus one; which indices can come back depends on how
        // RandomUtils.randomInt treats its bound, and the argument follows the array size
        // automatically.
        return content[RandomUtils.randomInt(content.length - 1)];
    }
}
