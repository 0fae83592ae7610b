/*
 * Shows a short message in a centered dialog that is non-focusable and non-touchable, and hides it
 * after 4 or 7 seconds. show stores the message and duration type. showInternal then fills the
 * layout, dismisses any earlier display, shows the dialog and schedules dismissTask on the
 * handler. cancel makes the instance permanently inert. reportClose dismisses the dialog and sets
 * a flag that blocks further cancel and reportClose calls until resume clears it. It also repeats
 * the text as a regular toast when called within 100 ms of showing.
 */
package com.bokecc.basic.utils.popup

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R

class PopupToast(context: Context) {

    /**
     * Once this is true, showInternal and dismiss both return early, so the dialog is never shown
     * or hidden again.
     */
    private var cancelled = false
    /**
     * Only cancel and reportClose check this flag; showing ignores it.
     */
    private var suppressed = false
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construct this on a
     * thread that has one, normally the main thread.
     */
    private val handler = Handler()
    private val dismissTask = Runnable { dismiss() }
    /**
     * Used only for the 100 ms check in reportClose; it stays 0 until the first show.
     */
    private var showTime: Long = 0
    private var message: String = ""
    private var fullScreen = false
    private var durationType: Int = 0
    private val dialog: Dialog
    private var view: View? = null
    private var icon: ImageView? = null
    private var textView: TextView? = null

    init {
        val inflater = LayoutInflater.from(context)
        dialog = Dialog(context, R.style.popuptoast_dialog)
        // Any failure while inflating or setting up the window is swallowed; the dialog object
        // still exists.
        try {
            view = inflater.inflate(R.layout.popup_toast, null)

            icon = view!!.findViewById<View>(R.id.icon) as ImageView
            textView = view!!.findViewById<View>(R.id.text) as TextView
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val width = windowManager.defaultDisplay.width
            // Caps the text at 75% of the screen width minus 80 px; for example, a 1080 px screen
            // gives 730 px.
            val maxWidth = (width * 0.75 - 80).toInt()
            textView!!.maxWidth = maxWidth

            dialog.setContentView(view!!)
            // With these three flags, touches and key input pass through to the window underneath,
            // like a toast.
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog.window!!.addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            dialog.window!!
                    .setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setGravity(Gravity.CENTER)

            val animStyle = R.style.popuptoast_dialog_anim
            dialog.window!!.setWindowAnimations(animStyle)
        } catch (e: Throwable) {
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("InlinedApi")
    private fun applyFullScreen() {
        // Jelly Bean and later use immersive system UI flags, while older versions set the
        // window's fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dialog.window!!.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * durationType 1 means 7 s and any other value means 4 s. textSize is in dp and is ignored
     * when it is 0 or less.
     */
    fun show(message: String, textSize: Float, durationType: Int = 0, gravity: Int = Gravity.CENTER) {
        this.message = message
        this.durationType = durationType
        // show passes 0 for both resource ids, so the icon is hidden and the text comes from
        // message.
        this.showInternal(0, 0, message, durationType, gravity, textSize)
    }

    private fun showInternal(iconRes: Int, textRes: Int, text: String?, durationType: Int, gravity: Int, textSize: Float) {
        val duration = if (durationType == 1) 7000L else 4000L
        // duration is always 4000 or 7000, so in practice only cancelled stops here.
        if (cancelled || duration <= 0) {
            return
        }
        if (iconRes > 0) {
            icon!!.setImageResource(iconRes)
            icon!!.visibility = View.VISIBLE
        } else {
            icon!!.visibility = View.GONE
        }

        var hasText = false
        if (textRes > 0) {
            textView!!.setText(textRes)
            hasText = true
        } else if (!TextUtils.isEmpty(text)) {
            textView!!.text = text
            hasText = true
        }

        if (textSize > 0) {
            textView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
        }

        // With no resource and empty text, nothing is shown, and any current dialog and its timer
        // are left alone.
        if (!hasText) {
            // no visuals
            return
        }

        // Removing the pending task and dismissing first restarts the timer, so each new message
        // gets its full duration.
        handler.removeCallbacks(dismissTask)
        dismiss()
        try {
            dialog.window!!.setGravity(gravity)

            if (fullScreen) {
                this.applyFullScreen()
            }

            dialog.show()

            handler.postDelayed(dismissTask, duration)
        } catch (e: Exception) {
            // ignore
        }

        // Set even when showing threw.
        showTime = System.currentTimeMillis()
    }


    /**
     * cancel the toast; once cancelled it is neither shown nor dismissed again
     */
    fun cancel() {
        if (!cancelled && !suppressed) {
            handler.removeCallbacks(dismissTask)
            // dismiss must run before cancelled is set, because dismiss returns early once
            // cancelled is true.
            dismiss()
            cancelled = true
        }
    }

    /**
     * dismiss and suppress the toast; if it was shown less than 100 ms ago,
     * show the message again as a regular toast.
     */
    fun reportClose() {
        if (!cancelled && !suppressed) {
            handler.removeCallbacks(dismissTask)
            dismiss()
            suppressed = true
            // For example, reportClose 60 ms after show repeats the message through ToastUtil,
            // while at 150 ms it does not.
            if (System.currentTimeMillis() - showTime < 100) {
                ToastUtil.getInstance().showToast3(message, durationType, true)
            }
        }
    }

    /**
     * restore suppressed pop
     */
    fun resume() {
        suppressed = false
    }

    /**
     * real dismiss dialog
     */
    fun dismiss() {
        // After cancel, this becomes a no-op.
        if (cancelled) {
            return
        }

        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            // ignore
        }

    }

    /**
     * Same as show with centered gravity.
     */
    fun showDefault(message: String, textSize: Float, durationType: Int) {
        this.show(message, textSize, durationType)
    }

    companion object {

    }
}
