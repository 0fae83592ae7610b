/*
 * Shows the live upgrade prompt at most show_nums times per version, with the per-version count
 * stored in LiveConfig. showIfNeeded reads the count, shows the dialog and stores the count plus
 * one. The dialog is centered and dimmed, shows upgrade.content, and its OK button opens
 * SetActivity. When is_close is not 1, the close icon is hidden and any dismissal finishes the
 * host activity.
 */
package com.bokecc.live.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.disableForDelay
import com.bokecc.dance.R
import com.bokecc.dance.activity.SetActivity
import com.bokecc.live.LiveConfig
import com.ixdatia.datasdk.model.LiveUpgrade

/**
 * 直播版本升级弹窗
 */
class LiveUpgradeDialog(private val activity: Activity, private val upgrade: LiveUpgrade) : Dialog(activity, R.style.NewDialog) {

    companion object {
        fun showIfNeeded(activity: Activity, upgrade: LiveUpgrade) {
            val version: String = upgrade.version
            // With show_nums 3, stored counts 0, 1 and 2 show the dialog and 3 stops it. The count
            // rises on each showing, whatever the user then does.
            val times: Int = LiveConfig.getUpgradeCheckTimes(upgrade.version)
            if (times < upgrade.show_nums) {
                LiveUpgradeDialog(activity, upgrade).show()
                LiveConfig.setUpgradeCheck(version, times + 1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_upgrade)
        window?.let {
            it.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.55f
            }
            it.setGravity(Gravity.CENTER)
            // The attributes were changed in place, and assigning them back makes the window apply
            // them.
            it.attributes = it.attributes
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            findViewById<TextView>(R.id.tv_tips).text = upgrade.content
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            it.disableForDelay(300)
            // Tapping OK leaves the dialog open; the user returns to it from SetActivity.
            SetActivity.showSetActivity(activity, null, null, true)
        }

        // Back still cancels in both modes, and in the forced mode that cancel finishes the
        // activity.
        setCancelable(true)

        // Only 1 makes the prompt closable; any other value hides the close icon and blocks
        // outside taps.
        if (upgrade.is_close == 1) {
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            setCanceledOnTouchOutside(true)
        } else {
            findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            setCanceledOnTouchOutside(false)
            setOnDismissListener {
                activity.finish()
            }
        }
        findViewById<TextView>(R.id.tv_tips).text = upgrade.content

    }
}
