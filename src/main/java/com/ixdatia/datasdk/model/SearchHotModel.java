/*
 * Bean for one hot-search or suggested word, with its link type, target URL, module id, rank,
 * recommendation and strategy ids, popularity text and badge title. TagBaseModel's copy
 * constructor reads every field here except iconTitle and isResWord, so new fields must be added
 * there too if tags need them.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchHotModel implements Serializable{
    private String type;
    private String url;
    private String mod_id;
    private String word;
    /**
     * Rank and popularity are kept as the raw strings received, with no numeric parsing.
     */
    private String rank;
    private String recsid;
    private String strategyid;
    private String popularity;
    private String iconTitle;
    /**
     * The field name keeps its "is" prefix, so a name-based JSON mapper looks for the key
     * "isResWord". The accessors drop the prefix (isResWord/setResWord).
     */
    private boolean isResWord;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMod_id() {
        return mod_id;
    }

    public void setMod_id(String mod_id) {
        this.mod_id = mod_id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRecsid() {
        return recsid;
    }

    public void setRecsid(String recsid) {
        this.recsid = recsid;
    }

    public String getStrategyid() {
        return strategyid;
    }

    public void setStrategyid(String strategyid) {
        this.strategyid = strategyid;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public boolean isResWord() {
        return isResWord;
    }

    public void setResWord(boolean resWord) {
        isResWord = resWord;
    }
}
