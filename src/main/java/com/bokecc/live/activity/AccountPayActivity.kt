/*
 * Shows a coin recharge screen: a cached balance, a list of purchasable packages, and after them a
 * divider plus welfare entries earned from course purchases. onCreate registers a pay receiver
 * before building views, which sets the fields onDestroy uses to remove the listener and
 * unregister. Two independent requests fill one shared list that the adapter reads directly.
 * Packages are inserted at the front and welfare rows appended, so the order holds whichever
 * answer arrives first. A successful payment shows a one-time dialog, refreshes balance and gift
 * bags, and may finish with result 100.
 */
package com.bokecc.live.activity

import android.content.Context
import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.pay.PayBroadcastReceiver
import com.bokecc.gift.actions.GiftBagActions
import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.GoodsModel
import com.ixdatia.datasdk.model.GoodsModel.GoodsBean
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_account_pay.*

class AccountPayActivity : BaseActivity() {
    // Read from the launching intent; only the value 100 makes the success dialog's button set a
    // result and finish.
    private var resultValue = 0

    private lateinit var payReceiver: PayBroadcastReceiver
    private lateinit var paySuccessListener: PayBroadcastReceiver.PayCallback
    private lateinit var adapter: GoodsAdapter

    // Shared by reference with the adapter; each row's type field picks its view type (0 package,
    // 1 welfare, 2 divider).
    private val goods: MutableList<GoodsModel.GoodsBean> = mutableListOf()

    // Set after the first pay-success callback, so later success broadcasts in this instance
    // neither reopen the dialog nor reload balance and gift bags.
    private var dialogShown = false

    private lateinit var layoutView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutView = View.inflate(this, R.layout.activity_account_pay, null)
        setContentView(layoutView)

        resultValue = intent.getIntExtra("resultValue", 0)
        registerPayReceiver()
        initViews()
    }

    private fun initViews() {
        // Shows the cached balance at once; loadBalance later replaces it with the server value.
        tvMoney.text = "" + AppPrefs.getUserAccountGlod(currentActivity)

        layoutView.findViewById<TextView>(R.id.title).text = "糖币充值"
        layoutView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener { finish() }

        ivback.visibility = View.GONE

        tvfinish.visibility = View.INVISIBLE

        mRecyclerView.layoutManager = LinearLayoutManager(currentActivity, LinearLayoutManager.VERTICAL, false)
        adapter = GoodsAdapter(currentActivity, goods)
        mRecyclerView.adapter = adapter
        // The adapter holds this same list object, so clear empties it in place instead of
        // replacing it.
        goods.clear()
        // Both requests run independently; their rows keep a fixed order through where each one
        // inserts.
        loadGoods()

        loadWelfare()
    }

    private fun loadGoods() {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getBasicService2().goodsV2,
            object : SimpleResponseCallback<GoodsModel>() {
                override fun onSuccess(
                    data: GoodsModel?,
                    info: ResponseCallback.ResponseInfo?
                ) {
                    // A null model or an empty package list leaves the screen unchanged, and a
                    // failed request is ignored the same way.
                    if (data?.goods.isNullOrEmpty()) {
                        return
                    }

                    val loadedGoods = data!!.goods
                    for (good in loadedGoods) {
                        // Type 0 makes getItemViewType render each entry as a package row.
                        good.type = 0
                    }
                    // Inserting at index 0 keeps packages above the divider and welfare rows even
                    // when the welfare answer arrives first; e.g. [divider, W] becomes [A, B,
                    // divider, W].
                    goods.addAll(0, loadedGoods)
                    adapter.notifyDataSetChanged()
                }

                override fun onFailure(message: String?, code: Int) {
                }
            })
    }

    private fun loadBalance() {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getBasicService2().balance,
            object : SimpleResponseCallback<BalanceModel>() {
                override fun onSuccess(
                    data: BalanceModel?,
                    info: ResponseCallback.ResponseInfo?
                ) {
                    // The server balance replaces the cached one and is stored for the next visit;
                    // a missing gold value stores 0.
                    tvMoney.text = "${data?.gold}"
                    AppPrefs.setUserAccountGlod(currentActivity, data?.gold ?: 0)
                }

                override fun onFailure(message: String?, code: Int) {
                }
            }
        )
    }

    private fun loadWelfare() {
        ApiRequestHelper.getInstance().requestWithLoader(
            null,
            ApiRequestHelper.getBasicService2().getCourseWelfare(100),
            object : SimpleResponseCallback<List<GoodsBean>>() {
                override fun onSuccess(
                    data: List<GoodsBean>?,
                    info: ResponseCallback.ResponseInfo?
                ) {
                    // Only a non-empty welfare list adds rows, so the divider never appears alone.
                    if ((data?.size ?: 0) > 0) {
                        // divider item placed before the welfare entries
                        val divider = GoodsBean().apply {
                            type = 2
                        }

                        for (welfare in data!!) {
                            welfare.type = 1
                        }

                        // Divider first, then the welfare rows, both appended after any packages
                        // already loaded.
                        goods.add(divider)
                        goods.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onFailure(message: String?, code: Int) {

                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, for example after returning from the payment screen, but only
        // for a logged-in user.
        if (AccountUtils.isLoggedIn()) {
            loadBalance()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before the receiver is unregistered; both were set up in
        // onCreate.
        payReceiver.removeListener(paySuccessListener)
        unregisterReceiver(payReceiver)
    }

    override fun onBackPressed() {
        // Back always reports 100 to the caller, whatever resultValue was.
        setResult(100)
        super.onBackPressed()
    }

    private fun registerPayReceiver() {
        payReceiver = PayBroadcastReceiver()
        paySuccessListener = createPayCallback()
        payReceiver.addListener(paySuccessListener)
        val filter = IntentFilter()
        // Only broadcasts with these two actions reach the receiver.
        filter.addAction("PAY_SUCCESS")
        filter.addAction("PAY_FAILURE")
        currentActivity.registerReceiver(payReceiver, filter)
    }

    private fun createPayCallback(): PayBroadcastReceiver.PayCallback {
        return object : PayBroadcastReceiver.PayCallback {
            override fun onSuccess() {
                // the success dialog is shown only once
                if (!dialogShown) {
                    // The button only closes the screen when it was launched with resultValue 100,
                    // passing 100 back. Otherwise the user stays here to see the refreshed
                    // balance.
                    DialogFactory.createGeneral2DialogWithCheck(
                        currentActivity,
                        DialogInterface.OnClickListener { _, _ ->
                            if (resultValue == 100) {
                                setResult(resultValue)
                                finish()
                            }
                        },
                        null, "充值成功", "赠送礼物请在【已领礼物】查看", false, "确定", "", true, false
                    )
                    // Run alongside the dialog, so they also happen once per activity instance.
                    loadBalance()
                    GiftBagActions.fetchGiftBags()
                    dialogShown = true
                }
            }

            override fun onFailure() {
                // A failure only shows a toast and leaves dialogShown untouched, so a later
                // success can still show the dialog.
                ToastUtil.getInstance().showToast5("付款失败")
            }
        }
    }

    // Reads the activity's list directly, so every change there must be followed by
    // notifyDataSetChanged.
    private class GoodsAdapter(
        private val context: Context,
        private val goods: List<GoodsBean>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * These view type ids are local to the adapter and differ from the row type values they
         * are mapped from.
         */
        private val TYPE_GOODS = 101
        private val TYPE_WELFARE = 102
        private val TYPE_DIVIDER = 103

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_WELFARE) {
                WelfareViewHolder(
                    context,
                    LayoutInflater.from(context).inflate(R.layout.item_account_pay_welfare, parent, false)
                )
            } else if (viewType == TYPE_DIVIDER) {
                DividerViewHolder(
                    context,
                    LayoutInflater.from(context).inflate(R.layout.item_account_pay_divider, parent, false)
                )
            } else {
                GoodsViewHolder(
                    context,
                    LayoutInflater.from(context).inflate(R.layout.item_account_pay, parent, false)
                )
            }
        }

        override fun getItemCount(): Int {
            return goods.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Recomputes the view type for the position so each holder is cast to the class
            // onCreateViewHolder made for that type.
            if (getItemViewType(position) == TYPE_WELFARE) {
                (holder as WelfareViewHolder).bind(goods[position])
            } else if (getItemViewType(position) == TYPE_DIVIDER) {
                (holder as DividerViewHolder).bind(goods[position])
            } else {
                (holder as GoodsViewHolder).bind(goods[position])
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Maps a row's type: 1 to welfare, 2 to divider, and 0 or any unknown value to a
            // package row. For example, types [0, 0, 2, 1] give 101, 101, 103, 102.
            return when (goods[position].type) {
                1 /* 福利课 */ -> {
                    TYPE_WELFARE
                }
                2 /* 分割 */ -> {
                    TYPE_DIVIDER
                }
                0 /* 商品 */ -> {
                    TYPE_GOODS
                }
                else -> {
                    TYPE_GOODS
                }
            }
        }
    }

    private class GoodsViewHolder(val context: Context, view: View) :
        RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(b: GoodsModel.GoodsBean) {
            // Shows the coin amount and the price with their unit suffixes.
            itemView.findViewById<TextView>(R.id.tvCurrency).text = b.gold_ori.toString() + "糖币"
            itemView.findViewById<TextView>(R.id.tvMoney).text = b.yuan.toString() + "元"
            // The gift text view is only filled and made visible when give_txt has text.
            if (b.give_txt != null && b.give_txt!!.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tvGive).text = b.give_txt
                itemView.findViewById<TextView>(R.id.tvGive).visibility = View.VISIBLE
            }

            itemView.findViewById<RelativeLayout>(R.id.rl_accout_pay).setOnClickListener {
                // Login is checked at click time; a logged-out user only sees a toast asking them
                // to log in.
                if (AccountUtils.isLoggedIn()) {
                    // The adapter receives currentActivity, so this cast needs a BaseActivity context.
                    IntentUtils.openPay(context as BaseActivity, b.id)
                } else {
                    ToastUtil.getInstance().showToast5("请先登录")
                }
            }
        }
    }

    private class WelfareViewHolder(private val context: Context, view: View) :
        RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(b: GoodsModel.GoodsBean) {
            // Shows the purchase date and a line naming the course title and the welfare gold
            // credited.
            containerView!!.findViewById<TextView>(R.id.tv_pay_time).text = b.purchased_date
            containerView!!.findViewById<TextView>(R.id.tv_detail).text =
                "购买《" + b.course_title + "》" + "获得" + b.welfare_gold + "金币，已到账哦!"
        }
    }

    private class DividerViewHolder(private val context: Context, view: View) :
        RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View?
            get() = itemView

        /**
         * The divider layout is static, so binding sets nothing.
         */
        fun bind(b: GoodsModel.GoodsBean) {
        }
    }
}
