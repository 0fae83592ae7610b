package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class SearchMp3 implements Serializable {
    public String name;
    public String team;
    public String id;
    public String mp3url;
}
