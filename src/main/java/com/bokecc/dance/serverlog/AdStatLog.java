/*
 * Builds ad statistics parameter maps and sends them through ApiRequestHelper to the ad-stat log
 * endpoints, without waiting for or handling a response. Most public report methods are thin
 * wrappers that pass an empty action into reportAdStatSimple or reportAdStatFullWithExtras. The
 * reset variants first call resetLastShowSplash on the global application. fillAdInfoParams adds
 * the AdDataInfo fields both send paths share. Per-SDK getters pull an image URL and title out of
 * third-party ad objects for callers to pass as ad_url and ad_title. reportAdShowOnce and
 * retryAdShowReport share the display_report_fail flag on AdDataInfo: a display that cannot be
 * reported yet is marked and then sent later. Error summaries go out through EventLog.sendEvent
 * instead.
 */
package com.bokecc.dance.serverlog;

import android.text.TextUtils;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bokecc.dance.app.GlobalApplication;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 服务端广告统计专用
 */
public class AdStatLog {

    /**
     * Every wrapper passes an empty action, so click_code is never added through them; only direct
     * callers of reportAdStatFull or reportAdStatSimple with action "2" get it.
     */
    public static void reportAd(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList) {
        reportAdStatSimple(type, vpara, "", adDataInfo, positionWithinList);
    }

    public static void reportAdWithUrl(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList,
                                       String adUrl, String adTitle) {
        reportAdStatFull(type, vpara, "", adDataInfo, positionWithinList, adUrl, adTitle);
    }

    public static void reportAdWithExtras(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList, Map<String, String> extras) {
        reportAdStatFullWithExtras(type, vpara, "", adDataInfo, positionWithinList, "", "", extras);
    }

    public static void reportAdWithUrlExtras(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList, String adUrl, String adTitle, Map<String, String> extras) {
        reportAdStatFullWithExtras(type, vpara, "", adDataInfo, positionWithinList, adUrl, adTitle, extras);
    }

    /*
     * 重置mLastShowSplash状态，然后进行广告行为统计
     */
    public static void resetAndReportAdWithUrlExtras(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList, String adUrl, String adTitle, Map<String, String> extras) {
        // The splash state is reset synchronously before the report is queued.
        resetLastShowSplash2();
        reportAdStatFullWithExtras(type, vpara, "", adDataInfo, positionWithinList, adUrl, adTitle, extras);
    }

    /*
     * 重置mLastShowSplash状态，然后进行广告行为统计
     */
    public static void resetAndReportAdWithExtras(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList, Map<String, String> extras) {
        resetLastShowSplash2();
        reportAdStatFullWithExtras(type, vpara, "", adDataInfo, positionWithinList, "", "", extras);
    }


    /*
     * 重置mLastShowSplash状态，然后进行广告行为统计
     */
    public static void resetAndReportAdWithUrl(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList, String adUrl, String adTitle) {
        resetLastShowSplash2();
        reportAdStatFull(type, vpara, "", adDataInfo, positionWithinList, adUrl, adTitle);
    }

    /*
     * 重置mLastShowSplash状态，然后进行广告行为统计
     */
    public static void resetAndReportAd(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList) {
        resetLastShowSplash2();
        reportAdStatSimple(type, vpara, "", adDataInfo, positionWithinList);
    }

    private static void resetLastShowSplash2() {
        GlobalApplication.getGlobalApp().resetLastShowSplash();
    }

    /**
     * Sends the same request as reportAdWithUrl.
     */
    public static void reportAdEvent(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList, String adUrl, String adTitle) {
        reportAdStatFull(type, vpara, "", adDataInfo, positionWithinList, adUrl, adTitle);
    }

    /**
     * Sends the same request as reportAd.
     */
    public static void reportAdDisplay(String type, String vpara, AdDataInfo adDataInfo, String positionWithinList) {
        reportAdStatSimple(type, vpara, "", adDataInfo, positionWithinList);
    }

    /**
     * 发送ad流行为统计日志
     */
    public static void reportAdStatFull(String type, String vpara, String action, AdDataInfo adDataInfo, String position, String ad_url, String ad_title) {
        // Passing null extras skips the extras merge entirely.
        reportAdStatFullWithExtras(type, vpara, action, adDataInfo, position, ad_url, ad_title, null);
    }

    public static void reportAdStatFullWithExtras(String type, String vpara, String action, AdDataInfo adDataInfo, String position, String ad_url, String ad_title, Map<String, String> extras) {
        HashMapReplaceNull<String, String> generalParams = new HashMapReplaceNull<>();
        generalParams.put("type", type);
        generalParams.put("vpara", vpara);
        generalParams.put("action", action);
        generalParams.put("position", position);

        // URLEncoder.encode declares a checked exception, hence the try. If anything here throws,
        // the keys already put stay in the map and the request is still sent.
        try {
            fillAdInfoParams(adDataInfo, generalParams, action);
            if (!TextUtils.isEmpty(ad_url)) {
                // Form encoding turns "a b&c" into "a+b%26c"; the title is sent unencoded.
                generalParams.put("ad_url", URLEncoder.encode(ad_url, "UTF-8"));
            }
            if (!TextUtils.isEmpty(ad_title)) {
                generalParams.put("ad_title", ad_title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Extras are merged after the base keys, so an extra named "pid" or "type" overwrites the
        // value set above. Entries with null or empty values are skipped and cannot blank out an
        // existing key.
        if (extras != null && extras.size() > 0) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                if ((entry.getValue() != null) && (!TextUtils.isEmpty(entry.getValue().toString()))) {
                    generalParams.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
        }

        // No disposable manager or callback is passed, so the request is fire-and-forget from this
        // class.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getTDLogService().adStat(generalParams), (SimpleResponseCallback) null);
    }

    /**
     * 发送ad行为统计日志
     */
    public static void reportAdStatSimple(String type, String vpara, String action, AdDataInfo adDataInfo, String position) {
        // Unlike the full variant there is no try block, no ad_url or ad_title, and no extras.
        HashMapReplaceNull<String, String> generalParams = new HashMapReplaceNull<>();
        generalParams.put("type", type);
        generalParams.put("vpara", vpara);
        generalParams.put("action", action);
        generalParams.put("position", position);
        fillAdInfoParams(adDataInfo, generalParams, action);

        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getTDLogService().adStat(generalParams), (SimpleResponseCallback) null);
    }

    /*
     * 拼装广告信息参数
     */
    private static void fillAdInfoParams(AdDataInfo adDataInfo, HashMapReplaceNull<String, String> generalParams, String action) {
        // A null adDataInfo adds no ad keys, and the request still goes out with only the four
        // general keys.
        if (null != adDataInfo) {
            generalParams.put("adid", Integer.toString(adDataInfo.gid));
            generalParams.put("guuid", adDataInfo.guuid);
            generalParams.put("pid", adDataInfo.pid);
            // Compared against the action string, so only action "2" carries click_code.
            if ("2".equals(action)) { //只有点击事件可能携带点击代码
                generalParams.put("click_code", Integer.toString(adDataInfo.click_code));
            }
            // A wheel_loop_index of 0 or less omits wheel_position entirely; index 3 sends "3".
            if (adDataInfo.wheel_loop_index > 0) {
                generalParams.put("wheel_position", adDataInfo.wheel_loop_index + "");
            }
        }
    }

    /**
     * 发送ad行为统计日志
     */
    public static void reportAdRequest(String type, String vpara, String pid) {
        // Goes to the separate adStatRequest endpoint with only type, vpara and pid; no AdDataInfo
        // fields are added.
        HashMapReplaceNull<String, String> generalParams = new HashMapReplaceNull<>();
        generalParams.put("type", type);
        generalParams.put("vpara", vpara);
        generalParams.put("pid", pid);

        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                ApiRequestHelper.getTDLogService().adStatRequest(generalParams), (SimpleResponseCallback) null);
    }

    /**
     * Takes the first image of the list. A null ad or an empty list gives "", and any exception
     * from the SDK calls also yields "".
     */
    public static String getTTAdImageUrl(TTNativeAd ttNativeAd) {
        String imgUrl = "";
        try {
            if (ttNativeAd != null) {
                if (ttNativeAd.getImageList() != null && ttNativeAd.getImageList().size() > 0) {
                    TTImage ttImage = ttNativeAd.getImageList().get(0);
                    imgUrl = ttImage.getImageUrl();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUrl;
    }

    public static String getTTAdTitle(TTNativeAd ttNativeAd) {
        return null != ttNativeAd ? ttNativeAd.getTitle() : "";
    }

    /**
     * Pattern type 3 takes the first entry of getImgList, types 1 and 4 use getImgUrl, and any
     * other type or a null ad gives "".
     */
    public static String getGdtAdImageUrl(final NativeUnifiedADData nativeUnifiedADData) {
        String imgUrl = "";
        if (nativeUnifiedADData != null) {
            if (nativeUnifiedADData.getAdPatternType() == 3) {
                if (nativeUnifiedADData.getImgList() != null) {
                    imgUrl = nativeUnifiedADData.getImgList().get(0);
                }
            } else if (nativeUnifiedADData.getAdPatternType() == 1) {
                imgUrl = nativeUnifiedADData.getImgUrl();
            } else if (nativeUnifiedADData.getAdPatternType() == 4) {
                imgUrl = nativeUnifiedADData.getImgUrl();
            }
        }
        return imgUrl;
    }

    public static String getGdtAdTitle(NativeUnifiedADData nativeUnifiedADData) {
        return null != nativeUnifiedADData ? nativeUnifiedADData.getTitle() : "";
    }

    /**
     * The SkyDex icon URL is used as the image URL.
     */
    public static String getSkyDexAdImageUrl(SkyDexFeedNetworkResponse skyDexFeedNetworkResponse) {
        return null != skyDexFeedNetworkResponse ? skyDexFeedNetworkResponse.getIconUrl() : "";
    }

    public static String getSkyDexAdTitle(SkyDexFeedNetworkResponse skyDexFeedNetworkResponse) {
        return null != skyDexFeedNetworkResponse ? skyDexFeedNetworkResponse.getTitle() : "";
    }

    /**
     * Returns the URL of the first image file, or "" when the list is null or empty.
     */
    public static String getOppoAdImageUrl(INativeAdvanceData iNativeAdvanceData) {
        List<INativeAdFile> iNativeAdFileList = iNativeAdvanceData.getImgFiles();
        if (iNativeAdFileList != null && iNativeAdFileList.size() > 0) {
            return iNativeAdFileList.get(0).getUrl();
        }
        return "";
    }

    public static String getOppoAdTitle(INativeAdvanceData iNativeAdvanceData) {
        return null != iNativeAdvanceData ? iNativeAdvanceData.getTitle() : "";
    }

    /**
     * Reports only when both ad_title and ad_url are non-empty; otherwise it sets
     * display_report_fail so retryAdShowReport can send it later. vpara is current_third_id turned
     * into text, and the extra pid repeats item.pid, which fillAdInfoParams also puts.
     */
    public static void reportAdShowOnce(String type, AdDataInfo item, String position) {
        if (!(TextUtils.isEmpty(item.ad_title) || TextUtils.isEmpty(item.ad_url))) {
            AdStatLog.reportAdWithUrlExtras(type, "" + item.current_third_id, item,
                    position, item.ad_url, item.ad_title, new HashMap<String, String>(){{
                        put("pid", item.pid);
                    }});
        } else {
            item.display_report_fail = true;
        }
    }

    //尝试重新上报，缺少url或title时不上报
    public static void retryAdShowReport(String type, AdDataInfo item, String position) {
        // Acts only on items that failed earlier. It sends once title and url are both present and
        // the ad place was not removed, then clears the flag so a later retry does not report
        // twice. If data is still missing, the flag stays set for the next attempt.
        if (item == null) {
            return;
        }
        if (!item.display_report_fail) {
            return;
        }
        if (!(TextUtils.isEmpty(item.ad_title) || TextUtils.isEmpty(item.ad_url)) && !item.ad_place_removed) {
            AdStatLog.reportAdWithUrlExtras(type, "" + item.current_third_id, item,
                    position, item.ad_url, item.ad_title, new HashMap<String, String>(){{
                        put("pid", item.pid);
                    }});
            item.display_report_fail = false;
        }
    }

    /**
     * Needs a non-empty third_params list. It builds three comma-joined lists aligned by index; a
     * Third without adError contributes 0. For two entries with ids 5 and 7, where only the first
     * has error code 40020, p_vpara is "5,7" and p_error_code is "40020,0".
     */
    public static void reportAdErrorEvent(AdDataInfo adDataInfo, String position, String videoType) {
        if (adDataInfo != null && adDataInfo.third_params != null && adDataInfo.third_params.size() > 0) {
            StringBuilder thirdIds = new StringBuilder();
            StringBuilder thirdPids = new StringBuilder();
            StringBuilder thirdErrorCodes = new StringBuilder();
            for (int i = 0; i < adDataInfo.third_params.size(); i++) {
                AdDataInfo.Third third = adDataInfo.third_params.get(i);
                if (i > 0) {
                    thirdIds.append(",");
                    thirdPids.append(",");
                    thirdErrorCodes.append(",");
                }
                thirdIds.append(third.third_id);
                thirdPids.append(third.pid);
                if (third.adError != null) {
                    thirdErrorCodes.append(third.adError.errorCode);
                } else {
                    thirdErrorCodes.append(0);
                }
            }
            // The StringBuilder objects themselves are stored as map values, not their String
            // forms.
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("event_id", "e_app_ad_error");
            params.put("p_type", videoType);
            params.put("p_vpara", thirdIds);
            params.put("p_position", position);
            params.put("p_pid", thirdPids);
            params.put("p_error_code", thirdErrorCodes);
            EventLog.sendEvent(params);
        }
    }
}
