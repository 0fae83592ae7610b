/*
 * Fires tracking URLs for deeplink ads through AdReporter.trackRawUrls, taking the tracker list
 * for each stage from the AdDataInfo. trackDeeplink picks between the installed and not-installed
 * lists, depending on whether SchemeUtils reports that open_url can be opened. The invoke-success
 * and invoke-failed methods report their list without any check and do not use the context.
 */
package com.bokecc.dance.ads.manager

import android.content.Context
import com.bokecc.basic.utils.SchemeUtils
import com.bokecc.dance.ads.click.AdReporter
import com.ixdatia.datasdk.model.AdDataInfo

class AdDeeplinkTracker {

    companion object {

        @JvmStatic
        fun trackDeeplink(context: Context, info: AdDataInfo) {
            // Exactly one of the two lists is reported per call, depending on whether the device
            // can handle open_url.
            if (SchemeUtils.canOpenUrl(context, info.open_url)) {
                AdReporter.trackRawUrls(info.deeplink_app_installed_trackers)
            } else {
                AdReporter.trackRawUrls(info.deeplink_app_not_installed_trackers)
            }
        }

        @JvmStatic
        fun trackDeeplinkInvokeSuccess(context: Context, info: AdDataInfo) {
            AdReporter.trackRawUrls(info.deeplink_app_invoke_success_trackers)
        }

        @JvmStatic
        fun trackDeeplinkInvokeFailed(context: Context, info: AdDataInfo) {
            AdReporter.trackRawUrls(info.deeplink_app_invoke_failed_trackers)
        }
    }
}
