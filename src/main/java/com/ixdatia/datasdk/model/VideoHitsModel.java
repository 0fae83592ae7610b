/*
 * Flat holder of 40 public String fields and no methods; every value, even those named for rank,
 * position or time, is text that starts null, so numeric use needs parsing and null handling.
 */
package com.ixdatia.datasdk.model;

public class VideoHitsModel {
    public String key;
    public String result_key;
    public String vuid;
    public String oid;
    public String position;
    public String posrank;
    public String traceid;
    public String c_module;
    public String f_module;
    public String frank;
    public String page;
    public String rtoken;
    public String recinfo;
    public String ruuid;
    public String rmodelid;
    public String lite;
    public String template;
    public String vid_type;
    public String vid_group;
    public String mp3id;
    public String activityid;
    public String strategyid;
    public String rsource;
    public String source;
    public String item_type;
    public String id;
    public String cid;
    public String c_page;
    public String pposition;
    public String rank;
    public String showrank;
    public String playid;
    public String cdn_source;
    public String refresh;
    public String vtype;
    public String createtime;
    public String f_vid;
    public String refreshno;
    public String client_module;
    public String recsid;
}
