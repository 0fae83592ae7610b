/*
 * Serializable entry in a message list, with public fields; the TYPE_ constants hold distinct
 * codes from 1 to 5.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

    public static final int TYPE_TXD = 1;
    public static final int TYPE_DAREN = 2;
    public static final int TYPE_TEAM = 3;
    public static final int TYPE_FLOWER = 4;
    public static final int TYPE_LIVE = 5;


    public int id;
    public String name;
    public String subtitle;
    public String pic;
    public int type;
    public String path;

    public int msg_count;
}
