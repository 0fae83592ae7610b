package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * API payload (fields named as the server sends them).
 */
public class ActivityMp3 implements Serializable {
    public String title;
    public ArrayList<Mp3Rank> mp3list;
    public String getTitle() { return title; }
    public ArrayList<Mp3Rank> getMp3list() { return mp3list; }
}
