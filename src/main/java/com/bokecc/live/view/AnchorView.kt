/*
 * Drives a live-room header panel that shows a user's avatar, name, online count, a follow button
 * and a family badge. User data comes in through setUserInfo, either called directly or by
 * fetchUserInfo once its network request succeeds; it stores userModel and mUid and sets which
 * button is visible. Tapping the avatar or the info area opens a LiveFollowDialog, whose callbacks
 * update is_follow and the buttons. The follow button instead goes through the activity-scoped
 * CommonLiveViewModel, and the panel listens on followSource for the result while it is attached.
 * The flags isAnchor, isShowName, isAuthor and isFamily are set from XML attributes or setters,
 * and each is read at the moment a method runs, so the result depends on which calls came before.
 */
package com.bokecc.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.components.AccountEvent
import com.bokecc.live.dialog.LiveFollowDialog
import com.bokecc.live.helper.LoginClickListener
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.datasdk.model.SimpleUserInfo
import kotlinx.android.synthetic.main.live_layout_anchor_pannel.view.*

class AnchorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    private var mRoomId: String? = null
    private var mIsAttention: Boolean = false
    // When true, the dialog opens for the logged-in account's own id, and login events do not
    // trigger a refetch.
    private var isAnchor: Boolean = false
    private var mOnUserInfoInterface: OnUserInfoInterface? = null
    private var isShowName = false
    // Last uid that was fetched or set; it is reused to refetch after login, or when the panel is
    // tapped before any info has loaded.
    private var mUid: String? = null
    private var isFamily = false
    private var isAuthor = false
    // Stays null until setUserInfo runs; only this class writes it.
    var userModel: SimpleUserInfo? = null
        private set

    // Called by the family badge tap; the default does nothing.
    var familyOnClickListener: () -> Unit = {}
    // Passed to the dialog as its isRtcing answer; the default is false.
    var rtcEnabled: () -> Boolean = { false }

    // The cast runs when the view is built, so the context must be a FragmentActivity. The
    // ViewModel is scoped to that activity, so other views in the same activity share it.
    private val viewModel by (context as FragmentActivity).let { activity ->
        lazy { ViewModelProviders.of(activity)[CommonLiveViewModel::class.java] }
    }
    init {
        View.inflate(context, R.layout.live_layout_anchor_pannel, this)

        ll_attention.setOnClickListener(LoginClickListener(context, object : LoginClickListener.ClickActionListener {
            override fun onClick(v: View?) {
                // The second argument asks for a follow, and the result comes back through
                // followSource. userModel must already be loaded when this is tapped, or the !!
                // throws.
                viewModel.followUser2(userModel!!.id, true)
            }

            override fun notLogin() {
            }
        }))
        // The avatar and the info area share one handler.
        iv_anchor_avatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onFollowClickListener()
            }

        })
        ll_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onFollowClickListener()
            }

        })

        // Attributes are read after inflating, because getAttrs touches tv_online_num.
        attrs?.also { getAttrs(it) }
    }

    fun setRoomId(mRoomId: String?) {
        this.mRoomId = mRoomId
    }

    fun setOnUserInfoInterface(mOnUserInfoInterface: OnUserInfoInterface?) {
        this.mOnUserInfoInterface = mOnUserInfoInterface
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After a login, a non-anchor panel that shows a name refetches, so is_follow matches the
        // new account. AutoDispose ends the subscription with the view, so each attach subscribes
        // again.
        AppComponents.account.getEvents()
            .filter{ it is AccountEvent.LoginEvent && !isAnchor && isShowName }
            .`as`(AutoDisposeUtils.autoDisposeView(this))
            .subscribe {
                fetchUserInfo(mUid)
            }

        // 收到关注结果事件
        viewModel.followSource.observe()
            .filter { it.isMultiAction() && it.action.param?.first == userModel?.id }
            .`as`(AutoDisposeUtils.autoDisposeView(this))
            .subscribe {
                // param is a pair of (userId, followed), already filtered to this panel's user.
                // For example, followed = true gives follow = 1, which hides the follow button.
                val (_, followed) = it.action.param!!
                val follow = if (followed) 1 else 0
                this.userModel?.is_follow = follow
                setAttentionBtnVisibility(follow == 0)
            }
    }

    // Defaults when an attribute is absent: the online count stays visible, showName is false,
    // isAuthor is false, and the background is shape_solid_4d000000.
    private fun getAttrs(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AnchorView)
        val hideOnlineNum = ta.getBoolean(R.styleable.AnchorView_hideOnlineNum, false)
        isShowName = ta.getBoolean(R.styleable.AnchorView_showName,false)
        val backgroundId = ta.getResourceId(R.styleable.AnchorView_backgroundId, R.drawable.shape_solid_4d000000)

        if (hideOnlineNum) {
            tv_online_num.visibility = View.GONE
        }

        isAuthor = ta.getBoolean(R.styleable.AnchorView_isAuthor, false)

        setBackgroundResource(backgroundId)
        ta.recycle()
    }

    // The badge appears only when isFamily and isAuthor are both true and the viewer follows the
    // user or is the anchor. If the other conditions hold but neither of those does, the
    // visibility is left as it was. Taps are disabled for 300 ms after each click.
    fun setIsFamily(isFamily: Boolean) {
        this.isFamily = isFamily
        if (isFamily && isAuthor) {
            if ((userModel?.is_follow == 1) || isAnchor) {
                iv_family.visibility = View.VISIBLE
            }
            iv_family.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    CommonUtils2.disableForDelay(v, 300)
                    familyOnClickListener.invoke()
                }
            })
        } else {
            iv_family.visibility = View.GONE
        }
    }

    // Only direct children are enabled or disabled, not deeper descendants.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val childCount = childCount
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }

    // The follow button and the family badge are never shown together. Hiding the button shows the
    // badge only when isFamily is true; isAuthor is not checked here.
    fun setAttentionBtnVisibility(isShow: Boolean) {
        if (isShow) {
            ll_attention.visibility = View.VISIBLE
            iv_family.visibility = View.GONE
        } else {
            ll_attention.visibility = View.GONE
            if (isFamily) {
                iv_family.visibility = View.VISIBLE
            }
        }
        this.mIsAttention = !isShow
    }

    /**
     * 头像和作者信息的点击事件，弹出该作者的个人信息弹窗
     */
    private fun onFollowClickListener() {
        // With no info yet, this tap only starts a fetch for mUid and does not open the dialog.
        if (userModel == null) {
            fetchUserInfo(mUid)
            return
        }
        val followDialog = LiveFollowDialog(context,
                if (isAnchor) AccountUtils.getUserId() else userModel!!.id, null, isAnchor,
                false, mRoomId)

        // These callbacks keep userModel.is_follow in step with the dialog. A failure is treated
        // as not following.
        followDialog.setListener(object : LiveFollowDialog.FollowListener {
            override fun onFollowSuccess() {
                setAttentionBtnVisibility(false)
                if (userModel != null) {
                    userModel!!.is_follow = 1
                    if (isFamily) {
                        iv_family.visibility = View.VISIBLE
                    }
                }
                // The listener is told only after a follow or unfollow succeeds in the dialog, not
                // for followSource results.
                mOnUserInfoInterface?.onUpdateFollow()
            }

            override fun onUnFollowSuccess() {
                setAttentionBtnVisibility(true)
                if (userModel != null) {
                    userModel!!.is_follow = 0
                    iv_family.visibility = View.GONE
                }
                mOnUserInfoInterface?.onUpdateFollow()
            }

            override fun onFailure() {
                if (userModel != null) {
                    userModel!!.is_follow = 0
                    iv_family.visibility = View.GONE
                }
            }

            override fun isRtcing(): Boolean {
                return rtcEnabled.invoke()
            }

        })
        followDialog.show()
    }

    fun setAuthorName(nick: String?) {
        tv_name.text = nick
    }

    fun updateOnlineNum(watchNum: String?) {
        tv_online_num.text = watchNum
    }

    fun setAnchor(isAnchor: Boolean) {
        this.isAnchor = isAnchor
    }

    fun updateAvatar(icon: String?) {
        // The icon path gets the API host prefixed, and the default round head is used both while
        // loading and on error.
        ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(icon))
                .placeholder(R.drawable.default_round_head)
                .error(R.drawable.default_round_head)
                .into(iv_anchor_avatar)
    }

    fun fetchUserInfo(uid: String?) {
        // A null uid is ignored and leaves mUid unchanged.
        if (uid == null) return
        mUid = uid
        // The loader needs the context to be a BaseActivity. On failure nothing happens and
        // userModel keeps its old value.
        ApiRequestHelper.getInstance().requestWithLoader(this.context as BaseActivity, ApiRequestHelper.getLiveService().getSimpleUserInfo(uid),
                object : SimpleResponseCallback<SimpleUserInfo>() {
                    override fun onSuccess(info: SimpleUserInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                        userModel = info
                        setUserInfo(userModel)
                    }

                    override fun onFailure(msg: String?, respCode: Int) {

                    }
                })
    }
    fun setUserInfo(info: SimpleUserInfo?) {
        // Null info is ignored. Any exception while updating the views is printed and swallowed,
        // so the listener may then not be notified.
        info?.also {
            try {
                mUid = info.id
                userModel = info

                if (isShowName) {
                    setAuthorName(info.name)
                } else {
                    // When names are hidden, a fixed label is shown instead of the user's name.
                    setAuthorName("直播")
                }
                updateAvatar(info.avatar)
                // Any value other than 1 counts as not followed and shows the follow button.
                if (info.is_follow == 1) { // 已经关注了
                    setAttentionBtnVisibility(false)
                } else { // 未关注
                    setAttentionBtnVisibility(true)
                }
                // The listener receives the model after the views have been updated.
                userModel?.also { model ->
                    mOnUserInfoInterface?.also { it.getUserInfo(model) }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // getUserInfo fires on each successful setUserInfo, and onUpdateFollow fires after a follow or
    // unfollow succeeds in the dialog.
    interface OnUserInfoInterface {
        fun getUserInfo(info: SimpleUserInfo)
        fun onUpdateFollow()
    }

}
