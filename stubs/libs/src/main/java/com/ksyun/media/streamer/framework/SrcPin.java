// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.framework;

import java.util.ArrayList;
import java.util.List;

/** The sending end of a frame connection: hands each frame to the connected sinks. */
public class SrcPin<T> {
    private final List<SinkPin<T>> sinks = new ArrayList<SinkPin<T>>();
    private Object format;

    public synchronized void connect(SinkPin<T> sink) {
        if (sinks.contains(sink)) return;
        sinks.add(sink);
        if (format != null) sink.onFormatChanged(format);
    }

    public synchronized void disconnect(boolean recursive) {
        for (SinkPin<T> sink : sinks) sink.onDisconnect(recursive);
        sinks.clear();
    }

    public synchronized void onFormatChanged(Object newFormat) {
        format = newFormat;
        for (SinkPin<T> sink : sinks) sink.onFormatChanged(newFormat);
    }

    public synchronized void onFrameAvailable(T frame) {
        for (SinkPin<T> sink : sinks) sink.onFrameAvailable(frame);
    }
}
