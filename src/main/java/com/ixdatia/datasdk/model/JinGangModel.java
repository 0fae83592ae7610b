package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class JinGangModel implements Serializable {
    public int id;
    public String title;
    public String pic;
    public String url;
    public String icon_title;
    public String icon_imageurl;
    public String tip;
    public String tip_start;
    public String switch_redpacket;
    public String switch_redpacket_time;
    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getPic() { return pic; }
    public String getUrl() { return url; }
    public String getIcon_title() { return icon_title; }
    public String getIcon_imageurl() { return icon_imageurl; }
    public String getTip() { return tip; }
    public String getTip_start() { return tip_start; }
    public String getSwitch_redpacket() { return switch_redpacket; }
    public String getSwitch_redpacket_time() { return switch_redpacket_time; }
}
