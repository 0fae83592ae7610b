/*
 * Marks a start and end offset in text and tests them against a selection span. Ranges order by
 * start offset, so a sorted list of them runs left to right.
 */
package com.bokecc.dance.views.mentionEdit;

import androidx.annotation.NonNull;

/**
 * 位置标记
 *
 */
public class Range2 implements Comparable {

    private int start;
    private int end;

    @Override
    public int compareTo(@NonNull Object another) {
        return compareStart((Range2) another);
    }

    public boolean containsRange(int selectionStart, int selectionEnd) {
        return start >= selectionStart && end <= selectionEnd;
    }

    /**
     * Only strict interiors count. With range 4..10, selection 2..12 gives false because neither
     * endpoint lies strictly between 4 and 10.
     */
    public boolean overlaps(int selectionStart, int selectionEnd) {
        return (selectionStart > start && selectionStart < end)
                || (selectionEnd > start && selectionEnd < end);
    }

    public boolean isInside(int selectionStart, int selectionEnd) {
        return start <= selectionStart && end >= selectionEnd;
    }

    /**
     * Either order counts, so a reversed selection whose start is past its end still matches.
     */
    public boolean matches(int selectionStart, int selectionEnd) {
        return (start == selectionStart && end == selectionEnd)
                || (start == selectionEnd && end == selectionStart);
    }

    /**
     * Returns the nearer edge, with ties going to end. For range 4..10, selection 6 gives delta
     * 2-4=-2, so 4; selection 7 gives 0, so 10.
     */
    public int snapToEdge(int selection) {
        final int distanceToStart = selection - start;
        final int distanceToEnd = end - selection;
        final int delta = distanceToStart - distanceToEnd;
        return delta < 0 ? start : end;
    }

    public void shift(int where) {
        start += where;
        end += where;
    }

    public int compareStart(@NonNull Range2 another) {
        return start - another.start;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
