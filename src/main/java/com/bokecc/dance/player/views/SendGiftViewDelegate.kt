/*
 * Connects a gift button on a video page to the activity's shared GiftViewModel. A click shows one
 * of three things: the login screen, a confirm dialog for a single configured gift, or the full
 * gift panel dialog. When the panel asks to send, the code only records the action in the view
 * model and keeps the callback. The result comes later on the view model's reward streams, which
 * are filtered to the bound video and then answer the saved callback and show or queue a sender
 * animation. bindVideo sets the video that tracking and filtering use, and the subscriptions end
 * when the activity is destroyed.
 */
package com.bokecc.dance.player.views

import android.content.DialogInterface
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.player.vm.GiftViewModel
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.features.gift.balance.GiftBalanceApi
import com.bokecc.features.gift.balance.GiftBalanceApi.BalanceCallback
import com.bokecc.features.gift.balance.LivePresentDialog
import com.bokecc.features.gift.views.GiftSenderView
import com.bokecc.gift.actions.GiftBagActions as GiftActions
import com.bokecc.live.model.GiftAnimModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.GiftModel
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import kotlinx.android.extensions.LayoutContainer
import java.util.LinkedList

class SendGiftViewDelegate(val activity: FragmentActivity, override val containerView: View, private val host: GiftSenderHolder) : LifecycleObserver, LayoutContainer {

    /**
     * Obtained from the activity's provider, so any other component of the same activity that asks
     * for GiftViewModel gets this same instance.
     */
    private val viewModel: GiftViewModel by lazy {
        return@lazy ViewModelProviders.of(activity).get(GiftViewModel::class.java)
    }

    /**
     * Saved by sendGift and answered by the videoRewardGifts subscription. A new send replaces the
     * earlier callback, so only the latest one receives a result.
     */
    private var sendCallback: GiftBalanceApi.BalanceCallback? = null
    /**
     * Same pattern as sendCallback, but set by sendFlower and answered by the liveRewardGifts
     * subscription.
     */
    private var secondCallback: GiftBalanceApi.BalanceCallback? = null

    private var video: TDVideoModel? = null

    private var giftDialog: LivePresentDialog? = null

    /**
     * Passed to LivePresentDialog as its backend. release opens the recharge prompt, and its
     * confirm button opens the pay screen with request code 100.
     */
    private val giftDialogListener = object : GiftBalanceApi {
        override fun release() {
            DialogFactory.createGeneral2DialogFull(activity, DialogInterface.OnClickListener { dialogInterface, which ->
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which)
                IntentUtils.openAccountPay(activity, 100)
            }, null, "", "糖币不足，赶紧充值吧", "", "充值", "取消", true, true)
        }

        // Nothing is sent from here: roomId and count are ignored, the view model tracks the
        // action, and the callback waits for the reward stream.
        override fun sendGift(roomId: String, giftId: String, count: Int, callback: BalanceCallback) {
            viewModel.trackVideoAction(video?.vid.orEmpty(), giftId)
            sendCallback = callback
        }

        override fun sendFlower(roomId: String, giftId: String, count: Int, callback: BalanceCallback) {
            viewModel.trackLiveAction(video?.vid.orEmpty(), giftId)
            secondCallback = callback
        }
    }

    private val senderView: GiftSenderView = host.giftSenderView
    private val layout: LinearLayout = host.container

    private var disposable: Disposable? = null

    private val disposables = CompositeDisposable()

    /**
     * Animations that arrive while the sender view cannot show them wait here, oldest first.
     */
    private val pendingGifts = LinkedList<GiftAnimModel>()

    private val handler = Handler()

    init {
        host.view.setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it);
            // Disables the view for 300 ms so a double tap does not open two dialogs.
            CommonUtils2.disableForDelay(it, 300)
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(activity)
                return@setOnClickListener
            }
            // With is_two == 1 and a gift_info, the click bypasses the panel. The gold string is
            // parsed as an int, and an unparseable value counts as 0. For example, gold "50" with
            // a stored balance of 30 shows the recharge prompt, while a balance of 60 shows the
            // send confirmation.
            if (viewModel.getRewardConfig()?.is_two == 1 && viewModel.getRewardConfig()?.gift_info != null) {
                val giftInfo = viewModel.getRewardConfig()?.gift_info!!
                if ((giftInfo.gold?.toIntOrNull() ?: 0) > AppPrefs.getUserAccountGlod(activity)) {
                    giftDialogListener.release()
                } else {
                    DialogFactory.createGeneral2DialogFull(activity, DialogInterface.OnClickListener { dialogInterface, i ->
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                        viewModel.trackVideoAction(video?.vid.orEmpty(), giftInfo.id)
                    }, null, "", "送出此礼物需支付${giftInfo.gold}糖币", "", "送出", "取消", true, true)
                }
                return@setOnClickListener
            }
            if (viewModel.getGifts().isNotEmpty()) {
                // Bag contents are refetched on each open, and the giftBags subscription pushes
                // the result into the open dialog.
                GiftActions.fetchGiftBags()
                initGiftDialog()
                giftDialog?.show()
            } else {
                if (!AppComponents.network.isConnected()) {
                    ToastUtil.getInstance().showToast5("网络连接失败，请检查网络设置")
                } else {
                    ToastUtil.getInstance().showToast5("礼物还没准备好，请稍等一会儿~")
                    viewModel.onPanelShow()
                    viewModel.onPanelHide()
                }
            }
        }

        // result holds the pair (vid, giftId), and only results for the bound video pass. The
        // balance is saved even when the gift id is not in the current list, but the callback and
        // the animation fire only when a matching gift is found.
        disposables.add(viewModel.videoRewardGifts.filter { it.isMultiAction && it.result?.first == video?.vid }.subscribe {
            val model = it.data!!
            val gold = model.gold
            val second = it.result?.second!!
            val bit_num = model.bat_num
            AppPrefs.setUserAccountGlod(activity, gold)
            viewModel.getGifts().firstOrNull { param -> param.id == second }?.also { param ->
                val balanceModel = BalanceModel()
                balanceModel.gold = model.gold
                sendCallback?.onResult(0, balanceModel)
                sendGiftAnim(param, bit_num)
                StatUtils.countEvent(activity, "EVENT_ZHIBO_GIFT")
            }
        })

        // Unlike the video stream, this one does not write the balance to prefs. It also passes
        // gift_num and gid back to the dialog through the callback.
        disposables.add(viewModel.liveRewardGifts.filter { it.isMultiAction && it.result?.first == video?.vid }.subscribe {
            val model = it.data!!
            val second = it.result?.second!!
            val bit_num = model.bat_num
            viewModel.getGifts().firstOrNull { param -> param.id == second }?.also { param ->
                val balanceModel = BalanceModel()
                balanceModel.gold = model.gold
                balanceModel.gift_num = model.gift_num
                balanceModel.gid = model.gid
                secondCallback?.onResult(0, balanceModel)
                sendGiftAnim(param, bit_num)
                StatUtils.countEvent(activity, "EVENT_ZHIBO_GIFT")
            }
        })

        // Keeps the stored balance and the open dialog's tips in step with each new reward config.
        disposables.add(viewModel.rewardConfigs.filter { it.isMultiAction }.subscribe {
            val config = it.data!!
            AppPrefs.setUserAccountGlod(activity, config.gold)
            giftDialog?.setTips(config.gift_tips)
        })

        // Pairs the gift list with the bag list. An empty list never overwrites the stored one, so
        // earlier data survives a blank reply, and the combined value itself is discarded.
        disposable = Observable.zip(viewModel.observeGifts(), viewModel.observeBagGifts(), BiFunction<List<GiftModel>, List<GiftModel>, List<GiftModel>> { t1, t2 ->
            if (t1.isNotEmpty()) {
                viewModel.setGifts(t1)
            }
            if (t2.isNotEmpty()) {
                viewModel.setBagGifts(t2)
            }
            disposable?.dispose()
            t1
        }).subscribe()

        // A null list is stored as empty, and the already built dialog is refreshed from the view
        // model's copy.
        disposables.add(viewModel.giftBags.filter { it.isMultiAction }.subscribe {
            viewModel.setBagGifts(it.data?.list ?: emptyList())
            giftDialog?.refreshBagGifts(viewModel.getBagGifts())
        })

        // Posted so it runs after layout, because the pivot uses the height, which is zero before
        // the view is measured.
        layout.post {
            setLayoutScale(0.5f)
        }

        viewModel.rewardConfigs
        // show the next queued gift once the current one is dismissed
        senderView.dismissCallback = {
            pendingGifts.takeIf { it.isNotEmpty() }?.also {
                // Each dismiss shows at most one queued gift, and the next one waits for the
                // following dismiss.
                senderView.showGift(pendingGifts.pollFirst())
            }
        }
        EventLog.reportEvent2("e_playpage_likegift_view")
        AppLogger.debug("E_PLAYPAGE_LIKEGIFT_VIEW")
        try {
            // A failure here is reported instead of crashing, but without the registration
            // onDestroy never runs.
            activity.lifecycle.addObserver(this)
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * The dialog is built once, with the gift lists held at that moment. Later calls only update
     * the video id, tips and suid and reset it to the gift tab, and bag changes reach it through
     * refreshBagGifts.
     */
    private fun initGiftDialog() {
        val uid = video?.uid.orEmpty()
        val videoId = video?.vid.orEmpty()
        viewModel.setVideoId(videoId)
        if (giftDialog == null) {
            giftDialog = LivePresentDialog(activity, giftDialogListener, viewModel.getGifts(), viewModel.getBagGifts(), uid, viewModel, false, false, false)
        }
        if (viewModel.getRewardConfig() != null) {
            giftDialog?.setTips(viewModel.getRewardConfig()?.gift_tips)
        }
        giftDialog?.setSuid(uid)
        giftDialog?.resetToGift()
    }

    private fun sendGiftAnim(gifModel: GiftModel, bit_num: Int) {
        val giftAnimModel = GiftAnimModel(gifModel)
        // The key joins the gift id and the user id, so gift "12" from user "34" gives "1234".
        // Repeat sends of the same gift by this user therefore share a key.
        giftAnimModel.userId = gifModel.id + AccountUtils.getUserId()
        giftAnimModel.num = bit_num
        giftAnimModel.avatar = AccountUtils.getAvatar()
        giftAnimModel.name = AccountUtils.getUserName()
        giftAnimModel.giftId = gifModel.id
        giftAnimModel.description = String.format(activity.getString(R.string.text_live_gift_give), gifModel.name)
        giftAnimModel.type = gifModel.type
        giftAnimModel.isJinzhu = false
        if (gifModel.isAnim()) {
            // Animated gifts show the large image, and other gifts keep whatever GiftAnimModel
            // took from the model.
            giftAnimModel.imageUrl = gifModel.bigPng
        }
        if (senderView.canShowFor(giftAnimModel)) {
            senderView.showGift(giftAnimModel)
        } else {
            // Only the last queued entry can merge. With a queue [A, B], a new B adds 1 to B's
            // count, not bit_num, while a new A is appended.
            val latest = pendingGifts.peekLast()
            if (latest?.userId == giftAnimModel.userId) {
                latest.num = latest.num + 1
            } else {
                pendingGifts.addLast(giftAnimModel)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Runs on the activity's ON_DESTROY and stops the handler and both subscription holders.
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
        disposable?.dispose()
    }

    /**
     * 绑定视频 需要加载当前视频中礼物等
     */
    fun bindVideo(d: TDVideoModel) {
        // A video without a vid is ignored, and the previously bound video stays in place.
        if (d.vid == null) {
            return
        }
        this.video = d
        viewModel.trackAction(d.vid)
        // Gifts are fetched only when none are cached and the user is logged in, so binding a
        // later video reuses the existing list.
        if (viewModel.getGifts().isEmpty() && AccountUtils.isLoggedIn()) {
            viewModel.fetchGifts(d.vid)
            viewModel.onPanelHide()
        }
    }

    private fun setLayoutScale(scale: Float) {
        layout.pivotX = 0f
        // Pivot at the bottom-left corner, so a scale of 0.5 halves the view toward that corner
        // and keeps it anchored at the bottom-left.
        layout.pivotY = layout.height.toFloat()
        layout.scaleX = scale
        layout.scaleY = scale
    }
}
