/*
 * Describes one red package: its ids, gold total, show and rob times, and sender names, plus a
 * grabbed state.
 */
package com.ixdatia.datasdk.model

data class RedPackageDetail (
        val gl_id: Long = 0,
        val suid: String = "",
        val uid: String = "",
        val gid: Long = 0,
        val total_gold: Int = 0,
        val show_time: Long = 0,
        val rob_start_time: Long = 0,
        val rob_end_time: Long = 0,
        val avatar: String? = "",
        val name: String = "",
        val g_name: String = "",
        val result: Any? = null
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it, and a copy starts
     * with false.
     */
    private var _isGrabed: Boolean = false

    /**
     * True when result is non-null or the flag was set, so setting false cannot clear a grab that
     * result already shows.
     */
    var isGrabed: Boolean
        get() {return result != null || _isGrabed}
        set(value) {_isGrabed = value}
}
