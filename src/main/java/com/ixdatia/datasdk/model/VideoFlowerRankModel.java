/*
 * Holds a video's flower and gift ranking data: totals, the my_* sums and ranks for the overall
 * and weekly boards, two ranking lists and sent reward amounts. The fields are package-private,
 * with plain getters and setters that do no checks and derive nothing. Counts mix types: cur_num
 * and sum are Strings while the rest are ints, so sum must be parsed before any arithmetic.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class VideoFlowerRankModel implements Serializable {
    String cur_num; //最高连段
    String sum; //鲜花总数
    int ling;   //灵气值
    String url; //跳转链接
    int my_sum; //关注累计送花
    /**
     * Starts null, and getList returns this same list object, so edits through the returned list
     * change this instance.
     */
    List<FlowerRankModel> list;
    /**
     * Int ranks default to 0 when never set, so a 0 cannot tell an unset rank from a real one.
     */
    int my_rank; //当前排名（广场排名）
    int my_sum_week;
    int my_rank_week; //当前排名 (周榜排名)
    /**
     * Starts null; setGift_rank_list stores the given list itself, not a copy.
     */
    List<VideoRewardRank> gift_rank_list; //礼物榜列表
    int gift_my_rank; //礼物榜我的排名
    /**
     * send_gold and send_flower are separate int amounts; nothing here adds them or keeps them
     * within any range.
     */
    int send_gold; //打赏金币
    int send_flower; //打赏鲜花

    public List<FlowerRankModel> getList() {
        return list;
    }

    public void setList(List<FlowerRankModel> list) {
        this.list = list;
    }

    public String getCur_num() {
        return cur_num;
    }

    public void setCur_num(String cur_num) {
        this.cur_num = cur_num;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public int getLing() {
        return ling;
    }

    public void setLing(int ling) {
        this.ling = ling;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMy_sum() {
        return my_sum;
    }

    public void setMy_sum(int my_sum) {
        this.my_sum = my_sum;
    }

    public int getMy_rank() {
        return my_rank;
    }

    public void setMy_rank(int my_rank) {
        this.my_rank = my_rank;
    }

    public int getMy_sum_week() {
        return my_sum_week;
    }

    public void setMy_sum_week(int my_sum_week) {
        this.my_sum_week = my_sum_week;
    }

    public int getMy_rank_week() {
        return my_rank_week;
    }

    public void setMy_rank_week(int my_rank_week) {
        this.my_rank_week = my_rank_week;
    }

    public List<VideoRewardRank> getGift_rank_list() {
        return gift_rank_list;
    }

    public void setGift_rank_list(List<VideoRewardRank> gift_rank_list) {
        this.gift_rank_list = gift_rank_list;
    }

    public int getGift_my_rank() {
        return gift_my_rank;
    }

    public void setGift_my_rank(int gift_my_rank) {
        this.gift_my_rank = gift_my_rank;
    }

    public int getSend_gold() {
        return send_gold;
    }

    public void setSend_gold(int send_gold) {
        this.send_gold = send_gold;
    }

    public int getSend_flower() {
        return send_flower;
    }

    public void setSend_flower(int send_flower) {
        this.send_flower = send_flower;
    }
}
