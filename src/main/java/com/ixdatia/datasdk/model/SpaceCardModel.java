/*
 * Public-field bean for a space card, including a check-in section with an H5 link, title, avatar,
 * titles, path and a name used for a separate sound-effect jump.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SpaceCardModel implements Serializable{
    public int flowers;

    /**
     * Stored as an int flag, with no meaning enforced here.
     */
    public int is_check;

    public String  pic;

    public String name;

    public String days;

    /***************** 打卡*****************/

    /**
     * h5 url
     */
    public String h5url;

    /**
     * title
     */
    public String title;

    /**
     * 头像
     */
    public String avatar;

    public String titles;

    public String path;

    /**
     * 声音效果的单独跳转
     */
    public String meta_name;
}
