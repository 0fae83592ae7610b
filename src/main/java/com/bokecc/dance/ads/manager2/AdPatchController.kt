/*
 * Stores a patch-ad display strategy per ad position in AppPrefs as JSON and decides from it
 * whether a patch ad should show. The two save methods take the strategy from a video model or a
 * front patch group. A new strategy is written only when its datetime differs from the stored one,
 * and every write sets both counters to 1. shouldShowPatch then combines the stored strategy with
 * those counters. The context is held weakly, so after it is collected AppPrefs receives null.
 */
package com.bokecc.dance.ads.manager2

import android.content.Context
import android.text.TextUtils
import com.bokecc.basic.utils.AppPrefs
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.AdFrontPatchGroup
import com.ixdatia.datasdk.model.VideoModel
import java.lang.ref.WeakReference

class AdPatchController @JvmOverloads constructor(context: Context?, private val adPosition: Int = 0) {

    /**
     * Weak, so the controller does not keep an activity alive; each prefs call reads it again.
     */
    private var contextRef: WeakReference<Context>? = null

    init {
        context?.let {
            contextRef = WeakReference(it)
        }
    }

    fun saveVideoStrategy(model: VideoModel?) {
        try {
            val patchAdStrategy = AppPrefs.getPatchAdStrategy(contextRef?.get(), adPosition)
            if (patchAdStrategy != null) {
                val appAdStrategyModel =
                    JsonHelper.getInstance().fromJson(
                        patchAdStrategy,
                        AdPatchStrategyModel::class.java
                    )
                // datetime acts as a version stamp: the same stamp returns early, so the stored
                // counters are not reset for an unchanged strategy.
                if (appAdStrategyModel.datetime != null) {
                    if (model != null &&
                        model.datetime != null &&
                        model.datetime == appAdStrategyModel.datetime
                    ) {
                        return
                    }
                }
            }
            // A null model or an empty datetime saves nothing and leaves the stored strategy as it
            // was.
            if (model != null && !TextUtils.isEmpty(model.datetime)) {
                saveStrategy(
                    AdPatchStrategyModel(
                        model.datetime,
                        model.show_rule,
                        model.is_show,
                        model.show_time,
                        model.show_max_count
                    )
                )
            }
        } catch (e: Exception) {
            // A stored JSON string that cannot be parsed lands here, and the new strategy is not
            // saved.
            e.printStackTrace()
        }
    }

    /**
     * Same flow as saveVideoStrategy, with the fields read from an AdFrontPatchGroup.
     */
    fun saveGroupStrategy(group: AdFrontPatchGroup?) {
        try {
            val patchAdStrategy = AppPrefs.getPatchAdStrategy(contextRef?.get(), adPosition)
            if (patchAdStrategy != null) {
                val appAdStrategyModel =
                    JsonHelper.getInstance().fromJson(
                        patchAdStrategy,
                        AdPatchStrategyModel::class.java
                    )
                if (appAdStrategyModel.datetime != null) {
                    if (group != null &&
                        group.datetime != null &&
                        group.datetime == appAdStrategyModel.datetime
                    ) {
                        return
                    }
                }
            }
            if (group != null && !TextUtils.isEmpty(group.datetime)) {
                saveStrategy(
                    AdPatchStrategyModel(
                        group.datetime,
                        group.show_rule,
                        group.is_show,
                        group.show_time,
                        group.show_max_count
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the JSON and sets both the show count and the cumulative count to 1 for this
     * position.
     */
    private fun saveStrategy(strategy: AdPatchStrategyModel?) {
        strategy?.run {
            val toJson = JsonHelper.getInstance().toJson(this)
            AppPrefs.setPatchAdStrategy(contextRef?.get(), toJson, adPosition)
            AppPrefs.setPatchAdCount(contextRef?.get(), 1, adPosition)
            AppPrefs.setPatchAdMaxCount(contextRef?.get(), 1, adPosition)
        }
    }

    /**
     * 是否需要展示贴片广告
     */
    fun shouldShowPatch(): Boolean {
        // With no stored strategy, the method falls through to true.
        val videoPatchStrategy = AppPrefs.getPatchAdStrategy(contextRef?.get(), adPosition)
        if (videoPatchStrategy != null) {
            // The cap is checked first, so an exceeded maximum blocks the ad even when isShow is
            // 1.
            val appVideoAdStrategyModel =
                JsonHelper.getInstance().fromJson(
                    videoPatchStrategy,
                    AdPatchStrategyModel::class.java
                )
            // 累计最大展示次数判断
            if (exceedsMaxCount(appVideoAdStrategyModel.showMaxCount ?: 0, adPosition)) {
                return false
            }
            // 后台配置：1=展示  2=指定场次展示  3=次数未达配置值时展示  4=不展示
            when (appVideoAdStrategyModel.isShow) {
                // 视频广告展示
                1 -> {
                    return true
                }
                // 视频第几场次配置
                2 -> {
                    // Example: with showRule ["1","3"], a count of 3 shows the ad and a count of 2
                    // does not. A null rule list shows it.
                    return matchesShowRuleList(appVideoAdStrategyModel.showRule)
                }

                // 次数未达到配置值时才展示
                3 -> {
                    // Only the first rule entry is used, as a number: "5" with count 4 shows the
                    // ad, and with count 5 it does not. A missing entry gives false, and a
                    // non-numeric one is compared as 0.
                    return isBelowThreshold(appVideoAdStrategyModel.showRule?.getOrNull(0))
                }
                4 -> {
                    return false
                }
            }
        }
        // Reached when isShow is null or any value other than 1 to 4.
        return true // 无策略默认展示
    }

    /**
     * A showMaxCount of 0 or less disables the cap. The test is strictly greater: with a max of 3,
     * a count of 3 still passes and 4 blocks.
     */
    private fun exceedsMaxCount(showMaxCount: Int, adPosition: Int): Boolean {
        return showMaxCount > 0 && AppPrefs.getPatchAdMaxCount(
            contextRef?.get(),
            adPosition
        ) > showMaxCount
    }

    private fun matchesShowRuleList(showRules: List<String>?): Boolean {
        val count = AppPrefs.getPatchAdCount(contextRef?.get(), adPosition)
        return showRules?.contains(count.toString()) ?: true
    }

    private fun isBelowThreshold(threshold: String?): Boolean {
        return threshold?.let {
            AppPrefs.getPatchAdCount(contextRef?.get(), adPosition) < (it.toIntOrNull() ?: 0)
        } ?: false
    }
}
