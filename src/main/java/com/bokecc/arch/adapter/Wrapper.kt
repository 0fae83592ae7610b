/*
 * Carries a value plus the page id, position and cached flag that fromAction reads.
 */
package com.bokecc.arch.adapter

class Wrapper<T>(
        val value: T,
        val id: Int,
        var position: Int = -1,
        val cached: Boolean = false)
