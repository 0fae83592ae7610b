package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class DaRenGiftMsgModel implements Serializable {
    public String bubble;
    public String banner;
    public String getBubble() { return bubble; }
    public String getBanner() { return banner; }
    public void setBubble(String bubble) { this.bubble = bubble; }
    public static class BubbleBean implements Serializable {}
    public static class BannerBean implements Serializable {}
}
