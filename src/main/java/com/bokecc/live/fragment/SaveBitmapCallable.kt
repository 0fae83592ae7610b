/*
 * Writes one bitmap as a PNG file at the given path; call returns the success flag from
 * BitmapUtils.savePngToFile.
 */
package com.bokecc.live.fragment

import android.graphics.Bitmap
import com.bokecc.basic.utils.BitmapUtils
import java.io.File
import java.util.concurrent.Callable

/**
 * 保存图片
 */

internal class SaveBitmapCallable(private val path: String, private val bitmap: Bitmap) : Callable<Boolean> {

    override fun call(): Boolean {
        return save()
    }

    private fun save(): Boolean {
        return BitmapUtils.savePngToFile(File(path), bitmap)
    }
}
