/*
 * Wraps one nested bean, video_638, which holds an ad_page string and an int type behind plain
 * getters and setters.
 */
package com.ixdatia.datasdk.model;

public class AdTypeModel {


    /**
     * video_638 : {"ad_page":"","type":0}
     */
    private Video638Bean video_638;

    public Video638Bean getVideo_638() {
        return video_638;
    }

    public void setVideo_638(Video638Bean video_638) {
        this.video_638 = video_638;
    }

    /**
     * Being static, the bean can be created without an AdTypeModel. type reads 0 and ad_page null
     * until set, and the setters store their values as given.
     */
    public static class Video638Bean {
        /**
         * ad_page :
         * type : 0
         */

        private int type;
        private String ad_page;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAd_page() {
            return ad_page;
        }

        public void setAd_page(String ad_page) {
            this.ad_page = ad_page;
        }
    }
}
