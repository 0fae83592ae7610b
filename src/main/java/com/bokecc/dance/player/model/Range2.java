/*
 * Holds an int start and end that cannot be changed after construction; the one-argument
 * constructor leaves end at 0.
 */
package com.bokecc.dance.player.model;

public class Range2 {
    private int start;

    private int end;

    public Range2(int start) {
        this.start = start;
    }

    public Range2(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
