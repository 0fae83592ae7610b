// Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

/** Controls the SDK's app downloads; with no ad there is never a download task. */
public class TTGlobalAppDownloadController {
    public void changeDownloadStatus(int status, long id) {}

    public void removeDownloadTask(long id) {}
}
