/*
 * Message structure exchanged with page script: action, callbackId and data identify a request and
 * carry its payload, while code and msg describe the result. The static helpers convert it to and
 * from JSON through the shared JsonHelper instance, and the parser called decides the type given
 * to data. The nested classes are plain payload shapes for share, pay, request, user and system
 * information.
 */
package com.bokecc.dance.activity.webview;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * @description js回调的结构体
 */

public class WebCallBack<T> {

    /**
     * callback event
     */
    public int action;
    /**
     * data 表示回调给h5的参数
     */
    public T data;
    public String extra;
    /**
     * callback id
     */
    public int callbackId;
    public int datatype;
    /**
     * code: 错误码
     */
    public int code = 200;
    /**
     * message: 请求消息描述
     */
    public String msg;

    /**
     * Takes a raw WebCallBack, so data is written from whatever value it holds at call time, for
     * example the JSON text a handler has stored there.
     */
    public static String toJson(WebCallBack obj) {
        return JsonHelper.getInstance().toJson(obj);
    }

    public static WebCallBack fromJsonDataShare(String json) {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so data is
        // parsed into a DataShare instead of a generic map.
        Type type = new TypeToken<WebCallBack<DataShare>>() {
        }.getType();
        return JsonHelper.getInstance().fromJson(json, type);
    }

    /**
     * Parses data as Gson's LinkedTreeMap, the map built for JSON objects; numbers inside it come
     * back as Double, which is why callers cast values such as a duration to Double.
     */
    public static WebCallBack<LinkedTreeMap> fromJsonToCommon(String json) {
        Type type = new TypeToken<WebCallBack<LinkedTreeMap>>() {
        }.getType();
        return JsonHelper.getInstance().fromJson(json, type);
    }

    public static class DownloadInfo {

        public String adv_desc;
        public String adv_icon;
        public String adv_title;
        public String download_link;
        public String pkg_name;
        public String statCtx;
    }

    /**
     * Serializable, so a share payload can be written through Java serialization, for example into
     * a Bundle.
     */
    public static class DataShare implements Serializable {

        public String id;
        public String type;
        public String link;
        public String pic;
        public String text;
        public String title;
        public int timeline;
        public int on;
        public String scopeType;
        public String appid;
        public int session;
        public int orientation;
        public String desc;
        public String direct;
        public String code;
        public String page;
        public String template_id;
        public String reserved;
        public String meta_name;
        public int ptype;
        public int level;
        public int scene;
        public String ad_scene;
        public String tab;
        public String icon;
        public String imageData;
        public int installed;// 是否安装

    }

    public static class PayData {

        public int method;
        public String message;
        public int errCode;
    }

    /**
     * Describes an HTTP call for WebViewRequestUtil. params, data and header are Object because
     * each may arrive either as a Map or as another value whose text is parsed as {key=value,
     * ...}.
     */
    public static class RequestData {
        public String url;
        public String method;
        public Object params;
        public Object data;
        public Object header;
        public String callbackId;
    }

    public static class UserInfo {
        public String token;
        public String avatar;
        public String uid;
        public String name;
        public String sex;
        public String province;
        public String city;
    }

    public static class SystemInfo {
        // app 版本
        public String version;
        // 设备品牌
        public String brand;
        // 设备型号
        public String model;
        // debug模式:true false
        public String debug;
        /*平台: Android iOS*/
        public String platform;
        //操作系统: version
        public String system;
        //屏幕宽度
        public String width;
        //屏幕高度
        public String height;
        public String guid;
        public String parameters;
        // 顶部状态栏高度
        public String statusBarHeight;
        public String diu;
        /**
         * lat and lon are the only numeric fields; width, height and debug are carried as strings.
         */
        public double lat;
        public double lon;
        public String anon_id;
        // 省
        public String province;
        // 市
        public String city;
    }
}
