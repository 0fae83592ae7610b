/*
 * Collects reporting fields through a fluent Builder, then sends chosen subsets of them to the
 * LogManager reporter as log events. Builder setters and the two apply methods fill fields.
 * build() copies every field into a new ReportParams. Each report method then places its own
 * subset into a fresh LogHashMap under short keys and passes it to report() with a fixed event
 * code: 1 for video, 2 for source, 3 for impression and 4 for click. Template, vidGroup, videoType
 * and vidType have no setters and can only be filled by applyExposure.
 */
package com.ixdatia.liblog.request;

import com.ixdatia.liblog.app.LogManager;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.video.ExposureData;

public class ReportParams {
    private String fromSource; //渠道
    private String channelId;  //频道id
    private String pageName;   //当前页面名称
    private String moduleName; //当前模块
    private String objectId;
    private String type;
    private String fromModule;//来源模块名
    private String requestToken; //推荐返回的request token
    private String recInfo;      //推荐算法信息
    private String position;
    private String showRank;         //推荐结果排名
    private String posRank;         //item的位置
    private String page;
    private String extraParams;
    private String refreshNo;         //刷新次数
    private String videoId;
    private String template;          //模板名称

    private String key;
    private String vidGroup;
    private String videoType;          //视频类型
    private String videoUid;          //作者uid
    private String vidType;          //视频类型
    private String itemType;          //item类型
    private String refresh;
    private String clientModule;          //曝光、点击所在客户端模板
    private String fromVid;          //来源视频

    /**
     * Copies each builder field one to one, so this object is a snapshot. Later builder calls do
     * not change it.
     */
    ReportParams(Builder b){
        this.fromSource = b.fromSource;
        this.channelId = b.channelId;
        this.pageName = b.pageName;
        this.moduleName = b.moduleName;
        this.objectId = b.objectId;
        this.type = b.type;
        this.fromModule = b.fromModule;
        this.requestToken = b.requestToken;
        this.recInfo = b.recInfo;
        this.position = b.position;
        this.showRank = b.showRank;
        this.posRank = b.posRank;
        this.page = b.page;
        this.extraParams = b.extraParams;
        this.refreshNo = b.refreshNo;
        this.videoId = b.videoId;
        this.template = b.template;
        this.key = b.key;
        this.vidGroup = b.vidGroup;
        this.videoType = b.videoType;
        this.videoUid = b.videoUid;
        this.vidType = b.vidType;
        this.itemType = b.itemType;
        this.refresh = b.refresh;
        this.clientModule = b.clientModule;
        this.fromVid = b.fromVid;
    }

    /**
     * 渠道上报
     */
    public void reportSource(){
        // Any field left unset on the builder is put into the map as null.
        LogHashMap fields = new LogHashMap();
        fields.put("from_source", fromSource);
        fields.put("cid", channelId);
        fields.put("c_page", pageName);
        fields.put("c_module", moduleName);
        // Event code 2 marks a source report. Only the four fields above are sent.
        LogManager.getInstance().getLogReporter().report(2, fields);
    }

    /**
     * 曝光上报
     */
    public void reportImpression(){
        // Impression and click send the same ten keys and differ only in the event code passed to
        // report().
        LogHashMap fields = new LogHashMap();
        fields.put("type", type);
        fields.put("oid", objectId);
        fields.put("vpara", extraParams);
        fields.put("c_module", moduleName);
        fields.put("posrank", posRank);
        fields.put("showrank", showRank);
        fields.put("rtoken", requestToken);
        fields.put("recinfo", recInfo);
        fields.put("refreshno", refreshNo);
        fields.put("refresh", refresh);
        // Event code 3 marks an impression.
        LogManager.getInstance().getLogReporter().report(3, fields);
    }

    /**
     * 频道点击上报
     */
    public void reportClick(){
        LogHashMap fields = new LogHashMap();
        fields.put("type", type);
        fields.put("oid", objectId);
        fields.put("vpara", extraParams);
        fields.put("c_module", moduleName);
        fields.put("posrank", posRank);
        fields.put("showrank", showRank);
        fields.put("rtoken", requestToken);
        fields.put("recinfo", recInfo);
        fields.put("refreshno", refreshNo);
        fields.put("refresh", refresh);
        // Event code 4 marks a click.
        LogManager.getInstance().getLogReporter().report(4, fields);
    }

    /**
     * 视频点击
     */
    public void reportVideo(){
        // Sends the widest set, 23 keys. Note that "vtype" carries videoType, which applyExposure
        // derives from the item type through encodeType, while "vid_type" carries the item's own
        // vid type.
        LogHashMap fields = new LogHashMap();
        fields.put("vid", videoId);
        fields.put("cid", channelId);
        fields.put("c_page", pageName);
        fields.put("c_module", moduleName);
        fields.put("f_module", fromModule);
        fields.put("page", page);
        fields.put("position", position);
        fields.put("posrank", posRank);
        fields.put("showrank", showRank);
        fields.put("rtoken", requestToken);
        fields.put("recinfo", recInfo);
        fields.put("template", template);
        fields.put("refreshno", refreshNo);
        fields.put("key", key);
        fields.put("type", type);
        fields.put("vtype", videoType);
        fields.put("vuid", videoUid);
        fields.put("vid_group", vidGroup);
        fields.put("item_type", itemType);
        fields.put("vid_type", vidType);
        fields.put("refresh", refresh);
        fields.put("client_module", clientModule);
        fields.put("f_vid", fromVid);
        // Event code 1 marks a video report.
        LogManager.getInstance().getLogReporter().report(1, fields);
    }

    /**
     * Fluent builder: each setter stores its value as given, with no validation, and returns this
     * so calls can chain. Later calls overwrite earlier ones, including values set by the apply
     * methods.
     */
    public static class Builder {
        private String fromSource; //渠道
        private String channelId;  //频道id
        private String pageName;   //当前页面名称
        private String moduleName; //当前曝光/点击模块
        private String objectId;
        private String type;
        private String fromModule;//来源模块名
        private String requestToken; //推荐返回的request token
        private String recInfo;  //推荐算法信息
        private String position;
        private String showRank;         //推荐结果排名
        private String posRank;           //item在列表中位置
        private String page;
        private String extraParams;
        private String refreshNo;         //刷新次数
        private String videoId;
        private String template;          //模板名称

        private String key;
        private String vidGroup;
        private String videoType;          //视频类型
        private String videoUid;          //作者uid
        private String vidType;          //视频类型
        private String itemType;          //item类型
        private String refresh;
        private String clientModule;          //曝光、点击所在客户端模板
        private String fromVid;          //来源视频

        public Builder setFromSource(String fromSource) {
            this.fromSource = fromSource;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setFromModule(String fromModule) {
            this.fromModule = fromModule;
            return this;
        }

        public Builder setRequestToken(String requestToken) {
            this.requestToken = requestToken;
            return this;
        }

        public Builder setRecInfo(String recInfo) {
            this.recInfo = recInfo;
            return this;
        }

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setPosition(String position) {
            this.position = position;
            return this;
        }

        public Builder setPosRank(String posRank) {
            this.posRank = posRank;
            return this;
        }

        public Builder setShowRank(String showRank) {
            this.showRank = showRank;
            return this;
        }

        public Builder setExtraParams(String extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public Builder setRefreshNo(String refreshNo) {
            this.refreshNo = refreshNo;
            return this;
        }

        public Builder setRefresh(String refresh) {
            this.refresh = refresh;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setVideoUid(String videoUid) {
            this.videoUid = videoUid;
            return this;
        }

        public Builder setItemType(String itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder setClientModule(String clientModule) {
            this.clientModule = clientModule;
            return this;
        }

        public Builder setFromVid(String fromVid) {
            this.fromVid = fromVid;
            return this;
        }

        /**
         * Overwrites six context fields from the data object. A null argument leaves the builder
         * unchanged. To override any of these fields, call the matching setter after this method.
         */
        public Builder applyVideoInfo(ExposureData itemData){
            if(itemData != null){
                this.channelId = itemData.cid;
                this.pageName = itemData.cPage;
                this.moduleName = itemData.cModule;
                this.fromModule = itemData.fModule;
                this.refreshNo = itemData.refreshNo;
                this.refresh = itemData.refresh;
            }
            return this;
        }

        /**
         * Overwrites thirteen item fields, including the four that have no setters. A null item
         * leaves the builder unchanged.
         */
        public Builder applyExposure(ExposureItem exposureItem){
            if(exposureItem != null){
                this.videoId = exposureItem.getVid();
                this.template = exposureItem.getTemplate();
                this.requestToken = exposureItem.getRToken();
                this.recInfo = exposureItem.getRecinfo();
                this.posRank = exposureItem.getPosRank();
                this.page = exposureItem.getPage();
                this.position = exposureItem.getPosition();
                this.showRank = exposureItem.getShowRank();
                // The same item type feeds two fields. For item type 100, videoType becomes "1"
                // and itemType becomes "100". For type 2, videoType becomes "" and itemType
                // becomes "2".
                this.videoType = RequestUtils.encodeType(exposureItem.getItem_type());
                this.videoUid = exposureItem.getUid();
                this.vidGroup = exposureItem.getVidGroup();
                this.itemType = exposureItem.getItem_type() + "";
                this.vidType = exposureItem.getVid_type() + "";
            }
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so the builder can
         * be changed and built again.
         */
        public ReportParams build(){
            return new ReportParams(this);
        }
    }
}
