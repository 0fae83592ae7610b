/*
 * Pairs a segment's file path and duration, both set at construction and exposed only through
 * getters.
 */
package com.bokecc.record.model;

public class RecordSegment {
    String path;
    int duration;

    public RecordSegment(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }
}
