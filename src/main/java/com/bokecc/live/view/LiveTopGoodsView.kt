/*
 * Shows a pinned goods banner in a live room and opens the item's detail page when tapped. The
 * constructors inflate the layout, attach the click handler and start the selling animation.
 * setGoods stores the item and the streamer id, fills image, title and price, and logs a display.
 * A tap first goes through the login check, then logs and opens the item unless the viewer is the
 * streamer. setGoods must run before any tap, because the click path and eventReport read the
 * lateinit mSuid.
 */
package com.bokecc.live.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.serverlog.TdLogTracker
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.datasdk.model.TopItemModel
import kotlinx.android.synthetic.main.layout_live_goods_top.view.*
import java.util.HashMap

class LiveTopGoodsView : RelativeLayout {

    /**
     * Kept for image loading and cast to BaseActivity when a detail page is opened, so the view
     * must be created from such an activity.
     */
    private var mContext: Context? = null

    private var topItemModel: TopItemModel? = null
    /**
     * Streamer id, assigned only in setGoods; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSuid: String
    /**
     * Set by the owner; while null, the extra goods event on click is skipped.
     */
    public var viewModel: CommonLiveViewModel? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    fun initView(context: Context) {
        this.mContext = context
        View.inflate(context, R.layout.layout_live_goods_top, this)
        rl_top_view.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                LoginUtil.checkLogin(mContext, object : LoginUtil.LoginCallback {
                    override fun onLogin() {
                        // The streamer tapping their own banner gets no navigation and no click
                        // logs.
                        if (AccountUtils.getUserId() == mSuid) {
                            return
                        } else {
                            // The click tracker call is made only when detail_url is non-null.
                            topItemModel?.detail_url?.let { TdLogTracker.reportClick(it) }
                            if (topItemModel != null) {
                                // Items with source 1 open through the live shop opener; every
                                // other source opens detail_url in a plain web view.
                                if (topItemModel?.source == 1) {
                                    //有赞
                                    IntentUtils.openYouzanFromLive(mContext as BaseActivity, topItemModel?.detail_url, true)
                                } else {
                                    IntentUtils.startWebViewWithParams(mContext as BaseActivity, topItemModel?.detail_url, null)
                                }
                            }
                            // Both this event and the click event below are sent even when no item
                            // has been set.
                            viewModel?.reportGoodsEvent2()
                            //点击
                            eventReport("e_live_page_banner_click", topItemModel?.item_id)
                        }
                    }
                })
            }
        })
        // The cast requires the layout's iv_selling drawable to be an AnimationDrawable; the
        // animation is started once, at construction.
        val drawable = iv_selling.getDrawable() as AnimationDrawable
        drawable.start()
    }

    fun setGoods(suid: String, itemModel: TopItemModel) {
        this.topItemModel = itemModel
        this.mSuid = suid
        // The streamer's own view skips the tracker, but the display event below is still sent for
        // everyone.
        if (AccountUtils.getUserId() != mSuid) TdLogTracker.reportView(itemModel.detail_url)
        // The image path is prefixed by addApiHost, and a round default image shows until loading
        // finishes.
        ImageLoader.loadUrlFromContext(mContext, TextFormatUtils.addApiHost(itemModel.image)).placeholder(R.drawable.default_round_head).into(iv_pic)
        tv_title.text = itemModel.title
        tv_goods_price.text = itemModel.price
        //展示
        eventReport("e_live_page_banner_display", itemModel.item_id)

    }

    /**
     * Null itemId is sent as an empty string.
     */
    internal fun eventReport(eid: String, itemId: String?) {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["event_id"] = eid
        paramsMap["p_sid"] = mSuid
        paramsMap["p_itemid"] = itemId ?: ""
        EventLog.sendEvent(paramsMap)
    }
}
