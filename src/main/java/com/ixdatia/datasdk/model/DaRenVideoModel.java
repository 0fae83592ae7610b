/*
 * Holds a creator's profile fields and works, and presents them through the ExposureItem
 * interface. Only getUid and getVideos return real data, the uid and the works list. Every other
 * interface getter returns null or 0, and setShowRank discards its argument. Callers going through
 * ExposureItem therefore see just the uid and the videos.
 */
package com.ixdatia.datasdk.model;

import com.ixdatia.liblog.exposure.ExposureItem;

import java.util.List;

/**
 * The profile fields have plain getters and setters. The overrides below are what make this usable
 * wherever an ExposureItem is expected.
 */
public class DaRenVideoModel implements ExposureItem { //用户作品数据信息实体类  DaRenVideoModel  [self]

    /**
     * Defaults to 0 when absent.
     */
    private int hit_num;//播放次数
    private List<VideoModel> video;//作品数据

    /*泡泡达人追加字段*/
    private String gift_rank_url;//匹配的礼物地址
    private String gift_last_time;
    private int gift_rank;
    private String uid;
    /**
     * Stored as an int, 0 until set.
     */
    private int is_follow; //是否关注达人，1:是；0:否
    private String name;
    private String avatar;
    /**
     * Level is a String here, not an int.
     */
    private String level;
    private int video_num;
    private int receive_flower_num;

    public String getGift_rank_url() {
        return gift_rank_url;
    }

    public void setGift_rank_url(String gift_rank_url) {
        this.gift_rank_url = gift_rank_url;
    }

    public String getGift_last_time() {
        return gift_last_time;
    }

    public void setGift_last_time(String gift_last_time) {
        this.gift_last_time = gift_last_time;
    }

    public int getGift_rank() {
        return gift_rank;
    }

    public void setGift_rank(int gift_rank) {
        this.gift_rank = gift_rank;
    }

    /**
     * The same getter serves both the bean and the interface, so uid is the one identity exposure
     * code gets from this item.
     */
    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getVideo_num() {
        return video_num;
    }

    public void setVideo_num(int video_num) {
        this.video_num = video_num;
    }

    public int getHit_num() {
        return hit_num;
    }

    public void setHit_num(int hit_num) {
        this.hit_num = hit_num;
    }

    public int getReceive_flower_num() {
        return receive_flower_num;
    }

    public void setReceive_flower_num(int receive_flower_num) {
        this.receive_flower_num = receive_flower_num;
    }

    public List<VideoModel> getVideo() {
        return video;
    }

    public void setVideo(List<VideoModel> video) {
        this.video = video;
    }

    /**
     * Returns the same list object as getVideo, so it can be null. This compiles only because
     * VideoModel is an ExposureItem, which lets List<VideoModel> pass as List<? extends
     * ExposureItem>.
     */
    @Override
    public List<? extends ExposureItem> getVideos() {
        return getVideo();
    }

    /**
     * This and the other String getters down to getPosition return null, so any caller must handle
     * null for each of them.
     */
    @Override
    public String getRsource() {
        return null;
    }

    @Override
    public String getRToken() {
        return null;
    }

    @Override
    public String getStrategyid() {
        return null;
    }

    @Override
    public String getRuuid() {
        return null;
    }

    @Override
    public String getRecinfo() {
        return null;
    }

    @Override
    public String getRecsid() {
        return null;
    }

    @Override
    public String getRmodelid() {
        return null;
    }

    @Override
    public String getShowRank() {
        return null;
    }

    /**
     * The argument is dropped, so getShowRank keeps returning null after any call.
     */
    @Override
    public void setShowRank(String showRank) {

    }

    @Override
    public String getTemplate() {
        return null;
    }

    @Override
    public String getVid() {
        return null;
    }

    /**
     * Both int getters return the constant 0 whatever the object holds.
     */
    @Override
    public int getItem_type() {
        return 0;
    }

    @Override
    public String getFrank() {
        return null;
    }

    @Override
    public int getVid_type() {
        return 0;
    }

    @Override
    public String getVidGroup() {
        return null;
    }

    /**
     * This String getter comes from the interface. It has no backing field in this class.
     */
    @Override
    public String getPage() {
        return null;
    }

    @Override
    public String getPosRank() {
        return null;
    }

    @Override
    public String getPosition() {
        return null;
    }
}
