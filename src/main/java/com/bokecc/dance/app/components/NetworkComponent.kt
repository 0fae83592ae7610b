/*
 * Tracks the device's connection type and pushes each change to subscribers. A receiver registered
 * on the application context for connectivity and Wi-Fi state broadcasts recomputes
 * currentNetworkType, where 0 is Wi-Fi, 1 is any other connected network and 2 is none. It emits
 * only when that value differs from the last one seen. The instance is created lazily on first
 * access, so broadcasts are tracked only from then on, while the is* checks query
 * ConnectivityManager directly at call time.
 */
package com.bokecc.dance.app.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.android.apm.network.PingTool
import io.reactivex.Observable

class NetworkComponent private constructor() : BaseComponent() {

    companion object {

        private val sInst by lazy { NetworkComponent() }

        val instance: NetworkComponent
            get() = sInst

    }

    /**
     * -1 means no broadcast has arrived yet; the first broadcast only records this baseline
     * without emitting, so subscribers never see the starting type.
     */
    private var networkType = -1

    /**
     * A PublishSubject: subscribers get only changes made after they subscribe, so call
     * currentNetworkType for the present value.
     */
    private val statusSubject = io.reactivex.subjects.PublishSubject.create<Int>()

    private var connectivityManager: ConnectivityManager

    private var networkReceiver: BroadcastReceiver

    init {
        val context = GlobalApplication.getAppContext()
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // 定义网络状态广播接收者
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context:Context, intent: Intent) {
                if (networkType == -1) {
                    networkType = currentNetworkType()
                    return
                }

                val currentNetworkType = currentNetworkType()
                // Broadcasts that leave the type unchanged are dropped; going from Wi-Fi to mobile
                // data emits 1, and then losing all connectivity emits 2.
                if (networkType == currentNetworkType) {
                    return
                }

                networkType = currentNetworkType

                statusSubject.onNext(networkType)
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        context.registerReceiver(networkReceiver, intentFilter)
    }

    fun observeStatus(): Observable<Int> {
        return statusSubject.hide()
    }

    fun isConnected(): Boolean {
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null) {
            return networkInfo.isConnected && networkInfo.isAvailable
        }
        return false
    }

    fun isWifi(): Boolean {
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null) {
            return networkInfo.isConnected && networkInfo.isAvailable && networkInfo.type == ConnectivityManager.TYPE_WIFI
        }
        return false
    }

    fun isMobile(): Boolean {
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null) {
            return networkInfo.isConnected && networkInfo.isAvailable && networkInfo.type == ConnectivityManager.TYPE_MOBILE
        }
        return false
    }

    fun ping(domain: String): Int {
        return PingTool.ping(domain)
    }

    fun currentNetworkType(): Int {
        return when {
            isWifi() -> 0
            isConnected() -> 1
            else -> 2
        }
    }
}
