/*
 * Posted by retryTask when offline to show a short push-failure toast.
 */
package com.bokecc.live.controller

import android.widget.Toast
import com.bokecc.basic.utils.ToastUtil

object PushFailedTip : Runnable {
    override fun run() {
        ToastUtil.getInstance().showToast4("转推失败，请检查网络状态", Toast.LENGTH_SHORT)
    }
}
