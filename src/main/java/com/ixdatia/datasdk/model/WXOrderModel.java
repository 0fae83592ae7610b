package com.ixdatia.datasdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * API payload (fields named as the server sends them).
 */
public class WXOrderModel implements Serializable {
    public String appid;
    public String url;
    public String noncestr;
    @SerializedName("package")
    public String packageX;
    public String partnerid;
    public String prepayid;
    public String sign;
    public int timestamp;
    public String getAppid() { return appid; }
    public String getUrl() { return url; }
    public String getNoncestr() { return noncestr; }
    public String getPackageX() { return packageX; }
    public String getPartnerid() { return partnerid; }
    public String getPrepayid() { return prepayid; }
    public String getSign() { return sign; }
    public int getTimestamp() { return timestamp; }
    public void setAppid(String appid) { this.appid = appid; }
    public void setNoncestr(String noncestr) { this.noncestr = noncestr; }
    public void setPackageX(String packageX) { this.packageX = packageX; }
    public void setPartnerid(String partnerid) { this.partnerid = partnerid; }
    public void setPrepayid(String prepayid) { this.prepayid = prepayid; }
    public void setSign(String sign) { this.sign = sign; }
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
    public void setUrl(String url) { this.url = url; }
}
