package com.ixdatia.datasdk.model;

import java.io.Serializable;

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
}
