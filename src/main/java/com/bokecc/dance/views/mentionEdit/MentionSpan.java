/*
 * Range2 that also holds a Formatter2, which renders the tagged range as text in two output forms.
 */
package com.bokecc.dance.views.mentionEdit;

/**
 * 标签
 *
 */
public class MentionSpan extends Range2 {
    private Formatter2 formatter;

    public Formatter2 getFormatter() {
        return formatter;
    }

    public interface Formatter2 {

        CharSequence formatCharSequence();

        CharSequence formatCharSequenceCustomer();
    }
}
