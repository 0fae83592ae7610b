package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

/**
 * API payload (fields named as the server sends them).
 */
public class TeamRanking implements Serializable {
    public static class TeamsBean implements Serializable {
        public String id;
        public String name;
        public String score;
        public String photo;
    }
    public String city;
    public String team_vitality;
    public String city_top;
    public String photo;
    public List<TeamsBean> teams;
}
