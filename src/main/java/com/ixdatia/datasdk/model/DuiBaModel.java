package com.ixdatia.datasdk.model;

/**
 *  广告获得的兑吧信息 DuiBaModel  [self]
 */
public class DuiBaModel {
    public int url_type;//是否为兑吧url链接格式;0:不是;1:是
    /**
     * common_off is a String while url_type is an int, so test common_off against "1", not 1.
     */
    public String common_off;//是否开通开通兑吧;0:未开通;1:已开通
    public String url;//广告链接
}
