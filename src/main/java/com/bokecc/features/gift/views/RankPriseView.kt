/*
 * Bar with two buttons: one sends a single flower for vid, and the other opens the gift dialog.
 * Gift data comes from a GiftRankPageViewModel scoped to the host activity, so the context must be
 * a FragmentActivity or the cast fails during construction. If gifts are not loaded when the gift
 * button is tapped, the view starts loading them and sets pendingShow. setPresentDialog then shows
 * the dialog as soon as it is supplied.
 */
package com.bokecc.features.gift.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.features.gift.balance.LivePresentDialog
import com.bokecc.features.gift.rank.GiftRankPageViewModel
import com.bokecc.gift.actions.VideoRewardActions
import kotlinx.android.synthetic.main.view_rank_prise.view.*

class RankPriseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    // Target of every flower sent from this view; set it before the flower button can be tapped.
    var vid: String = ""

    private val activity: FragmentActivity = context as FragmentActivity

    init {
        LayoutInflater.from(context).inflate(
            R.layout.view_rank_prise,
            this
        )
        // The listeners read viewModel, presentDialog and pendingShow, which are declared below,
        // but they run only on clicks after construction has finished.
        tv_paishe_flower.setOnClickListener {
            CommonUtils2.disableForDelay(it, 300)
            EventLog.reportEvent2("e_giftlist_flower_click")
            sendFlower()
        }
        tv_paishe_coin.setOnClickListener {
            CommonUtils2.disableForDelay(it, 500)
            EventLog.reportEvent2("e_giftlist_gift_click")
            // 先检查礼物是否加载好了，没加载好要等待
            if (viewModel.gifts.isNullOrEmpty()) {
                if (AppComponents.network.isConnected()) {
                    viewModel.loadGifts()
                    viewModel.loadGiftExtras()
                    ToastUtil.getInstance().showToast5("礼物还没准备好，请稍等一会儿~")
                } else {
                    ToastUtil.getInstance().showToast5("网络连接失败，请检查网络设置")
                }
                // Set whether or not a load was started, so a later setPresentDialog opens the
                // dialog.
                pendingShow = true
            } else {
                presentDialog?.show()
                pendingShow = false
            }
        }
    }

    private val viewModel: GiftRankPageViewModel by lazy {
        ViewModelProviders.of(activity).get(GiftRankPageViewModel::class.java)
    }
    private var presentDialog: LivePresentDialog? = null
    private var pendingShow = false

    fun setPresentDialog(dialog: LivePresentDialog) {
        presentDialog = dialog
        // Shows the dialog at once if the gift button was tapped before any dialog was attached.
        if (pendingShow) dialog.show()
        pendingShow = false
    }

    private var sendCount = 0
    private fun sendFlower() {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(context)
            return
        }
        val sendFlower = AppPrefs.isRankSendFlower(context)
        // Counts sends for this view instance only; the stored preference stops the hint from
        // showing again in later views.
        sendCount++
        if (sendCount == 1 && !sendFlower) {
            ToastUtil.getInstance().showToast5("您可以连续送花哟!")
            AppPrefs.setRankSendFlower(context, true)
        }
        VideoRewardActions.sendFlower(vid, 1)
    }
}
