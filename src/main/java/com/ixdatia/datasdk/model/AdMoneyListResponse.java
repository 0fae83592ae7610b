/*
 * Holds a share-video list response: the recommended videos plus the user's coin and sharing
 * quota.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

/**
 * 分享转发视频列表返回实体类  AdMoneyListResponse  [self]
 */
public class AdMoneyListResponse {
    public List<VideoModel> recommend;
    public AdMoneyConfig user;

    /**
     * This is a non-static inner class, so creating it with new needs an enclosing
     * AdMoneyListResponse instance. is_complete is a String, not a boolean.
     */
    public class AdMoneyConfig {
        public int coin;
        public int share_gold;//每次分享得唐豆
        public int share_count_total;//每天可获分享唐豆次数
        public String is_complete;//当天任务是否完成
    }
}
