package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SendFlowerConfig implements Serializable {
    public String num;
    public String flower_num;
    public String send_config;
    public String name;
    public String avatar;
    public String getNum() { return num; }
    public String getFlower_num() { return flower_num; }
    public String getSend_config() { return send_config; }
    public String getName() { return name; }
    public void setNum(String num) { this.num = num; }
    public String getAvatar() { return avatar; }
    public void setFlower_num(String flower_num) { this.flower_num = flower_num; }
    public static class FlowerConfig implements Serializable {}
}
