/*
 * Renders the header row for one exercise answer: the author, text, time, like and comment counts,
 * a follow button and an optional video cover. The delegate supplies the layout and builds an
 * ExerciseVH, whose onBind hands the model to bindAnswer, which fills every view and wires the
 * click handlers. Comment counts start from the model and are replaced each time commentNumSubject
 * emits. Liking updates the model and views before the request is sent. Following first checks
 * login, then runs through FollowHelper, with a confirmation dialog for unfollowing; on success it
 * toggles isfollow and redraws the button.
 */
package com.bokecc.dance.player.practice

import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.RelativeTimeFormatter
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.models.rxbusevent.AnswerActionEvent
import com.bokecc.dance.task.FollowHelper
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.ExerciseAnswersModel
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_answer_header.*

class AnswerHeaderDelegate(
    val model: ExerciseAnswersModel,
    val commentNumSubject: Observable<Int>
) : AdapterItem<ExerciseAnswersModel>(model) {

    // Called for comment taps and by the text menu. It defaults to a no-op, so nothing happens
    // until the owner assigns it. It always receives the delegate's own model, not the one passed
    // to onBind.
    var onAnswerClick: (ExerciseAnswersModel) -> Unit = {}

    // createViewHolder inflates viewType as a layout id, so it only gets this layout when the view
    // type it receives is this resource.
    override fun getLayoutRes2() = R.layout.item_answer_header

    override fun createViewHolder(group: ViewGroup, viewType: Int): UnbindableVH<ExerciseAnswersModel> {
        return ExerciseVH(LayoutInflater.from(group.context).inflate(viewType, group, false))
    }

    // LayoutContainer lets synthetic ids such as tv_name resolve against containerView.
    inner class ExerciseVH(override val containerView: View) :
        UnbindableVH<ExerciseAnswersModel>(containerView), LayoutContainer {

        /**
         * Read once, when the holder is created. updateFollowButton compares against this cached
         * value, while the like handler reads the user id afresh on every tap.
         */
        private val currentUid = AccountUtils.getUserId()
        /**
         * Kept as a field so the unfollow dialog's callback can reach the helper built in
         * followAfterLogin. It stays null until a follow tap passes the login check.
         */
        private var followTask: FollowHelper? = null

        override fun onBind(model: ExerciseAnswersModel) {
            bindAnswer(model)
        }

        protected fun bindAnswer(model: ExerciseAnswersModel) {
            // The subscription is tied to autoDispose. Each emission writes the raw number back
            // into model.comment_num, so a later rebind of the same model starts from the latest
            // count. Here the bold label shows the unformatted number, while the bind path below
            // uses formatCount.
            autoDispose(commentNumSubject.subscribe {
                model.comment_num = it.toString()
                tv_comments_count.text = it.toString()
                tv_comment_num_bold.text = "评论（${it}）"
            })
            // Opens the menu for the delegate's model. When the menu reports its action, the
            // hosting activity finishes and an event with code 0 and the answer id is posted; no
            // event is posted when aid is null.
            tv_text_content.setOnClickListener {
                val activity = ActivityUtils.getActivity(context)
                activity?.let {
                    PracticeAnswerDialogs.showMenu(it, this@AnswerHeaderDelegate.model, onAnswerClick) { _ ->
                        it.finish()
                        model.aid?.let { id -> RxBus.getInstance().post(AnswerActionEvent(0, id)) }
                    }
                }
            }
            tv_comments_count.setOnClickListener {
                ScreenUtils2.disableViewTemporarily(it, 800)
                onAnswerClick(this@AnswerHeaderDelegate.model)
            }
            tv_text_content.text = model.text
            tv_name.text = model.name
            // An empty creation time shows a blank label instead of being passed to the formatter.
            if (!TextUtils.isEmpty(model.c_time)) {
                tv_time.text = RelativeTimeFormatter.formatRelative(model.c_time)
            } else {
                tv_time.text = ""
            }
            tv_good_count.text = TextFormatUtils.formatCount(model.good_num.toString())

            // This is the initial value only; a later emission from commentNumSubject overwrites
            // both labels.
            val commentNum = TextFormatUtils.formatCount(model.comment_num)
            tv_comments_count.text = commentNum
            tv_comment_num_bold.text = "评论（${commentNum}）"

            // Only is_good equal to 1 counts as liked; any other value shows the unliked icon.
            if (model.is_good == 1) {
                iv_good.setImageResource(R.drawable.icon_click_good_selected)
            } else {
                iv_good.setImageResource(R.drawable.icon_click_good)
            }

            updateFollowButton(model)

            tv_follow.setOnClickListener {
                followAfterLogin(model)
            }

            // Guards run in this order: login, non-empty aid, not the author, network, not already
            // liked. An empty aid makes the tap do nothing.
            iv_good.setOnClickListener {
                //防止连续点击
                ScreenUtils2.disableViewTemporarily(it, 800)
                if (AccountUtils.isLoggedIn()) {
                    if (!TextUtils.isEmpty(model.aid)) {
                        val uid = AccountUtils.getUserId()
                        if (!TextUtils.isEmpty(uid) && uid == model.uid) {
                            ToastUtil.getInstance().showToast5("不能给自己点赞哦~")
                            return@setOnClickListener
                        }

                        if (!NetWorkHelper.isNetworkAvailable(context)) {
                            ToastUtil.getInstance().showToast5("请检查网络")
                            return@setOnClickListener
                        }

                        if (model.is_good == 1) {
                            ToastUtil.getInstance().showToast5("已经点过赞了")
                            return@setOnClickListener
                        }

                        // The model and views change before the request is sent, so good_num 9
                        // shows as 10 at once. The request's result is not read here.
                        model.is_good = 1
                        model.good_num = model.good_num + 1
                        iv_good.setImageResource(R.drawable.icon_click_good_selected)
                        tv_good_count.text = TextFormatUtils.formatCount(model.good_num.toString())

                        // Posts an event with code 1 and the answer id, skipped when aid is null.
                        model.aid?.let { id ->
                            RxBus.getInstance().post(AnswerActionEvent(1, id))
                        }

                        ApiRequestHelper.getInstance().requestWithLoader(null,
                            ApiRequestHelper.getBasicService2().answerGood(model.aid), null)
                    }
                } else {
                    IntentUtils.showLogin(ActivityUtils.getActivity(context))
                }
            }

            tv_good_count.setOnClickListener {
                //防止连续点击
                ScreenUtils2.disableViewTemporarily(it, 800)
                // Sends label taps through the icon's handler, so both share the same guards.
                iv_good.callOnClick()
            }

            tv_name.setOnClickListener {
                IntentUtils.openUserProfile(ActivityUtils.getActivity(context), model.uid, "M110")
            }

            avatar.setOnClickListener {
                // The avatar forwards to the name's handler and opens the same profile.
                tv_name.callOnClick()
            }

            // A relative avatar path gets the API host prefixed and is cropped to a circle; an
            // empty path skips loading.
            if (!TextUtils.isEmpty(model.avatar)) {
                ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(model.avatar)).placeholder(R.drawable.default_round_head).error(R.drawable.default_round_head).circleCrop().into(avatar)
            }

            // Null or non-numeric dimensions become 0, which selects the default ratio below.
            var width = try {
                model.video_width?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            var height = try {
                model.video_height?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            // A width of exactly 736 is treated as 720, so a 736x1280 video uses a ratio of
            // 720:1280.
            if (width == 736) {
                width = 720
            }
            if (height == 0 || width == 0) {
                iv_pic.setDefaultRatio()
            } else {
                iv_pic.setAspectRatio(width.toFloat(), height.toFloat())
            }
            // Without a cover, the image and play button are hidden and no tap handler is set.
            if (TextUtils.isEmpty(model.video_pic)) {
                iv_pic.visibility = View.GONE
                fl_play_btn.visibility = View.GONE
            } else {
                iv_pic.visibility = View.VISIBLE
                fl_play_btn.visibility = View.VISIBLE
                iv_pic.setOnClickListener {
                    IntentUtils.openExerciseVideo(
                        ActivityUtils.getActivity(context), model.video_playurl, model.video_pic, model.vid
                    )
                }
                // Portrait covers (width < height) get the little-video placeholder; unknown sizes
                // and landscape or square covers get the default one.
                if (height == 0 || width == 0) {
                    ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(model.video_pic)).placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic).into(iv_pic)
                } else if (width < height) {
                    ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(model.video_pic)).placeholder(R.drawable.defaut_pic_littlevideo)
                        .error(R.drawable.defaut_pic_littlevideo).into(iv_pic)
                } else {
                    ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(model.video_pic)).placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic).into(iv_pic)
                }
            }
        }

        /**
         * A followed author gets the grey outline and "已关注"; any other isfollow value gets the
         * c_ccf00f00 outline and "+关注".
         */
        private fun updateFollowButton(model: ExerciseAnswersModel) {
            if (model.isfollow == 1) {
                tv_follow.setSolidAndStrokeColor(
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.c_cccccc)
                )
                tv_follow.setTextColor(ContextCompat.getColor(context, R.color.c_cccccc))
                tv_follow.setText("已关注")
            } else {
                tv_follow.setSolidAndStrokeColor(
                    ContextCompat.getColor(context, R.color.transparent),
                    ContextCompat.getColor(context, R.color.c_ccf00f00)
                )
                tv_follow.setTextColor(ContextCompat.getColor(context, R.color.c_ccf00f00))
                tv_follow.setText("+关注")
            }

            // Hidden on the current user's own answers, using the uid cached when the holder was
            // created.
            if (currentUid == model.uid) {
                tv_follow.visibility = View.GONE
            } else {
                tv_follow.visibility = View.VISIBLE
            }
        }

        /**
         * Each tap that passes login builds a new FollowHelper and replaces followTask. An
         * isfollow of 0 follows straight away; any other value goes through confirmUnfollow.
         */
        private fun followAfterLogin(model: ExerciseAnswersModel) {
            val activity = ActivityUtils.getActivity(context)
            LoginUtil.checkLogin(activity, object : LoginUtil.LoginCallback {
                override fun onLogin() {
                    followTask = FollowHelper(object : FollowHelper.FollowCallback {
                        override fun onSuccess() {
                            // Toggles by checking for 0: 0 becomes 1, and any other value becomes
                            // 0.
                            if (model.isfollow == 0) model.isfollow = 1 else model.isfollow = 0
                            updateFollowButton(model)
                        }

                        override fun onFailure() {}
                    }, activity, model.uid, "")
                    if (model.isfollow == 0) {
                        followTask?.follow()
                    } else {
                        confirmUnfollow(model)
                    }
                }
            })
        }

        private fun confirmUnfollow(model: ExerciseAnswersModel) {
            // Confirming calls unfollow on whatever followTask holds at that moment; the cancel
            // button has no listener.
            DialogFactory.createGeneralDialog(ActivityUtils.getActivity(context), DialogInterface.OnClickListener { di, _ -> followTask?.unfollow() }, null, "", "取消关注“${model.name}”", "确定", "取消")
        }
    }
}
