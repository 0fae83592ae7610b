/*
 * Plain holder of string values, each with a getter and a setter named after the field's own
 * snake_case name. No method does more than read or write one field, and nothing validates,
 * converts or links values.
 */
package com.ixdatia.datasdk.model;

/**
 * Holds no synchronization, so if one instance is shared across threads, callers must coordinate
 * writes themselves.
 */
public class ABParamModel {
    /**
     * Fields start as "", so a getter returns an empty string rather than null for any value never
     * set. keeplive is the one field with no initializer.
     */
    private String user_register_time = "";
    /**
     * Starts as null, unlike the others, so code reading it must handle null until a value is set.
     */
    private String keeplive;
    private String push_sdk = "";
    private String download_page_restructure= "";
    private String play_page_head_ad = "";
    private String adtest_plaque = "";
    private String record_config = "";
    private String search_middle_page_banner = "";
    private String followdance_throwingend = "";
    private String followdance_video_content = "";
    private String download_play_optimize = "";
    private String tab_icon = "";
    private String quit_pop_ad_new = "";
    private String login_optimize = "";
    private String download_list_rank = "";
    private String download_split_tab = "";
    /**
     * Starts as "off" rather than empty, so its getter returns "off" when nothing was set.
     */
    private String app_log_switch = "off";
    /**
     * Also starts as "off"; it is the second of the two fields with that default.
     */
    private String app_record_oritation = "off";
    private String download_dance_play = "";
    private String mypage_down_module = "";
    private String play_page_explore_newuser = "";
    private String play_page_explore_olduser = "";
    private String dance_quiting_ad = "";
    private String dance_rest_ad = "";
    private String dance_quitted_ad = "";
    private String dance_pause_ad  = "";
    private String dance_feed_ad = "";
    private String dance_bubble_ad = "";
    private String newuser_feed_button = "";
    private String play_page_multi_head_ad = "";
    private String download_ad_head = "";
    private String download_ad_tail = "";
    private String video_tag1 = "";
    private String video_tag2 = "";
    private String newuser_interest_label2 = "";
    private String follow_page_frame = "";
    private String download_video_cache = "";
    private String feed_video_tag = "";
    private String video_rank = "";
    private String downpage_hide_send_new = "";
    private String downpage_hide_send_old = "";
    private String download_next_button = "";
    private String play_endpage_video = "";
    private String video_result_rank = "";
    private String favpage_add_feed = "";
    private String historypage_add_feed = "";
    private String feedui_optimize = "";

    /**
     * Each getter returns its field as stored, with no fallback: "" if never set, or whatever the
     * latest setter call left, null included.
     */
    public String getVideo_result_rank() {
        return video_result_rank;
    }

    /**
     * Each setter overwrites its one field with the argument unchanged. Nothing is trimmed,
     * checked or copied, and other fields are untouched.
     */
    public void setVideo_result_rank(String video_result_rank) {
        this.video_result_rank = video_result_rank;
    }

    public String getPlay_endpage_video() {
        return play_endpage_video;
    }

    public void setPlay_endpage_video(String play_endpage_video) {
        this.play_endpage_video = play_endpage_video;
    }

    public String getVideo_rank() {
        return video_rank;
    }

    public void setVideo_rank(String video_rank) {
        this.video_rank = video_rank;
    }

    /**
     * Getter and setter order differs from field order, and nothing in the class depends on either
     * order.
     */
    public String getFollow_page_frame() {
        return follow_page_frame;
    }

    public void setFollow_page_frame(String follow_page_frame) {
        this.follow_page_frame = follow_page_frame;
    }

    /**
     * The newuser and olduser values are held in separate fields; the class never picks one for
     * the caller.
     */
    public String getPlay_page_explore_newuser() {
        return play_page_explore_newuser;
    }

    public void setPlay_page_explore_newuser(String play_page_explore_newuser) {
        this.play_page_explore_newuser = play_page_explore_newuser;
    }

    public String getPlay_page_explore_olduser() {
        return play_page_explore_olduser;
    }

    public void setPlay_page_explore_olduser(String play_page_explore_olduser) {
        this.play_page_explore_olduser = play_page_explore_olduser;
    }

    public String getDance_bubble_ad() {
        return dance_bubble_ad;
    }

    public void setDance_bubble_ad(String dance_bubble_ad) {
        this.dance_bubble_ad = dance_bubble_ad;
    }

    public String getDance_quiting_ad() {
        return dance_quiting_ad;
    }

    public void setDance_quiting_ad(String dance_quiting_ad) {
        this.dance_quiting_ad = dance_quiting_ad;
    }

    public String getDance_rest_ad() {
        return dance_rest_ad;
    }

    public void setDance_rest_ad(String dance_rest_ad) {
        this.dance_rest_ad = dance_rest_ad;
    }

    public String getDance_quitted_ad() {
        return dance_quitted_ad;
    }

    public void setDance_quitted_ad(String dance_quitted_ad) {
        this.dance_quitted_ad = dance_quitted_ad;
    }

    public String getDance_pause_ad() {
        return dance_pause_ad;
    }

    public void setDance_pause_ad(String dance_pause_ad) {
        this.dance_pause_ad = dance_pause_ad;
    }

    public String getDance_feed_ad() {
        return dance_feed_ad;
    }

    public void setDance_feed_ad(String dance_feed_ad) {
        this.dance_feed_ad = dance_feed_ad;
    }

    public String getTab_icon() {
        return tab_icon;
    }

    public void setTab_icon(String tab_icon) {
        this.tab_icon = tab_icon;
    }

    /**
     * May return null, because keeplive is never initialized and stays null until setKeeplive is
     * called with a value.
     */
    public String getKeeplive() {
        return keeplive;
    }

    /**
     * Passing "" here gives keeplive the same empty value the other fields start with.
     */
    public void setKeeplive(String keeplive) {
        this.keeplive = keeplive;
    }

    public String getPush_sdk() {
        return push_sdk;
    }

    public void setPush_sdk(String push_sdk) {
        this.push_sdk = push_sdk;
    }

    public String getDownload_page_restructure() {
        return download_page_restructure;
    }

    public void setDownload_page_restructure(String download_page_restructure) {
        this.download_page_restructure = download_page_restructure;
    }

    public String getPlay_page_head_ad() {
        return play_page_head_ad;
    }

    public void setPlay_page_head_ad(String play_page_head_ad) {
        this.play_page_head_ad = play_page_head_ad;
    }

    public String getRecord_config() {
        return record_config;
    }

    public void setRecord_config(String record_config) {
        this.record_config = record_config;
    }

    public String getFollowdance_throwingend() {
        return followdance_throwingend;
    }

    public void setFollowdance_throwingend(String followdance_throwingend) {
        this.followdance_throwingend = followdance_throwingend;
    }

    public String getSearch_middle_page_banner() {
        return search_middle_page_banner;
    }

    public void setSearch_middle_page_banner(String search_middle_page_banner) {
        this.search_middle_page_banner = search_middle_page_banner;
    }

    public String getAdtest_plaque() {
        return adtest_plaque;
    }

    public void setAdtest_plaque(String adtest_plaque) {
        this.adtest_plaque = adtest_plaque;
    }

    public String getQuit_pop_ad_new() {
        return quit_pop_ad_new;
    }

    public void setQuit_pop_ad_new(String quit_pop_ad_new) {
        this.quit_pop_ad_new = quit_pop_ad_new;
    }

    public String getLogin_optimize() {
        return login_optimize;
    }

    public void setLogin_optimize(String login_optimize) {
        this.login_optimize = login_optimize;
    }

    public String getDownload_list_rank() {
        return download_list_rank;
    }

    public void setDownload_list_rank(String download_list_rank) {
        this.download_list_rank = download_list_rank;
    }

    public String getDownload_split_tab() {
        return download_split_tab;
    }

    public void setDownload_split_tab(String download_split_tab) {
        this.download_split_tab = download_split_tab;
    }

    /**
     * Returns "off" until set, since that is the field's starting value, not an empty string.
     */
    public String getApp_log_switch() {
        return app_log_switch;
    }

    /**
     * Passing null or "" replaces the "off" default, and the getter then returns that value
     * instead of "off".
     */
    public void setApp_log_switch(String app_log_switch) {
        this.app_log_switch = app_log_switch;
    }

    /**
     * Like getApp_log_switch, returns "off" when no value was ever set.
     */
    public String getApp_record_oritation() {
        return app_record_oritation;
    }

    /**
     * Overwrites the "off" default with the argument as given.
     */
    public void setApp_record_oritation(String app_record_oritation) {
        this.app_record_oritation = app_record_oritation;
    }

    public String getFollowdance_video_content() {
        return followdance_video_content;
    }

    public void setFollowdance_video_content(String followdance_video_content) {
        this.followdance_video_content = followdance_video_content;
    }

    public String getDownload_play_optimize() {
        return download_play_optimize;
    }

    public void setDownload_play_optimize(String download_play_optimize) {
        this.download_play_optimize = download_play_optimize;
    }

    public String getDownload_dance_play() {
        return download_dance_play;
    }

    public void setDownload_dance_play(String download_dance_play) {
        this.download_dance_play = download_dance_play;
    }

    /**
     * Held as a string like every value here. No date or number parsing is done, so callers
     * convert it themselves.
     */
    public String getUser_register_time() {
        return user_register_time;
    }

    public void setUser_register_time(String user_register_time) {
        this.user_register_time = user_register_time;
    }

    public String getMypage_down_module() {
        return mypage_down_module;
    }

    public void setMypage_down_module(String mypage_down_module) {
        this.mypage_down_module = mypage_down_module;
    }

    /**
     * video_tag1 and video_tag2 are independent fields, and setting one leaves the other as it
     * was.
     */
    public String getVideo_tag1() {
        return video_tag1;
    }

    public void setVideo_tag1(String video_tag1) {
        this.video_tag1 = video_tag1;
    }

    public String getVideo_tag2() {
        return video_tag2;
    }

    public void setVideo_tag2(String video_tag2) {
        this.video_tag2 = video_tag2;
    }

    public String getNewuser_feed_button() {
        return newuser_feed_button;
    }

    public void setNewuser_feed_button(String newuser_feed_button) {
        this.newuser_feed_button = newuser_feed_button;
    }

    public String getPlay_page_multi_head_ad() {
        return play_page_multi_head_ad;
    }

    public void setPlay_page_multi_head_ad(String play_page_multi_head_ad) {
        this.play_page_multi_head_ad = play_page_multi_head_ad;
    }

    public String getDownload_video_cache() {
        return download_video_cache;
    }

    public void setDownload_video_cache(String download_video_cache) {
        this.download_video_cache = download_video_cache;
    }

    public String getFeed_video_tag() {
        return feed_video_tag;
    }

    public void setFeed_video_tag(String feed_video_tag) {
        this.feed_video_tag = feed_video_tag;
    }

    public String getDownpage_hide_send_new() {
        return downpage_hide_send_new;
    }

    public void setDownpage_hide_send_new(String downpage_hide_send_new) {
        this.downpage_hide_send_new = downpage_hide_send_new;
    }

    public String getDownpage_hide_send_old() {
        return downpage_hide_send_old;
    }

    public void setDownpage_hide_send_old(String downpage_hide_send_old) {
        this.downpage_hide_send_old = downpage_hide_send_old;
    }

    public String getDownload_next_button() {
        return download_next_button;
    }

    public void setDownload_next_button(String download_next_button) {
        this.download_next_button = download_next_button;
    }

    public String getNewuser_interest_label2() {
        return newuser_interest_label2;
    }

    public void setNewuser_interest_label2(String newuser_interest_label2) {
        this.newuser_interest_label2 = newuser_interest_label2;
    }

    public String getFavpage_add_feed() {
        return favpage_add_feed;
    }

    public void setFavpage_add_feed(String favpage_add_feed) {
        this.favpage_add_feed = favpage_add_feed;
    }

    public String getHistorypage_add_feed() {
        return historypage_add_feed;
    }

    public void setHistorypage_add_feed(String historypage_add_feed) {
        this.historypage_add_feed = historypage_add_feed;
    }

    public String getDownload_ad_head() {
        return download_ad_head;
    }

    public void setDownload_ad_head(String download_ad_head) {
        this.download_ad_head = download_ad_head;
    }

    public String getDownload_ad_tail() {
        return download_ad_tail;
    }

    public void setDownload_ad_tail(String download_ad_tail) {
        this.download_ad_tail = download_ad_tail;
    }

    public String getFeedui_optimize() {
        return feedui_optimize;
    }

    public void setFeedui_optimize(String feedui_optimize) {
        this.feedui_optimize = feedui_optimize;
    }
}
