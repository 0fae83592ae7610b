/*
 * Gson target for a push payload's custom JSON. It holds a type string and a nested param object
 * of string fields, which toString prints for logging.
 */
package com.bokecc.dance.xmpush;

import java.io.Serializable;

public class PushMessageModel implements Serializable {
    /**
     * UMPushIntentService reads only type from this model; it reads the param fields from the raw
     * JSON separately.
     */
    public String type;
    public ParamsModel param;

    public class ParamsModel {
        public String vid;
        public String url;
        public String num;
        public String uid;
        public String pid;
        public String tid;

        /**
         * Prints all six fields; string concatenation turns an unset field into the text null.
         */
        @Override
        public String toString() {
            return "ParamsModel{" +
                    "vid='" + vid + '\'' +
                    ", url='" + url + '\'' +
                    ", num='" + num + '\'' +
                    ", uid='" + uid + '\'' +
                    ", pid='" + pid + '\'' +
                    ", tid='" + tid + '\'' +
                    '}';
        }
    }
}
