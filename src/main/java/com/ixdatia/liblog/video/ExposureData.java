package com.ixdatia.liblog.video;

/**
 * Where a list item is shown, for the exposure and click logs: channel, page and module, the
 * module the user came from, and the list refresh count.
 */
public class ExposureData {
    public String cid;
    public String cPage;
    public String cModule;
    public String fModule;
    public String pageId;
    public String source;
    public String clientModule;
    public String refreshNo;
    public String refresh;
    public String type;
    /** Position of the item on its page ("1" for the single video of the play screen). */
    public String position;
    /** Extra parameters of the search page's exposure. */
    public String extraParam;
    /** A/B test and recommendation-page values of the exposure log; nothing in the app sets them. */
    public String abTest;
    public String abTestGroup;
    public String abTestVersion;
    public String rcmdPage;
    public String gpos;
    /** The source key the user profile page is opened with (IntentUtils.openUserProfileFrom). */
    public int sourceType;

    public static class ExposureDataBuilder {
        private final ExposureData data = new ExposureData();

        public ExposureDataBuilder setCid(String cid) {
            data.cid = cid;
            return this;
        }

        public ExposureDataBuilder setCPage(String cPage) {
            data.cPage = cPage;
            return this;
        }

        public ExposureDataBuilder setCModule(String cModule) {
            data.cModule = cModule;
            return this;
        }

        public ExposureDataBuilder setFModule(String fModule) {
            data.fModule = fModule;
            return this;
        }

        public ExposureDataBuilder setPageId(String pageId) {
            data.pageId = pageId;
            return this;
        }

        public ExposureDataBuilder setSource(String source) {
            data.source = source;
            return this;
        }

        public ExposureDataBuilder setClientModule(String clientModule) {
            data.clientModule = clientModule;
            return this;
        }

        public ExposureDataBuilder setRefreshNo(String refreshNo) {
            data.refreshNo = refreshNo;
            return this;
        }

        public ExposureDataBuilder setRefresh(String refresh) {
            data.refresh = refresh;
            return this;
        }

        public ExposureDataBuilder setType(String type) {
            data.type = type;
            return this;
        }

        public ExposureDataBuilder setPosition(String position) {
            data.position = position;
            return this;
        }

        public ExposureDataBuilder setExtraParam(String extraParam) {
            data.extraParam = extraParam;
            return this;
        }

        public ExposureData build() {
            return data;
        }
    }
}
