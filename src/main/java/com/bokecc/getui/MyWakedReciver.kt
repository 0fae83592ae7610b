package com.bokecc.getui

import android.content.Context
import android.content.Intent
import com.sdk.plus.WakedResultReceiver
import com.sdk.plus.WakedType

/**
 * Both callbacks are empty, so wake-up results arrive here but are ignored.
 */
class MyWakedReciver : WakedResultReceiver() {

    override fun onThirdMessage(thirdMessage: String) {
    }

    /**
     * 被拉活回调
     * @param wakedType: 被拉活类型
     * @param context: context
     * @param intent: 拉活intent
     */
    override fun onWake(wakedType: WakedType, context: Context, intent: Intent) {
    }
}
