/*
 * Keeps the RangeManager's ranges in step with edits. Before each change it drops the ranges the
 * change covers and shifts the ranges after it by the change's length difference, working on the
 * live list through its iterator. Colour spans inside deleted text are removed too.
 */
package com.bokecc.dance.views.mentionEdit.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.bokecc.dance.views.mentionEdit.MentionEditTextSuper;
import com.bokecc.dance.views.mentionEdit.Range2;
import com.bokecc.dance.views.mentionEdit.manager.RangeManager;

import java.util.Iterator;

/**
 * 对文字改变的监听
 *
 */

public class MentionTextWatcher implements TextWatcher {

    private final MentionEditTextSuper editText;
    private final RangeManager rangeManager;

    public MentionTextWatcher(MentionEditTextSuper editText) {
        this.editText = editText;
        this.rangeManager = this.editText.getRangeManager();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        final Editable text = editText.getText();

        // only if the change is not at the end of the text
        if (start < text.length()) {
            final int end = start + count;
            // Example: replacing the 3 characters at 2..5 with 1 gives delta -2, so a range at
            // 10..15 moves to 8..13.
            final int delta = after - count;

            if (start != end) { // something is deleted

                // remove ForegroundColorSpans in the deleted part
                if (!rangeManager.isEmpty()) {
                    final ForegroundColorSpan[] spans = text.getSpans(start, end, ForegroundColorSpan.class);
                    for (ForegroundColorSpan span : spans) {
                        text.removeSpan(span);
                    }
                }
            }

            final Iterator<? extends Range2> iterator = rangeManager.iterator();
            while (iterator.hasNext()) {
                final Range2 range = iterator.next();

                // remove tokens that lie fully inside the changed part
                if (range.containsRange(start, end)) {
                    iterator.remove();
                    // move tokens that start after the changed part
                } else if (range.getStart() >= end) {
                    range.shift(delta);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
