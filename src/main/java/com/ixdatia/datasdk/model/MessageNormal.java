/*
 * Holds one normal message, parsed from JSON by fromJson with a new Gson on each call. Every field
 * except replyed is a String, so numeric codes such as type are compared as text.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageNormal implements Serializable {
    public static MessageNormal fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, MessageNormal.class);
    }

    private static final long serialVersionUID = -1L;

    public String uid;
    public String type;// 消息类型 1：评论视频   2：评论音频  3：评论365   5:点赞365听说对我有用  6:回复简评
    public String cid;  //当type=2时  cid为音频ID
    public String vid; // 评论对象ID
    public String name;
    public String avatar;
    public String rename;
    public String content;
    public String recontent;
    public String comment;// 最新评论条数

    public String reuid;
    public String time;
    public String status;
    public String ref_id;
    public String title;

    public int replyed; //0 未回复 1 已回复

    public String video_pic;//视频封面图

    public String aid;//对应收到赞视频的ID

    /**
     * Page wrapper: pagesize plus the parsed messages; datas is null when the source omits it.
     */
    public static class MessageNormalRequestData {
        public int pagesize;
        public ArrayList<MessageNormal> datas;
    }
}
