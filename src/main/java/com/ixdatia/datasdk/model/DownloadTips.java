package com.ixdatia.datasdk.model;

/**
 * 下载上传Model DownloadTips
 */

public class DownloadTips {

    /**
     * tip : 广告上传成功啦，下载广告功能已为您开启\n
     * flower_tip : 广告得花花节省48小时
     * use_flower : 48
     * flower_cost : 1
     * status : 1
     * flower_subtitle : 立即查看广告申请进度
     */
    public String flower_subtitle;
    /**
     * flower_h5 is absent from the sample above. The int fields read 0 until set.
     */
    public String flower_h5;
    public String tip;
    public String flower_tip;
    public int use_flower;
    public int flower_cost;
    public int status;
}
