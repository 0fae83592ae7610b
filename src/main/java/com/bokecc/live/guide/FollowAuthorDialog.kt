/*
 * Bottom dialog that asks the viewer to follow the current anchor, driven by the activity-scoped
 * CommonLiveViewModel. onCreate sets up the window and the click handlers. onStart subscribes to
 * the view model's user-info and follow streams, and onStop clears those subscriptions, so updates
 * reach the views only while the dialog is started. A follow request goes through followUser2 with
 * the view model's liveId. The dialog dismisses itself when that follow completes, or when loaded
 * user info shows the anchor is already followed.
 */
package com.bokecc.live.guide

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.BoldTextView
import com.bokecc.live.helper.LoginClickListener
import com.bokecc.live.vm.CommonLiveViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * 关注主播弹窗
 */
class FollowAuthorDialog(private val activity: FragmentActivity) : Dialog(activity, R.style.dialog_bottom_in) {

    /**
     * Scoped to the activity, so this dialog shares one view model instance with PlayGuideHelper
     * and any other code that asks the same activity for CommonLiveViewModel.
     */
    private val viewModel by lazy { ViewModelProviders.of(activity).get(CommonLiveViewModel::class.java) }
    private lateinit var rootView: View
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_live_follow_author, null)
        setContentView(rootView)
        val dialogWindow = this.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // A dim amount of zero leaves the screen behind the dialog undarkened.
            lp.dimAmount = 0.0f
            dialogWindow.attributes = lp
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            dialogWindow.setGravity(Gravity.BOTTOM)
        }

        // 关注主播
        findViewById<BoldTextView>(R.id.tv_follow_author).setOnClickListener(LoginClickListener(context, object : LoginClickListener.ClickActionListener {
            override fun notLogin() {
            }

            // The followSource subscription in onStart turns the outcome of this request into the
            // button label and the dismiss.
            override fun onClick(view: View?) {
                viewModel.followUser2(viewModel.liveId, true)
            }
        }))
        // 点击空白区域隐藏
        findViewById<View>(R.id.v_place_holder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // Only multi-action events are handled here, and their data must be non-null because the
        // avatar load below unwraps it with !!.
        disposables.add(viewModel.userInfoSource.observe().filter { it.isMultiAction }.subscribe {
            findViewById<BoldTextView>(R.id.tv_name).text = it.data?.name
            if (it.data?.is_follow == 1) {
                findViewById<BoldTextView>(R.id.tv_follow_author).text = "已关注"
                // Disabling the button stops a second follow request once is_follow is 1.
                findViewById<BoldTextView>(R.id.tv_follow_author).isEnabled = false
            } else {
                findViewById<BoldTextView>(R.id.tv_follow_author).text = "关注主播"
            }
            // 设置头像
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(it.data!!.avatar))
                    .placeholder(R.drawable.default_round_head)
                    .error(R.drawable.default_round_head)
                    .border(2, -0x1).into(findViewById<ImageView>(R.id.iv_avatar))
        })

        // 根据关注状态更新按钮
        disposables.add(viewModel.followSource.observe().filter { it.action.param?.first == viewModel.liveId }.subscribe {
            when {
                it.isSingleAction -> {
                    findViewById<BoldTextView>(R.id.tv_follow_author).text = "正在关注..."
                }
                it.isDeferredAction -> {
                    findViewById<BoldTextView>(R.id.tv_follow_author).text = "关注主播"
                }
                it.isMultiAction -> {
                    findViewById<BoldTextView>(R.id.tv_follow_author).text = "已关注"
                    dismiss()
                }
            }
        })

        // A second subscriber on the same stream closes the dialog if the anchor turns out to be
        // followed already.
        disposables.add(viewModel.userInfoSource.observe().filter { it.isMultiAction }.subscribe {
            if (it.data?.is_follow == 1) {
                dismiss()
            }
        })
    }

    override fun onStop() {
        super.onStop()

        // clear rather than dispose keeps the CompositeDisposable usable, so onStart can add fresh
        // subscriptions the next time the dialog is shown.
        disposables.clear()
    }
}
