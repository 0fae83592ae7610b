/*
 * Listener for byte counts read so far against the total, and for a whole percentage.
 */
package com.bokecc.dance.interfacepack;

public interface ProgressListener {
    public void onBytesUpdate(long bytesRead, long totalBytes);

    public void onPercent(int percent);
}
