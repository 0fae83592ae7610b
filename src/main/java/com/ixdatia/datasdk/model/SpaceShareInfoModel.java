/*
 * Sharing settings for a space: title, picture and H5 link, plus a nested PlayShareBean with a
 * name and page for a play-share target. Every field is private and exposed by plain getters and
 * setters, so Gson-style mapping by field name fills them.
 */
package com.ixdatia.datasdk.model;

public class SpaceShareInfoModel {
    private String share_title;
    private String share_pic;
    private String share_h5_url;
    /**
     * Null when the response has no play-share block, so callers need to check before using it.
     */
    private PlayShareBean play_share;

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getShare_h5_url() {
        return share_h5_url;
    }

    public void setShare_h5_url(String share_h5_url) {
        this.share_h5_url = share_h5_url;
    }

    public PlayShareBean getPlay_share() {
        return play_share;
    }

    public void setPlay_share(PlayShareBean play_share) {
        this.play_share = play_share;
    }

    /**
     * Static nested type, so it can be created and deserialized without an outer
     * SpaceShareInfoModel.
     */
    public static class PlayShareBean{
        private String meta_name;
        private String page;
        public String getMeta_name() {
            return meta_name;
        }

        public void setMeta_name(String meta_name) {
            this.meta_name = meta_name;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }
    }
}
