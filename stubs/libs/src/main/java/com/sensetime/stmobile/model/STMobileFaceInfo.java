// Stand-in for the SenseTime STMobile beauty/face SDK, which no registry serves: its licence is never granted, so
// every instance fails to start and frames pass through unchanged.
package com.sensetime.stmobile.model;

public class STMobileFaceInfo {
    public STMobile106 face106 = new STMobile106();
}
