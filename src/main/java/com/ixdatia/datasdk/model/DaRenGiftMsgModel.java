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

    public static class BubbleBean implements Serializable {
        public String name;
        public String gift;
        public String getName() { return name; }
        public String getGift() { return gift; }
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
