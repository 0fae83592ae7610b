/*
 * Drives a live room's chat overlay. Incoming messages whose t_p is "3", "8", "15" or "19" join a
 * queue for a top banner that shows them one at a time. All other messages are gathered once per
 * second through a PublishSubject and appended to a RecyclerView on the main thread. The list
 * follows new items only while it rests at its bottom; otherwise a scroll-to-bottom hint fades in.
 * Typed comments from an InputBoxDialog and a timer heartbeat that fires every second both go out
 * through sendComment, and destroy stops the banner, the batching and the timers.
 */
package com.bokecc.live.controller

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.DeviceInfo
import com.bokecc.dance.views.SmallLevelHelper
import com.bokecc.live.adapter.LiveMessageAdapter
import com.bokecc.live.dialog.InputBoxDialog
import com.bokecc.live.helper.SocketClient
import com.bokecc.live.model.message.LiveReceiveMessage
import com.bokecc.live.model.message.LiveSendMessage
import com.bokecc.live.view.MenuView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * menuView and chatConnection may be null: without menuView the resting bottom margin falls back
 * to 63dp, and without chatConnection sendComment sends nothing.
 */
class LiveMessageController(
    private val context: Context,
    private val container: ViewGroup,
    private val menuView: MenuView?,
    private val roomId: String,
    private val chatConnection: SocketClient?,
    heartListener: LiveMessageAdapter.OnHeartListener?,
) {

    /**
     * Receives non-banner messages from onMessageReceived; the init block gathers them into
     * one-second lists so the adapter changes at most once per second instead of once per message.
     */
    private val messageSubject: io.reactivex.subjects.PublishSubject<LiveReceiveMessage> = io.reactivex.subjects.PublishSubject.create()

    val adapter = LiveMessageAdapter(context, roomId, heartListener)
    /**
     * Added to the keyboard height whenever the input dialog reports a positive height.
     */
    private val bottomMarginBase = context.resources.getDimensionPixelSize(R.dimen.margin_bottom_live_bottom_menu)
    private val messageList: RecyclerView = container.findViewById(com.ixdatia.fitness.R.id.liveMessageView)
    private val scrollToBottomView: View = container.findViewById(R.id.tv_to_bottom)
    /**
     * Read once at construction; banner messages whose uid matches this value jump to the front of
     * the queue.
     */
    private val ownUid = AccountUtils.getUserId()

    /**
     * Receives every bottom margin input: the keyboard height, or 0 when input ends. It defaults
     * to a no-op so updateBottomMargin can call it without a check.
     */
    private var callback: (Int) -> Unit = NoOpIntCallback

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    private var adapterMode: Boolean = false
    fun setAdapterMode(j: Boolean) {
        adapterMode = j
        adapter.setFollowEnabled(adapterMode)
    }

    fun setAdapterState(i: Int) {
        adapter.setDialogLevel(i)
    }

    private val paint = Paint()

    // 顶部显示消息
    private val bigLevelHelper: SmallLevelHelper
    private val inputDialog: InputBoxDialog

    init {
        messageList.setLayoutManager(LinearLayoutManager(scrollToBottomView.context, RecyclerView.VERTICAL, false))
        messageList.setAdapter(adapter)
        this.bigLevelHelper = SmallLevelHelper(
            context,
            container.findViewById<View>(R.id.ll_live_msg_top).findViewById(R.id.layout_big_level)
        )
        messageList.setItemAnimator(DefaultItemAnimator())
        messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)
                // Only the sign of the argument matters, so this asks whether the list can still
                // scroll down. autoScroll is therefore true exactly when the last item is in
                // reach, and appendMessages reads it to decide whether to follow new items.
                autoScroll = !view.canScrollVertically(20)
                if (autoScroll) {
                    if (scrollToBottomView.visibility == View.VISIBLE) {
                        ViewAnimUtils.fadeOut(scrollToBottomView)
                    }
                }
            }
        })
        scrollToBottomView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Jumps to the last item; the scroll listener then sets autoScroll and fades this
                // hint out.
                messageList.scrollToPosition(adapter.itemCount - 1)
            }
        })

        this.inputDialog = InputBoxDialog(context, R.style.TransparentDialog)
        inputDialog.setListener(object : InputBoxDialog.SendListener {

            override fun onSend(text: String) {
                // The typed text is wrapped as a JSON send message before it goes out. The list
                // then jumps to its end, and the margin returns to its resting value.
                sendComment(buildMessageJson(text))
                messageList.scrollToPosition(adapter.itemCount - 1)
                StatUtils.countEvent(context, "EVENT_ZHIBO_COMMENT")
                updateBottomMargin(0)
            }

            override fun onKeyboardHeight(height: Int) {
                updateBottomMargin(height)
            }

            override fun onCancel() {
                updateBottomMargin(0)
            }
        })

        // Collects messages in one-second windows and drops empty windows, so quiet periods cause
        // no UI work; each non-empty batch reaches appendMessages on the main thread.
        messageSubject
            .buffer(1000, TimeUnit.MILLISECONDS)
            .filter(NonEmptyListFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<List<LiveReceiveMessage>> {
                override fun accept(value: List<LiveReceiveMessage>) {
                    appendMessages(value)
                }
            })
    }

    /**
     * Sets t_p "1" plus the account's id, name and level and the device id; sendComment writes the
     * resulting JSON to the socket.
     */
    private fun buildMessageJson(s: String): String {
        val createLiveMessage = LiveSendMessage()
        createLiveMessage.t_p = "1"
        createLiveMessage.uid = AccountUtils.getUserId()
        createLiveMessage.uu = DeviceInfo.deviceId
        createLiveMessage.c = s
        createLiveMessage.n = AccountUtils.getUserName()
        createLiveMessage.l = AccountUtils.getLevel()
        return LiveSendMessage.toJson(createLiveMessage)
    }

    fun showInputDialog() {
        // The context must be an Activity or this cast throws. The dialog is stretched to the full
        // screen width and opened with the soft keyboard requested visible; if the dialog has no
        // window, nothing happens.
        val wm = (context as Activity).windowManager
        val dm = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(dm)
        if (inputDialog.getWindow() != null) {
            val p = inputDialog.getWindow()!!.attributes
            p.width = dm.widthPixels
            inputDialog.getWindow()!!.attributes = p
            inputDialog.setCancelable(true)
            inputDialog.getWindow()!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            inputDialog.show()
        }
    }

    fun hideInputDialog() {
        // Resets the margin only when the dialog was open, so a repeated call changes nothing.
        if (inputDialog.isShowing) {
            inputDialog.dismiss()
            updateBottomMargin(0)
        }
    }

    private fun updateBottomMargin(margin: Int) {
        setContainerMargin(margin)
        callback(margin)
    }

    private fun setContainerMargin(margin: Int) {
        val layoutParams = container.layoutParams as ViewGroup.MarginLayoutParams
        // Example: a 700px keyboard with a 40px base gives a 740px bottom margin. Zero or a
        // negative value restores the resting margin, which is the height of menuView's first
        // child, or 63dp when there is no menuView.
        if (margin > 0) {
            layoutParams.bottomMargin = margin + bottomMarginBase
        } else {
            layoutParams.bottomMargin =
                if (menuView != null) menuView.getChildAt(0).height else ScreenUtils2.dpToPx(container.context, 63f)
        }
        container.setLayoutParams(layoutParams)
    }

    fun setListAlignTop(alignTop: Boolean) {
        // The cast assumes the list's parent is a FrameLayout; requestLayout makes the new gravity
        // take effect.
        if (alignTop) {
            (messageList.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.TOP
        } else {
            (messageList.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM
        }
        messageList.requestLayout()
    }

    fun sendComment(value: String) {
        // Nothing is sent when offline or when there is no socket, and empty values are never
        // sent. A disconnected socket is torn down and reconnected instead, and the value is
        // dropped rather than queued, so a comment or heartbeat sent during an outage is lost.
        if (NetWorkHelper.isNetworkAvailable(context)) {
            if (chatConnection != null && chatConnection.getWebSocket() != null) {
                if (chatConnection.getWebSocket().isConnected()) {
                    if (!TextUtils.isEmpty(value)) {
                        chatConnection.getWebSocket().sendText(value)
                        Log.d("local_send_msg", value)
                    }
                } else {
                    chatConnection.getWebSocket().disconnect()
                    chatConnection.getWebSocket().connect()
                }
            }
        }
    }

    /**
     * Setting it true hides the hint at once and keeps appendMessages from fading it back in.
     * Setting it false only clears the flag.
     */
    var bottomTipHidden: Boolean = false
        set(value) {
            if (value) {
                scrollToBottomView.visibility = View.GONE
            }
            field = value
        }

    /**
     * Posted two seconds after a banner appears. It slides the banner out, marks it INVISIBLE once
     * the animation ends, and then pulls the next queued banner, which chains the queue one
     * message after another.
     */
    private val hideTopRunnable = object : Runnable {
        override fun run() {
            if (container.findViewById<View>(R.id.ll_live_msg_top).visibility == View.VISIBLE) {
                ViewAnimUtils.slideOut(container.findViewById<View>(R.id.ll_live_msg_top)) {
                    container.findViewById<View>(R.id.ll_live_msg_top).visibility = View.INVISIBLE
                    if (pendingMessages.size > 0) {
                        showNextMessage()
                    }
                }
            }
        }
    }

    private fun showNextMessage() {
        // After destroy, no further banner is scheduled.
        if (stopped) return
        // Posted so the check runs on the UI thread. A banner already on screen turns this into a
        // no-op, and hideTopRunnable calls back here when that banner leaves.
        container.post(object : Runnable {
            override fun run() {
                if (container.findViewById<View>(R.id.ll_live_msg_top).visibility != View.VISIBLE && pendingMessages.size > 0) {
                    // Removed under the same lock that onMessageReceived takes to add entries.
                    val msg = synchronized(pendingMessages) {
                        pendingMessages.removeFirst()
                    }
                    // fam messages win over isJinzhu messages. isJinzhu messages also show the
                    // left decoration image, and all other messages get the plain shape.
                    if (msg.fam != null) {
                        container.findViewById<View>(R.id.ll_live_msg_top)
                            .setBackgroundResource(R.drawable.bg_live_special_enter2)
                        container.findViewById<ImageView>(R.id.iv_special_left_bg).visibility = View.GONE
                    } else if (msg.isJinzhu()) {
                        container.findViewById<View>(R.id.ll_live_msg_top)
                            .setBackgroundResource(R.drawable.bg_live_special_enter)
                        container.findViewById<ImageView>(R.id.iv_special_left_bg).visibility = View.VISIBLE
                    } else {
                        container.findViewById<View>(R.id.ll_live_msg_top).setBackgroundResource(R.drawable.shape_cca96705)
                        container.findViewById<ImageView>(R.id.iv_special_left_bg).visibility = View.GONE
                    }

                    if (msg.fam != null) {
                        container.findViewById<LinearLayout>(R.id.ll_fam).visibility = View.VISIBLE
                        container.findViewById<TextView>(R.id.tv_fam_mark).text = msg.fam!!.mark
                        container.findViewById<TextView>(R.id.tv_fam_num).text = msg.fam!!.num
                    } else {
                        container.findViewById<LinearLayout>(R.id.ll_fam).visibility = View.GONE
                    }

                    val t_p = msg.getT_p()
                    ViewAnimUtils.slideIn(container.findViewById<View>(R.id.ll_live_msg_top))
                    // A missing or non-numeric l falls back to level 1; for example "abc" gives 1
                    // and "12" gives 12.
                    val level = msg.l?.toIntOrNull() ?: 1
                    bigLevelHelper.setLevel(level)
                    var text = msg.c
                    // For t_p "3", n is prefixed to the text with three spaces and iv_dl_icon is
                    // shown; other types show only the text.
                    if (t_p == "3") {
                        text = msg.n + "   " + text
                    }
                    container.findViewById<View>(R.id.ll_live_msg_top)
                        .findViewById<TextView>(R.id.tv_msg_content)
                        .setText(text)
                    container.findViewById<View>(R.id.ll_live_msg_top)
                        .findViewById<TextView>(R.id.tv_msg_content)
                        .setSingleLine(true)
                    container.findViewById<View>(R.id.ll_live_msg_top)
                        .findViewById<ImageView>(R.id.iv_dl_icon).visibility =
                        if (t_p == "3") View.VISIBLE else View.GONE
                    if (container.findViewById<View>(R.id.ll_live_msg_top).visibility != View.VISIBLE) {
                        ViewAnimUtils.slideIn(container.findViewById<View>(R.id.ll_live_msg_top))
                    }
                    // The hide runs after two seconds and then triggers the next queued banner.
                    container.postDelayed(hideTopRunnable, 2000)
                }
            }
        })
    }

    private fun appendMessages(list: List<LiveReceiveMessage>) {
        (context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                // Passes the current follow state along with the batch; the whole data set is then
                // redrawn.
                adapter.addMessages(list, autoScroll)
                adapter.notifyDataSetChanged()
                // While following, the hint hides and the list jumps to the new last item; when
                // scrolled up, the hint fades in unless bottomTipHidden is set.
                if (autoScroll) {
                    scrollToBottomView.visibility = View.GONE
                    messageList.scrollToPosition(adapter.itemCount - 1)
                } else if (!bottomTipHidden) {
                    ViewAnimUtils.fadeIn(scrollToBottomView)
                }
            }
        })
    }

    /**
     * Starts true so the first batch lands in view; only the scroll listener changes it afterward.
     */
    private var autoScroll = true

    /**
     * Every add and remove locks on this list itself.
     */
    private val pendingMessages = LinkedList<LiveReceiveMessage>()

    private var stopped = false
    /**
     * Stops new banners, completes the subject so the buffered subscription ends, and cancels the
     * heartbeat timer and task.
     */
    fun destroy() {
        stopped = true
        container.removeCallbacks(hideTopRunnable)
        messageSubject.onComplete()
        stopTimers()
    }

    private fun stopTimers() {
        heartbeatTimer?.cancel()
        heartbeatTask?.cancel()
    }

    fun clearMessages() {
        adapter.clearMessages()
        adapter.notifyDataSetChanged()
    }

    fun onMessageReceived(message: LiveReceiveMessage) {
        val t_p = message.getT_p()
        var specialMsg = false
        if (t_p != null) {
            // 这些类型进入顶部消息队列,其余进入列表
            when (t_p) {
                "3", "8", "15", "19" -> specialMsg = true
            }
        }
        if (specialMsg) {
            synchronized(pendingMessages) {
                // The queue is capped at 100 entries, but isJinzhu messages are accepted even past
                // the cap. Messages from the current user go to the front so they show next.
                if (message.isJinzhu() || pendingMessages.size < 100) {
                    if (ownUid == message.uid) {
                        pendingMessages.addFirst(message)
                    } else {
                        pendingMessages.add(message)
                    }
                }
            }
            // Called even when the message was dropped, so an idle banner picks up whatever is
            // already queued.
            showNextMessage()
        } else {
            // All other types, including a null t_p, go to the one-second batching.
            messageSubject.onNext(message)
        }
    }

    private var heartbeatTask: TimerTask? = null
    private var heartbeatTimer: Timer? = Timer()
    /**
     * Any running task and timer are cancelled, and a fresh Timer is made, because a cancelled
     * Timer cannot schedule again. The new task fires at once and then every 1000 ms.
     */
    fun startHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask!!.cancel()
        }
        if (heartbeatTimer != null) {
            heartbeatTimer!!.cancel()
            heartbeatTimer = Timer()
        }
        heartbeatTask = HeartbeatTask(this)
        heartbeatTimer!!.schedule(heartbeatTask!!, 0, 1000)
    }

    private class HeartbeatTask(controller: LiveMessageController) : TimerTask() {
        /**
         * Held weakly so the timer thread does not keep a discarded controller alive; once that
         * controller is collected, run sends nothing.
         */
        private val controllerRef = WeakReference<LiveMessageController>(controller)

        private fun buildHeartbeatJson(): String {
            val createLiveMessage = LiveSendMessage()
            // A heartbeat is a send message with only t_p "6" set.
            createLiveMessage.t_p = "6"
            return LiveSendMessage.toJson(createLiveMessage)
        }

        override fun run() {
            if (controllerRef.get() != null) {
                Log.d("Heartbeat_msg", "heart ： ------")
                val controller = controllerRef.get()
                if (controller != null) {
                    controller.sendComment(buildHeartbeatJson())
                }
            }
        }
    }
}
