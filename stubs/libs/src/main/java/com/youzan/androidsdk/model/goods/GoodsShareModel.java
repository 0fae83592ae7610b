// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk.model.goods;

/** What a product share carries. */
public class GoodsShareModel {
    private String title;
    private String desc;
    private String imgUrl;
    private String link;

    public GoodsShareModel(String title, String desc, String imgUrl, String link) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.link = link;
    }

    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImgUrl() { return imgUrl; }
    public String getLink() { return link; }
}
