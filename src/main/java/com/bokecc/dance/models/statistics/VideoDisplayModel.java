/*
 * Mutable holder for one displayed video's statistics, grouping recommendation fields (recsid,
 * strategyid, rmodelid, rsource, ruuid, rank, frank) with page, module, position, keyword and the
 * vid, uid and pid strings.
 */
package com.bokecc.dance.models.statistics;

public class VideoDisplayModel {
    public String recsid;
    public String strategyid;
    public String rmodelid;
    public String rsource;
    public String ruuid;
    public String rank;
    public String ptype;//资源类型
    public String frank;
    public String source;
    public String vtype;//视频类型
    public String position;//点击数据位置
    public String client_module;//模块
    public String traceid;
    public String page;
    public String keyword;
    public String vid;
    public String uid;
    public String pid;
}
