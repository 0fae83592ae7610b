/*
 * Shows a bottom-anchored, dimmed dialog announcing received coins as "x" plus the count, with
 * optional custom text. Call setContent before the dialog is shown, because onCreate reads the
 * stored text only once. Tapping the root view, the back key or an outside tap all dismiss it.
 * Every dismissal then checks the login state and starts the login screen for a result when the
 * user isn't logged in.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.dance.R
import com.bokecc.dance.activity.LoginActivity
import com.bokecc.dance.app.BaseActivity
import kotlinx.android.synthetic.main.dialog_live_receive_coin.*

class ReceiveCoinDialog(private val activity: BaseActivity, private val count: Int = 1) : Dialog(activity, R.style.NewDialog) {

    companion object {
        private val TAG = this.javaClass.name
    }

    private val handler = Handler()

    private var content: String? = null

    private var disposable: io.reactivex.disposables.Disposable? = null

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_receive_coin)
        val window = window
        if (window != null) {
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.55f
            window.setGravity(Gravity.BOTTOM)
            window.attributes = params
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // With the default count of 1 this reads "x1".
            tv_count.setText("x$count")
            // Custom text replaces the layout's text only when setContent stored a non-empty value
            // before creation.
            if (!content.isNullOrEmpty() && content!!.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_content).text = content
            }
            // Any tap on the root closes the dialog, which runs the login check in the dismiss
            // listener.
            ll_root.setOnClickListener {
                dismiss()
            }
        }

        // Asks the user to log in once the dialog is gone
        setOnDismissListener {
            if (!AccountUtils.isLoggedIn()) {
                val intent = Intent(activity, LoginActivity::class.java)
                // Request code 1 is what the activity receives back in onActivityResult.
                activity.startActivityForResult(intent, 1)
            }
        }
    }

    // Null or empty text is ignored and any earlier content is kept. It returns this so the call
    // can be chained before show.
    fun setContent(text: String?): ReceiveCoinDialog {
        if (!text.isNullOrEmpty()) {
            content = text
        }
        return this
    }

    override fun dismiss() {
        super.dismiss()
        AutoDisposeUtils.dispose(disposable)
    }
}
