/*
 * Shows a short toast telling the user many are applying and to wait.
 */
package com.bokecc.live.vm

import android.widget.Toast
import com.bokecc.basic.utils.ToastUtil

internal object RtcBusyHintTask : java.lang.Runnable {
    override fun run() {
        ToastUtil.getInstance().showToast4("申请连线的用户有点多，再耐心等等哦～", Toast.LENGTH_SHORT)
    }
}
