/*
 * Holds the share title, text, image and web link, plus separate moments (pyq) copy and a nested
 * PlayShareBean. Every field is private and reached through a getter and setter pair named after
 * the snake_case field. Nothing is validated: a getter returns whatever its setter last stored,
 * and null if it was never set. Unlike the sibling model classes, neither this class nor its
 * nested class implements Serializable.
 */
package com.ixdatia.datasdk.model;

public class WXShareModel {

    /**
     * share_title : 分享标题
     * share_content : 分享内容
     * share_pic : 该链接图片地址
     * share_h5_url : 该连接地址
     * pyq_title : 朋友圈文案
     * pyq_pic : 朋友圈图片地址
     */

    private String share_content;
    private String share_title;
    private String share_pic;
    private String share_h5_url;
    /**
     * Nested object that stays null until setPlay_share is called, so readers must check it before
     * calling its getters.
     */
    private PlayShareBean play_share;
    /**
     * A separate field from share_content; setting one leaves the other unchanged.
     */
    private String share_sub_title; //分享文案
    private String pyq_title;
    private String pyq_pic;

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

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

    public String getShare_sub_title() {
        return share_sub_title;
    }

    public void setShare_sub_title(String share_sub_title) {
        this.share_sub_title = share_sub_title;
    }

    public String getPyq_title() {
        return pyq_title;
    }

    public void setPyq_title(String pyq_title) {
        this.pyq_title = pyq_title;
    }

    public String getPyq_pic() {
        return pyq_pic;
    }

    public void setPyq_pic(String pyq_pic) {
        this.pyq_pic = pyq_pic;
    }

    /**
     * Static, so it can be created and filled on its own and then attached with setPlay_share. Its
     * three string fields have the same plain getters and setters as the outer class.
     */
    public static class PlayShareBean {

        private String meta_name;
        private String page;
        private String h5;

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

        public String getH5() {
            return h5;
        }

        public void setH5(String h5) {
            this.h5 = h5;
        }
    }
}
