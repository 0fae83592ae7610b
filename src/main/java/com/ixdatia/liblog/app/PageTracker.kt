/*
 * Keeps an ordered record of open pages keyed by a unique key, and when a page ends it reports its
 * stay time, its start and quit times, and the page that sits before it in that order. A caller
 * must call setPage first, because startPage and endPage ignore keys that have no entry, and
 * endPage also needs a start time recorded by startPage. The insertion order of pageEntries stands
 * for navigation order: setPage and endPage move a key to the end, and endPage takes the last
 * other entry as the previous page. All state lives in the one instance returned by getInstance.
 */
package com.ixdatia.liblog.app

import androidx.core.util.Supplier

import com.ixdatia.liblog.request.LogHashMap

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 页面路由管理
 */
class PageTracker private constructor() {
    private var paused = false

    private var timeSupplier: Supplier<Long>? = null

    private var defaultPage: String? = null

    private var lastPage: String? = null

    fun setTimeSupplier(timeSupplier: Supplier<Long>?) {
        this.timeSupplier = timeSupplier
    }

    private fun currentTime(): Long {
        // A supplied clock replaces the system time for both start and quit times.
        return if (timeSupplier != null) timeSupplier!!.get() else System.currentTimeMillis()
    }

    var isEnabled: Boolean = false

    private val active = true

    private val pageEntries = LinkedHashMap<String, PageEntry>()
    private val startTimes = HashMap<String, Long>()

    /**
     * 设置页面
     */
    fun setPage(uniqueKey: String, page: String?) {
        if (page == null) return
        // Removing and then reinserting moves the key to the end of the LinkedHashMap's order, so
        // a page that is set again counts as the newest.
        val removed = pageEntries.remove(uniqueKey)
        if (removed != null) {
            removed.page = page
            pageEntries[uniqueKey] = removed
        } else {
            pageEntries[uniqueKey] = PageEntry(page)
        }
    }

    fun getPage(uniqueKey: String): String? {
        val removed = pageEntries[uniqueKey]
        if (removed != null) {
            return removed.page
        }
        return null
    }

    /**
     * 清除页面信息
     */
    fun clear() {
        pageEntries.clear()
        startTimes.clear()
    }

    /**
     * 删除页面信息
     */
    fun removePage(uniqueKey: String?) {
        // Walks entries in insertion order and gathers the run of active entries directly before
        // the target; an inactive entry restarts the run. If the target is last, it is removed
        // together with that run; otherwise it is only marked active. Example: A(active),
        // B(inactive), C(active), D(target, last) leaves A and B. An absent key removes no entry,
        // but its start time is still dropped.
        val iterator = pageEntries.entries.iterator()
        val pastKeys = ArrayList<String>()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val key = entry.key
            if (uniqueKey == key) {
                if (iterator.hasNext()) {
                    entry.value.active = true
                } else {
                    iterator.remove()
                    for (pastKey in pastKeys) {
                        pageEntries.remove(pastKey)
                    }
                }
                break
            } else {
                if (entry.value.active) {
                    pastKeys.add(entry.key)
                } else {
                    pastKeys.clear()
                }
            }
        }
        startTimes.remove(uniqueKey)
    }

    fun markReady(uniqueKey: String?) {
        if (uniqueKey != null) {
            val entry = pageEntries[uniqueKey]
            if (entry != null) {
                entry.active = true
            }
        }
    }

    fun setModule(uniqueKey: String, module: String?) {
        val entry = pageEntries[uniqueKey]
        if (entry != null) {
            entry.module = module
        }
    }

    /**
     * 开始页面
     */
    fun startPage(uniqueKey: String?) {
        if (uniqueKey.isNullOrEmpty()) {
            return
        }
        // A start time is kept only for keys already set, and any module from an earlier visit is
        // cleared.
        if (pageEntries.containsKey(uniqueKey)) {
            val entry = pageEntries[uniqueKey]
            if (entry != null) {
                entry.module = null
            }
            startTimes[uniqueKey] = currentTime()
        }
    }

    /**
     * 结束页面统计
     */
    fun endPage(uniqueKey: String?) {
        if (!active) {
            return
        }
        if (paused) {
            return
        }
        if (uniqueKey.isNullOrEmpty()) {
            return
        }
        if (!pageEntries.containsKey(uniqueKey)) {
            return
        }
        val entry = pageEntries[uniqueKey]!!
        val page = entry.page
        if (page.isNullOrEmpty()) {
            return
        }
        if (!startTimes.containsKey(uniqueKey)) {
            return
        }
        val startTime = startTimes[uniqueKey]!!
        val quitTime = currentTime()
        val duration = quitTime - startTime
        // Example: a start at 1000 ms and a quit at 1050 ms gives 50, which is dropped only when
        // the same key was also the last one reported.
        if (duration < 100 && lastPage == uniqueKey) {//同一页面且停留不足100毫秒时丢弃本次上报
            return
        }
        val params = LogHashMap<String, Any?>()
        params["c_page"] = page
        params["in_time"] = formatTime(startTime)
        params["quit_time"] = formatTime(quitTime)
        params["duration"] = duration
        // A copy without the current key is used, so its last value is the entry that came before
        // this page in the order.
        val pages = LinkedHashMap(pageEntries)
        pages.remove(uniqueKey)
        val pageArray = pages.values.toTypedArray()
        val finalPage = pageArray.lastOrNull()
        if (finalPage != null) {
            val module = finalPage.module
            if (module != null) {
                params.put("f_module", module)
            }
            if (finalPage.page != null) {
                params.put("f_page", finalPage.page)
            } else {
                if (!defaultPage.isNullOrEmpty()) {
                    params.put("f_page", defaultPage)
                }
            }
        }
        // Reinserting moves the ended page to the end, so a later endPage on another key reports
        // this page as its f_page.
        pageEntries.remove(uniqueKey)
        pageEntries[uniqueKey] = entry
        lastPage = uniqueKey
        LogManager.getInstance().logReporter.report(5, params)
    }

    /**
     * 格式化时间
     */
    private fun formatTime(time: Long): String {
        // Zero or negative times give an empty string; a new formatter is made on each call, so no
        // formatter instance is shared.
        return if (time > 0) {
            val format =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            format.format(Date(time))
        } else {
            ""
        }
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    /**
     * The instance is created the first time getInstance reads this holder.
     */
    private object SingletonHolder {
        val instance: PageTracker = PageTracker()
    }

    class PageEntry(var page: String?, var module: String? = null) {
        /**
         * Set by markReady and by removePage; removePage uses it to decide which entries before a
         * closing page are removed with it.
         */
        var active: Boolean = false

    }

    companion object {
        @JvmStatic
        fun getInstance(): PageTracker {
            return SingletonHolder.instance
        }

        /**
         * 构建页面名称
         */
        @JvmStatic
        fun buildPageName(cPage: String): String {
            return "c_page_name=$cPage"
        }
    }
}
