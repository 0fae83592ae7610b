/*
 * Wraps an AdDataInfo two levels deep, so it is read as model.ad.ad.
 */
package com.ixdatia.datasdk.model;

/**
 * 设置列表页，视频详情页，个人收益明细，关注下方推荐位广告
 */
public class AppAdModel {

    public Auto ad;
    /**
     * This is a non-static inner class, so new Auto() needs an enclosing AppAdModel.
     */
    public class Auto{
        public AdDataInfo ad;
    }
}
