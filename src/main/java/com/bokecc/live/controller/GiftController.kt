/*
 * Connects a live room's gift panel to a GiftViewModel. The init block subscribes to the view
 * model so that the gift lists land in shared companion state, the LivePresentDialog is built once
 * both lists have arrived, and send results from the normal and backpack stores reach callbacks,
 * toasts and a spinning resend button. bindLiveStatus wires the gift button and places a guide
 * bubble. onResume then schedules a repeating guide animation on the controller's handler, which
 * onDestroy clears. Views are looked up in the activity's decor view and cached by id.
 */
package com.bokecc.live.controller

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.dance.R
import com.bokecc.features.gift.balance.GiftBalanceApi
import com.bokecc.features.gift.balance.LivePresentDialog
import com.bokecc.live.errorCode
import com.bokecc.live.errorMessage
import com.bokecc.live.helper.LoginClickListener
import com.bokecc.live.vm.GiftViewModel
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.LiveFirstRecharge
import com.ixdatia.datasdk.model.LiveStatusModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlinx.android.extensions.LayoutContainer

/**
 * Passed to the dialog as its GiftBalanceApi, so sendGift, sendFlower and release here are the
 * entry points the dialog is given.
 */
class GiftController(
    private val activity: Activity,
    private val roomId: String,
    private val viewModel: GiftViewModel) : GiftBalanceApi, LayoutContainer {

    /**
     * Companion fields are shared by every controller instance, so the most recent writer's lists
     * are the ones seen everywhere.
     */
    companion object {
        var gifts = emptyList<GiftModel>()
        var bagGifts = emptyList<GiftModel>()
        var firstRecharge: LiveFirstRecharge? = null
            private set

        /**
         * Searches the regular gifts first, then the first-recharge gift; bagGifts is not
         * searched. A null or empty id returns null at once.
         */
        fun findGiftById(id: String?): GiftModel? {
            if (TextUtils.isEmpty(id)) {
                return null
            }

            gifts.forEach {
                if (it.id == id) {
                    return it
                }
            }

            firstRecharge?.gift?.let {
                if (it.id == id) {
                    return it
                }
            }

            return null
        }
    }

    private var listener: GiftDialogListener? = null
    private var giftDialog: LivePresentDialog? = null
    private val handler: Handler = Handler()

    /**
     * Set by each sendGift call and called when balanceSendStore reports success; a later call
     * replaces the earlier callback.
     */
    private var sendCallback: GiftBalanceApi.BalanceCallback? = null
    /**
     * Same role as sendCallback, but for sendFlower and bagBalanceStore.
     */
    private var secondCallback: GiftBalanceApi.BalanceCallback? = null
    /**
     * Holds the zip subscription; initDialog disposes it so the dialog is built from the first
     * pair of lists only.
     */
    private var disposable: Disposable? = null
    private var presentListener: LivePresentDialog.PresentCallback? = null
    /**
     * Set true by a tap on the resend button; onAnimationEnd reads it to decide whether to hide
     * the sending state.
     */
    private var presentRunning = false
    /**
     * Set once guideRunnable has run; after that onResume no longer schedules the guide.
     */
    private var guideDismissed = false
    /**
     * Remaining guide cycles, parsed from the live status and decremented after each bubble
     * fade-out.
     */
    private var guideGroups = 0
    /**
     * Set by onResume; the gift button's click handler does nothing until it is true.
     */
    private var guideActive = false
    private var rotateAnim: RotateAnimation? = null
    /**
     * Kept so that a dialog created after setFirstRecharge still receives the tips in initDialog.
     */
    private var giftTips: String? = null
    private var liveStatus: LiveStatusModel? = null

    private var viewCache: SparseArray<View>? = null

    init {
        // 礼物响应
        viewModel.observeGifts().subscribe { data ->
            gifts = data!!
        }

        // zip pairs the nth emission of each stream, so the dialog is created only once both a
        // gift list and a bag list exist.
        disposable = Observable.zip<List<GiftModel>, List<GiftModel>, List<GiftModel>>(
            viewModel.observeGifts(),
            viewModel.observeGiftBags(),
            BiFunction { t1, t2 ->
                gifts = t1
                bagGifts = t2
                initDialog()
                gifts
            }).subscribe()

        // 背包礼物更新
        viewModel.giftBagObservable.subscribe { result ->
            if (result.isMultiAction() && bagGifts != null) {
                bagGifts = result.data?.list ?: emptyList()
                giftDialog?.refreshBagGifts(bagGifts)
            }
        }

        // 加载礼物失败
        viewModel.observeActions().subscribe { action ->
            if (action.isError) {
                val string = activity.getString(R.string.load_fail)
                ToastUtil.getInstance().showToast4(string, Toast.LENGTH_SHORT)
            }
        }

        // 直播送礼
        viewModel.balanceSendStore.observe().subscribe { result ->
            if (result.isMultiAction()) {
                val key = result.result!!.first
                val value = result.data!!
                AppPrefs.setUserAccountGlod(activity, value.gold)

                // 送礼成功
                if (presentListener != null) {
                    if (result.data!!.bat_num > 1) {
                        presentListener?.onResult(key, result.data!!.bat_num, value)
                    } else {
                        presentListener?.onBalance(key, value)
                    }
                }
                if (value.alert_msg?.isNotEmpty() == true) {
                    ToastUtil.getInstance().showLongToast(value.alert_msg)
                }

                StatUtils.countEvent(activity, "EVENT_ZHIBO_GIFT")
                sendCallback?.onResult(result.errorCode(), result.data)
                playGiftAnim(key)
            } else if (result.isDeferredAction()) {
                // Error 100 asks the view model to reload the panel and shows the gift-removed
                // toast. Code -74565 shows a fixed failure text, and any other code shows the
                // server's message.
                if (result.errorCode() == 100) {
                    viewModel.onPanelShow()
                    ToastUtil.getInstance().showToast5("该礼物已被下架！")
                } else if (result.errorCode() == -74565) {
                    ToastUtil.getInstance().showToast4("赠送失败", Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.getInstance().showToast4(result.errorMessage(), Toast.LENGTH_SHORT)
                }
            }
        }

        // 背包送礼
        viewModel.bagBalanceStore.observe().subscribe { result ->
            if (result.isMultiAction()) {
                val key = result.result!!.first
                val value = result.data!!

                // 送礼成功
                if (presentListener != null) {
                    if (result.data!!.bat_num > 1) {
                        presentListener?.onResult(key, result.data!!.bat_num, value)
                    } else {
                        presentListener?.onBalance(key, value)
                    }
                }
                if (value.alert_msg?.isNotEmpty() == true) {
                    ToastUtil.getInstance().showLongToast(value.alert_msg)
                }

                StatUtils.countEvent(activity, "EVENT_ZHIBO_GIFT")
                secondCallback?.onResult(result.errorCode(), result.data)
                playGiftAnim(key)
            } else if (result.isDeferredAction()) {
                if (result.errorCode() == 100) {
                    viewModel.onPanelHide()
                    ToastUtil.getInstance().showToast5("该礼物已被下架！")
                } else if (result.errorCode() == -74565) {
                    ToastUtil.getInstance().showToast4("赠送失败", Toast.LENGTH_SHORT)
                } else {
                    ToastUtil.getInstance().showToast4(result.errorMessage(), Toast.LENGTH_SHORT)
                }
            }
        }

        // A separate Handler posts this 400 ms after construction, so onDestroy's clearing of
        // handler does not cancel it. It calls the same show/hide pair that showGiftDialog uses
        // when gifts are not ready.
        Handler().postDelayed({
            viewModel.onPanelShow()
            viewModel.onPanelHide()
        }, 400)
    }

    override val containerView: View?
        get() = activity.window.decorView

    /**
     * The cache is created lazily. A null lookup is stored as null, so the next call for that id
     * searches the decor view again.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = SparseArray()
        }
        var view = viewCache!!.get(id)
        if (view == null) {
            val container = containerView ?: return null
            view = container.findViewById<View>(id)
            viewCache!!.put(id, view)
        }
        return view
    }

    /**
     * Returns the dialog's send code, or an empty string when there is no dialog or no code.
     */
    fun getSelectedGiftId(): String {
        giftDialog?.getSendCode()?.let {
            return it
        }
        return ""
    }

    fun isDialogShowing(): Boolean {
        return if (giftDialog?.isShowing == true) {
            true
        } else {
            false
        }
    }

    fun setListener(listener: GiftDialogListener?) {
        this.listener = listener
    }

    fun setPresentListenerTarget(listener: LivePresentDialog.PresentCallback?) {
        presentListener = listener
    }

    fun bindLiveStatus(data: LiveStatusModel) {
        liveStatus = data

        // One listener serves both the button and the bubble. Once onResume has set guideActive, a
        // click stops the pulse, fades the bubble, drops every pending handler callback and opens
        // the dialog.
        val loginListener = LoginClickListener(activity, object : LoginClickListener.ClickActionListener {
            override fun notLogin() {
            }

            override fun onClick(view: View) {
                if (guideActive) {
                    (findViewCached(R.id.iv_bottom_menu_gift) as ImageView).clearAnimation()
                    ViewAnimUtils.fadeOut(findViewCached(R.id.tv_gift_guide) as TextView)
                    handler.removeCallbacksAndMessages(null)
                    showGiftDialog()
                }
            }
        })

        (findViewCached(R.id.iv_bottom_menu_gift) as ImageView).setOnClickListener(loginListener)
        (findViewCached(R.id.tv_gift_guide) as TextView).setOnClickListener(loginListener)

        // A null or non-numeric value gives 0, so no bubble text or position is set.
        guideGroups = data.gift_guide_groups?.toIntOrNull() ?: 0
        if (guideGroups > 0) {
            if (data.gift_guide_bubble_text?.isNotEmpty() == true) {
                (findViewCached(R.id.tv_gift_guide) as TextView).text = data.gift_guide_bubble_text
                (findViewCached(R.id.tv_gift_guide) as TextView).measure(0, 0)

                // Centers the bubble over the button. measure(0,0) gives a width before layout,
                // and rightMargin equals screen width minus the button's center x minus half the
                // bubble width. Example: screen 1080, button at x 900 and 100 wide gives center
                // 950; a 200-wide bubble gives 1080-950-100 = 30.
                val location = intArrayOf(0, 0)
                (findViewCached(R.id.iv_bottom_menu_gift) as ImageView).getLocationInWindow(location)
                val offset = location[0] + (findViewCached(R.id.iv_bottom_menu_gift) as ImageView).measuredWidth / 2
                val rightMargin = ScreenUtils.getScreenWidth() - offset - (findViewCached(R.id.tv_gift_guide) as TextView).measuredWidth / 2
                val params = (findViewCached(R.id.tv_gift_guide) as TextView).layoutParams as ViewGroup.MarginLayoutParams

                params.rightMargin = rightMargin
            }
        }
    }

    /**
     * Schedules the guide 10 s later only when it has not run yet, the bubble has text and the
     * status flag equals 1. Every resume before it runs posts another copy.
     */
    fun onResume() {
        guideActive = true

        if (guideDismissed) {
            return
        }

        if ((findViewCached(R.id.tv_gift_guide) as TextView).text?.isNotEmpty() == true) {
            liveStatus?.let {
                if (it.is_show_gift_guide == 1) {
                    handler.postDelayed(guideRunnable, 10 * 1000.toLong())
                }
            }
        }
    }

    /**
     * Starts the button pulse and marks the guide as dismissed. 10 s later it stops the pulse and
     * fades the bubble in; after another 10 s it fades the bubble out, decrements guideGroups and
     * repeats while cycles remain. Example: guideGroups 2 gives two cycles.
     */
    private val guideRunnable = Runnable {
        val animation = AnimationUtils.loadAnimation(activity, R.anim.live_share_btn_scale)
        handler.postDelayed({
            (findViewCached(R.id.iv_bottom_menu_gift) as ImageView).clearAnimation()

            ViewAnimUtils.fadeIn(findViewCached(R.id.tv_gift_guide) as TextView)

            handler.postDelayed({
                ViewAnimUtils.fadeOut(findViewCached(R.id.tv_gift_guide) as TextView) {
                    guideGroups--
                    startGuideAnim()
                }
            }, 10 * 1000.toLong())

        }, 10 * 1000.toLong())
        (findViewCached(R.id.iv_bottom_menu_gift) as ImageView).startAnimation(animation)
        guideDismissed = true
    }

    /**
     * Runs the next cycle only while guideGroups is positive, which ends the loop begun in
     * guideRunnable.
     */
    private fun startGuideAnim() {
        if (guideGroups > 0) {
            guideRunnable.run()
        }
    }

    /**
     * Builds the dialog from the current shared lists and forwards show and cancel events to the
     * listener. It disposes the zip so later emissions do not rebuild the dialog, applies the
     * cached tips and prepares a 3 s spin around the icon's center.
     */
    private fun initDialog() {
        this.giftDialog = LivePresentDialog(activity, this, gifts, bagGifts, roomId, viewModel)

        this.giftDialog!!.setOnShowListener {
            listener?.onDialogShow()
        }

        this.giftDialog!!.setOnCancelListener {
            listener?.onDialogCancel()
        }

        disposable?.dispose()
        giftDialog?.setTips(giftTips)

        rotateAnim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnim?.duration = 3000
        rotateAnim?.repeatMode = Animation.REVERSE
        rotateAnim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Unless a resend tap set presentRunning, it clears the dialog's sending state and
            // hides the resend frame.
            override fun onAnimationEnd(animation: Animation?) {
                if (presentRunning) {
                    return
                }
                giftDialog?.showSendingState(false)
                (findViewCached(R.id.fl_con_present) as FrameLayout).visibility = View.GONE
                presentRunning = false
            }

            override fun onAnimationStart(animation: Animation?) {
                presentRunning = false
            }
        })
    }

    /**
     * Writing the companion firstRecharge also makes findGiftById match its gift, and caching the
     * tips covers a dialog that does not exist yet.
     */
    fun setFirstRecharge(data: LiveFirstRecharge?) {
        giftTips = data?.gift_tips
        firstRecharge = data
        giftDialog?.setTips(giftTips)
    }

    fun setSelectedGift(id: String?) {
        giftDialog?.setAccountMoney(id)
    }

    /**
     * The dialog opens only if it exists and gifts is non-empty. Otherwise it shows a "gifts are
     * being prepared" toast and asks the view model to show and hide the panel.
     */
    fun showGiftDialog() {
        if (this.giftDialog != null && gifts.isNotEmpty()) {
            giftDialog?.show()
        } else {
            ToastUtil.getInstance().showToast4("礼物准备中", Toast.LENGTH_SHORT)
            viewModel.onPanelShow()
            viewModel.onPanelHide()
        }
    }

    /**
     * Offers a recharge dialog for a short coin balance; confirming opens the pay screen with
     * request code 100.
     */
    override fun release() {
        DialogFactory.createGeneral2DialogFull(activity, DialogInterface.OnClickListener { _, _ ->
            IntentUtils.openAccountPay(activity, 100)
        }, null, "", "糖币不足，赶紧充值吧", "", "充值", "取消", true, true)
    }

    /**
     * The source argument is not used; the callback waits until balanceSendStore emits.
     */
    override fun sendGift(source: String, giftId: String, combo: Int, callback: GiftBalanceApi.BalanceCallback) {
        this.sendCallback = callback
        viewModel.sendGift2(giftId, combo)
    }

    /**
     * Goes through the backpack path, so the bag store's result reaches secondCallback.
     */
    override fun sendFlower(source: String, giftId: String, combo: Int, callback: GiftBalanceApi.BalanceCallback) {
        this.secondCallback = callback
        viewModel.sendBagGift2(giftId, combo)
    }

    fun refreshGiftBalance() {
        giftDialog?.refreshBalance()
    }

    /**
     * Removing all handler callbacks stops pending guide steps; onViewAttached has an empty body.
     */
    fun onDestroy() {
        onViewAttached()
        handler.removeCallbacksAndMessages(null)
    }

    fun onViewAttached() {

    }

    /**
     * Looks the id up in viewModel.gifts, not the companion list. Only animated gifts sent while
     * the dialog is open dismiss it, report a cancel and show the spinning resend frame. Tapping
     * that frame sends again through the dialog, sets presentRunning and restarts the spin.
     */
    private fun playGiftAnim(id: String) {
        val gift = viewModel.gifts?.firstOrNull { it.id == id }
        if (gift?.isAnim() == true) {
            giftDialog?.let {
                if (it.isShowing) {
                    giftDialog?.dismiss()
                    listener?.onDialogCancel()
                    (findViewCached(R.id.fl_con_present) as FrameLayout).visibility = View.VISIBLE
                    (findViewCached(R.id.iv_con_present) as ImageView).startAnimation(rotateAnim)
                    (findViewCached(R.id.fl_con_present) as FrameLayout).setOnClickListener {
                        giftDialog?.sendGift()
                        presentRunning = true
                        rotateAnim?.cancel()
                        (findViewCached(R.id.iv_con_present) as ImageView).clearAnimation()
                        (findViewCached(R.id.iv_con_present) as ImageView).startAnimation(rotateAnim)
                    }
                }
            }
        }
    }

    /**
     * Receives the dialog's show and cancel events, including the cancel reported when
     * playGiftAnim dismisses it.
     */
    interface GiftDialogListener {
        fun onDialogShow()

        fun onDialogCancel()
    }
}
