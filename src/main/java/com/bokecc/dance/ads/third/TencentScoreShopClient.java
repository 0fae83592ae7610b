/*
 * Keeps static, process-wide records of ads registered under string keys and of task progress per
 * key, and builds the POST parameters used to report exposure and clicks for those ads. Callers
 * register an AdReportInfo under a key before reporting; reportExposure and reportClick look it
 * up, add the device guid, user id and a phase value, and send the map to the fixed report URL,
 * doing nothing when the key is empty or unregistered. Task progress lives in a separate map that
 * startTask resets to 0 and setProgress updates or creates.
 */
package com.bokecc.dance.ads.third;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.app.DeviceInfo;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.HashMap;
import java.util.Map;

public class TencentScoreShopClient {

    /**
     * Keyed by the key given to register, which need not equal AdReportInfo.adKey; findAdInfoByKey
     * searches by adKey instead.
     */
    private static Map<String, AdReportInfo> adInfos = new HashMap<>();
    private static HashMap<String, ScoreTaskState> taskStates = new HashMap<>();

    public static void register(String key, AdReportInfo adInfo) {
        adInfos.put(key, adInfo);
    }

    private static AdReportInfo getAdInfo(String key){
        return adInfos.containsKey(key) ?  adInfos.get(key):null;
    }

    public static void unregister(String key) {
        adInfos.remove(key);
    }

    public static AdReportInfo findAdInfoByKey(String key) {
        // Linear scan that returns the first match, so with duplicate adKey values the result
        // depends on HashMap iteration order; an empty key always yields null.
        for (Map.Entry<String, AdReportInfo> entry : adInfos.entrySet()) {
            AdReportInfo adReportInfo = entry.getValue();
            if(adReportInfo != null && !TextUtils.isEmpty(key) && key.equals(adReportInfo.adKey)){
                return adReportInfo;
            }
        }
        return null;
    }

    public static class AdReportInfo{
        public String extra;
        public String adType;
        public String positionId;
        public String context;
        public String adKey;

        public AdReportInfo() {
        }


        public AdReportInfo(String adType, String positionId, String context, String adKey) {
            this.adType = adType;
            this.positionId = positionId;
            this.context = context;
            this.adKey = adKey;
        }
    }

    /**
     * Returns null rather than an empty map when nothing is registered under key, which the report
     * methods treat as a reason to skip sending.
     */
    public static Map<String,String> buildParams(String key,Context context,String phase) {
        Map<String,String> params = new HashMapReplaceNull<>();
        AdReportInfo adInfo = getAdInfo(key);
        if(adInfo == null){
            return null;
        }
        params.put("positionId",adInfo.positionId);
        params.put("context",adInfo.context);
        params.put("guid", DeviceInfo.getGuid(context));
        params.put("account_id", AccountUtils.getUserId()+"");
        // phase is passed through unchanged: reportExposure supplies "5" and reportClick "6".
        params.put("phase",phase);
        return params;
    }

    /**
     * Builds the same map as the key-based overload, for callers already holding an AdReportInfo
     * that may never have been registered.
     */
    public static Map<String,String> buildParams(AdReportInfo adInfo,Context context,String phase) {
        Map<String,String> params = new HashMapReplaceNull<>();
        if(adInfo == null){
            return null;
        }
        params.put("positionId",adInfo.positionId);
        params.put("context",adInfo.context);
        params.put("guid", DeviceInfo.getGuid(context));
        params.put("account_id", AccountUtils.getUserId()+"");
        params.put("phase",phase);
        return params;
    }

    public static void reportExposure(String key,Context context) {
        if(!TextUtils.isEmpty(key)){
            Map<String,String> params = buildParams(key,context,"5");
            if(params==null){
                return;
            }
            AdReporter.sendPostRequest(getReportUrl(),params);
        }
    }

    public static void reportClick(String key, Context context) {
        if(!TextUtils.isEmpty(key)) {
            Map<String, String> params = buildParams(key, context, "6");
            if (params == null) {
                return;
            }
            AdReporter.sendPostRequest(getReportUrl(), params);
        }
    }

    public static class ScoreTaskState{
        public int progress = 0 ;

        public ScoreTaskState(int progress) {
            this.progress = progress;
        }
    }

    public static void startTask(String key){
        if(!TextUtils.isEmpty(key)) {
            // Restarts the key at progress 0, replacing any earlier state for it.
            taskStates.put(key, new ScoreTaskState(0));
        }
    }

    /**
     * Returns the live map rather than a copy, so changes by callers alter the shared state.
     */
    public static HashMap<String,ScoreTaskState> getTaskStates(){
        return taskStates;
    }

    public static void clearTaskStates(){
        taskStates.clear();
    }

    /**
     * Creates the state when none exists, so progress can be set without calling startTask first.
     */
    public static void setProgress(String key,int progress) {
        if(!TextUtils.isEmpty(key)) {
            ScoreTaskState state = taskStates.get(key);
            if(state!=null){
                state.progress = progress;
            }else {
                taskStates.put(key,new ScoreTaskState(progress));
            }
        }
    }

    public static String getReportUrl(){
        return "https://gmall.m.qq.com/extfe/reportGdt";
    }
}
