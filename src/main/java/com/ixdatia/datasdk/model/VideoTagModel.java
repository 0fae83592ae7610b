/*
 * Serializable tag record with public mutable fields. The last two, value and isSelect, are
 * client-side fields that callers set themselves; isSelect defaults to false.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 视频标签
 *
 */
public class VideoTagModel implements Serializable {

    /**
     * 类型
     */
    public int type;

    /**
     * 标签id
     */
    public String id;
    /**
     * 标签说明
     */
    public String name;
    public String rec_field;
    public int show_type;
    /**
     * 分享标题
     */
    public String share_title;
    /**
     * 分享副标题(文案)
     */
    public String share_content;

    //客户端自用字段
    public String value;
    public boolean isSelect;
}
