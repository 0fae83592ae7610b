/*
 * Turns the edit text into output strings by putting each MentionSpan's formatter output in place
 * of its range in the plain text. Ranges are sorted by start first, which reorders the manager's
 * own list. Ranges that are not MentionSpans are skipped, so their text stays in the surrounding
 * gap.
 */
package com.bokecc.dance.views.mentionEdit.manager;

import android.text.TextUtils;

import com.bokecc.dance.views.mentionEdit.MentionSpan;
import com.bokecc.dance.views.mentionEdit.Range2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 标签转化成字符串的工具类
 *
 */

public class MentionFormatter extends RangeManager {

    public CharSequence toHtml(String originContent) {
        if (isEmpty()) {
            return String.format("&nbsp;<content value='%s'></content>&nbsp;", originContent);
        }

        final ArrayList<? extends Range2> tokens = getRanges();
        Collections.sort(tokens);

        int start = 0;
        final StringBuilder builder = new StringBuilder("");
        for (Range2 range : tokens) {

            if (range instanceof MentionSpan) {
                final MentionSpan mentionSpan = (MentionSpan) range;
                final CharSequence formatCharSequence = mentionSpan.getFormatter().formatCharSequence();
                // Ranges must lie inside originContent and must not overlap, or substring throws.
                String content = originContent.substring(start, range.getStart());
                if (!TextUtils.isEmpty(content)) {
                    content = String.format("&nbsp;<content value='%s'></content>&nbsp;", content);
                }
                builder.append(content).append(formatCharSequence);
                start = range.getEnd();
            }
        }

        String content = originContent.substring(start);
        if (!TextUtils.isEmpty(content)) {
            content = String.format("&nbsp;<content value='%s'></content>&nbsp;", content);
        }
        builder.append(content);
        return builder.toString();
    }

    public CharSequence toCustomerString(String originContent) {
        // Returns empty only when both are empty. With no ranges, the text comes back as it is,
        // without tags.
        if (isEmpty() && TextUtils.isEmpty(originContent)) {
            return "";
        }

        final ArrayList<? extends Range2> tokens = getRanges();
        Collections.sort(tokens);

        int start = 0;
        final StringBuilder builder = new StringBuilder("");
        for (Range2 range : tokens) {

            if (range instanceof MentionSpan) {
                final MentionSpan mentionSpan = (MentionSpan) range;
                final CharSequence formatCharSequence = mentionSpan.getFormatter().formatCharSequenceCustomer();
                builder.append(originContent.substring(start, range.getStart()))
                        .append(formatCharSequence);
                start = range.getEnd();
            }
        }
        return builder.append(originContent.substring(start)).toString();
    }
}
