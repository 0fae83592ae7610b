/*
 * Mutable holder for three strings, num, vid and count, plus a VideoFlowerRankModel, each with a
 * getter and setter. With only the default constructor, every field starts null and is filled only
 * through the setters.
 */
package com.bokecc.dance.models.event;

import com.ixdatia.datasdk.model.VideoFlowerRankModel;

public class EventSendMuchFlower {

    private String num;
    private String vid;
    private String count;

    private VideoFlowerRankModel topRankModel;

    public VideoFlowerRankModel getTopRankModel() {
        return topRankModel;
    }

    public void setTopRankModel(VideoFlowerRankModel topRankModel) {
        this.topRankModel = topRankModel;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
