/*
 * Tracks hostnames taken from URLs and pings each one on a fixed interval, keeping the latest
 * result per host in a ConcurrentHashMap. addUrl registers a new host with the value 0 and starts
 * polling. startPolling runs a single interval timer that re-probes every host, stop disposes that
 * timer, and getHosts exposes the live map.
 */
package com.bokecc.live.hosts

import android.net.Uri
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.dance.app.AppComponents
import io.reactivex.Flowable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class HostMonitor(private val intervalSeconds: Long = 3) {

    /**
     * Maps each hostname to its last ping result; the value stays 0 until the first probe.
     */
    private val hosts = ConcurrentHashMap<String, Int>()

    fun addUrl(url: String?) {
        // Null URLs and URLs without a host are ignored. A host that is already known changes
        // nothing and does not restart polling.
        url ?: return
        val uri = Uri.parse(url)
        uri.host?.let {
            if (!hosts.containsKey(it)) {
                hosts[it] = 0
                startPolling()
            }
        }
    }

    private var disposable: io.reactivex.disposables.Disposable? = null

    fun startPolling() {
        // The null check keeps a single timer running. The first tick fires immediately, and with
        // onBackpressureDrop, ticks that arrive while a probe round is still running are dropped
        // rather than queued.
        if (disposable == null && hosts.isNotEmpty()) {
            // Re-probes every known host on each tick and stores the result per host
            disposable = Flowable.interval(0L, intervalSeconds, TimeUnit.SECONDS).onBackpressureDrop().subscribe {
                hosts.entries.forEach {
                    hosts[it.key] = AppComponents.network.ping(it.key)
                }
            }
        }
    }

    /**
     * Returns the backing map itself, not a copy, so callers see later ping results as they
     * arrive.
     */
    fun getHosts(): Map<String, Int> {
        return hosts
    }

    /**
     * After stop, startPolling can restart the timer; addUrl restarts it only when it adds a new
     * host.
     */
    fun stop() {
        AutoDisposeUtils.dispose(disposable)
        disposable = null
    }
}
