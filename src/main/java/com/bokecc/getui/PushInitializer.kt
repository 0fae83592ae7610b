/*
 * Sets up the push enhancement SDK at startup when the experiment flag allows it. start registers
 * the activity, service and provider classes with EnhManager before calling init. Any exception
 * from init is caught and printed, so startup carries on.
 */
package com.bokecc.getui

import android.content.Context
import android.os.Build
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.getui.activity.InvokeActivity
import com.bokecc.getui.provider.MyProvider
import com.bokecc.getui.services.MyWakedService
import com.sdk.plus.EnhManager

object PushInitializer {

    /**
     * 初始化个推
     * @param context 上下文
     */
    @JvmStatic
    fun start(context: Context) {
        // With the flag off, nothing is registered and the SDK is never initialized.
        if (!ABParamManager.isPushSdkEnabled()) {
            return
        }

        // Android 9 (API 28) 上不声明 InvokeActivity
        if (Build.VERSION.SDK_INT != 28) {
            EnhManager.getInstance().setEnhActivity(InvokeActivity::class.java)
        }

        // 声明拉活服务
        EnhManager.getInstance().setEnhService(MyWakedService::class.java)

        EnhManager.getInstance().setEnhProvider(MyProvider::class.java)

        // 初始化增强SDK
        try {
            EnhManager.getInstance().init(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
