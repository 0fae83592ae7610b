// Stand-in for the SenseTime STMobile beauty/face SDK, which no registry serves: its licence is never granted, so
// every instance fails to start and frames pass through unchanged.
package com.sensetime.stmobile.model;

/** What the detector found in a frame. */
public class STHumanAction {
    public STMobileFaceInfo[] faces = new STMobileFaceInfo[0];
}
