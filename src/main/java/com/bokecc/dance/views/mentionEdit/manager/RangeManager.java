/*
 * Holds the list of ranges and the one marked selected. getRanges and iterator expose the live
 * list, so callers that sort or remove through them change this manager's state.
 */
package com.bokecc.dance.views.mentionEdit.manager;

import com.bokecc.dance.views.mentionEdit.Range2;

import java.util.ArrayList;
import java.util.Iterator;

public class RangeManager {

    private ArrayList<Range2> ranges = new ArrayList<>();
    private Range2 selected;

    public ArrayList<? extends Range2> getRanges() {
        ensureRanges();
        return ranges;
    }

    public boolean isEmpty() {
        ensureRanges();
        return ranges.isEmpty();
    }

    public Iterator<? extends Range2> iterator() {
        ensureRanges();
        return ranges.iterator();
    }

    private void ensureRanges() {
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
    }

    /**
     * Linear scan in list order; the first range that encloses start..end wins, and null is
     * returned if none does.
     */
    public Range2 findRange(int start, int end) {
        if (ranges == null) return null;

        for (Range2 range : ranges) {
            if (range.isInside(start, end)) {
                return range;
            }
        }

        return null;
    }

    public Range2 findOverlapping(int start, int end) {
        if (ranges == null) return null;

        for (Range2 range : ranges) {
            if (range.overlaps(start, end)) {
                return range;
            }
        }

        return null;
    }

    /**
     * Compared through Range2.matches, so start and end may come in either order.
     */
    public boolean isSelected(int start, int end) {
        return selected != null && selected.matches(start, end);
    }

    public void setSelected(Range2 range) {
        this.selected = range;
    }
}
