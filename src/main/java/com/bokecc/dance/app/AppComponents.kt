/*
 * Gives the whole app one place to reach its shared components. Each component is created the
 * first time it is read and then reused. The @JvmStatic annotations let Java code call the getters
 * statically.
 */
package com.bokecc.dance.app

import android.annotation.SuppressLint
import com.bokecc.basic.download.ad.AdDownloadManager
import com.bokecc.basic.rpc.RpcHelper
import com.bokecc.dance.app.components.AccountComponent
import com.bokecc.dance.app.components.ActivityMonitor
import com.bokecc.dance.app.components.DownloadComponent
import com.bokecc.dance.app.components.NetworkComponent
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.app.components.PhoneComponent
import com.bokecc.dance.app.components.ConfigComponent
import com.bokecc.dance.app.components.DynamicLibsComponent
import com.bokecc.dance.app.components.ScreenActionComponent
import com.google.gson.Gson
import com.ixdatia.android.monitor.TDAppLog
import com.ixdatia.datasdk.app.Constants

/**
 * This suppresses the lint warning about static fields holding objects that may reference a
 * Context.
 */
@SuppressLint("StaticFieldLeak")
object AppComponents {
    @JvmStatic
    val permission: PermissionComponent by lazy { PermissionComponent.instance }

    @JvmStatic
    val network: NetworkComponent by lazy { NetworkComponent.instance }

    @JvmStatic
    val phone: PhoneComponent by lazy { PhoneComponent.instance }

    @JvmStatic
    val dynamicLoader: DynamicLibsComponent by lazy { DynamicLibsComponent.component }

    @JvmStatic
    val account: AccountComponent by lazy { AccountComponent.getInstance() }

    @JvmStatic
    val activity: ActivityMonitor by lazy { ActivityMonitor.instance }

    /** The app's foreground/background state, kept by the activity monitor. */
    @JvmStatic
    fun appState(): ActivityMonitor = activity

    @JvmStatic
    val screenaction: ScreenActionComponent by lazy { ScreenActionComponent.instance }

    @JvmStatic
    val downloader: DownloadComponent by lazy { DownloadComponent.instance }

    @JvmStatic
    val log: TDAppLog by lazy {
        // The logger is built with the application context, not an activity, so the singleton does
        // not hold an activity.
        TDAppLog(
            GlobalApplication.getGlobalApp().applicationContext,
            Constants.getLogUrl(),
            "log.php",
            8,
            15
        ).apply { setInfoProvider { RpcHelper.paramFunc.get() } }
    }

    @JvmStatic
    val ad: AdDownloadManager by lazy { AdDownloadManager.getInstance() }

    @JvmStatic
    val scheme: ConfigComponent by lazy { ConfigComponent.instance }

    /**
     * init() runs inside the lazy block, so it runs only once, on the first read of apm.
     */
    @JvmStatic
    val apm: TDApm by lazy { TDApm(GlobalApplication.getGlobalApp()).apply { init() } }

    private val gson = Gson()
}
