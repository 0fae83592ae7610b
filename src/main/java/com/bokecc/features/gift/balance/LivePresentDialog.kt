/*
 * Shows a bottom-anchored gift panel with two tabs, a paged grid of paid gifts and a paged grid of
 * bag items, lets the user pick one and send it to the user held in suid, and keeps the shown gold
 * balance current. Each tab is built from GridView pages wrapped in a GiftPagerAdapter, and
 * selectedGift plus tabType record the current choice. Whichever ViewPager is visible decides
 * whether a send checks gold or bag counts and whether it goes through sendGift or sendFlower on
 * the GiftBalanceApi. A single send may start a rotating combo button, and each tap on it sends
 * again with a growing count until the rotation ends and resets the panel. onStart reads the
 * balance and registers a pay receiver that refreshes it after a payment, and onStop unregisters
 * it.
 */
package com.bokecc.features.gift.balance

import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatusBarUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.pay.PayBroadcastReceiver
import com.bokecc.features.gift.GiftPanelListener
import com.bokecc.live.adapter.GiftGridAdapter
import com.bokecc.live.adapter.GiftPagerAdapter
import com.bokecc.live.helper.LoginClickListener
import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.GiftModel
import com.viewpagerindicator.CirclePageIndicator

/**
 * tall switches each page to 7 items in 7 grid columns instead of 8 items in 4 columns. It also
 * fixes the root height at 187dp and sets immersive status bar flags in show. compact only matters
 * in onCreate, where false together with tall sets those flags as well. dimmed picks the window
 * dim amount: 0 when true, 0.7 when false.
 */
class LivePresentDialog(private val context: Context,
                        private val sendCallback: GiftBalanceApi,
                        private val gifts: List<GiftModel>,
                        private var bagGifts: List<GiftModel>,
                        private var suid: String, private val presentListener: GiftPanelListener,
                        private val compact: Boolean = true,
                        private val tall: Boolean = false,
                        private val dimmed: Boolean = true): Dialog(context, R.style.NewDialog) {

    private val tag = "LivePresentDialog"
    private lateinit var payReceiver: PayBroadcastReceiver
    private lateinit var paySuccessCallback: PayBroadcastReceiver.PayCallback
    private var rotateAnim: RotateAnimation? = null

    /**
     * sendGift sets this just before cancelling and restarting the rotation, and onAnimationStart
     * clears it. The cancel fires onAnimationEnd while it is still true, so the combo button stays
     * up between taps instead of being hidden.
     */
    private var sending = false
    private val touchListener: LoginClickListener
    private var selectedGift: GiftModel? = null
    private var tips: String? = null
    private var countdown = 3000L
    /**
     * Id of the last gift the server accepted; showSendingState(false) clears it back to empty.
     */
    private var sendCode = ""
    /**
     * Either "gift" or "bag", written only by selectTabByName; refreshBagGifts and onStart read it
     * to know which list the current selection belongs to.
     */
    private var tabType = "gift"
    /**
     * A single send or a new selection resets this to 1, and each combo tap raises it by one, so
     * the first combo tap after a single send requests a count of 2.
     */
    private var sendCount = 1             //连送的定义是一直点着连续送礼
    /**
     * Working copy of bagGifts that the bag pages are built from; bag send results edit it in
     * place, updating counts and removing items that reach zero.
     */
    private val bagList = mutableListOf<GiftModel>()
    private val giftPages = mutableListOf<GridView>()
    private val bagPages = mutableListOf<GridView>()
    private val handler = Handler(Looper.getMainLooper())
    private var scaleAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.gift_selected_scale)
    /**
     * Page size used to count pages as ceil(size / columns), e.g. 17 gifts with 8 give 3 pages;
     * the GridView column count is set separately to 7 or 4.
     */
    private var columns = if (tall) 7 else 8

    init {
        setCancelable(true); setCanceledOnTouchOutside(true)
        // Shared by the pay, balance and tips views to open the account pay screen with request
        // code 100; the cast requires the dialog's context to be a BaseActivity, and notLogin does
        // nothing.
        val touchListener = LoginClickListener(context,
            object : LoginClickListener.ClickActionListener {
                override fun onClick(v: View) {
                    IntentUtils.openAccountPay(getContext2() as BaseActivity, 100)
                }

                override fun notLogin() {}
            })
        this.touchListener = touchListener
    }

    /**
     * Recipient of every send; while it is empty, sendGift and sendPresent return without sending
     * anything.
     */
    fun setSuid(suid: String) {
        this.suid = suid
    }

    /**
     * Gives the anonymous callbacks below the constructor context, since inside them getContext
     * would resolve elsewhere.
     */
    fun getContext2(): Context {
        return context
    }

    fun getGifts(): List<GiftModel> {
        return gifts
    }

    fun getPresentListener(): GiftPanelListener {
        return presentListener
    }

    fun getSendCode(): String {
        return sendCode
    }

    fun setSendCode(sendCode: String) {
        this.sendCode = sendCode
    }

    fun getGiftPages(): List<GridView> {
        return giftPages
    }

    fun getBagPages(): List<GridView> {
        return bagPages
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before any findViewById below, and before the view-based
        // setters can do anything.
        setContentView(R.layout.dialog_live_present)
        val win = window
        ButterKnife.bind(this)
        // Pages and click handlers are only set up inside this block, so with no window the panel
        // has neither.
        win?.let {
            val lp = it.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            if (dimmed)
                lp.dimAmount = 0f
            else
                lp.dimAmount = 0.7F
            it.setGravity(Gravity.BOTTOM)//可设置dialog的位置
            it.attributes = lp //系统的windows管，更新显示
            // The dim amount set above only takes effect with FLAG_DIM_BEHIND added.
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setWindowAnimations(R.style.senddialogstyle)
            initViews()
            bindClicks()
        }
        if (tall) {
            // A tall panel gets a fixed 187dp root in place of the layout's own height.
            findViewById<RelativeLayout>(R.id.rl_root).layoutParams.height =
                ScreenUtils2.dpToPx(187f)
        }

        if (!compact && tall) {
            StatusBarUtils.setImmersiveFlags(window)
        }
    }

    private fun initViews() {
        // One full turn over 3000 ms is the combo window: if it ends without another tap,
        // onAnimationEnd swaps the combo button back for the normal send button.
        rotateAnim = RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
        rotateAnim?.duration = 3000
        rotateAnim?.repeatMode = Animation.REVERSE
        rotateAnim?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Reached during a cancel from sendGift while sending is true; returning keeps the
                // combo button visible for the restart.
                if (sending) return
                showSendingState(false)
                sending = false
            }

            override fun onAnimationStart(animation: Animation?) {
                sending = false
            }
        })

        // Tab position 0 shows gifts and 1 shows the bag; any other position is ignored.
        findViewById<com.bokecc.dance.views.ItemTabView>(R.id.tabview)?.onItemClickListener = { position ->
            when (position) {
                0 -> {
                    selectTabByName("gift")
                }

                1 -> {
                    selectTabByName("bag")
                }
            }
        }

        // The bag list must be filled before setupBagPages so the bag adapters get the current
        // items.
        bagList.clear()
        bagList.addAll(bagGifts)
        setupGiftPages()
        setupBagPages()
        // Both pager adapters must exist before this call, because selecting a tab casts the other
        // pager's adapter to clear its selection.
        selectTabByName("gift")
        // Tips passed to setTips before onCreate are applied here, once the view exists.
        if (!tips.isNullOrEmpty()) {
            findViewById<View>(R.id.tv_tips).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tips).text = tips
        } else {
            findViewById<View>(R.id.tv_tips).visibility = View.GONE
        }
    }

    /**
     * 切回礼物Tab并回到第一页
     */
    fun resetToGift() {
        // Before onCreate the pager is missing, so this does nothing.
        val viewPagerGift = findViewById<ViewPager>(R.id.viewpager_gift) ?: return
        selectTabByName("gift")
        if (viewPagerGift.currentItem != 0) {
            viewPagerGift.setCurrentItem(0, false)
        }
    }

    /**
     * Besides swapping pagers, switching tabs clears the other tab's marks, selects the first item
     * of page 0 and makes it selectedGift. Names other than "gift" and "bag" only change tabType.
     * The indicator is only made visible here, never hidden; the setup methods hide it when there
     * is a single page.
     */
    private fun selectTabByName(name: String) {
        tabType = name
        when (name) {
            "gift" -> {
                findViewById<ViewPager>(R.id.viewpager_gift).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.viewpager_bag).visibility = View.GONE
                findViewById<View>(R.id.tv_empty).visibility = if (gifts.isEmpty()) View.VISIBLE else View.GONE
                // 只在多页时显示指示器
                if (giftPages.size > 1) {
                    findViewById<CirclePageIndicator>(R.id.indicator_gift).visibility = View.VISIBLE
                }
                findViewById<CirclePageIndicator>(R.id.indicator_bag).visibility = View.GONE
                // 切换时清除所有 grid 的选中状态
                val bagAdapter = findViewById<ViewPager>(R.id.viewpager_bag).adapter as GiftPagerAdapter
                bagAdapter.clearAllSelection()
                if (gifts.isNotEmpty()) {
                    val firstGridAdapter =
                        (giftPages[0].adapter as GiftGridAdapter)
                    firstGridAdapter.selectFirst()
                    selectedGift = gifts[0]
                }
            }

            "bag" -> {
                findViewById<ViewPager>(R.id.viewpager_bag).visibility = View.VISIBLE
                findViewById<ViewPager>(R.id.viewpager_gift).visibility = View.GONE
                findViewById<View>(R.id.tv_empty).visibility = if (bagList.isEmpty()) View.VISIBLE else View.GONE
                // 只在多页时显示指示器
                if (bagPages.size > 1) {
                    findViewById<CirclePageIndicator>(R.id.indicator_bag).visibility = View.VISIBLE
                }
                findViewById<CirclePageIndicator>(R.id.indicator_gift).visibility = View.GONE
                // 切换时清除所有 grid 的选中状态
                val giftAdapter = findViewById<ViewPager>(R.id.viewpager_gift).adapter as GiftPagerAdapter
                giftAdapter.clearAllSelection()
                // Opening the bag records that its red dot was seen and hides it on the tab view.
                AppPrefs.markLiveGiftBagRed(context)
                findViewById<com.bokecc.dance.views.ItemTabView>(R.id.tabview).setRightRedVisibility(View.GONE)
                if (bagList.isNotEmpty()) {
                    val firstGridAdapter =
                        (bagPages[0].adapter as GiftGridAdapter)
                    firstGridAdapter.selectFirst()
                    selectedGift = bagList[0]
                }
            }
        }
    }

    /**
     * 设置礼物ViewPager - 按columns分页
     */
    private fun setupGiftPages() {
        // giftPages is never cleared here, so this must run only once; initViews is its one
        // caller. With no gifts pageCount is 0, the pager gets no pages and selectTabByName shows
        // the empty view.
        val totalGifts = gifts.size
        val pageCount = Math.ceil(totalGifts * 1.0 / columns).toInt()

        for (i in 0 until pageCount) {
            val adapter = GiftGridAdapter(context, gifts, i, columns)
            // Whatever page is built, selectedGift starts as the first gift in the whole list.
            if (gifts.isNotEmpty()) {
                adapter.selectFirst()
                selectedGift = gifts[0]
            }
            // Inflated with the pager as parent for layout params but not attached; the pager
            // adapter adds it.
            val grid = LayoutInflater.from(context).inflate(R.layout.item_live_present_viewpager, findViewById<ViewPager>(R.id.viewpager_gift), false) as GridView
            adapter.setOnGiftSelectListener(object : GiftGridAdapter.GiftSelectListener {
                override fun onGiftSelected(position: Int, convertView: View) {
                    convertView.findViewById<ImageView>(R.id.iv_present_img).setAnimation(scaleAnim)
                    scaleAnim?.start()
                    // Every other page is asked to redraw, since they show items of the same list
                    // and may still draw an older selection.
                    val pages = getGiftPages()
                    val lastIndex = pages.size - 1
                    if (lastIndex >= 0) {
                        for (index in 0..lastIndex) {
                            if (pages[index] !== grid) {
                                (pages[index].adapter as GiftGridAdapter).notifyDataSetChanged()
                            }
                            if (index == lastIndex) {
                                break
                            }
                        }
                    }

                    // Picking a new gift ends any running combo: the rotation stops, the count
                    // returns to 1 and the normal send button comes back.
                    try {
                        rotateAnim?.cancel()
                        findViewById<ImageView>(R.id.iv_con_present).clearAnimation()
                        sendCount = 1
                        showSendingState(false)
                        selectedGift = getGifts()[position]
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            })

            grid?.let {
                it.numColumns = if (tall) 7 else 4
                it.adapter = adapter
            }
            grid?.let {
                giftPages.add(it)
            }
        }

        // The pager adapter gets a copy of the page list taken at this point.
        findViewById<ViewPager>(R.id.viewpager_gift).adapter = GiftPagerAdapter(giftPages.toList())

        // 初始化 indicator
        findViewById<CirclePageIndicator>(R.id.indicator_gift).setViewPager(findViewById<ViewPager>(R.id.viewpager_gift))
        findViewById<CirclePageIndicator>(R.id.indicator_gift).setSnap(true)

        // 如果只有一页，隐藏 indicator
        if (giftPages.size == 1) {
            findViewById<CirclePageIndicator>(R.id.indicator_gift).visibility = View.GONE
        }
    }

    /**
     * 设置礼物背包ViewPager - 按columns分页
     */
    private fun setupBagPages() {
        // The bag's red dot shows only when the bag holds items and the stored flag still allows
        // it.
        findViewById<com.bokecc.dance.views.ItemTabView>(R.id.tabview)
            .setRightRedVisibility(
                if (bagList.size > 0 && AppPrefs.isLiveGiftBagRedShow(context)) View.VISIBLE else View.GONE
            )
        // The bag always gets at least one page, even when empty.
        // refreshBagGifts rebuilds the pages when the page count changes.
        val pageCount = Math.max(Math.ceil(bagList.size * 1.0 / columns).toInt(), 1)

        // Cleared because refreshBagGifts calls this again to rebuild the pages from scratch.
        bagPages.clear()

        for (i in 0 until pageCount) {
            val adapter = GiftGridAdapter(context, bagList, i, columns)
            val grid = LayoutInflater.from(context).inflate(
                R.layout.item_live_present_viewpager,
                findViewById<ViewPager>(R.id.viewpager_bag),
                false
            ) as GridView
            adapter.setOnGiftSelectListener(object : GiftGridAdapter.GiftSelectListener {
                override fun onGiftSelected(position: Int, convertView: View) {
                    convertView.findViewById<ImageView>(R.id.iv_present_img).setAnimation(scaleAnim)
                    scaleAnim?.start()
                    val pages = getBagPages()
                    val lastIndex = pages.size - 1
                    if (lastIndex >= 0) {
                        for (index in 0..lastIndex) {
                            if (pages[index] !== grid) {
                                (pages[index].adapter as GiftGridAdapter).notifyDataSetChanged()
                            }
                            if (index == lastIndex) break
                        }
                    }

                    try {
                        // Unlike the gift tab, only the view's animation is cleared here; the
                        // rotation object itself is not cancelled.
                        findViewById<ImageView>(R.id.iv_con_present).clearAnimation()
                        sendCount = 1
                        showSendingState(false)
                        selectedGift = bagList[position]
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            })

            grid.numColumns = if (tall) 7 else 4
            grid.adapter = adapter

            bagPages.add(grid)
        }

        findViewById<ViewPager>(R.id.viewpager_bag).adapter = GiftPagerAdapter(bagPages.toList())

        // 初始化 indicator
        findViewById<CirclePageIndicator>(R.id.indicator_bag).setViewPager(findViewById<ViewPager>(R.id.viewpager_bag))
        findViewById<CirclePageIndicator>(R.id.indicator_bag).setSnap(true)

        // 如果只有一页，隐藏 indicator
        if (bagPages.size == 1) {
            findViewById<CirclePageIndicator>(R.id.indicator_bag).visibility = View.GONE
        }
    }

    /**
     * Replaces the bag contents. When the bag pager already exists, it rebuilds the pages only if
     * the page count changes, e.g. going from 8 to 9 items with 8 per page, and otherwise just
     * redraws the existing grids. Before onCreate it only updates the lists.
     */
    fun refreshBagGifts(newBagGifts: List<GiftModel>) {
        bagGifts = newBagGifts
        bagList.clear()
        bagList.addAll(bagGifts)
        // viewpager_bag 可能尚未初始化（如在 onCreate 之前调用），需判空
        if (findViewById<ViewPager>(R.id.viewpager_bag) != null) {
            if (tabType == "bag") {
                findViewById<View>(R.id.tv_empty).visibility = if (bagList.isEmpty()) View.VISIBLE else View.GONE
            }
            val adapter = findViewById<ViewPager>(R.id.viewpager_bag).adapter as GiftPagerAdapter
            if (Math.max(Math.ceil(bagList.size * 1.0 / columns).toInt(), 1) != bagPages.size) {
                setupBagPages()
                // setupBagPages only ever hides the indicator, so after a rebuild it is shown here
                // when the bag tab is open and there are several pages.
                if (tabType == "bag" && bagPages.size > 1) {
                    findViewById<CirclePageIndicator>(R.id.indicator_bag).visibility = View.VISIBLE
                }
            } else {
                adapter.notifyAllGridsChanged()
            }
        }
    }

    /**
     * true swaps the send button for the combo button; false swaps them back and also clears
     * sendCode.
     */
    fun showSendingState(sending: Boolean) {
        if (sending) {
            findViewById<TextView>(R.id.tv_send_present).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_con_present).visibility = View.VISIBLE
        } else {
            sendCode = ""
            findViewById<TextView>(R.id.tv_send_present).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_con_present).visibility = View.GONE
        }
    }

    private fun bindClicks() {
        // The send button goes through LoginClickListener, and its notLogin callback is empty.
        findViewById<TextView>(R.id.tv_send_present).setOnClickListener(LoginClickListener(getContext(), object : LoginClickListener.ClickActionListener {
            override fun onClick(v: View?) {
                sendPresent()
            }

            override fun notLogin() {}
        }))

        //连送点击事件
        findViewById<FrameLayout>(R.id.fl_con_present).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                sendGift()
            }
        })

        findViewById<TextView>(R.id.tv_pay).setOnClickListener(touchListener)
        findViewById<TextView>(R.id.tv_account_money).setOnClickListener(touchListener)
        findViewById<TextView>(R.id.tv_tips).setOnClickListener(touchListener)
    }

    /**
     * 连送功能
     */
    fun sendGift() {
        if (suid.isEmpty()) {
            return
        }
        var selectGift = selectedGift
        if (selectGift != null && findViewById<View>(R.id.viewpager_gift).visibility == View.VISIBLE) {
            // On the gift tab the cached gold must cover the gift's price; if it does not, release
            // is called on the GiftBalanceApi and nothing is sent.
            val glod = AppPrefs.getUserAccountGlod(context)
            if (glod < (selectGift.gold?.toInt() ?: 0)) {
                sendCallback.release()
                return
            }
        }
        if (selectedGift != null && findViewById<View>(R.id.viewpager_bag).visibility == View.VISIBLE) {
            if (bagList.isEmpty()) {
                ToastUtil.getInstance().showToast5("暂无礼物可送")
                return
            }
            // 判空：背包礼物数量为空时用0处理
            if ((selectedGift?.num?.toInt() ?: 0) == 0) {
                ToastUtil.getInstance().showToast5("礼物不足，请选择其他礼物")
                return
            }
        }

        sendCount++
        countdown = 3000L
        sending = true

        // Cancelling first restarts the turn from zero; the onAnimationEnd it fires sees sending
        // still true and leaves the combo button up.
        rotateAnim?.cancel()
        findViewById<ImageView>(R.id.iv_con_present).clearAnimation()
        findViewById<ImageView>(R.id.iv_con_present).startAnimation(rotateAnim)
        // The !! throws if the selected gift has no id.
        sendPresentRequest(suid, selectedGift?.id!!, sendCount)
    }

    /**
     * Single send from the main button: checks for a selection, gold or bag count, and recipient
     * in that order. It then sends a count of 1 and, only for gifts whose bat is "1", starts the
     * rotation and shows the combo button.
     */
    private fun sendPresent() {
        selectedGift ?: let { ToastUtil.getInstance().showToastSafe(context, "请选中一个礼物！"); return }
        if (findViewById<View>(R.id.viewpager_gift).visibility == View.VISIBLE) {
            val glod = AppPrefs.getUserAccountGlod(context)
            if (glod < (selectedGift?.gold?.toInt() ?: 0)) {
                sendCallback.release()
                return
            }
        }
        if (selectedGift != null && findViewById<View>(R.id.viewpager_bag).visibility == View.VISIBLE) {
            if (bagList.isEmpty()) {
                ToastUtil.getInstance().showToast5("暂无礼物可送")
                return
            }
            // 判空：背包礼物数量为空时用0处理
            if ((selectedGift?.num?.toInt() ?: 0) == 0) {
                ToastUtil.getInstance().showToast5("礼物不足，请选择其他礼物")
                return
            }
        }

        if (suid.isEmpty()) {
            return
        }

        sendCount = 1
        sendPresentRequest(suid, selectedGift?.id!!, sendCount)
        if ("1" == selectedGift?.bat) {
            findViewById<ImageView>(R.id.iv_con_present).startAnimation(rotateAnim)
            showSendingState(true)
        }
    }

    /**
     * A new receiver is made on every onStart, and onStop unregisters that same instance. A
     * successful payment refreshes the balance, while a failure does nothing.
     */
    private fun registerPayReceiver() {
        payReceiver = PayBroadcastReceiver()
        paySuccessCallback = object : PayBroadcastReceiver.PayCallback {
            override fun onSuccess() {
                refreshBalance()
            }

            override fun onFailure() {
            }
        }
        payReceiver.addListener(paySuccessCallback)

        val intentFilter = IntentFilter()
        intentFilter.addAction("PAY_SUCCESS")
        intentFilter.addAction("PAY_FAILURE")
        context.registerReceiver(payReceiver, intentFilter)
    }

    /**
     * 设置账户余额
     */
    fun setAccountMoney(money: String?) {
        if (findViewById<TextView>(R.id.tv_account_money) != null) {
            findViewById<TextView>(R.id.tv_account_money).text = money
        }
    }

    /**
     * 刷新余额：先显示本地缓存的余额，再从服务端获取
     */
    fun refreshBalance() {
        if (!AccountUtils.isLoggedIn()) {
            val tvAccountMoney = findViewById<TextView>(R.id.tv_account_money)
            if (tvAccountMoney != null)
                tvAccountMoney.setText("0")
            return
        }
        val tvAccountMoney = findViewById<TextView>(R.id.tv_account_money)
        if (tvAccountMoney != null)
            tvAccountMoney.setText(AppPrefs.getUserAccountGlod(context).toString())
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getBalance(), object : SimpleResponseCallback<BalanceModel>() {
            override fun onFailure(message: String?, errCode: Int) {}
            override fun onSuccess(data: BalanceModel?, info: ResponseCallback.ResponseInfo?) {
                showBalance(data, info)
            }

            private fun showBalance(model: BalanceModel?, info: ResponseCallback.ResponseInfo?) {
                if (model != null) {
                    val tvAccountMoney = findViewById<TextView>(R.id.tv_account_money)
                    if (tvAccountMoney != null)
                        tvAccountMoney.setText(model.gold.toString())
                    AppPrefs.setUserAccountGlod(getContext2(), model.gold)
                }
            }
        })
    }

    private fun sendPresentRequest(suid: String, gid: String, count: Int) {
        // The source comes from which pager is visible, not from tabType; it picks the API call
        // and is also logged.
        val source = if (findViewById<View>(R.id.viewpager_gift).visibility == View.VISIBLE) "gift" else "bag"
        when (source) {
            "gift" -> sendCallback.sendGift(
                suid,
                gid,
                count,
                object : GiftBalanceApi.BalanceCallback {
                    override fun onResult(response: Int, model: BalanceModel?) {
                        // Response 0 means the gift went through: the returned gold is shown and
                        // the gift's id kept as sendCode. Response 100 calls onPanelShow.
                        if (response == 0) {
                            val tvAccountMoney = findViewById<TextView>(R.id.tv_account_money)
                            tvAccountMoney.text = model?.gold.toString()
                            setSendCode(selectedGift?.id ?: "")
                        } else if (response == 100) {
                            presentListener.onPanelShow()
                        }
                    }
                },
            )
            "bag" -> sendCallback.sendFlower(
                suid,
                gid,
                count,
                object : GiftBalanceApi.BalanceCallback {
                    override fun onResult(response: Int, model: BalanceModel?) {
                        if (response == 0) {
                            setSendCode(selectedGift?.id ?: "")
                            // The matching bag entry takes the returned count, or, if that count
                            // is 0, is removed after the loop so the list is not changed while
                            // being iterated. For example, gift_num 3 sets num to "3", while
                            // gift_num 0 removes the item.
                            var index = -1
                            bagList.forEachIndexed { i, v ->
                                if (v.id == model?.gid) {
                                    if (model!!.gift_num == 0) {
                                        index = i
                                    } else {
                                        v.num = model.gift_num.toString()
                                    }
                                }
                            }
                            if (index != -1) bagList.removeAt(index)
                            findViewById<View>(R.id.tv_empty).visibility =
                                if (bagList.isNotEmpty()) View.GONE else View.VISIBLE
                            // Only the existing pages are redrawn; the page count is not
                            // recomputed here.
                            for (grid in getBagPages()) {
                                (grid.adapter as GiftGridAdapter).notifyDataSetChanged()
                            }
                        } else if (response == 100) {
                            presentListener.onPanelHide()
                        }
                    }
                },
            )
        }
        // Every request is logged, from either tab, with its count, recipient, gift id, source and
        // the time in milliseconds.
        AppComponents.log.logMap(
            "live_present_click",
            mapOf(
                "num" to count,
                "suid" to suid,
                "gid" to gid,
                "type" to source,
                "time" to System.currentTimeMillis(),
            ),
        )
    }

    /**
     * The value is stored so initViews can apply it later; the view is only updated when it
     * already exists.
     */
    fun setTips(tips: String?) {
        this.tips = tips
        if (findViewById<TextView>(R.id.tv_tips) != null) {
            if (!this.tips.isNullOrEmpty()) {
                findViewById<View>(R.id.tv_tips).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tips).text = this.tips
            } else {
                findViewById<View>(R.id.tv_tips).visibility = View.GONE
            }
        }
    }

    override fun show() {
        // On a tall panel the immersive flags are set before super.show, so they are in place when
        // the window is first shown.
        if (tall) {
            window?.let {
                StatusBarUtils.setImmersiveFlags(it)
            }
        }
        super.show()
    }

    override fun onStart() {
        super.onStart()
        refreshBalance()
        registerPayReceiver()
        // Posted so it runs after the current main-thread work. It takes the item marked isSelect
        // from the current tab's list and falls back to the first gift, or null if there are none.
        handler.post{
            selectedGift = (if (tabType == "gift") getGifts() else bagList).firstOrNull { it.isSelect }
                    ?: getGifts().getOrNull(0)
        }
    }

    override fun onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps that from escaping onStop.
        if (payReceiver != null) {
            try {
                payReceiver.removeListener(paySuccessCallback)
                context.unregisterReceiver(payReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        super.onStop()
    }

    override fun dismiss() {
        super.dismiss()
        // 动画未结束时取消动画并复位连送状态
        if (rotateAnim != null && rotateAnim!!.hasStarted() && !rotateAnim!!.hasEnded()) {
            rotateAnim?.cancel()
            findViewById<ImageView>(R.id.iv_con_present).clearAnimation()
            showSendingState(false)
            sending = false
        }
    }

    interface PresentResultListener {
        fun onPresentSent(id: String, count: Int, balance: BalanceModel)

        fun onBalanceResult(id: String, balance: BalanceModel)
    }

    companion object {
    }

    /**
     * Told when a gift sent from the panel went through: the gift key and the new balance, and
     * with a batch of more than one also the batch count.
     */
    interface PresentCallback {
        fun onBalance(key: String, balance: BalanceModel)
        fun onResult(key: String, batchCount: Int, balance: BalanceModel)
    }
}
