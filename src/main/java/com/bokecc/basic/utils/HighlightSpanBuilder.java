/*
 * Wraps a text and a keyword into a SpannableStringBuilder in which the first occurrence of the
 * keyword is coloured. Callers construct it, call build, and read getSpannable from the returned
 * builder. build returns null when there is nothing to highlight.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class HighlightSpanBuilder {

    private Context context;
    private String text, keyword;
    /**
     * color starts as a color resource id and is replaced by the resolved color value in build.
     */
    private int start = 0, end = 0, color;
    private SpannableStringBuilder spannable;

    /**
     * 高亮SpanBuilder的构造函数
     *
     * @param context 上下文
     * @param text    需要处理的文本
     * @param keyword 需要高亮的文本
     * @param color   高亮部分的文字颜色
     */
    public HighlightSpanBuilder(Context context, String text, String keyword, int color) {
        this.context = context;
        this.text = text;
        this.keyword = keyword;
        this.color = color;
    }

    public HighlightSpanBuilder build() {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || !text.contains(keyword))
            return null;
        // Only the first match is coloured: in "abcabc" with keyword "bc" the span covers indexes
        // 1 to 3.
        start = text.indexOf(keyword);
        end = start + keyword.length();
        spannable = new SpannableStringBuilder(text);
        color = context.getResources().getColor(color);
        ForegroundColorSpan c = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the keyword out of the
        // colour.
        spannable.setSpan(c, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder getSpannable() {
        // Null until build succeeds.
        if (spannable != null)
            return spannable;
        return null;
    }
}
