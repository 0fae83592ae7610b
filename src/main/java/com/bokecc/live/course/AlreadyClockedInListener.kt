/*
 * Click handler that shows a toast telling the user they have already clocked in today.
 */
package com.bokecc.live.course

import android.view.View
import com.bokecc.basic.utils.ToastUtil

internal object AlreadyClockedInListener : View.OnClickListener {
    override fun onClick(v: View) {
        ToastUtil.getInstance().showToast5("您今天已经完成打卡了哦~");
    }
}
