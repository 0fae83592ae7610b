package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class WXOrderModel implements Serializable {
    public String appid;
    public String url;
    public String noncestr;
    public String packageX;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;
    public String getAppid() { return appid; }
    public String getUrl() { return url; }
    public String getNoncestr() { return noncestr; }
    public String getPackageX() { return packageX; }
    public String getPartnerid() { return partnerid; }
    public String getPrepayid() { return prepayid; }
    public String getSign() { return sign; }
    public String getTimestamp() { return timestamp; }
    public void setAppid(String appid) { this.appid = appid; }
    public void setNoncestr(String noncestr) { this.noncestr = noncestr; }
    public void setPackageX(String packageX) { this.packageX = packageX; }
    public void setPartnerid(String partnerid) { this.partnerid = partnerid; }
}
