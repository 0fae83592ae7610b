package com.bokecc.basic.utils

/**
 * Preview sizes that fill the screen height.
 */
object DisplaySizeUtils {

    /** [width, height] of a portrait preview with height/width = ratio and the screen's height. */
    @JvmStatic
    fun calculateSize(ratio: Double): IntArray {
        val height = ScreenUtils.getScreenHeight()
        return intArrayOf((height / ratio).toInt(), height)
    }
}
