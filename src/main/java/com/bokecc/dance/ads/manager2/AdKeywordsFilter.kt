/*
 * Loads a JSON string array of keywords from app preferences into memory. It then checks an ad's
 * title and description for any of them as a substring, and reports a filtered ad as an event that
 * carries both the parsed list and the raw stored string. Keywords load once when the shared
 * instance is built; calling loadKeywords again refreshes them. isFiltered always checks against
 * the companion's shared instance, whichever instance it is called on.
 */
package com.bokecc.dance.ads.manager2

import com.bokecc.basic.utils.AppPrefs
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import java.lang.reflect.Type

/**
 * 广告关键词过滤管理
 *
 * 从本地配置读取关键词；匹配后过滤，并埋点。
 *
 * sp样式：
 * [\"吃饭\",\"睡觉\",\"游戏\"]
 * (js数组)
 */
class AdKeywordsFilter {

    companion object {
        /**
         * Created when the companion is first used; its init block reads the preferences right
         * away.
         */
        private val instance = AdKeywordsFilter()

        fun getInstance() = instance

        @JvmStatic
        fun getDefault() = getInstance()
    }


    private val tag = "AdkeywordsFilter"

    private val listType: Type = StringListTypeToken().type

    /**
     * Replaced only by a successful parse, so a missing, blank or malformed preference keeps
     * whatever list was loaded before.
     */
    private var keywords = ArrayList<String>()
    private var keywordsJson: String? = null

    init {
        loadKeywords()
    }

    /**
     * 加载 keywords
     */
    fun loadKeywords() {
        // The raw string is kept even when parsing fails, so the report can show exactly what was
        // stored.
        keywordsJson =
            AppPrefs.getPrefString(GlobalApplication.getAppContext(), "KEY_FEED_AD_KEY_WORDS")
        if (!keywordsJson.isNullOrBlank()) {
            // A parse error is swallowed here, leaving the previous keyword list untouched.
            keywordsJson.runCatching {
                val list = JsonHelper.getGson().fromJson<List<String>>(keywordsJson, listType)
                list?.apply {
                    keywords.clear()
                    keywords.addAll(this)
                }
            }
        }
    }

    /**
     * 判断关键词
     */
    fun isFiltered(title: String?, desc: String?): Boolean {
        // Both fields are checked through getDefault(), so the singleton's keywords decide the
        // result.
        val titleFiltered = getDefault().containsKeyword(title)
        val descFiltered = getDefault().containsKeyword(desc)
        return titleFiltered || descFiltered
    }


    /**
     * 包含keyword，返回true，否则false
     *
     * @param title 待检查的文本
     * @return true  false
     */
    private fun containsKeyword(title: String?): Boolean {
        var contains = false
        if (title != null) {
            for (keyword in keywords) {
                // Case-sensitive substring match: the keyword "游戏" matches the title "免费游戏下载".
                // Null text never matches.
                if (title.contains(keyword)) {
                    contains = true
                    break
                }
            }
        }
        return contains
    }

    /**
     * 上报过滤的广告log信息
     */
    fun reportFilteredAd(report: AdFilterReport) {
        val eventMap = HashMapReplaceNull<String, Any?>()
        eventMap["event_id"] = "e_shielding_ad_log"
        eventMap["p_ad_title"] = report.adTitle
        eventMap["p_ad_desc"] = report.adDesc
        eventMap["p_ad_url"] = report.adUrl
        eventMap["p_ad_type"] = report.adType
        eventMap["p_ad_vpara"] = report.adVpara
        eventMap["p_ad_pid"] = report.adPid

        // If serialization fails, only the two keyword fields are left out; the event is still
        // sent.
        runCatching {
            val adKeywordsList = JsonHelper.getInstance().toJson(keywords)
            eventMap["p_ad_kv"] = adKeywordsList
            eventMap["p_ad_kv_src"] = keywordsJson
        }

        EventLog.sendEvent(eventMap)
    }

    /**
     * 被过滤广告的信息汇总类
     */
    data class AdFilterReport(val adTitle: String?, val adDesc: String?, val adUrl: String?,
                              val adType: String?, val adVpara: String?, val adPid: String?) {

        override fun toString(): String {
            return "AdFilterReport(adTitle=$adTitle, adDes=$adDesc, adUrl=$adUrl, adType=$adType, adVpara=$adVpara, adPid=$adPid)"
        }


    }
}
