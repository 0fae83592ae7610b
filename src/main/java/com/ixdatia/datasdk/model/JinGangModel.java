package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class JinGangModel implements Serializable {
    public String switch_redpacket;
    public String switch_redpacket_time;
    public String getSwitch_redpacket() { return switch_redpacket; }
    public String getSwitch_redpacket_time() { return switch_redpacket_time; }
}
