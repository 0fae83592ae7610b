/*
 * Callback that receives the hex dump CodecVideoSource gathers from early frames.
 */
package com.ixdatia.recorder.rtmp;

public interface DebugListener {
    void onHexDump(String hex);
}
