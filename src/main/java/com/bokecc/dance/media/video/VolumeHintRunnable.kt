/*
 * Runnable that shows a toast asking the user to turn up the volume.
 */
package com.bokecc.dance.media.video

import com.bokecc.basic.utils.ToastUtil

object VolumeHintRunnable : Runnable {

    override fun run() {
        ToastUtil.getInstance().showToast5("调大音量才能听到声音哦~")
    }

}
