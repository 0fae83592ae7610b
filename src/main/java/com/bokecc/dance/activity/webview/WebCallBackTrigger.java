/*
 * Event message for page script: event holds a WebViewData.TriggerEvent code and data a payload,
 * CbData wraps a typed payload with a type string, and both classes serialize to JSON through the
 * shared JsonHelper.
 */
package com.bokecc.dance.activity.webview;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;

import java.io.Serializable;

/**
 * @description h5主动调用app多端消息
 */

public class WebCallBackTrigger<T> {


    public interface OnJsCallBack {
        void event(int event);
    }

    /**
     * event引用{@link WebViewData.TriggerEvent}定义
     */
    public int event;
    /**
     * data
     */
    public T data;


    public static class CbData<T> implements Serializable {

        public String type;
        public T datas;

        public static String toJson(CbData obj) {
            return JsonHelper.getInstance().toJson(obj);
        }
    }

    public static String toJson(WebCallBackTrigger obj) {
        return JsonHelper.getInstance().toJson(obj);
    }


}
