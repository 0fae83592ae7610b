/*
 * Initialises the app's ad SDKs (Toutiao, vivo, OPPO, Huawei, GDT and Mimo) from one shared
 * instance. initIfAllowed runs setup only after AppPrefs records that the privacy alert was shown,
 * while forceInit skips that check. Both go through initAllSdks, which sets the initialized flag
 * first, starts each SDK in turn, and finally resets AdPermissionManager's permission flags. vivo,
 * OPPO and Huawei setup runs only on matching devices according to AppUtils2; Toutiao, GDT and
 * Mimo are set up on every device.
 */
package com.bokecc.dance.ads.manager

import android.app.Application
import android.content.Context
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.dance.R
import com.bokecc.dance.ads.manager2.AdPermissionManager
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.heytap.msp.mobad.api.InitParams
import com.heytap.msp.mobad.api.MobAdManager
import com.huawei.openalliance.ad.inter.HiAd
import com.miui.zeus.mimo.sdk.MimoSdk
import com.qq.e.comm.managers.GDTADManager
import com.vivo.mobilead.manager.VivoAdManager
import com.vivo.mobilead.util.VOpenLog
import org.jetbrains.anko.runOnUiThread

/**
 * propose: 广告SDK初始化
 */
class AdSdkManager {
    /**
     * Set to true as soon as initAllSdks starts, even if a later SDK setup fails, and nothing here
     * sets it back to false.
     */
    private var initialized = false

    fun isInitialized() = initialized

    /**
     * 初始化广告SDK [Application]
     */
    fun initIfAllowed(application: Application) {
        // Before the privacy alert has been shown this returns without doing anything, and
        // initialized stays false.
        if (!AppPrefs.isHasShowPrivateAlertNew(application.applicationContext)) return
        initAllSdks(application)
    }

    fun forceInit(application: Application) {
        initAllSdks(application)
    }

    private fun initAllSdks(application: Application) {
        initialized = true
        initToutiaoSdk(application.applicationContext)
        initVivo(application)
        initOppo(application.applicationContext)
        initHuawei(application.applicationContext)
        initGdt(application)
        initMimo(application)

        // initOppo, initHuawei and initMimo have no try/catch, so an exception from any of them
        // propagates and skips this reset.
        AdPermissionManager.getInstance().resetPermissionFlags(application.applicationContext)
    }

    /**
     * Public and callable on its own, in which case the initialized flag is not touched.
     */
    fun initToutiaoSdk(context: Context) {
        try {
            // Anko's runOnUiThread runs the block inline on the main thread and posts it
            // otherwise; in the posted case, errors from TTAdSdk.init are not caught by this try.
            context.runOnUiThread {
                TTAdSdk.init(context, TTAdConfig.Builder()
                    .appId(context.getString(R.string.toutiao_ad_appid))
                    .useTextureView(true)
                    .appName(context.getString(R.string.app_name))
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true)
                    .debug(false)
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(false) //是否支持多进程
                    .build())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initVivo(application: Application) {
        // vivo SDK setup runs only on vivo devices, and its log output is switched off after init.
        if (AppUtils2.isVivo()) {
            try {
                val builder = VivoAdManager.getInstance()
                builder.init(application, application.applicationContext.getString(R.string.vivo_ad_appid))
                VOpenLog.setEnableLog(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initOppo(context: Context) {
        if (AppUtils2.isOppo()) {
            // OPPO setup is built with debug disabled and runs outside any try/catch.
            val params = InitParams.Builder().setDebug(false).build()
            MobAdManager.getInstance().init(context, context.resources.getString(R.string.oppo_ad_appid), params)
        }
    }

    private fun initHuawei(context: Context) {
        if (AppUtils2.isHuawei()) {
            // For Huawei, only the HiAd log settings are configured here, with logging disabled.
            HiAd.getInstance(context).initLog(false, 3)
        }
    }

    private fun initGdt(application: Application) {
        try {
            GDTADManager.getInstance().initWith(application.applicationContext, application.applicationContext.getString(R.string.gdt_ad_appid))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initMimo(application: Application) {
        MimoSdk.init(application)
    }

    companion object {

        /**
         * Eager singleton shared by TTAdNativeProvider's fallback path and any other caller of
         * getSharedInstance.
         */
        private val instance = AdSdkManager()

        @JvmStatic
        fun getSharedInstance(): AdSdkManager {
            return instance
        }
    }

}
