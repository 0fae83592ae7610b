// Stand-in for the KSYun live streamer SDK, which no registry serves: the settings are kept, no camera frame comes
// and no stream server is reached (a push ends in a connect error).
package com.ksyun.media.streamer.util.gles;

public class GLProgramLoadException extends RuntimeException {
    public GLProgramLoadException(String message) { super(message); }
}
