package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Gift messages of the expert list: the bubbles (who sent which gift) and the banners.
 */
public class DaRenGiftMsgModel implements Serializable {
    public List<BubbleBean> bubble;
    public List<BannerBean> banner;
    public List<BubbleBean> getBubble() { return bubble; }
    public void setBubble(List<BubbleBean> bubble) { this.bubble = bubble; }
    public List<BannerBean> getBanner() { return banner; }
    public int bubble_refresh_space;
    public int getBubble_refresh_space() { return bubble_refresh_space; }

    public static class BubbleBean implements Serializable {
        public String name;
        public String gift;
        public String getName() { return name; }
        public String getGift() { return gift; }
        public String name1;
        public String name2;
        public String getName1() { return name1; }
        public String getName2() { return name2; }
        public void setName1(String name1) { this.name1 = name1; }
        public void setName2(String name2) { this.name2 = name2; }
        public void setGift(String gift) { this.gift = gift; }
    }

    public static class BannerBean implements Serializable {
        public String pic;
        public String title;
        public String type;
        public String value;
        public String getPic() { return pic; }
        public String getTitle() { return title; }
        public String getType() { return type; }
        public String getValue() { return value; }
    }
}
