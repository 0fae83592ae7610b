/*
 * Stores string keys with the time they were first recorded, both in memory and in a private
 * SharedPreferences file named by tag. A key counts as recent only within expiryMs of that time.
 * The constructor drops zero, negative or expired entries, record() writes only new keys so the
 * window is never extended, and isRecent() removes keys that have expired since loading.
 */
package com.ixdatia.android.apm.monitor

import android.content.Context
import android.content.SharedPreferences

internal class ExpiringKeyStore(context: Context, private val expiryMs: Long, tag: String) {

    private val prefs: SharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE)

    private val records = HashMap<String, Long>()

    private val editor = prefs.edit()


    init {
        val now = System.currentTimeMillis()
        val deleteKeys = HashSet<String>()
        // Iterates over a copy of the key set; removals are applied once after the loop.
        for (key in HashSet(prefs.all.keys)) {
            val timestamp = prefs.getLong(key, 0L)
            if (timestamp <= 0L || (now - timestamp) > expiryMs) {
                deleteKeys.add(key)
            } else {
                records[key] = timestamp
            }
        }
        for (k in deleteKeys) {
            editor.remove(k)
        }
        editor.apply()
    }

    fun record(key: String?) {
        if (key == null) return
        if (!records.containsKey(key)) {
            val now = System.currentTimeMillis()
            records[key] = now
            editor.putLong(key, now).apply()
        }
    }

    fun clear() {
        records.clear()
        editor.clear().apply()
    }

    fun isRecent(key: String): Boolean {
        // 这个 key, 还没记录的, 极大可能就是没爆过的
        if (!records.containsKey(key)) {
            return false
        }
        val timestamp = records[key]!!

        if (timestamp > 0L && (System.currentTimeMillis() - timestamp) <= expiryMs) {
            return true
        }
        // 超时了
        editor.remove(key).apply()
        records.remove(key)
        return false
    }
}
