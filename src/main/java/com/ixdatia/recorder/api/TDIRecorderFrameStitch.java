/*
 * Extends TDIRecorderOld with a stitch type chosen from the three int constants, a video path, a
 * crop flag, and play, pause, seek and state queries for that video.
 */
package com.ixdatia.recorder.api;

public interface TDIRecorderFrameStitch extends TDIRecorderOld {
    /**
     * Interface fields are implicitly public static final. The stitch types are plain ints 0, 1
     * and 2, so any other int still compiles when passed to setStitchType.
     */
    int STITCH_TYPE_LEFT = 0;
    int STITCH_TYPE_RIGHT = 1;
    int STITCH_TYPE_IN = 2;

    void  setStitchType(int stitchType);

    int getStitchType();

    void  setVideoPath(String videoPath);

    void  setIsCropVideo(boolean isCropVideo);

    void videoPlay();

    void videoPause();

    void videoSeekTo(long msec);

    boolean videoIsPlaying();

    TDISenseProcess getSenseProcess();
}
