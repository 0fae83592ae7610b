/*
 * Text measurement helpers. One builds a StaticLayout that wraps text at a fixed width using a
 * TextView's paint. The other counts how many characters to drop from the end of a line so that an
 * ellipsis string fits.
 */
package com.bokecc.dance.views.expandabletext;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

class TextLayoutHelper {

    public static StaticLayout createStaticLayout(CharSequence originText, TextView textView, int layoutWidth) {
        // From Jelly Bean on, the view's own line spacing settings are passed so that the line
        // breaks match the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StaticLayout layout = new StaticLayout(originText, textView.getPaint(), layoutWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(),
                    textView.getLineSpacingExtra(),
                    true);
            return layout;
        } else {
            StaticLayout layout = new StaticLayout(originText, textView.getPaint(), layoutWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, Float.intBitsToFloat(1), true);
            return layout;
        }
    }

    public static int measureFittingCharCount(TextPaint textPaint, CharSequence ellipsisText, CharSequence text, int startIndex, int endIndex, int textViewWidth, float padding) {
        if (TextUtils.isEmpty(ellipsisText)) {
            return 0;
        }
        if (textPaint == null) {
            return ellipsisText.length();
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > text.length()) {
            endIndex = text.length();
        }
        if (endIndex <= startIndex) {
            return 0;
        }
        float widthEllipsis = Layout.getDesiredWidth(ellipsisText, textPaint) + padding;
        float widthLineText = Layout.getDesiredWidth(text, startIndex, endIndex, textPaint);

        int charsToRemove;
        float widthLastCharText;
        // There are three cases. If the ellipsis fits in the space left on the line, nothing is
        // removed. If it is at least as wide as the whole line slice, the slice is removed.
        // Otherwise characters are counted back from endIndex.
        if (textViewWidth - widthLineText - padding > widthEllipsis) {
            // new text will not exceed one line
            charsToRemove = 0;
        } else {
            if (widthEllipsis >= widthLineText) {
                charsToRemove = endIndex - startIndex;
            } else {
                widthLastCharText = 0;
                // Character widths are cut to whole pixels and summed until they reach the
                // ellipsis width. With a 30px ellipsis, padding 2 and 10px characters, the sums
                // run 10, 20, 30, 40, so 4 characters are removed.
                for (charsToRemove = 0; widthLastCharText < widthEllipsis; ) {
                    charsToRemove++;
                    widthLastCharText += (int) textPaint.measureText(String.valueOf(text.charAt(endIndex - charsToRemove)));
                }
            }
        }
        return charsToRemove;
    }

}
