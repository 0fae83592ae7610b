package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 视频标签
 *
 */

public class VideoTagsModel implements Serializable {

    public String id;//标签信息ID
    public String text;//标签名称
    public String color;//颜色
    /**
     * This is an int, so an unset level reads 0, the same as level 0.
     */
    public int clarity;//标签显示等级
}
