/*
 * Serializable goods item: title, string prices, link, image, int start/end times, several ids and
 * keys, and an isClose flag starting false.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class VideoGoodsModel implements Serializable {
    public String title;
    public int source;
    public String origin_price;
    public String price;
    public String url;
    public int start_time;
    public int end_time;
    public String image;
    public String pid;
    public String adzoneid;
    public String subpid;
    public String app_key;
    public String alias;
    public boolean isClose;
}
