/*
 * Holds one publish-page service entry's title, icon and link as public fields.
 */
package com.ixdatia.datasdk.model;

/**
 * 发布页广告位，服务数据
 *  AdExtraService  [self]
 */

public class AdExtraService {
    public String title;
    public String icon;
    public String url;
}
