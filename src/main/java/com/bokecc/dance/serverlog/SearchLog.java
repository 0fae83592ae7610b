/*
 * Serializable holder for six search-tracking strings with plain getters and setters; every field
 * starts as null and no setter validates its value. No serialVersionUID is declared, so Java
 * serialization computes one from the class shape, and adding, removing or renaming fields changes
 * it for any previously serialized instances.
 */
package com.bokecc.dance.serverlog;

import java.io.Serializable;

public class SearchLog implements Serializable {

    private String keyword;
    private String rmodelid;
    private String strategyid;
    private String recsid;
    private String traceid;
    private String ptype;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRmodelid() {
        return rmodelid;
    }

    public void setRmodelid(String rmodelid) {
        this.rmodelid = rmodelid;
    }

    public String getStrategyid() {
        return strategyid;
    }

    public void setStrategyid(String strategyid) {
        this.strategyid = strategyid;
    }

    public String getRecsid() {
        return recsid;
    }

    public void setRecsid(String recsid) {
        this.recsid = recsid;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }
}
