package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * Flower sending settings: the receiver's name and avatar, the user's flower count and the
 * amounts offered.
 */
public class SendFlowerConfig implements Serializable {
    public String flower_num;
    public List<FlowerConfig> send_config;
    public String name;
    public String avatar;
    public String getFlower_num() { return flower_num; }
    public void setFlower_num(String flower_num) { this.flower_num = flower_num; }
    public List<FlowerConfig> getSend_config() { return send_config; }
    public String getName() { return name; }
    public String getAvatar() { return avatar; }

    /**
     * One amount offered; checked marks the amount the user picked.
     */
    public static class FlowerConfig implements Serializable {
        public String num;
        public boolean checked;
        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
        // The amount's label as the server sends it.
        public String name;
        public String getName() { return name; }
    }
}
