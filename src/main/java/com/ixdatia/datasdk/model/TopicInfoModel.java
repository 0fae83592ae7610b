/*
 * Holds one topic: its identity, text, sponsor, share settings, participant count, type, vote flag
 * and lists of vote options, participants, pictures and thumbnails. The fields are
 * package-private, so classes in this package can touch them directly, while other classes must
 * use the plain getters and setters. The getters hand back the stored lists themselves, so a
 * caller that edits a returned list changes this object. Because the class is Serializable, any
 * list element must also be serializable, or serialization throws NotSerializableException.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicInfoModel implements Serializable {

    /**
     * TYPE_NORMAL and TYPE_VOTE hold the same strings as VOTE_NO and VOTE_YES, so mixing up the
     * pairs causes no compile error; match TYPE_* against type and VOTE_* against is_vote, using
     * equals because both are Strings.
     */
    public static final String TYPE_NORMAL = "0";
    public static final String TYPE_VOTE = "1";

    public static final String VOTE_NO = "0";
    public static final String VOTE_YES = "1";

    String tid; // 话题ID
    String status; //话题状态
    String title; //话题标题
    String description; //话题描述
    String sponsor_name; //发起人昵称
    String sponsor_pic; //发起人头像
    String sponsor_uid; //发起人uid
    String t_share_url; //分享URL
    String t_is_title; //是否显示标题
    String t_vice_title; //分享标题
    String t_share_pic; //分享图片
    /**
     * A count kept as text; nothing here parses it, so arithmetic needs Integer.parseInt and a
     * guard for null or non-numeric values.
     */
    String join_num;
    String type; //话题类型 0 普通 ；1 投票
    String is_vote; // 是否投票 0 否 ；1 是
    /**
     * All four lists start null and nothing here allocates them, so each list getter returns null
     * on a fresh instance.
     */
    ArrayList<TopicVoteModel> vote_list; //投票选项
    ArrayList<TopicModel> topic_join_info; //参加话题的人
    /**
     * Nothing here keeps picture and thumbnail the same length or pairs them by index.
     */
    ArrayList<String> picture;
    ArrayList<String> thumbnail;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    public String getSponsor_pic() {
        return sponsor_pic;
    }

    public void setSponsor_pic(String sponsor_pic) {
        this.sponsor_pic = sponsor_pic;
    }

    public String getSponsor_uid() {
        return sponsor_uid;
    }

    public void setSponsor_uid(String sponsor_uid) {
        this.sponsor_uid = sponsor_uid;
    }

    public String getT_share_url() {
        return t_share_url;
    }

    public void setT_share_url(String t_share_url) {
        this.t_share_url = t_share_url;
    }

    public String getT_is_title() {
        return t_is_title;
    }

    public void setT_is_title(String t_is_title) {
        this.t_is_title = t_is_title;
    }

    public String getT_vice_title() {
        return t_vice_title;
    }

    public void setT_vice_title(String t_vice_title) {
        this.t_vice_title = t_vice_title;
    }

    public String getT_share_pic() {
        return t_share_pic;
    }

    public void setT_share_pic(String t_share_pic) {
        this.t_share_pic = t_share_pic;
    }

    public String getJoin_num() {
        return join_num;
    }

    public void setJoin_num(String join_num) {
        this.join_num = join_num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_vote() {
        return is_vote;
    }

    public void setIs_vote(String is_vote) {
        this.is_vote = is_vote;
    }

    public ArrayList<TopicVoteModel> getVote_list() {
        return vote_list;
    }

    public void setVote_list(ArrayList<TopicVoteModel> vote_list) {
        this.vote_list = vote_list;
    }

    public ArrayList<TopicModel> getTopic_join_info() {
        return topic_join_info;
    }

    public void setTopic_join_info(ArrayList<TopicModel> topic_join_info) {
        this.topic_join_info = topic_join_info;
    }

    public ArrayList<String> getPicture() {
        return picture;
    }

    public void setPicture(ArrayList<String> picture) {
        this.picture = picture;
    }

    public ArrayList<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ArrayList<String> thumbnail) {
        this.thumbnail = thumbnail;
    }
}
