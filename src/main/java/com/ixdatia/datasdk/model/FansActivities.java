/*
 * Holds a fans activity card: titles and colors, video and author fields, button styling, an H5
 * link and a jump type. Every value is a String behind a getter and setter. The fields are
 * package-private, so code outside this package must use the accessors. Each setter stores its
 * value as given, with no parsing or checks.
 */
package com.ixdatia.datasdk.model;

/**
 * 粉丝活动
 * */
public class FansActivities {
    /**
     * There is no access modifier, so only classes in this package can touch the field directly.
     */
    String activity_title;//标题
    /**
     * Colors are kept as raw strings, so callers must parse them before applying them.
     */
    String activity_title_colour;//标题字体颜色
    String activity_bg_colour;//活动背景
    String video_title;//视频标题
    String video_title_colour;//视频标题字体颜色
    String video_pic;//视频上大大拇指
    /**
     * The video id and author uid are Strings, and each is null until set.
     */
    String video_vid;//视频id
    String video_uid;//视频作者uid
    String video_user_avatar;//视频作者头像
    String video_user_name;//视频作者昵称
    String button_title;//按钮标题
    String button_bg;//按钮背景
    String button_title_color;//按钮标题颜色
    String h5url;//h5跳转地址
    String type;//跳转地址数据类型
    /**
     * Jump type is a String, so compare it with "0", "1" or "2" using equals, not as an int.
     */
    String jump_type;// 跳转类型：0：活动列表页 1：活动落地页（h5） 2、视频详情页

    /**
     * Every getter returns null until its setter has been called.
     */
    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getActivity_title_colour() {
        return activity_title_colour;
    }

    public void setActivity_title_colour(String activity_title_colour) {
        this.activity_title_colour = activity_title_colour;
    }

    public String getActivity_bg_colour() {
        return activity_bg_colour;
    }

    public void setActivity_bg_colour(String activity_bg_colour) {
        this.activity_bg_colour = activity_bg_colour;
    }

    public String getVideo_vid() {
        return video_vid;
    }

    public void setVideo_vid(String video_vid) {
        this.video_vid = video_vid;
    }

    public String getVideo_title_colour() {
        return video_title_colour;
    }

    public void setVideo_title_colour(String video_title_colour) {
        this.video_title_colour = video_title_colour;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_pic() {
        return video_pic;
    }

    public void setVideo_pic(String video_pic) {
        this.video_pic = video_pic;
    }

    public String getButton_title() {
        return button_title;
    }

    public void setButton_title(String button_title) {
        this.button_title = button_title;
    }

    public String getButton_title_color() {
        return button_title_color;
    }

    public void setButton_title_color(String button_title_color) {
        this.button_title_color = button_title_color;
    }

    public String getButton_bg() {
        return button_bg;
    }

    public void setButton_bg(String button_bg) {
        this.button_bg = button_bg;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo_uid() {
        return video_uid;
    }

    public void setVideo_uid(String video_uid) {
        this.video_uid = video_uid;
    }

    public String getVideo_user_name() {
        return video_user_name;
    }

    public void setVideo_user_name(String video_user_name) {
        this.video_user_name = video_user_name;
    }

    public String getVideo_user_avatar() {
        return video_user_avatar;
    }

    public void setVideo_user_avatar(String video_user_avatar) {
        this.video_user_avatar = video_user_avatar;
    }

    /**
     * Returns the raw string, with no conversion to a number.
     */
    public String getJump_type() {
        return jump_type;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }
}
