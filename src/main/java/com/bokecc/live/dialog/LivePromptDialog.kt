/*
 * Shows a centred prompt that only its ok button can close. It fills in a description and a title,
 * "警告" with an icon for type 1 and "通知" otherwise. A positive timeout starts a countdown on that
 * button and keeps it disabled until the countdown ends. showWithData may run before the content
 * view exists: the data then waits in reservedData until onCreate applies it, and later calls
 * apply it at once.
 */
package com.bokecc.live.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.dance.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit
import android.widget.TextView

class LivePromptDialog(context: Context): AlertDialog(context, R.style.CustomProgressDialog) {

    private var dismissDisposable: Disposable? = null
    private var reservedData: PromptData? = null
    /**
     * Set only in onCreate and decides whether showWithData applies data now or stores it.
     */
    @Volatile private var created = false

    data class PromptData(val text: String?, val timeout: Int, val type: Int)

    public fun showWithData(data: PromptData) {
        if (created) {
            doSetData(data)
        } else {
            this.reservedData = data
        }
        /**
         * On the first call show() runs onCreate, which picks up reservedData.
         */
        show()
    }

    private fun doSetData(data: PromptData) {
        findViewById<TextView>(R.id.tv_description)?.text = data.text
        if (data.type == 1) {
            findViewById<TextView>(R.id.tv_warming)?.text = "警告"
            findViewById<TextView>(R.id.tv_warming)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_warming_title, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.tv_warming)?.text = "通知"
            findViewById<TextView>(R.id.tv_warming)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        if (data.timeout > 0) {
            // Any earlier countdown is disposed first so two timers never write to the button.
            AutoDisposeUtils.dispose(dismissDisposable)
            // countdown ticks once per second; the ok button stays disabled until it completes
            dismissDisposable = Flowable.intervalRange(1L, data.timeout + 1L, 0L, 1L, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ remaining: Long ->
                        val left = data.timeout - remaining
                        // left is timeout minus the tick value; ticks start at 1 with no initial
                        // delay, so a timeout of 3 shows "（2）" at once.
                        findViewById<TextView>(R.id.tv_ok)?.text = "我知道了（${left}）"
                        findViewById<TextView>(R.id.tv_ok)?.isEnabled = false
                    }, { _: Throwable -> }, {
                        findViewById<TextView>(R.id.tv_ok)?.text = "我知道了"
                        findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
                    })
        } else {
            // A zero or negative timeout stops any running countdown and enables the button
            // straight away.
            AutoDisposeUtils.dispose(dismissDisposable)
            findViewById<TextView>(R.id.tv_ok)?.text = "我知道了"
            findViewById<TextView>(R.id.tv_ok)?.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_prompt)
        created = true

        // Stored data is applied only after setContentView, since before that doSetData's lookups
        // return null and would change nothing.
        val data = reservedData
        if (data != null) {
            doSetData(data)
        }

        val window = window
        val wl = window!!.attributes
        window.setGravity(Gravity.CENTER )
        wl.width = RelativeLayout.LayoutParams.MATCH_PARENT
        wl.height = RelativeLayout.LayoutParams.MATCH_PARENT
        wl.dimAmount = 0.3f
        window.attributes = wl
        // Back presses and outside touches are ignored, so only tv_ok dismisses the prompt.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener {
            dismiss()
        }
    }
}
