/*
 * Shows a panel that slides in from the left with a gift sender's avatar, name and gift
 * description, and may offer a button to follow that sender. show fills the views, starts the
 * slide-in, fetches the sender's follow state and subscribes to the view model's follow events;
 * dismiss slides the panel out and drops that subscription. The isShowing flag is shared by show,
 * the dismiss animation's end and the user-info callback, so results that arrive late never change
 * a panel that has already been hidden.
 */
package com.bokecc.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.live.helper.InputFilters
import com.bokecc.live.model.GiftAnimModel
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.datasdk.model.SimpleUserInfo
import io.reactivex.disposables.Disposable

class GiftSenderInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    /**
     * The context is cast to FragmentActivity when the view is constructed, so the view must be
     * inflated in such an activity; only the ViewModel lookup is deferred, and it is scoped to
     * that activity.
     */
    private val viewModel: CommonLiveViewModel by (context as FragmentActivity).let { activity ->
        lazy { ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java) }
    }
    private var mContext: Context? = null
    /**
     * True from show until dismiss; read by the slide-out end listener and by the user-info
     * callback.
     */
    private var isShowing = false
    /**
     * Follow-event subscription for the sender currently shown; replaced on every show and
     * released on dismiss.
     */
    private var disposable: Disposable? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        this.mContext = context
        LayoutInflater.from(context).inflate(R.layout.layout_live_gift_giver, this)
        // swallow clicks on the panel itself
        setOnClickListener {
        }
    }

    fun show(giftInfo: GiftAnimModel) {

        // Hidden up front so a follow button left from the previous sender does not linger while
        // the new lookup is pending.
        findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
        getUserInfo(giftInfo)
        if (giftInfo.isJinzhu) {
            setBackgroundResource(R.drawable.bg_live_special_enter)
            findViewById<ImageView>(R.id.iv_special_left_bg).visibility = View.VISIBLE
        } else {
            setBackgroundResource(R.drawable.shape_cca96705)
            findViewById<ImageView>(R.id.iv_special_left_bg).visibility = View.GONE
        }
        ImageLoader.loadUrlFromContext(mContext, TextFormatUtils.addApiHost(giftInfo.avatar)).placeholder(R.drawable.default_round_head).circleCrop().into(findViewById<ImageView>(R.id.iv_avatar))
        // The filter is installed before the text is set so that the name passes through the
        // length filter with limit 24.
        findViewById<TextView>(R.id.tv_user_name).filters = arrayOf(InputFilters.createLengthFilter(24))
        findViewById<TextView>(R.id.tv_user_name).text = giftInfo.name
        findViewById<TextView>(R.id.tv_gift_name).text = giftInfo.description
        visibility = View.VISIBLE
        // Width is 0 before the first layout pass, so the first show appears in place; later shows
        // slide from -width to 0 over 300 ms.
        if (width != 0) {
            ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -width * 1f, 0f).setDuration(300L).start()
        }
        isShowing = true
        // Drops the previous sender's subscription so only events for the sender now shown can
        // hide the button.
        AutoDisposeUtils.dispose(disposable)
        // For example, giftId "12" and userId "12345" give "345"; a userId not starting with the
        // giftId gives null and no subscription.
        val userId = giftInfo.userId?.extractString(giftInfo.giftId)
        if (userId != null) {
            disposable = viewModel.followSource.observe().filter {
                it.isMultiAction() && it.result?.first == userId
            }.subscribe {
                findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
            }
        }
    }

    /**
     * [show] 隐藏
     * 清除画面 顺便把关注按钮也清除
     */
    fun dismiss() {
        // Slides out over 100 ms; hiding waits for the animation to end.
        ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, -width * 1f).setDuration(100L).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    // A show called during the slide-out sets isShowing back to true, and this
                    // check then keeps the new panel visible.
                    if (!isShowing) {
                        clearAnimation()
                        visibility = View.GONE
                        findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            start()
        }
        // Set after start, but the end listener runs later, so it still sees this value.
        isShowing = false
        AutoDisposeUtils.dispose(disposable)
    }

    // the user id carries the gift id as prefix; returns the rest, or null if it does not start with it
    private fun String.extractString(prefix: String?): String? {
        // Example: "12345".extractString("12") returns "345", while "9345".extractString("12")
        // returns null.
        return if (startsWith(prefix!!)) substring(prefix.length) else null
    }

    private fun getUserInfo(giftInfo: GiftAnimModel) {
        // No lookup when the id is null or blank, the viewer is logged out, the id lacks the gift
        // prefix, or the sender is the viewer.
        if (giftInfo.userId == null || (giftInfo.userId ?: "").isBlank()) {
            return
        }
        if (!AccountUtils.isLoggedIn()) {
            return
        }
        val userId = giftInfo.userId?.extractString(giftInfo.giftId)
        if (userId == null || AccountUtils.getUserId() == userId) {
            return
        }
        ApiRequestHelper.getInstance().requestWithLoader(mContext as BaseActivity, ApiRequestHelper.getLiveService().getSimpleUserInfo(userId!!),
                object : SimpleResponseCallback<SimpleUserInfo>() {
                    override fun onSuccess(result: SimpleUserInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                        // The button shows only if the panel is still up and the sender has a
                        // non-empty id with is_follow other than 1; otherwise it stays hidden.
                        if (result != null && isShowing && result.id.isNotEmpty() && result.is_follow != 1) {
                            findViewById<TextView>(R.id.tv_follow).visibility = View.VISIBLE
                            StatUtils.countEvent(mContext, "EVENT_LIVE_GIFT_SENDER_INFO_FOLLOW_SHOW")
                            findViewById<TextView>(R.id.tv_follow).setOnClickListener {
                                setFollow(result.id)
                                StatUtils.countEvent(mContext, "EVENT_LIVE_GIFT_SENDER_INFO_FOLLOW_CLICK")
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
                        }
                    }

                    // On failure the button keeps the hidden state that show gave it.
                    override fun onFailure(message: String?, code: Int) {
                    }

                })
    }

    private fun setFollow(uid: String) {
        // On success the view model is told about the follow, the button is hidden, a toast
        // confirms it and a refresh broadcast is sent; on failure nothing changes.
        ApiRequestHelper.getInstance().requestWithLoader(mContext as BaseActivity, ApiRequestHelper.getBasicService2().followUser("follow_user", uid),
                object : SimpleResponseCallback<Any>() {
                    override fun onSuccess(result: Any?, responseInfo: ResponseCallback.ResponseInfo?) {
                        viewModel.followUser2(uid, true)
                        findViewById<TextView>(R.id.tv_follow).visibility = View.GONE
                        ToastUtil.getInstance().showToast5("关注成功")
                        val intent = Intent("com.bokecc.dance.refreshhome")
                        (mContext as BaseActivity).sendBroadcast(intent)
                    }

                    override fun onFailure(message: String?, code: Int) {
                    }
                })
    }
}
