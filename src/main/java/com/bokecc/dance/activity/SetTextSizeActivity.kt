/*
 * Lets the user pick one of three text scales, previewing each choice, and saves it only after
 * confirming a restart. The saved scale is read when the screen opens and mapped to a seekbar
 * position. Each seekbar selection resizes the preview text and records its scale in
 * selectedScale. The next button compares the saved and selected scales, and only a difference
 * opens the confirm dialog.
 */
package com.bokecc.dance.activity

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity2
import com.bokecc.dance.app.components.ActivityMonitor
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.SelectedSeekBar
import com.bokecc.dance.views.tdwidget.TDTextView

class SetTextSizeActivity : BaseActivity2() {
    /**
     * Scale read from preferences when the screen opens; compared with selectedScale to detect a
     * change.
     */
    private var sizeScale = 1f
    private var selectedScale = 1f
    override fun onCreate(savedInstanceState: Bundle?) {
        tag = "SetTextSizeActivity"
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_text_size)
        header.setTitle("字体大小设置")
        header.setBackViewOnClickListener { finish() }
        initView()
        setSwipeEnable(false)
    }

    fun initView() {
        sizeScale = AppPrefs.getTextScale(SetTextSizeActivity@this)
        // Each position sets both a preview size in dip and the scale that would be saved; for
        // example, position 1 gives 24dip and 1.15.
        findViewById<SelectedSeekBar>(R.id.seekbar).onSelectedChange = {
            when (it) {
                0 -> {
                    findViewById<BoldTextView>(R.id.tv_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    selectedScale = 1.0f
                }
                1 -> {
                    findViewById<BoldTextView>(R.id.tv_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                    selectedScale = 1.15f
                }
                2 -> {
                    findViewById<BoldTextView>(R.id.tv_text).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
                    selectedScale = 1.25f
                }
            }
        }
        // Exact float match: only 1, 1.15 or 1.25 moves the seekbar, and any other stored value
        // sets no position.
        when (sizeScale) {
            1f -> findViewById<SelectedSeekBar>(R.id.seekbar).setPos(0)
            1.15f -> findViewById<SelectedSeekBar>(R.id.seekbar).setPos(1)
            1.25f -> findViewById<SelectedSeekBar>(R.id.seekbar).setPos(2)
        }
        findViewById<TDTextView>(R.id.tv_next).setOnClickListener {
            // An unchanged selection only shows a toast, with no dialog and no restart.
            if (sizeScale == selectedScale) {
                ToastUtil.getInstance().showToast5("字体大小并未更改")
            } else {
                // Confirming stores selectedScale before restartApp so the relaunched screens read
                // the new value, then dismisses the dialog; cancel just cancels it.
                DialogFactory.createGeneralDialog(SetTextSizeActivity@ this, DialogInterface.OnClickListener { di, i ->
                    AppPrefs.setTextScale(SetTextSizeActivity@ this@SetTextSizeActivity, selectedScale)
                    restartApp()
                    di.dismiss()
                }, CancelClickListener, "提示", "新的字体大小需要重启软件才能生效", "确定", "取消")
            }
        }
    }

    // Closes all activities and relaunches the app so the new text scale takes effect
    private fun restartApp() {
        ToastUtil.getInstance().showToast5("正在重启，请稍后")
        ActivityMonitor.instance.finishAllActivities()
        startActivity(packageManager.getLaunchIntentForPackage(application.packageName))
    }
}
