/*
 * Shows a pinned video banner in a live room and opens the video when tapped. setVideo stores the
 * item and streamer id and shows the title. A tap does nothing for the streamer or while
 * rtcEnabled reports true, and otherwise picks a player by item type. setVideo must run before any
 * tap, since the click reads the lateinit mSuid.
 */
package com.bokecc.live.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.TopItemModel
import kotlinx.android.synthetic.main.layout_live_video_top.view.*

/**
 * 置顶视频部分
 */
class LiveTopVideoView : RelativeLayout {

    private var mContext: Context? = null

    private var topItemModel: TopItemModel? = null

    // Assigned only in setVideo; a tap before that throws UninitializedPropertyAccessException.
    private lateinit var mSuid: String

    // Called on every tap, so the owner can supply the live co-host state; the default always
    // returns false.
    public var rtcEnabled = { false }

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
        View.inflate(context, R.layout.layout_live_video_top, this)
        rl_top_view.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // The toast is shown to anyone, the streamer included, and the check below then
                // stops the tap.
                if (rtcEnabled()) {
                    ToastUtil.getInstance().showToast5("连麦中，请稍后查看")
                }
                if (AccountUtils.getUserId() == mSuid || rtcEnabled()) {
                    return
                } else {
                    topItemModel?.let {
                        // Type 3 opens the short-video player; any other type opens the regular
                        // player, both with the same source labels.
                        if (it.item_type != 3) {
                            IntentUtils.playDance(mContext as BaseActivity, it.vid, "直播", "直播")
                        } else {
                            IntentUtils.openTinyVideoById(mContext as BaseActivity, it.vid, "直播", "直播")
                        }
                    }
                }
            }
        })

        // Requires iv_selling's drawable to be an AnimationDrawable; started once at construction.
        val drawable = iv_selling.getDrawable() as AnimationDrawable
        drawable.start()
    }

    fun setVideo(suid: String, itemModel: TopItemModel) {
        this.topItemModel = itemModel
        this.mSuid = suid
        tv_title.text = itemModel.title
    }
}
