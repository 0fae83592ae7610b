/*
 * Runnable that passes its stored path to IntentUtils.checkAndInstallApk when run.
 */
package com.bokecc.basic.download.ad

import com.bokecc.basic.utils.IntentUtils

class DeleteFileTask(private val path: String) : Runnable {
    override fun run() {
        IntentUtils.checkAndInstallApk(path)
    }
}
