// Stand-in for the SenseTime STMobile beauty/face SDK, which no registry serves: its licence is never granted, so
// every instance fails to start and frames pass through unchanged.
package com.sensetime.stmobile.model;

/** The 106 key points of a face. */
public class STMobile106 {
    public STPoint[] points_array = new STPoint[0];
}
