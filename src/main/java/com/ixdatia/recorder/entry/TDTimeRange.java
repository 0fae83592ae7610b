/*
 * Holds a time span in float times and converts it to frame indices for a given frame rate.
 */
package com.ixdatia.recorder.entry;

public class TDTimeRange {
	public float startTime;
	public float endTime;

	public int startFrame;
	public int endFrame;

	public TDTimeRange(float startTime, float endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Each index is the time times the rate, truncated toward zero. For example, 1.5 at 30 gives
	 * 45 and 2.02 at 30 gives 60. Until this runs, both indices stay 0.
	 */
	public void convertToFrameIdx(float frameRate) {
		startFrame = (int)(startTime * frameRate);
		endFrame = (int)(endTime * frameRate);
	}
}
