package com.bokecc.dance.models;

//本地广告统一model
public class AdLocalModel {

    /**
     * Plain holder with no parsing; unset fields stay false, 0 or null.
     */
    public boolean isDownloadType;//是否下载类型
    public int meterialType;//素材类型
    public String title;//推广标题
    public String des;//描述
    public String pic;//广告显示图片
    public String brandName;//app模式的广告才有
    public int thirdId;
    public String icon;
}
