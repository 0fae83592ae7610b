package com.bokecc.dance;

import java.util.HashMap;
import java.util.Map;

public class RewardConfig {
    private Map<String, String> extras;

    private final String appSid;
    private int retries = 3;
    private int width = 0;
    private int height = 0;

    private boolean muted = false;
    private int adCount = 1;

    private RewardConfig(Builder builder){
        this.appSid = builder.appSid;
        this.retries = builder.retries;
        this.width = builder.width;
        this.height = builder.height;
        this.muted = builder.muted;
        this.adCount = builder.adCount;
        this.setExtras(builder.extras);
    }
    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder{
        private String appSid;
        private Map<String, String> extras = new HashMap<>();
        private int retries = 3;
        private boolean muted = false;
        private int width = 640;
        private int height = 480;
        private int adCount = 1; //默认值1

        public final Builder setAdCount(int adCount){
            this.adCount = adCount;
            return this;
        }

        public final Builder putExtra (String key, String value) {
            extras.put(key, value);
            return this;
        }

        /**
         * 创建广告配置实例
         * */
        public final RewardConfig build(){
            return new RewardConfig(this);
        }
    }
}
