// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.util.gles;

/** The streamer's GL thread and context (no frames are rendered here). */
public class GLRender {
}
