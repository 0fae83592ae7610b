/*
 * Recolors literal substrings of a TextView's current text and can replace one substring with an
 * image. highlightWithImage reads the text and wraps it in a SpannableString. It colors every
 * occurrence of each pattern, then places an image span over the first occurrence of iconText, and
 * sets the result back on the view. highlight does the same with a color resource and no image.
 */
package com.bokecc.basic.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bokecc.dance.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * keywords highlight
 */
public class TextHighlighter {

    /**
     * highlight textview with simple pattern
     *
     * @param textView TextView
     * @param patterns ["#topic"，"@ user"]
     */
    public static void highlight(TextView textView, List<String> patterns) {
        highlightWithImage(textView, patterns, textView.getContext().getResources().getColor(R.color.lightred), null, null);
    }

    /**
     * highlight textview with icon
     *
     * @param textView TextView
     * @param patterns ["#topic"，"@ user"]
     * @param iconText if have icon
     * @param img      ImageSpan icon
     */
    public static void highlightWithImage(TextView textView, List<String> patterns, int color, Drawable img, String iconText) {
        // A null view, or a null or empty pattern list, leaves the view untouched.
        if (textView != null && patterns != null && patterns.size() > 0) {
            String text = textView.getText().toString();
            Spannable sb = new SpannableString(text);
            for (String s : patterns) {
                // Quoting makes characters such as # or . match literally; for text "hi #dance
                // #dance" and pattern "#dance", both occurrences receive a color span.
                Matcher matcher = toPattern(s).matcher(text);
                while (matcher.find()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    sb.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (img != null) {
                if (!TextUtils.isEmpty(iconText)) {
                    // An ImageSpan draws using the drawable's bounds, so they are set to its
                    // intrinsic size first.
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    // Only the first occurrence gets the icon; if iconText is absent, no image
                    // span is added.
                    int ixof = text.indexOf(iconText);
                    if (ixof >= 0) {
                        ImageSpan span = new ImageSpan(img, DynamicDrawableSpan.ALIGN_BASELINE);
                        sb.setSpan(span, ixof, iconText.length() + ixof, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // Any spans already on the view's text are dropped, because the text was rebuilt from
            // toString.
            textView.setText(sb);
        }
    }

    private static Pattern toPattern(String patternStr) {
        return Pattern.compile(Pattern.quote(patternStr));
    }
}
