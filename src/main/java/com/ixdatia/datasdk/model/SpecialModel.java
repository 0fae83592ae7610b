/*
 * Data for a special or topic page: display and share fields, an album list grouped into titled
 * modules of videos, tags, and styling flags. As an ExposureItem it reports itself to the
 * exposure-logging library. getVid maps to id, getPosition maps to position, and getItem_type
 * always returns 14, while every other exposure getter returns null or 0. setShowRank stores
 * nothing. Getters and setters otherwise pass values straight through.
 */
package com.ixdatia.datasdk.model;

import com.ixdatia.liblog.exposure.ExposureItem;

import java.io.Serializable;
import java.util.List;

/**
 * Both Serializable and an ExposureItem, so the same object can be passed between screens and
 * logged on exposure.
 */
public class SpecialModel implements ExposureItem, Serializable {

    private String id;
    private String name;
    private String pic;
    private String backcolor;
    private String share_title;
    private String share_content;
    private String share_pic;
    private String share_url;
    private String uptime;
    private String admin_uid;
    /**
     * Also serves as the ExposureItem position through getPosition.
     */
    private String position;
    private String url;
    private String isshare;

    private String content;
    /**
     * Each entry is one titled module with its own video list, not a flat list of videos.
     */
    private List<VideoAlbumListModel> list;
    /**
     * Kept as an int, so callers compare it against numeric codes rather than a boolean.
     */
    private int is_fav;
    /**
     * Local UI state; it is filled only by setSelected, not by any response field named here.
     */
    private boolean isSelected;
    private List<VideoTagsModel> tags;

    // 强调的配色
    private String highlight;
    // 是否推荐
    private String recom_tag;
    // 推荐标签颜色
    private String recom_color;
    // 1:图片有蒙层 非1:无蒙层
    private int pic_is_close;
    // 综合搜索页 返回当前模块高亮条数
    private String hits_total;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBackcolor() {
        return backcolor;
    }

    public void setBackcolor(String backcolor) {
        this.backcolor = backcolor;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    public String getAdmin_uid() {
        return admin_uid;
    }

    public void setAdmin_uid(String admin_uid) {
        this.admin_uid = admin_uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public List<VideoAlbumListModel> getList() {
        return list;
    }

    public void setList(List<VideoAlbumListModel> list) {
        this.list = list;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<VideoTagsModel> getTags() {
        return tags;
    }

    public void setTags(List<VideoTagsModel> tags) {
        this.tags = tags;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getHits_total() {
        return hits_total;
    }

    public void setHits_total(String hits_total) {
        this.hits_total = hits_total;
    }

    public String getRecom_tag() {
        return recom_tag;
    }

    public void setRecom_tag(String recom_tag) {
        this.recom_tag = recom_tag;
    }

    public String getRecom_color() {
        return recom_color;
    }

    public void setRecom_color(String recom_color) {
        this.recom_color = recom_color;
    }

    public int getPic_is_close() {
        return pic_is_close;
    }

    public void setPic_is_close(int pic_is_close) {
        this.pic_is_close = pic_is_close;
    }


    // 视频专辑列表
    public static class VideoAlbumListModel {
        // 模块名
        private String mod_title;
        // 模块颜色
        private String mod_title_color;
        // 模块ID
        private String model_id;
        // 视频
        private List<VideoModel> video_list;

        public String getMod_title() {
            return mod_title;
        }

        public void setMod_title(String mod_title) {
            this.mod_title = mod_title;
        }

        public String getMod_title_color() {
            return mod_title_color;
        }

        public void setMod_title_color(String mod_title_color) {
            this.mod_title_color = mod_title_color;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public List<VideoModel> getVideo_list() {
            return video_list;
        }

        public void setVideo_list(List<VideoModel> video_list) {
            this.video_list = video_list;
        }
    }




    /**
     * Constant item type reported to the exposure library for every instance, whatever the field
     * values are.
     */
    @Override
    public int getItem_type() {
        return 14;
    }

    /**
     * This and the other null-returning getters below report that no such tracking data exists for
     * this item. Exposure code reading them must handle null.
     */
    @Override
    public String getPosRank() {
        return null;
    }

    @Override
    public String getUid() {
        return null;
    }

    /**
     * The topic id doubles as the exposure vid, so changing id also changes what gets logged.
     */
    @Override
    public String getVid() {
        return id;
    }

    /**
     * Fixed at 0 for every instance.
     */
    @Override
    public int getVid_type() {
        return 0;
    }

    @Override
    public String getPage() {
        return null;
    }

    @Override
    public String getShowRank() {
        return null;
    }

    /**
     * Discards the rank, so getShowRank keeps returning null after this call.
     */
    @Override
    public void setShowRank(String rank) {

    }

    @Override
    public String getRToken() {
        return null;
    }

    @Override
    public String getRsource() {
        return null;
    }

    @Override
    public String getRecinfo() {
        return null;
    }

    @Override
    public String getRuuid() {
        return null;
    }

    @Override
    public String getRmodelid() {
        return null;
    }

    @Override
    public String getRecsid() {
        return null;
    }

    @Override
    public String getStrategyid() {
        return null;
    }

    @Override
    public String getTemplate() {
        return null;
    }

    /**
     * Returns null, not the album list, so exposure code gets no nested items from this object.
     */
    @Override
    public List<? extends ExposureItem> getVideos() {
        return null;
    }

    @Override
    public String getVidGroup() {
        return null;
    }

    @Override
    public String getFrank() {
        return null;
    }
}
