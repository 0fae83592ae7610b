/*
 * Drives the comment input dialog for one video. It checks login and a bound phone number, opens a
 * DanceInputTextDialog, validates the typed text and hands it to CommentViewModel as either a new
 * comment or a reply. The choice rests on the edit text's tag, which a reply action fills with the
 * target comment id. Row actions from the comment list come in through the listener inside extra
 * and are routed by an integer code. Results return through the view model streams subscribed in
 * init, which close the loading dialog, clear the in-flight flags and, for isMultiAction results,
 * reset the input.
 */
package com.bokecc.dance.player.comment

import android.text.TextUtils
import android.view.View
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.DanceInputTextDialog
import com.bokecc.dance.player.callbacks.PlayerLayoutListener
import com.bokecc.live.errorMessage
import com.tencent.bugly.crashreport.CrashReport

class CommentInputHelper(
    val activity: BaseActivity,
    private val viewModel: CommentViewModel,
    var videoId: String,
    private val video: TDVideoModel? = null,
    private val type: Int = 0,
    private val source: Int = 4,
    private val isFullScreen: Boolean = false,
    private val isScheme: Boolean = false
) {

    /**
     * Recreated on every showInputDialog call; the listener and resetInput dereference it with !!,
     * so they rely on a dialog having been shown first.
     */
    private var inputDialog: DanceInputTextDialog? = null

    /**
     * Created on the first submit and reused afterwards; its mode argument is 1 in fullscreen and
     * 0 otherwise.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set in sendReply and cleared only by a replyResults event, so at most one reply is in
     * flight.
     */
    private var isSendingReply: Boolean = false

    /**
     * Set in sendNewComment and cleared only by a sendResults event, so at most one new comment is
     * in flight.
     */
    private var isSendingComment: Boolean = false

    /**
     * Checked in validateReply: a message of 800 characters passes and one of 801 is refused.
     */
    private val maxLength: Int = 800

    /**
     * Text saved from a dismissed dialog so the next showInputDialog can put it back; resetInput
     * empties it.
     */
    private var replyPrefix: String = ""

    /**
     * String form of the edit text's tag, saved before the dialog is dismissed so showInputDialog
     * can restore the reply target.
     */
    private var replyTag: String = ""

    /**
     * Passed to setAtEnabled on every new dialog; onFullscreenChanged overwrites it with the
     * fullscreen value.
     */
    private var keyboardEnabled = true

    /**
     * Given to prefillAtUser when text is restored, and emptied by resetInput.
     */
    private val extraParams = hashMapOf<String, String>()

    /**
     * Called at the end of resetInput, after the dialog has been dismissed.
     */
    var onDismiss: () -> Unit = {}

    /**
     * Shares the view model's comments list with the list UI, so both work on the same rows;
     * authorID receives this helper's type.
     */
    val extra = CommentExtra().apply {
        list = viewModel.comments
        authorID = this@CommentInputHelper.type
        isScheme = this@CommentInputHelper.isScheme
        action = object : CommentActionListener {
            override fun onCommentChanged(type: Int, commentUIData: CommentUIData, parentPos: Int) {
                // Code 0 targets a reply, 3 blacklists the commenter's uid and 4 opens the report
                // screen for the comment; any other code does nothing.
                when (type) {
                    0 -> this@CommentInputHelper.setReplyTarget(commentUIData)
                    1 -> this@CommentInputHelper.praiseComment(commentUIData)
                    2 -> this@CommentInputHelper.cancelPraise(commentUIData)
                    3 -> this@CommentInputHelper.blockUser(commentUIData)
                    4 -> this@CommentInputHelper.openCommentSource(commentUIData)
                }
            }
        }
    }

    private val listener = object : PlayerLayoutListener {

        // Saves the dialog's tag and text so a later showInputDialog can restore them, dismisses
        // the dialog, then opens the at-fans picker for the logged-in user, or the login screen
        // otherwise.
        override fun onFullscreenChanged(fullscreen: Boolean) {
            keyboardEnabled = fullscreen
            if (inputDialog!!.editText.tag != null) {
                replyTag = inputDialog!!.editText.tag.toString()
            }
            replyPrefix = inputDialog!!.editText.text.toString()
            inputDialog!!.dismiss()
            if (AccountUtils.isLoggedIn()) {
                IntentUtils.openAtFans(activity, AccountUtils.getUserId())
            } else {
                IntentUtils.showLogin(activity)
            }
        }

        // The dialog's send action; the text goes through login, network and length checks before
        // anything is submitted.
        override fun onMessage(message: String) {
            sendComment(message)
        }

        override fun onLayoutChanged(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
        }

        // When the dialog reports it is visible, it is closed 200 ms later after hiding the
        // keyboard and saving the typed text into replyPrefix; exceptions are reported to Bugly
        // instead of propagating.
        override fun onStateChanged(visible: Boolean, isSending: Boolean) {
            if (visible) {
                // Handler() with no argument binds to the calling thread's looper, so this
                // callback must arrive on a thread that has one, such as the main thread.
                android.os.Handler().postDelayed({
                    try {
                        AppLogger.debug("DanceInputTextDialog", " 消失 22 ")
                        CommonUtils.hideKeyboard(activity)
                        this@CommentInputHelper.replyPrefix = inputDialog!!.editText.text.toString()
                        inputDialog!!.dismiss()
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                    }
                }, 200)
            }
        }
    }

    init {
        // Both branches hide the loading dialog and clear isSendingComment so another comment can
        // be sent; only the isMultiAction branch also clears and dismisses the input.
        viewModel.sendResults.subscribe {
            when {
                it.isDeferredAction -> {
                    ToastUtil.instance.showToast5(it.errorMessage())
                    if (loadingDialog?.isShowing == true) {
                        loadingDialog?.dismiss()
                    }
                    isSendingComment = false
                }
                it.isMultiAction -> {
                    ToastUtil.instance.showToast5(it.errorMessage())
                    if (loadingDialog?.isShowing == true) {
                        loadingDialog?.dismiss()
                    }
                    isSendingComment = false
                    resetInput(true)
                }
            }
        }

        // Mirrors the comment handler for replies, clearing isSendingReply instead.
        viewModel.replyResults.subscribe {
            when {
                it.isDeferredAction -> {
                    ToastUtil.instance.showToast5(it.errorMessage())
                    if (loadingDialog?.isShowing == true) {
                        loadingDialog?.dismiss()
                    }
                    isSendingReply = false
                }
                it.isMultiAction -> {
                    ToastUtil.instance.showToast5(it.errorMessage())
                    if (loadingDialog?.isShowing == true) {
                        loadingDialog?.dismiss()
                    }
                    isSendingReply = false
                    resetInput(false)
                }
            }
        }

        // Delete results only show their message; no flag, dialog or input state is changed.
        viewModel.deleteResults.subscribe {
            when {
                it.isDeferredAction -> {
                    ToastUtil.instance.showToast5(it.errorMessage())
                }
                it.isMultiAction -> {
                    ToastUtil.instance.showToast5(it.errorMessage())
                }
            }
        }
    }

    /**
     * A logged-out user is sent to login, and a user with no stored mobile number is told to bind
     * one and taken to the binding screen; otherwise the dialog opens with no first message.
     */
    fun openInputDialog() {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity)
            return
        }
        if (TextUtils.isEmpty(AppPrefs.getMobileNo(activity))) {
            ToastUtil.instance.showToast5("请绑定手机号后才能评论哦")
            IntentUtils.openBindPhoneNew(activity, false, -1)
            return
        }

        showInputDialog("", extraParams)
    }

    private fun sendComment(message: String) {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity)
            return
        }
        // Without a network a notice dialog is shown whose click handler is empty, and nothing is
        // sent.
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            DialogFactory.createGeneralDialog(activity, { _, _ ->

            }, null, "提示", "请确认你的网络是否连接？", "知道了", "")
            return
        }
        // submitComment checks the network a second time before showing the loading dialog.
        if (validateReply(message)) {
            submitComment(message)
        }
    }

    /**
     * A row with no comment model is ignored; setting the tag after showInputDialog overrides any
     * replyTag it restored, so the clicked comment becomes the reply target.
     */
    private fun setReplyTarget(commentUIData: CommentUIData) {
        val comment = commentUIData.comment ?: return
        showInputDialog("", extraParams)
        inputDialog!!.editText.hint = "回复 ：${comment.name}"
        inputDialog!!.editText.tag = comment.cid
    }

    private fun showInputDialog(firstMessage: String, extraParams: HashMap<String, String>?) {
        // The dialog style follows the fullscreen flag fixed at construction.
        val style = if (isFullScreen) com.bokecc.dance.R.style.Dialog_Fullscreen else com.bokecc.dance.R.style.TransparentDialog
        inputDialog = DanceInputTextDialog(activity, style)
        inputDialog!!.setAtEnabled(keyboardEnabled)
        inputDialog!!.setInputListener(listener)
        // All steps below run only when the dialog has a window; without one the dialog is never
        // shown.
        inputDialog!!.window?.let {
            inputDialog!!.setCancelable(true)
            inputDialog!!.show()
            // The saved reply target is restored whenever one is held.
            if (!TextUtils.isEmpty(replyTag)) {
                inputDialog!!.editText?.tag = replyTag
            }
            // Example: replyPrefix "@A" with firstMessage "hi" gives "@A hi"; with no prefix the
            // text is just "hi".
            if (!TextUtils.isEmpty(firstMessage)) {
                var cmt = ""
                if (!TextUtils.isEmpty(replyPrefix)) {
                    cmt += replyPrefix + " " + firstMessage
                } else {
                    cmt += firstMessage
                }

                inputDialog!!.prefillAtUser(cmt, extraParams)
            } else if (!TextUtils.isEmpty(replyPrefix)) {
                if (extraParams != null && extraParams.size > 0) {
                    inputDialog!!.prefillAtUser(replyPrefix, extraParams)
                } else {
                    inputDialog!!.editText.setText(replyPrefix)
                }
            }
        }
    }

    /**
     * Empty text asks for content and text over maxLength shows the limit; both return false, so
     * nothing is sent.
     */
    private fun validateReply(message: String): Boolean {
        when {
            TextUtils.isEmpty(message) -> {
                ToastUtil.instance.showToast5("请输入回复内容")
                return false
            }
            message.length > maxLength -> {
                ToastUtil.instance.showToast5("字数不能超过" + maxLength + "哦")
                return false
            }
            else -> return true
        }
    }

    private fun submitComment(message: String) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.instance.showToast5("请检查网络")
            return
        }

        // The loading dialog stays up until a send or reply result dismisses it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(activity, if (isFullScreen) 1 else 0)
        }
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }

        // A null tag means no reply target was chosen, so the text becomes a new comment; any
        // other tag is read as the target comment id.
        val isCreateComment: Boolean
        val tagOfEdit = inputDialog?.editText?.tag
        isCreateComment = tagOfEdit == null
        if (isCreateComment) {
            sendNewComment(message)
        } else {
            val cid: String = inputDialog?.editText?.tag?.toString() ?: ""

            // a tag of "-1" is sent as a new comment instead of a reply
            if (cid == "-1") {
                sendNewComment(message)
            } else {
                sendReply(message, cid)
            }
        }
    }

    private fun sendReply(message: String, cid: String) {
        // A second tap while a reply is pending is dropped until replyResults clears the flag.
        if (isSendingReply) {
            return
        }
        isSendingReply = true
        viewModel.replyComment(cid, message)
    }

    private fun sendNewComment(message: String) {
        // The type is sent as a string along with the video id and the text.
        if (isSendingComment) {
            return
        }
        isSendingComment = true
        viewModel.sendComment(videoId, message, type.toString())
    }

    // Action 1 is CommentVH's confirmed delete ("确定要删除吗？"), so this sends a delete despite its
    // name; praise is action 2.
    private fun praiseComment(commentUIData: CommentUIData) {
        if (!NetWorkHelper.isNetworkAvailable(activity)) {
            ToastUtil.instance.showToast5("请检查网络")
            return
        }
        viewModel.deleteComment(videoId, commentUIData)
    }

    /**
     * Forwards to the view model's praise call with the current videoId.
     */
    private fun cancelPraise(commentUIData: CommentUIData) {
        viewModel.praiseComment(videoId, commentUIData)
    }

    private fun blockUser(commentUIData: CommentUIData) {
        // Returns silently when the comment or its uid is null.
        val comment = commentUIData.comment ?: return
        val uid = comment.uid ?: return
        viewModel.blackComment(uid)
    }

    private fun openCommentSource(commentUIData: CommentUIData) {
        // Passes the comment id, which may be null, together with this helper's source value (4 by
        // default) to the report screen.
        IntentUtils.openReport(activity, commentUIData.comment?.cid, source)
    }

    /**
     * Returns the input to its empty state: clears the extra params and stored comment prefs,
     * hides the keyboard, empties the text, restores the default hint, drops the reply target from
     * both the tag and replyTag, then dismisses the dialog and calls onDismiss.
     */
    private fun resetInput(clearExtraParams: Boolean) {
        if (extraParams.size > 0) {
            extraParams.clear()
        }
        AppPrefs.clearCommentPrefs()
        InputMethodUtils.getKeyboardHelper().hideKeyboard(activity)
        inputDialog!!.editText.setText("")
        inputDialog!!.editText.hint = "说点什么吧"
        inputDialog!!.editText.tag = null
        replyTag = ""
        replyPrefix = ""
        inputDialog!!.dismiss()
        onDismiss()
    }

}
