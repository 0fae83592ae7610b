package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class UserMedalCertification implements Serializable {
    public String title;
    public String text;
    public String getTitle() { return title; }
    public String getText() { return text; }
}
