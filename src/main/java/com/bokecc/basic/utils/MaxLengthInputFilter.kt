/*
 * Caps edited text at maxLength UTF-16 chars, trims pasted text without splitting a surrogate
 * pair, and shows a toast when input is refused.
 */
package com.bokecc.basic.utils

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

/**
 * 最大输入长度过滤器
 */
class MaxLengthInputFilter(private val maxLength: Int) : InputFilter {

    /**
     * 按字符数限制输入长度，截断时不拆开代理对字符
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Room left once the replaced range is removed: with maxLength 10, dest length 8 and
        // nothing selected, keep is 2, so typing abc keeps ab.
        var keep = maxLength - (dest.length - (dend - dstart))
        if (keep <= 0) {
            if (!TextUtils.isEmpty(source)) {
                ToastUtil.getInstance().showToast5(String.format("最长不超过%s个字", maxLength))
            }
            return ""
        } else if (keep >= end - start) {
            return null
        } else {
            keep += start
            // Cutting right after a high surrogate would leave half a character.
            if (Character.isHighSurrogate(source[keep - 1])) {
                --keep
                if (keep == start) {
                    ToastUtil.getInstance().showToast5(String.format("最长不超过%s个字", maxLength))
                    return ""
                }
            }

            return source.subSequence(start, keep)
        }
    }

}
