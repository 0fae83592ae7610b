/*
 * Shows a centered modal dialog whose contents depend on the DialogType, sub-message and tip text
 * given at construction. onCreate inflates the layout, sets up the window and then calls
 * updateViews. updateViews shows or hides the icon and text views, fills in their text and makes
 * the confirm button dismiss the dialog. The back key is passed on to the hosting activity instead
 * of being handled by the dialog.
 */
package com.bokecc.basic.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.dance.R

class DialogVideoPlayTime(context: Context, private val subContent: String?, private val type: DialogType, private val tipContent: String?) : Dialog(context, R.style.NewDialog) {

    /**
     * The cast throws ClassCastException at construction if the context is not an Activity, such
     * as an application context; onKeyUp needs the activity to forward the back key.
     */
    private val activity: Activity = context as Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_video_play_time)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Touches outside do not close the dialog, so the ways out are the confirm button and the
        // back key that onKeyUp forwards.
        setCanceledOnTouchOutside(false)
        updateViews()
    }

    /**
     * Views are looked up with safe calls, so an id missing from the layout skips that step
     * instead of throwing; calling this again reapplies the same state because it reads only
     * constructor values.
     */
    fun updateViews() {
        when (type) {
            DialogType.OK -> {
                findViewById<ImageView>(R.id.iv_icon)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_sub_content)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content)?.text = "已兑换成功"
                findViewById<TextView>(R.id.tv_sub_content)?.text = subContent
            }
            DialogType.FAIL -> {
                findViewById<ImageView>(R.id.iv_icon)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_sub_content)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content)?.text = "暂不足兑换"
                findViewById<TextView>(R.id.tv_sub_content)?.text = subContent
            }
            DialogType.TIP -> {
                findViewById<ImageView>(R.id.iv_icon)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_sub_content)?.visibility = View.GONE
                // An empty or null tipContent falls back to the built-in two-line text; otherwise
                // the given text is shown. The else-if repeats the negated test, so exactly one
                // branch runs.
                if (TextUtils.isEmpty(tipContent)) {
                    findViewById<TextView>(R.id.tv_content)?.text = "1.学习时长为在下载，收藏中播放的时长\n2.断网时的播放时长暂不能进行统计"
                } else if (!TextUtils.isEmpty(tipContent)) {
                    findViewById<TextView>(R.id.tv_content)?.text = tipContent
                }
                // Only TIP left-aligns the text and sets it to 15sp; the OK and FAIL branches keep
                // the layout's own gravity and size.
                findViewById<TextView>(R.id.tv_content)?.gravity = Gravity.LEFT
                findViewById<TextView>(R.id.tv_content)?.textSize = 15f
            }
        }
        findViewById<TextView>(R.id.confirm)?.setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * Returns false without calling super, so the dialog's default back handling (cancel) never
     * runs. For a tracked, uncancelled back release, the activity's onBackPressed runs instead,
     * and every other key also skips super.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return when {
            keyCode == KeyEvent.KEYCODE_BACK && event.isTracking && !event.isCanceled -> {
                activity.onBackPressed()
                false
            }
            else -> false
        }
    }

    enum class DialogType {
        OK, FAIL, TIP
    }
}
