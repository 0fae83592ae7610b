/*
 * Supplies a Toutiao TTAdNative for loading ads. If the first createAdNative throws, it forces
 * AdSdkManager setup through the Activity's Application or the Application itself; other context
 * types skip that step. It then tries again. If the retry also throws, it returns a
 * TouTiaoNoOpAdNative, so callers always get an object whose loads at least report errors.
 */
package com.bokecc.dance.ads.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk

class TTAdNativeProvider {

    fun createAdNativeOrFallback(context: Context): TTAdNative {
        try {
            return TTAdSdk.getAdManager().createAdNative(context)
        } catch (e: Exception) {
            when (context) {
                is Activity -> AdSdkManager.getSharedInstance().forceInit(context.application)
                is Application -> AdSdkManager.getSharedInstance().forceInit(context)
            }
            e.printStackTrace()
        } finally {
            // 无论首次是否成功，都再次创建；仍失败时返回空实现
            try {
                return TTAdSdk.getAdManager().createAdNative(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Reached only when the second createAdNative throws, because a successful return inside
        // finally takes the place of the try's result.
        return TouTiaoNoOpAdNative()
    }

    companion object {

        /**
         * Single shared provider, created when the companion object loads.
         */
        private val instance = TTAdNativeProvider()

        @JvmStatic
        fun getInstance(): TTAdNativeProvider {
            return instance
        }
    }
}
