package com.bokecc.dance.app.components

import android.content.Context

/**
 * Called once when DynamicLibsComponent is built: makes sure the private "libs" directory the
 * downloaded native libraries are unpacked into exists.
 */
object AdPlatformResolver {
    @JvmStatic
    fun initialize(context: Context) {
        context.getDir("libs", Context.MODE_PRIVATE)
    }
}
