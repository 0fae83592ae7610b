/*
 * Binds one comment row: it shows the name, level, tag icons, comment and quoted-reply text, time,
 * praise count and badges, and wires the row's clicks. Taps on the row or its text pass through a
 * login check and open a menu. The menu is picked by comparing the signed-in user with the work's
 * author and with the comment's writer. Menu choices and praises are handed to
 * config.action.onCommentChanged as an integer code plus the row position. A praise is written
 * into the CommentModel before that report, so a later rebind shows the praised state. The
 * CommentExtra config supplies the author id, reply color, animation switch and module value for
 * both binding and clicks.
 */
package com.bokecc.dance.player.comment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.SingleChooseDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AnimationUtils2
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.InputMethodUtils
import com.bokecc.basic.utils.RelativeTimeFormatter
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.image.ImageRequestBuilder
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.SmallLevelHelper
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.CommentModel
import kotlinx.android.extensions.LayoutContainer

/**
 * Holder for a single comment row; config is shared read-only state consulted both when binding
 * and inside every click listener.
 */
class CommentVH constructor(override val containerView: View, val config: CommentExtra) : UnbindableVH<CommentUIData>(containerView), LayoutContainer {

    /**
     * Menu type passed with the delete-only menu; showMenuItems compares against it to send item 0
     * to delete confirmation instead of reply.
     */
    private var commentType: Int = 0
    /**
     * Menu for the work's author viewing someone else's comment: reply, delete, blacklist, with
     * indices 0, 1, 2 matched in showMenuItems.
     */
    private val ownMenuItems = arrayOf("回复评论", "删除评论", "拉入黑名单")
    /**
     * Menu for a comment the viewer does not own: reply and report; index 1 is dispatched as
     * action code 4.
     */
    private val otherMenuItems = arrayOf("回复评论", "举报评论")
    private val deleteMenuItems = arrayOf("删除评论")
    private val ownMenuType: Int = 1
    private val otherMenuType = 2
    /**
     * Resolved once from the view's context and may be null, so every use either tolerates null or
     * checks it first.
     */
    private val activity: Activity? = ActivityUtils.findActivity(containerView.context)

    private val levelView = SmallLevelHelper(context, containerView.findViewById(R.id.layout_small_level))
    /**
     * Side margin given to the divider line when no count header is shown.
     */
    private val levelSizePx = ScreenUtils2.dpToPxRounded(12f)

    override fun onBind(item: CommentUIData) {
        bindComment(item)
    }

    /**
     * The whole row is reset on each bind, because holders are reused and any view left untouched
     * would keep the previous comment's state; a null comment leaves the row as it was.
     */
    protected fun bindComment(comment: CommentUIData) {
        val commentModel = comment.comment ?: return
        containerView.findViewById<View>(R.id.v_comment_line).visibility = View.GONE
        val layoutParams = containerView.findViewById<View>(R.id.line).layoutParams as RelativeLayout.LayoutParams
        // A header row shows the total comment count and hides the divider. The margins are only
        // written when they actually change, so requestLayout runs on a switch between header and
        // normal rows and not on every bind.
        if (commentModel.isShowHeader) {
            if (layoutParams.leftMargin != 0) {
                layoutParams.leftMargin = 0
                layoutParams.rightMargin = 0
                containerView.findViewById<View>(R.id.line).requestLayout()
            }
            containerView.findViewById<TextView>(R.id.tvcommentnum).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tvcommentnum).text = buildCommentCountText("" + commentModel.totalNum)
            containerView.findViewById<View>(R.id.line).visibility = View.GONE
        } else {
            if (layoutParams.leftMargin == 0) {
                layoutParams.leftMargin = levelSizePx
                layoutParams.rightMargin = levelSizePx
                containerView.findViewById<View>(R.id.line).requestLayout()
            }
            containerView.findViewById<TextView>(R.id.tvcommentnum).visibility = View.GONE
            containerView.findViewById<View>(R.id.v_comment_line).visibility = View.GONE
            containerView.findViewById<View>(R.id.line).visibility = View.VISIBLE
        }

        // The first row never shows a divider, whatever the header flag says; currentPosition is
        // read at bind time here.
        if (currentPosition == 0) {
            containerView.findViewById<View>(R.id.line).visibility = View.GONE
        }


        containerView.findViewById<TextView>(R.id.tvCommentName).text = commentModel.name
        // Only the first two tags are displayed, and their listeners are replaced on every bind,
        // so a recycled row never opens the previous comment's links.
        if (!CommonUtils2.isEmpty(commentModel.tags)) {
            containerView.findViewById<LinearLayout>(R.id.ll_bottom_label).visibility = View.VISIBLE
            containerView.findViewById<ImageView>(R.id.iv_label1).setOnClickListener {
                val event = commentModel.tags[0].event
                // The event source is "2" when config.isScheme is true, else "1".
                if (CommonUtils2.isNotEmpty(event)) EventLog.reportEventWithSource(event, if (config.isScheme) "2" else "1")
                IntentUtils.openWebView(activity, commentModel.tags[0].url)
            }
            loadTagIcon(commentModel.tags[0], containerView.findViewById(R.id.iv_label1))
            // With exactly one tag, the second icon is hidden; a third or later tag is ignored.
            if (commentModel.tags.size >= 2) {
                containerView.findViewById<ImageView>(R.id.iv_label2).setOnClickListener {
                    val event = commentModel.tags[1].event
                    if (CommonUtils2.isNotEmpty(event)) EventLog.reportEventWithSource(event, if (config.isScheme) "2" else "1")
                    IntentUtils.openWebView(activity, commentModel.tags[1].url)
                }
                loadTagIcon(commentModel.tags[1], containerView.findViewById(R.id.iv_label2))
                containerView.findViewById<View>(R.id.iv_label2).visibility = View.VISIBLE
            } else {
                containerView.findViewById<View>(R.id.iv_label2).visibility = View.GONE
            }
        } else {
            containerView.findViewById<LinearLayout>(R.id.ll_bottom_label).visibility = View.GONE
        }


        // An empty level and a non-numeric one both end at level 0: "" takes the else branch, and
        // "abc" makes toInt throw, which the catch turns into setLevel(0).
        try {
            if (!TextUtils.isEmpty(commentModel.level)) {
                levelView.setLevel(commentModel.level.toInt())
            } else {
                levelView.setLevel(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            levelView.setLevel(0)
        }

        // The name gets the highlight color only when an author id is configured (non-zero) and
        // its string form equals the commenter's uid. Otherwise both branches fall back to the
        // same grey.
        if (config.authorID != 0) {
            if (TextUtils.equals(config.authorID.toString() + "", commentModel.uid)) {
                containerView.findViewById<TextView>(R.id.tvCommentName).setTextColor(Color.parseColor("#ff9800"))
            } else {
                containerView.findViewById<TextView>(R.id.tvCommentName).setTextColor(Color.parseColor("#333333"))
            }
        } else {
            containerView.findViewById<TextView>(R.id.tvCommentName).setTextColor(Color.parseColor("#333333"))
        }
        // When a quoted reply exists, the main text is formatted with the first flag true. In
        // either case its user-name spans open a profile with config.f_module.
        if (!TextUtils.isEmpty(commentModel.content)) {
            containerView.findViewById<TextView>(R.id.tvDesc).setOnClickListener { showMenu(comment, currentPosition) }
            if (TextUtils.isEmpty(commentModel.recontent)) {
                TextFormatUtils.setCommentTextWithColor(context, commentModel, containerView.findViewById(R.id.tvDesc), false, false, config.replyTextColor) { _, string -> IntentUtils.openUserProfile(activity, string, config.f_module) }
            } else {
                TextFormatUtils.setCommentTextWithColor(context, commentModel, containerView.findViewById(R.id.tvDesc), true, false, config.replyTextColor) { _, string -> IntentUtils.openUserProfile(activity, string, config.f_module) }
            }
        } else {
            // Rebound for this comment: a null listener would still leave the text clickable and
            // swallow the row's menu tap.
            containerView.findViewById<TextView>(R.id.tvDesc).setOnClickListener { showMenu(comment, currentPosition) }
            containerView.findViewById<TextView>(R.id.tvDesc).text = ""
        }
        // The quoted reply goes in its own view, formatted with the second flag true. Its name
        // links open profiles through openUserProfileFrom rather than openUserProfile.
        if (!TextUtils.isEmpty(commentModel.recontent)) {
            containerView.findViewById<TextView>(R.id.tvReDesc).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tvReDesc).setOnClickListener { showMenu(comment, currentPosition) }
            TextFormatUtils.setCommentTextWithColor(context, commentModel, containerView.findViewById(R.id.tvReDesc), false, true, config.replyTextColor) { _, string -> IntentUtils.openUserProfileFrom(activity, string, 22) }
        } else {
            containerView.findViewById<TextView>(R.id.tvReDesc).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(commentModel.time)) {
            containerView.findViewById<TextView>(R.id.tvTime).text = RelativeTimeFormatter.formatRelative(commentModel.time)
        } else {
            containerView.findViewById<TextView>(R.id.tvTime).text = ""
        }
        // Counts above 10000 are abbreviated, so "10001" shows "1万+" while "10000" shows as is.
        // Any value that does not parse, including null, shows "0".
        try {
            val praiseInt = Integer.parseInt(commentModel.praise)
            containerView.findViewById<TextView>(R.id.tvzan).text = praiseInt.toString()
            if (praiseInt > 10000) {
                containerView.findViewById<TextView>(R.id.tvzan).text = "1万+"
            }
        } catch (ignored: Exception) {
            containerView.findViewById<TextView>(R.id.tvzan).text = "0"
        }
        // Exactly one praise indicator is visible: the Lottie view when animation is on, showing
        // its end frame if already praised, or the static icon otherwise.
        if (config.praiseAnimation) {
            containerView.findViewById<View>(R.id.iv_good).visibility = View.GONE
            containerView.findViewById<View>(R.id.lotv_zan).visibility = View.VISIBLE
            if (commentModel.is_praise == 1) {
                containerView.findViewById<LottieAnimationView>(R.id.lotv_zan).progress = 1f
                containerView.findViewById<LottieAnimationView>(R.id.lotv_zan).scale = 0.7f
                containerView.findViewById<TextView>(R.id.tvzan).setTextColor(Color.parseColor("#ff9800"))
            } else {
                containerView.findViewById<LottieAnimationView>(R.id.lotv_zan).progress = 0f
                containerView.findViewById<LottieAnimationView>(R.id.lotv_zan).scale = 0.7f
                containerView.findViewById<TextView>(R.id.tvzan).setTextColor(Color.parseColor("#999999"))
            }
        } else {
            containerView.findViewById<View>(R.id.iv_good).visibility = View.VISIBLE
            containerView.findViewById<View>(R.id.lotv_zan).visibility = View.GONE
            if (commentModel.is_praise == 1) {
                containerView.findViewById<ImageView>(R.id.iv_good).setImageResource(R.drawable.icon_click_good_selected)
            } else {
                containerView.findViewById<ImageView>(R.id.iv_good).setImageResource(R.drawable.icon_click_good)
            }
        }

        // The default head is set before loading, so a reused row does not flash the previous
        // commenter's avatar while the new image loads.
        containerView.findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.default_round_head)
        if (!TextUtils.isEmpty(commentModel.avatar)) {
            GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(commentModel.avatar), containerView.findViewById(R.id.avatar),
                    R.drawable.default_round_head, R.drawable.default_round_head)
        }

        // Every menu listener reads currentPosition when it fires rather than capturing it at bind
        // time, so the reported position follows the holder's current slot.
        containerView.findViewById<RelativeLayout>(R.id.rela_CommentView).setOnClickListener { showMenu(comment, currentPosition) }
        containerView.findViewById<TextView>(R.id.tvCommentName).setOnClickListener { IntentUtils.openUserProfile(ActivityUtils.findActivity(context), commentModel.uid, config.f_module) }
        containerView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
            IntentUtils.openUserProfile(ActivityUtils.findActivity(context), commentModel.uid, config.f_module)
        }

        // The button is disabled for 800 ms on each tap, which keeps rapid taps from running the
        // checks twice. The checks run in order: login, non-empty cid, not praising one's own
        // comment, network available, not already praised.
        containerView.findViewById<LinearLayout>(R.id.ll_zan).setOnClickListener {
            ScreenUtils2.disableViewTemporarily(it, 800)
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(context)
                return@setOnClickListener
            }

            // A comment with an empty cid silently ignores the tap.
            if (!TextUtils.isEmpty(commentModel.cid)) {
                val std = AccountUtils.getUserId()
                if (!TextUtils.isEmpty(std) && std == commentModel.uid) {
                    ToastUtil.getInstance().showToast5("不能给自己点赞哦~")
                    return@setOnClickListener
                }
                if (!NetWorkHelper.isNetworkAvailable(context)) {
                    ToastUtil.getInstance().showToast5("请检查网络")
                } else {
                    if (commentModel.is_praise == 1) {
                        ToastUtil.getInstance().showToast5("已经点过赞了")
                        return@setOnClickListener
                    }
                    // With animation on, the model and count change only in onFinish, after the
                    // animation ends. If starting the animation throws, nothing is updated or
                    // reported.
                    if (config.praiseAnimation) {
                        try {
                            AnimationUtils2.playPraiseAnimation(containerView.findViewById(R.id.lotv_zan), object : AnimationUtils2.AnimationCallback {
                                override fun onFinish() {
                                    // is_praise is set on the model itself, so a rebind shows the
                                    // praised state; the count is then recomputed from the stored
                                    // string.
                                    commentModel.is_praise = 1
                                    var praiseInt2 = 0
                                    try {
                                        if (commentModel.praise != null) {
                                            praiseInt2 = Integer.parseInt(commentModel.praise)
                                        }
                                    } catch (ex: Exception) {
                                        // ignored
                                    }

                                    // "12" becomes "13"; a null or unparsable count starts from 0
                                    // and becomes "1". The new value is shown in full, without the
                                    // 1万+ abbreviation used at bind.
                                    commentModel.praise = (praiseInt2 + 1).toString()
                                    containerView.findViewById<TextView>(R.id.tvzan).text = commentModel.praise
                                    // Action code 2 reports the praise only after the local state
                                    // is updated.
                                    sendReport(comment, currentPosition)
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // Without animation the icon, model and count change at once, then the
                        // same action code 2 is reported.
                        containerView.findViewById<ImageView>(R.id.iv_good).setImageResource(R.drawable.icon_click_good_selected)
                        commentModel.is_praise = 1
                        var praiseInt2 = 0
                        try {
                            if (commentModel.praise != null) {
                                praiseInt2 = Integer.parseInt(commentModel.praise)
                            }
                        } catch (e: Exception) {
                            // ignored
                        }

                        commentModel.praise = (praiseInt2 + 1).toString()
                        containerView.findViewById<TextView>(R.id.tvzan).text = commentModel.praise
                        sendReport(comment, currentPosition)
                    }
                }
            }
        }
        // The hot flag controls both the icon and its container together; any value other than 1
        // hides them.
        if (commentModel.hot == 1) {
            containerView.findViewById<ImageView>(R.id.iv_jinghua).visibility = View.VISIBLE
            containerView.findViewById<RelativeLayout>(R.id.rl_jinghua).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(R.id.iv_jinghua).visibility = View.GONE
            containerView.findViewById<RelativeLayout>(R.id.rl_jinghua).visibility = View.GONE
        }

        // The ad views are always hidden, and the level, praise count and time are made visible on
        // every bind, so a reused row always starts from these states.
        containerView.findViewById<TextView>(R.id.tv_comment_ads).visibility = View.GONE
        containerView.findViewById<ImageView>(R.id.iv_comment_ads).visibility = View.GONE
        containerView.findViewById<View>(R.id.layout_small_level).visibility = View.VISIBLE
        containerView.findViewById<TextView>(R.id.tvzan).visibility = View.VISIBLE
        containerView.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
        // Each medal shows only when its flag is exactly 1.
        if (commentModel.lite_medal == 1) {
            containerView.findViewById<ImageView>(R.id.iv_user_medal).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(R.id.iv_user_medal).visibility = View.GONE
        }
        if (commentModel.goods_medal == 1) {
            containerView.findViewById<ImageView>(R.id.iv_good_medal).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(R.id.iv_good_medal).visibility = View.GONE
        }
    }

    /**
     * The count is wrapped in colored font markup, so "25" is shown in the highlight color
     * followed by the grey label text.
     */
    private fun buildCommentCountText(count: String): Spanned = Html.fromHtml("<font color='#ff9800'>$count</font><font color='#3f3f3f'> 条评论</font>")

    /**
     * The icon height is fixed at 38 dp and the width keeps the bitmap's aspect ratio using
     * integer math. For example, if dpToPx returns 114, a 120×40 bitmap gets width 114*120/40 =
     * 342. A null bitmap leaves the view unchanged.
     */
    private fun loadTagIcon(tag: CommentModel.CommentTagModel, view: ImageView) {
        ImageLoader.loadCenterCrop(activity, tag.pic).into(object : ImageRequestBuilder.ImageLoadCallback {
            override fun onResourceReady(bitmap: Bitmap?) {
                bitmap?.let {
                    val layoutParams = view.layoutParams
                    layoutParams.height = ScreenUtils2.dpToPx(38f)
                    layoutParams.width = layoutParams.height * bitmap.width / bitmap.height
                    view.setImageBitmap(bitmap)
                }
            }
        })
    }

    /**
     * A guest is sent to login and sees no menu. A signed-in user first has the soft keyboard
     * hidden, so the dialog is not covered.
     */
    private fun showMenu(comment: CommentUIData, position: Int) {
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin(activity)
            return
        }

        if (activity != null) {
            InputMethodUtils.hide(activity)
        }
        val userId = AccountUtils.getUserId()
        // The first branch applies when the viewer is the work's author, which needs a configured
        // non-zero author id equal to the user id. Their own comment gets the delete-only menu,
        // and anyone else's gets reply/delete/blacklist.
        if (!TextUtils.isEmpty(userId) && config.authorID != 0 && userId == config.authorID.toString() + "") {
            //作者本人操作
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(comment.comment?.uid) && userId == comment.comment?.uid) {
                //删除我自己的评论
                showMenuItems(comment, position, deleteMenuItems, commentType)
            } else {
                //删除别人评论  or  拉黑别人
                if (!TextUtils.isEmpty(userId) && userId == config.authorID.toString() + "") {
                    //删除别人评论
                    showMenuItems(comment, position, ownMenuItems, ownMenuType)
                } else {
                    showMenuItems(comment, position, otherMenuItems, otherMenuType)
                }
            }
        } else {
            // A viewer who is not the author gets delete-only for their own comment and
            // reply/report for everyone else's.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(comment.comment?.uid) && userId == comment.comment?.uid) {
                //删除我自己的评论
                showMenuItems(comment, position, deleteMenuItems, commentType)
            } else {
                showMenuItems(comment, position, otherMenuItems, otherMenuType)
            }

        }

    }

    /**
     * The icon, highlight and color arrays are sized to the menu, so the delete-only menu fills
     * just index 0 of the colors. Icons stay 0 and highlights stay null.
     */
    private fun showMenuItems(comment: CommentUIData, position: Int, menuItems: Array<String>, type: Int) {
        val menuIcons = IntArray(menuItems.size)
        val isHighlights = arrayOfNulls<Boolean>(menuItems.size)
        val menuColors = IntArray(menuItems.size)
        try {
            for (i in menuColors.indices) {
                when (i) {
                    0 -> menuColors[0] = -0x99999a
                    1 -> menuColors[1] = -0x99999a
                    2 -> menuColors[2] = -0xd6c1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val singleChooseDialog = SingleChooseDialog(context, menuIcons, menuItems, isHighlights, menuColors)
        // Handling depends on both the chosen index and the menu type. Index 0 confirms a delete
        // in the delete-only menu and sends reply code 0 otherwise. Index 1 sends code 4 in the
        // reply/report menu and confirms a delete in the author menu. Index 2 exists only in the
        // author menu and confirms the blacklist.
        singleChooseDialog.setSingleChooseListener { dialog, which ->
            when (which) {
                0 -> if (type == commentType) {
                    confirmDelete(comment, position)
                } else {
                    config.action?.onCommentChanged(0, comment, position)
                }
                1 -> if (type == otherMenuType) {
                    blockAuthor(comment, position)
                } else if (type == ownMenuType) {
                    confirmDelete(comment, position)
                }
                2 -> if (type == ownMenuType) {
                    confirmBlacklist(comment, position)
                }
            }
        }
        singleChooseDialog.show()
    }

    /**
     * Action code 3 is sent only when the dialog's positive button is pressed; the negative button
     * has no listener.
     */
    private fun confirmBlacklist(comment: CommentUIData, position: Int) {
        DialogFactory.createGeneralDialog(context,
                DialogInterface.OnClickListener { di, i ->
                    config.action?.onCommentChanged(3, comment, position)
                }, null, null, "确定拉入黑名单吗？TA将无法评论你的作品", "确定", "取消")
    }

    /**
     * Sends action code 4 immediately, with no confirmation dialog.
     */
    private fun blockAuthor(comment: CommentUIData, position: Int) {
        config.action?.onCommentChanged(4, comment, position)
    }

    /**
     * Action code 1 is sent only after the user confirms the deletion dialog.
     */
    private fun confirmDelete(comment: CommentUIData, position: Int) {
        DialogFactory.createGeneralDialog(context,
                DialogInterface.OnClickListener { di, i -> config.action?.onCommentChanged(1, comment, position) }, null, null, "确定要删除吗？", "确定", "取消")
    }

    /**
     * Action code 2; it is called only after the praise has been written into the comment model.
     */
    private fun sendReport(comment: CommentUIData, position: Int) {
        config.action?.onCommentChanged(2, comment, position)
    }


}
