package com.bokecc.basic.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bokecc.dance.app.GlobalApplication

/**
 * Plain-text clipboard of the app.
 */
object ClipboardUtil {

    private fun manager(): ClipboardManager? =
        GlobalApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

    @JvmStatic
    fun setText(text: CharSequence?) {
        manager()?.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    @JvmStatic
    fun copy(text: CharSequence?) = setText(text)

    @JvmStatic
    fun copyText(text: CharSequence?) = setText(text)

    /** The clipboard's first text, or null. */
    @JvmStatic
    fun getText(): String? {
        val clip = manager()?.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).text?.toString()
    }

    @JvmStatic
    fun getClipboardText(): String? = getText()
}
