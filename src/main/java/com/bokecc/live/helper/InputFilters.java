/*
 * Builds an InputFilter that caps text by weighted length, counting characters below 128 as 1 and
 * all others as 2, and cuts incoming text so the total stays within maxLength.
 */
package com.bokecc.live.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilters {
    public static InputFilter createLengthFilter(final int maxLength) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int destCount = 0;
                int sCount = 0;
                int i = 0;
                while (destCount <= maxLength && i < dest.length()) {
                    char ch = dest.charAt(i++);
                    // i has already been advanced, so this skips characters at indices dstart to
                    // dend - 1, the range being replaced.
                    if (i > dstart && i <= dend) {
                        continue;
                    }
                    if (ch < 128) {
                        destCount = destCount + 1;
                    } else {
                        destCount = destCount + 2;
                    }
                }
                if (destCount > maxLength) { //原字符长度
                    return dest.subSequence(0, i-1);
                }
                for (int j = 0; destCount <= maxLength && j < source.length(); j++) {
                    char ch = source.charAt(j);
                    if (ch < 128) {
                        destCount = destCount + 1;
                    } else {
                        destCount = destCount + 2;
                    }
                    sCount++;
                }
                // Drops the character that crossed the cap. With maxLength 10, existing text of 8
                // ASCII letters and two CJK characters typed, the first brings the count to 10 and
                // the second to 12, so only the first is kept.
                return source.subSequence(0, destCount > maxLength ? sCount-1 : sCount);
            }
        };
    }
}
