package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class FitQuitModel implements Serializable {
    public String over;
    public String pic;
    public String start;
    public String title;
}
