/*
 * Profile counters and links for the user's own page, each held as a string with a getter and
 * setter. Counts and the 0/1 flags stay as text, so callers parse or compare strings. Nothing is
 * validated, and any field the source leaves out stays null.
 */
package com.ixdatia.datasdk.model;

public class MineNum{

    /**
     * All counts are Strings as delivered, so a missing count is null rather than zero; parse
     * before doing arithmetic.
     */
    private String video_num; //作品数
    private String fans_num;  //粉丝数
    private String follow_num;//关注数
    private String fav_num;   //我的收藏
    private String charter_num;
    /**
     * head_url, kol_h5, invitecode_h5 and charters_url are stored and returned unchanged, with no
     * checks.
     */
    private String head_url;
    private String kol_h5;
    private String invitecode_h5;
    private String daren_level;
    private String new_charter_dot; //是否有新的监定 1 有 0 没
    private String charters_url;
    private String is_show_flowers; //是否展示送花功能 0 不显示 1显示

    public String getVideo_num() {
        return video_num;
    }

    public void setVideo_num(String video_num) {
        this.video_num = video_num;
    }

    public String getFans_num() {
        return fans_num;
    }

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(String follow_num) {
        this.follow_num = follow_num;
    }

    public String getKol_h5() {
        return kol_h5;
    }

    public void setKol_h5(String kol_h5) {
        this.kol_h5 = kol_h5;
    }

    public String getInvitecode_h5() {
        return invitecode_h5;
    }

    public void setInvitecode_h5(String invitecode_h5) {
        this.invitecode_h5 = invitecode_h5;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getDaren_level() {
        return daren_level;
    }

    public void setDaren_level(String daren_level) {
        this.daren_level = daren_level;
    }

    public String getFav_num() {
        return fav_num;
    }

    public void setFav_num(String fav_num) {
        this.fav_num = fav_num;
    }

    public String getCharter_num() {
        return charter_num;
    }

    public void setCharter_num(String charter_num) {
        this.charter_num = charter_num;
    }

    /**
     * Returns the stored string unchanged; null means the flag was never set.
     */
    public String getNew_charter_dot() {
        return new_charter_dot;
    }

    public void setNew_charter_dot(String new_charter_dot) {
        this.new_charter_dot = new_charter_dot;
    }

    public String getCharters_url() {
        return charters_url;
    }

    public void setCharters_url(String charters_url) {
        this.charters_url = charters_url;
    }

    /**
     * Returns the raw string, so a check must compare it against "1" rather than treat it as a
     * boolean.
     */
    public String getIs_show_flowers() {
        return is_show_flowers;
    }

    public void setIs_show_flowers(String is_show_flowers) {
        this.is_show_flowers = is_show_flowers;
    }
}
