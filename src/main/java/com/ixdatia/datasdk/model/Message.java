/*
 * Holds message and badge counters for the user, parsed from JSON; counters missing from the JSON
 * stay 0.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Message implements Serializable {
    /**
     * Builds a new Gson on each call; fields absent from the JSON keep their defaults, and a null
     * string gives null back from Gson.
     */
    public static Message fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Message.class);
    }

    private static final long serialVersionUID = -1L;
    public int txdfeed;
    public int txdfeed_flower;
    public int daren_message;
    public int fans; //新增粉丝
    public int follow;// 关注
    public int team;
    public int goods;
    public int comment;
    public int praise;
    public int flower_balance;

    public int total;

    public String live_course;
    public String activity_id;

    // 课程提醒 0:无  1:有
    public int course_service;
    // 是否已读 1直播消息 2课程提醒 3活动
    public int is_red_dot;
}
