package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SignInModel implements Serializable {
    public String avatar;
    public String city;
    public String city_top;
    public String name;
    public String qr_code;
    public String sign_time;
    public String team_name;
    public String today_top;
    public String team_vitality;
    public String getTeam_vitality() { return team_vitality; }
    public String getCity_top() { return city_top; }
    public String sign_in_num;
}
