/*
 * Character style that paints text with both fill and a 1-pixel stroke for a heavier look, plus a
 * factory that wraps a whole string in it.
 */
package com.bokecc.dance.views;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

public class FillAndStrokeSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        tp.setStrokeWidth(1);
    }

    public static SpannableStringBuilder create(String content) {
        // Null or empty input returns an empty builder with no span.
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder();
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            // With inclusive-exclusive, text inserted later at the start takes the span, while
            // text appended at the end does not.
            builder.setSpan(new FillAndStrokeSpan(), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return builder;
        }
    }
}
