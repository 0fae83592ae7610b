package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class Feedback implements Serializable {
    public String val;
    public String time;
    public int type;
    public String content;
    public String title;
    public String pic;
    public int userid;
    public String is_admin;
    public String stype;
    public String is_share;
}
