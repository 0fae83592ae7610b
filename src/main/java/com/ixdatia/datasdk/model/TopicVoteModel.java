package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class TopicVoteModel implements Serializable {
    public String typeid;
    public String num;
    public String is_this_vote;
    public String name;
    public String percentage;
    public String getTypeid() { return typeid; }
    public String getNum() { return num; }
    public String getIs_this_vote() { return is_this_vote; }
    public String getName() { return name; }
    public String getPercentage() { return percentage; }
    public void setNum(String num) { this.num = num; }
    public void setIs_this_vote(String is_this_vote) { this.is_this_vote = is_this_vote; }
    public void setPercentage(String percentage) { this.percentage = percentage; }
}
