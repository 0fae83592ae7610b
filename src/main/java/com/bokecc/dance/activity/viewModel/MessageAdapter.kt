/*
 * Binds each MessageNormal in the observable list to an item_message_team row, and the
 * adapter-wide type decides which description, reply line and feedback buttons show. Clicks go
 * three ways: text and row clicks go to the optional listener, while names, avatars and some
 * buttons open a user profile through dispatchClick. Thumbnail clicks either open topic or answer
 * screens directly or call MessageVM.loadVideoInfo, whose result reaches whoever observes the view
 * model. onCreateVH passes viewType straight to inflate, so it treats viewType as a layout
 * resource id.
 */
package com.bokecc.dance.activity.viewModel

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RelativeTimeFormatter
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.interfacepack.TextClickSpan
import com.bokecc.dance.models.Comment
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.MessageNormal
import com.ixdatia.datasdk.model.TopicModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_message_team.*

class MessageAdapter(val activity: Activity, private val items: ObservableList<MessageNormal>, val type: Int, val viewModel: MessageVM) : ReactiveAdapter2<MessageNormal>(items) {
    // Receives clicks on the description, the reply text and the whole row, with the clicked view,
    // the message and its adapter position.
    interface ItemClickListener {
        fun onItemClick(view: View?, message: MessageNormal, position: Int)
    }

    // Opens the profile of the user [content]; [uid] is not used, the profile is always opened with source 22
    private fun dispatchClick(view: View, content: String, uid: Int) {
        // Disabling the view for 800 ms stops a quick double tap from opening the profile twice.
        CommonUtils2.disableForDelay(view, 800)
        IntentUtils.openUserProfileFrom(activity, content, 22)
    }

    // Null by default, and then description, reply and row clicks do nothing.
    var listener: ItemClickListener? = null

    override fun getLayoutRes(viewType: Int): Int = R.layout.item_message_team

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<MessageNormal> {
        return MessageViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    // LayoutContainer lets the synthetic accessors such as tvDesc and avatar find their views in
    // containerView and cache them for this holder.
    inner class MessageViewHolder(override val containerView: View) : UnbindableVH<MessageNormal>(containerView), LayoutContainer {
        override fun onBind(t: MessageNormal) {
            bind5(t)
        }

        /**
         * Holders are reused, so each branch below sets or clears the text, visibility and
         * listeners it touches, and a row does not show an earlier message's state.
         */
        private fun bind5(item: MessageNormal?) {
            if (item == null) return
            if (!TextUtils.isEmpty(item.name)) {
                tvCommentName.text = item.name
            } else {
                tvCommentName.text = ""
            }
            when {
                type == 1 -> tvDesc.text = "给你点赞"
                type == 2 -> tvDesc.text = item.comment
                type == 3 -> tvDesc.text = item.content
            }

            // The Comment only carries text for setCommentText: content and rename are set here,
            // and recontent is set later, only for the reply line.
            val c = Comment()
            c.content = item.content
            c.rename = item.rename
            if (type == 0) {
                if (!TextUtils.isEmpty(item.content)) {
                    tvDesc.setOnClickListener {
                        listener?.onItemClick(it, item, position)
                    }
                    // The first boolean passed to setCommentText is true only when c.recontent is
                    // not empty; name spans in both cases open the profile.
                    if (TextUtils.isEmpty(c.recontent)) {
                        TextFormatUtils.setCommentText(activity, c, tvDesc, false, false, object : TextClickSpan.OnSpanClickListener {
                            override fun onSpanClick(view: View, text: String) {
                                dispatchClick(view, text, 22)
                            }
                        })
                    } else {
                        TextFormatUtils.setCommentText(activity, c, tvDesc, true, false, object : TextClickSpan.OnSpanClickListener {
                            override fun onSpanClick(view: View, text: String) {
                                dispatchClick(view, text, 22)
                            }
                        })
                    }
                } else {
                    tvDesc.text = ""
                }
            }
            // An empty time clears the view so a recycled row shows no stale time.
            if (!TextUtils.isEmpty(item.time)) {
                tvTime.text = RelativeTimeFormatter.formatRelative(item.time)
            } else {
                tvTime.text = ""
            }

            if (!TextUtils.isEmpty(item.avatar)) {
                GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(item.avatar), avatar, R.drawable.default_round_head, R.drawable.default_round_head)
            } else {
                avatar.setImageResource(R.drawable.default_round_head)
            }

            if (!TextUtils.isEmpty(item.video_pic)) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(item.video_pic), iv_video_pic, R.drawable.default_pic_small, R.drawable.default_pic_small)
            } else {
                // A missing thumbnail shows defaut_pic, a different drawable from the
                // default_pic_small used while loading.
                iv_video_pic.setImageResource(R.drawable.defaut_pic)
            }
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            tvtitle.visibility = View.INVISIBLE
            // Type 0 shows recontent as the reply line, type 3 hides the reply line and shows
            // feedback controls, and every other type shows content as the reply line.
            if (type == 0) {
                tvReplayDesc.setOnClickListener {
                    listener?.onItemClick(it, item, position)
                }
                if (!TextUtils.isEmpty(item.recontent)) {
                    tvReplayDesc.visibility = View.VISIBLE
                    c.recontent = item.recontent
                    TextFormatUtils.setCommentText(activity, c, tvReplayDesc, false, true, object : TextClickSpan.OnSpanClickListener {
                        override fun onSpanClick(view: View, text: String) {
                            dispatchClick(view, text, 22)
                        }
                    })
                } else {
                    tvReplayDesc.visibility = View.GONE
                    tvReplayDesc.text = ""
                }
            } else if (type == 3) {
                tv_feedback.visibility = View.VISIBLE
                tvReplayDesc.visibility = View.GONE
                tvReplayDesc.text = ""
                // With ref_id "0" the thumbnail is hidden, and the two buttons open the sender's
                // and the current user's profiles. Otherwise their listeners are removed and they
                // are hidden, so a recycled row keeps no buttons.
                if ("0" == item.ref_id) {
                    iv_video_pic.visibility = View.GONE
                    tv_left.visibility = View.VISIBLE
                    tv_right.visibility = View.VISIBLE
                    tv_left.setOnClickListener { dispatchClick(it, item.uid, -1) }
                    tv_right.setOnClickListener { dispatchClick(it, AccountUtils.getUserId(), -1) }
                } else {
                    iv_video_pic.visibility = View.VISIBLE
                    tv_left.setOnClickListener(null)
                    tv_right.setOnClickListener(null)
                    tv_left.visibility = View.GONE
                    tv_right.visibility = View.GONE
                }
            } else {
                if (!TextUtils.isEmpty(item.content)) {
                    tvReplayDesc.visibility = View.VISIBLE
                    c.recontent = item.content
                    TextFormatUtils.setCommentText(activity, c, tvReplayDesc, false, true, object : TextClickSpan.OnSpanClickListener {
                        override fun onSpanClick(view: View, text: String) {
                            dispatchClick(view, text, 22)
                        }
                    })
                } else {
                    tvReplayDesc.visibility = View.GONE
                    tvReplayDesc.text = ""
                }
            }
            // The reply flag and the divider line always show or hide together.
            if (item.replyed == 1) {
                tvReplayFlag.visibility = View.VISIBLE
                v_line.visibility = View.VISIBLE
            } else {
                tvReplayFlag.visibility = View.GONE
                v_line.visibility = View.GONE
            }
            // The network check comes first. Type 3 then always loads video info by ref_id,
            // whatever item.type or status is, and the deleted topic (status "-1") and status "5"
            // checks end with a toast before any screen opens.
            iv_video_pic.setOnClickListener {
                CommonUtils2.disableForDelay(it, 800)
                if (item == null) {
                    return@setOnClickListener
                }
                val netWorkType = NetWorkHelper.isNetworkConnected(context)
                if (netWorkType) {
                    if (type == 3) {
                        viewModel.loadVideoInfo(item.ref_id)
                        return@setOnClickListener
                    }
                    if ("topic" == item.type && "-1" == item.status) {
                        ToastUtil.getInstance().showToast5("话题已删除")
                        return@setOnClickListener
                    }
                    if ("5" == item.status) {
                        ToastUtil.getInstance().showToast5("视频已删除")
                        return@setOnClickListener
                    }
                    // Example: an "answer" item in a type 1 adapter opens answer comments by aid
                    // and does nothing if aid is null; in other adapters it plays vid, or shows a
                    // toast when vid is empty. Types not listed here fall back to
                    // loadVideoInfo(ref_id).
                    when (item.type) {
                        "topic" -> {
                            val topicModel = TopicModel()
                            topicModel.jid = item.ref_id
                            IntentUtils.openTopicDetail(activity, topicModel)
                        }
                    // 回答
                        "answer" -> if (type == 1) {
                            val aid = item.aid
                            if (aid != null) {
                                IntentUtils.openAnswerComment(activity, aid)
                            }
                        } else if (!TextUtils.isEmpty(item.vid)) {
                            IntentUtils.playDanceWithFlag(activity, item.vid, "", "", 1)
                        } else {
                            ToastUtil.getInstance().showToast5("视频vid为空")
                        }
                    // 回答评论
                        "answer_comment" -> IntentUtils.openAnswerComment(activity, item.aid)
                        else -> viewModel.loadVideoInfo(item.ref_id)
                    }
                } else {
                    ToastUtil.getInstance().showToastSafe(activity, "请检查网络是否连接好")
                }
            }
            // The row click reports currentPosition, while the text listeners above report
            // position.
            rela_CommentView.setOnClickListener {
                listener?.onItemClick(it, item, currentPosition)
            }
            // Avatar, name and feedback label all open the sender's profile by uid.
            avatar.setOnClickListener { dispatchClick(it, item.uid, -1) }
            tvCommentName.setOnClickListener { dispatchClick(it, item.uid, -1) }
            tv_feedback.setOnClickListener { dispatchClick(it, item.uid, -1) }
        }
    }

}
