/*
 * Sends pin and unpin requests for a space video and shows a one-button confirmation dialog, all
 * through one shared instance. stick and unstick differ only in the action string given to
 * updateSpaceVideoTop. Both go through requestWithLoader with the caller's DisposableManager and
 * report the result to the caller's callback, and updateTop chooses between them from a boolean.
 */
package com.bokecc.dance.space

import android.content.Context
import android.content.DialogInterface
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.DisposableManager
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class SpaceVideoTop private constructor() {
    /**
     * These are the two action values passed as the first argument of updateSpaceVideoTop.
     */
    private val stickAction = "stick"
    private val unstickAction = "unstick"

    /**
     * A stateless object reused by every dialog. Its only action is reporting the button press to
     * Sensors analytics.
     */
    private object DialogClickListener : DialogInterface.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(dialog: DialogInterface, which: Int) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    }

    /**
     * 置顶
     */
    fun stick(disposableManager: DisposableManager, vid: String, callback: SimpleResponseCallback<Any>) {
        ApiRequestHelper.getInstance()
                .requestWithLoader(disposableManager, ApiRequestHelper.getBasicService2().updateSpaceVideoTop(stickAction, vid), callback)
    }

    /**
     * 取消置顶
     */
    fun unstick(disposableManager: DisposableManager, vid: String, callback: SimpleResponseCallback<Any>) {
        ApiRequestHelper.getInstance()
                .requestWithLoader(disposableManager, ApiRequestHelper.getBasicService2().updateSpaceVideoTop(unstickAction, vid), callback)
    }

    /**
     * true sends stickAction and false sends unstickAction for the same vid, with callback receiving
     * the result.
     */
    fun updateTop(disposableManager: DisposableManager, isStick: Boolean, vid: String, callback: SimpleResponseCallback<Any>) {
        if (isStick) stick(disposableManager, vid, callback) else unstick(disposableManager, vid, callback)
    }

    /**
     * Shows message with a single "确定" label; title and the other label are passed empty.
     */
    fun showConfirmDialog(context: Context, message: String) {
        DialogFactory.createGeneralDialog(
                context,
                DialogClickListener,
                null,
                "",
                message,
                "确定",
                "")
    }

    companion object {
        /**
         * Created eagerly when the companion initializes. Together with the private constructor,
         * this keeps it the only instance.
         */
        private val instance = SpaceVideoTop()

        fun getInstance() = instance

        @JvmStatic
        fun get() = getInstance()
    }
}
