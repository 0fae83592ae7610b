package com.bokecc.live.push;

/**
 * The push side that PreviewController drives: open a source, start and stop pushing it.
 */
public interface LivePusher {
    /** Opens the source for the filter and name at index; the result code is passed back as is. */
    int open(String filter, String name, int index);

    void start();

    void stop();
}
