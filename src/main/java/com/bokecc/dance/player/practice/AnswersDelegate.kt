/*
 * Binds exercise answer rows for a reactive list adapter. Each row shows the author, the text, a
 * like count, a feature toggle label, up to two preview replies and an optional video thumbnail
 * whose overlay reflects the upload or publish state. Clicks either open other screens (login,
 * profile, reply, comments, video, a menu dialog) or send like and feature requests. Featuring and
 * unfeaturing edit the shared observable list in place: a copy of the featured answer goes to
 * index 0, and the rows that carry sub_title section labels are relabelled or recounted when
 * answers are removed. Rows also subscribe, filtered by their aid, to upload streams and to
 * choicenessSubject, and each subscription is handed to autoDispose.
 */
package com.bokecc.dance.player.practice

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RelativeTimeFormatter
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.rxbusevent.AnswerActionEvent
import com.bokecc.dance.player.DancePlayActivity
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.DynamicImageView
import com.bokecc.dance.views.tdwidget.TDLinearLayout
import com.bokecc.dance.views.tdwidget.TDTextView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.datasdk.model.ExerciseAnswersModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer

/**
 * list is the same MutableObservableList the adapter renders, and the view holder's callbacks add,
 * remove and reassign its items to refresh rows. eUid is written into every bound model.
 * uploadObservable emits (aid, count) pairs that switch a row to the liked state.
 */
class AnswersDelegate(
    val list: MutableObservableList<ExerciseAnswersModel>,
    val eUid: String?,
    val uploadObservable: Observable<Pair<String, Int>>?
) : ReactiveAdapter2<ExerciseAnswersModel>(list) {
    /**
     * Every row uses one layout. onCreateVH inflates viewType directly as a layout resource, so
     * the view type it receives must be this layout id.
     */
    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_answer
    }

    /**
     * Emits (aid, label) so a different bound row with the same aid can change its tv_choice text
     * without a rebind. The unfeature callback uses this to update the original row after the top
     * copy is removed.
     */
    private val choicenessSubject = PublishSubject.create<Pair<String?, String>>()

    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<ExerciseAnswersModel> {
        return AnswersVH(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    /**
     * The default does nothing. It is called from the reply button and is also handed to the menu
     * dialog in openPractice, so it must be set before rows can be clicked.
     */
    var onReplyClick: (ExerciseAnswersModel) -> Unit = {

    }

    /**
     * Holds no per-row fields. All state comes from the bean passed to onBind, and the click
     * listeners capture that bean, so each bind replaces every listener set here.
     */
    inner class AnswersVH(val view: View) : UnbindableVH<ExerciseAnswersModel>(view),
        LayoutContainer {
        override val containerView: View?
            get() = view

        /**
         * Resolved on first use from the view's context and may be null. The feature requests cast
         * it to BaseActivity.
         */
        val activity: Activity? by lazy {
            ActivityUtils.getActivity(view.context)
        }

        /**
         * The order of steps matters. Rows without video_status return early, and rows without
         * video_pic return after the overlay setup. Everything before those returns (listeners,
         * like state, reply previews, the uploadObservable and choicenessSubject subscriptions)
         * runs for every row. Later steps run only for rows that have video data.
         */
        override fun onBind(bean: ExerciseAnswersModel) {
            bean.e_uid = eUid
            // The aid is stored as the view's tag so the feature request callbacks can check that
            // this recycled view still shows the same answer before they change it.
            itemView.findViewById<TextView>(R.id.tv_choice).tag = bean.aid
            itemView.findViewById<BoldTextView>(R.id.tv_text_content).setOnClickListener {
                openPractice(bean)
            }
            itemView.findViewById<TDTextView>(R.id.tv_reply_answer).setOnClickListener {
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(activity)
                    return@setOnClickListener
                }
                // A reply is blocked while video_status is set to anything other than "0", unless
                // the current user wrote the answer. For example, status "2" on someone else's
                // answer does nothing. Logged-out users are sent to login first.
                if (!TextUtils.isEmpty(bean.video_status) && bean.video_status != "0" && AccountUtils.getUserId() != bean.uid) {
                    return@setOnClickListener
                }
                onReplyClick.invoke(bean)
            }
            itemView.findViewById<TDLinearLayout>(R.id.ll_comment_sub).setOnClickListener {
                // The reply thread opens only when video_status is empty or "0".
                if (!TextUtils.isEmpty(bean.video_status) && bean.video_status != "0") {
                    return@setOnClickListener
                }
                IntentUtils.openAnswerComment(activity, bean.aid)
            }
            itemView.findViewById<BoldTextView>(R.id.tv_text_content).text = bean.text
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
            itemView.findViewById<TextView>(R.id.tv_name).setOnClickListener {
                IntentUtils.openUserProfile(activity, bean.uid, "M108")
            }
            itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
                // The avatar reuses the name's listener, so both open the same profile.
                itemView.findViewById<TextView>(R.id.tv_name).callOnClick()
            }
            // c_time is rendered relative to now. An empty value clears the text so a recycled row
            // keeps no old time.
            if (!TextUtils.isEmpty(bean.c_time)) {
                itemView.findViewById<TextView>(R.id.tv_time).text =
                    RelativeTimeFormatter.formatRelative(bean.c_time!!)
            } else {
                itemView.findViewById<TextView>(R.id.tv_time).text = ""
            }
            itemView.findViewById<TextView>(R.id.tv_choice).text = bean.choiceness_title
            itemView.findViewById<TextView>(R.id.tv_good_count).text =
                TextFormatUtils.formatCount(bean.good_num.toString())
            //3置灰
            if (bean.choiceness_type == "3") {
                itemView.findViewById<TextView>(R.id.tv_choice)
                    .setTextColor(ContextCompat.getColor(context, R.color.c_999999))
            } else {
                itemView.findViewById<TextView>(R.id.tv_choice)
                    .setTextColor(ContextCompat.getColor(context, R.color.c_004ba0))
            }
            // Type "1" sends a feature request and type "2" an unfeature request. Any other type,
            // such as the greyed "3", does nothing. The view is disabled for 800 ms so a quick
            // second tap cannot send a duplicate request.
            itemView.findViewById<TextView>(R.id.tv_choice).setOnClickListener {
                ScreenUtils2.disableViewTemporarily(it, 800)
                if (bean.choiceness_type == "1") {
                    choiceAnswerFirst(bean, itemView.findViewById(R.id.tv_choice))
                } else if (bean.choiceness_type == "2") {
                    choiceAnswerFirstCancel(bean, itemView.findViewById(R.id.tv_choice))
                }
            }
            // Only is_good == 1 shows the selected icon. Any other value shows the normal icon.
            if (bean.is_good == 1) {
                itemView.findViewById<ImageView>(R.id.iv_good)
                    .setImageResource(R.drawable.icon_click_good_selected)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_good)
                    .setImageResource(R.drawable.icon_click_good)
            }
            if (bean.is_excellent == 1) {
                itemView.findViewById<ImageView>(R.id.iv_good_content)
                    .setVisibility(View.VISIBLE)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_good_content).setVisibility(View.GONE)
            }
            if (!TextUtils.isEmpty(bean.sub_title)) {
                itemView.findViewById<BoldTextView>(R.id.tv_comment_num_bold)
                    .setText(bean.sub_title)
                itemView.findViewById<BoldTextView>(R.id.tv_comment_num_bold).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<BoldTextView>(R.id.tv_comment_num_bold).visibility =
                    View.GONE
            }
            itemView.findViewById<ImageView>(R.id.iv_good).setOnClickListener {
                ScreenUtils2.disableViewTemporarily(it, 800)
                likeAnswer(bean)
            }
            // The count text disables itself and then forwards to iv_good, which runs its own 800
            // ms disable and likeAnswer.
            itemView.findViewById<TextView>(R.id.tv_good_count).setOnClickListener {
                ScreenUtils2.disableViewTemporarily(it, 800)
                itemView.findViewById<ImageView>(R.id.iv_good).callOnClick()
            }
            // Only pairs whose first value equals this row's aid are applied. The icon and count
            // text change, but bean.is_good and good_num are left as they were, so a later rebind
            // shows the model's values again.
            uploadObservable?.filter { it.first == bean.aid }?.subscribe {
                itemView.findViewById<ImageView>(R.id.iv_good).setImageResource(R.drawable.icon_click_good_selected)
                itemView.findViewById<TextView>(R.id.tv_good_count).text = TextFormatUtils.formatCount(it.second.toString())
            }?.autoDispose()
            // Labels pushed by the unfeature callback reach whichever bound row has this aid.
            choicenessSubject.filter {
                it.first == bean.aid
            }.subscribe {
                itemView.findViewById<TextView>(R.id.tv_choice).text = it.second
            }.autoDispose()
            // An empty or null comment list hides the whole preview block. Otherwise up to two
            // replies are shown.
            if (bean.comment.isNullOrEmpty()) {
                itemView.findViewById<TDLinearLayout>(R.id.ll_comment_sub).visibility = View.GONE
            } else {
                itemView.findViewById<TDLinearLayout>(R.id.ll_comment_sub).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_sub_more).text =
                    "查看全部${bean.comment_num}条回复》"
                // A null or non-numeric comment_num counts as 0. The "view all" link appears only
                // above 2, because up to two replies are already shown. For example, "5" shows the
                // link and "2" hides it.
                val n = try {
                    bean.comment_num!!.toInt()
                } catch (e: Exception) {
                    0
                }
                if (n > 2) {
                    itemView.findViewById<TextView>(R.id.tv_sub_more).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_sub_more).visibility = View.GONE
                }
                if (bean.comment != null && bean.comment!!.isNotEmpty()) {
                    itemView.findViewById<BoldTextView>(R.id.tv_comment_sub1).visibility =
                        View.VISIBLE
                    // A reply whose content is null or empty leaves this line's text unchanged.
                    bean.comment?.get(0)?.let {
                        val content = it.content
                        if ((content ?: "").length > 0) {
                            TextFormatUtils.setCommentNameText(
                                context,
                                it,
                                itemView.findViewById<BoldTextView>(R.id.tv_comment_sub1)
                            )
                        }
                    }
                    // The elvis is applied before the comparison, so a null list counts as size 0
                    // and the second line is shown only when there are at least two replies.
                    if (bean.comment?.size ?: 0 > 1) {
                        itemView.findViewById<BoldTextView>(R.id.tv_comment_sub2).visibility =
                            View.VISIBLE
                        bean.comment?.get(1)?.let {
                            val content = it.content
                            if ((content ?: "").length > 0) {
                                TextFormatUtils.setCommentNameText(
                                    context,
                                    it,
                                    itemView.findViewById<BoldTextView>(R.id.tv_comment_sub2)
                                )
                            }
                        }
                    } else {
                        itemView.findViewById<BoldTextView>(R.id.tv_comment_sub2).visibility =
                            View.GONE
                    }
                }
            }
            // The avatar is loaded as a circle, with the default head as placeholder and on error.
            // An empty avatar sets the default head directly.
            if (!TextUtils.isEmpty(bean.avatar)) {
                ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(bean.avatar))
                    .placeholder(R.drawable.default_round_head)
                    .error(R.drawable.default_round_head)
                    .circleCrop()
                    .into(itemView.findViewById<ImageView>(R.id.avatar))
            } else {
                itemView.findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.default_round_head)
            }
            // Width and height fall back to 0 when they are null or not numeric. A zero value
            // selects the default ratio here and the unknown-size placeholder further down.
            var width = try {
                bean.video_width!!.toInt()
            } catch (e: Exception) {
                0
            }
            val height = try {
                bean.video_height!!.toInt()
            } catch (e: Exception) {
                0
            }
            // A width of 736 is replaced by 720 before it is used for the aspect ratio and for the
            // portrait check further down.
            if (width == 736) {
                width = 720
            }
            // Both dimensions must be non-zero to set a ratio. For example, 720x1280 gives a tall
            // frame, while a missing height uses the default ratio.
            if (height != 0 && width != 0) {
                itemView.findViewById<DynamicImageView>(R.id.iv_pic).setAspectRatio(width.toFloat(), height.toFloat())
            } else {
                itemView.findViewById<DynamicImageView>(R.id.iv_pic).setDefaultRatio()
            }
            // Without a video_status the row shows no picture or overlays. Returning here also
            // skips the upload-progress subscription and the thumbnail click.
            if (TextUtils.isEmpty(bean.video_status)) {
                itemView.findViewById<DynamicImageView>(R.id.iv_pic).visibility = View.GONE
                itemView.findViewById<FrameLayout>(R.id.fl_mark).setVisibility(View.GONE)
                itemView.findViewById<FrameLayout>(R.id.fl_play_btn).setVisibility(View.GONE)
                return
            }
            // Status "1" shows the publishing label with no progress bar. Status "2" shows the
            // upload percentage and the bar. Any other value, "0" included, hides the overlay and
            // resets the progress.
            when (bean.video_status) {
                "1" -> {
                    itemView.findViewById<FrameLayout>(R.id.fl_play_btn).setVisibility(View.GONE)
                    itemView.findViewById<FrameLayout>(R.id.fl_mark).setVisibility(View.VISIBLE)
                    itemView.findViewById<ProgressBar>(R.id.upload_progress).visibility =
                        View.GONE
                    itemView.findViewById<TextView>(R.id.tv_upload_progress).text = "发布中"
                }
                "2" -> {
                    itemView.findViewById<FrameLayout>(R.id.fl_play_btn).setVisibility(View.VISIBLE)
                    itemView.findViewById<FrameLayout>(R.id.fl_mark).setVisibility(View.VISIBLE)
                    itemView.findViewById<TextView>(R.id.tv_upload_progress).text =
                        "上传中${bean.uploadProgress}%"
                    itemView.findViewById<ProgressBar>(R.id.upload_progress).visibility =
                        View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.upload_progress)
                        .setProgress(bean.uploadProgress)
                }
                else -> {
                    itemView.findViewById<FrameLayout>(R.id.fl_play_btn).setVisibility(View.VISIBLE)
                    itemView.findViewById<FrameLayout>(R.id.fl_mark).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.tv_upload_progress).text = ""
                    itemView.findViewById<ProgressBar>(R.id.upload_progress).progress = 0
                }
            }

            // Runs only when the row is hosted in DancePlayActivity. Events for this aid are moved
            // to the main thread because they change views. At 100 the bean is set to status "1",
            // so a later rebind shows the publishing state instead of the upload bar.
            val dancePlayActivity = activity as? DancePlayActivity
            dancePlayActivity?.observeUpload()
                ?.filter { it.first == bean.aid }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe {
                    itemView.findViewById<ProgressBar>(R.id.upload_progress).progress = it.second
                    itemView.findViewById<TextView>(R.id.tv_upload_progress).text = "上传中${it.second}%"
                    if (it.second == 100) {
                        bean.video_status = "1"
                        itemView.findViewById<ProgressBar>(R.id.upload_progress).visibility =
                            View.GONE
                        itemView.findViewById<TextView>(R.id.tv_upload_progress).text = "发布中"
                    }
                }?.autoDispose()


            itemView.findViewById<DynamicImageView>(R.id.iv_pic).visibility = View.VISIBLE
            itemView.findViewById<FrameLayout>(R.id.fl_play_btn).visibility = View.VISIBLE
            // The video opens only for status "0". Rows still uploading or publishing ignore the
            // tap.
            itemView.findViewById<DynamicImageView>(R.id.iv_pic).setOnClickListener {
                if (bean.video_status != "0") {
                    return@setOnClickListener
                }
                IntentUtils.openExerciseVideo(
                    ActivityUtils.getActivity(context),
                    bean.video_playurl,
                    bean.video_pic,
                    bean.vid
                )
            }
            // No thumbnail URL: the default image is shown, and returning skips the loads below.
            if (TextUtils.isEmpty(bean.video_pic)) {
                itemView.findViewById<DynamicImageView>(R.id.iv_pic).setImageResource(R.drawable.defaut_pic_littlevideo)
                return
            }
            // Tall videos, where width < height (for example 720x1280), use the little-video
            // placeholder. Wide, square or unknown sizes use the standard one.
            if (height != 0 && width != 0) {
                if (width < height) {
                    ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(bean.video_pic))
                        .placeholder(R.drawable.defaut_pic_littlevideo)
                        .error(R.drawable.defaut_pic_littlevideo)
                        .into(itemView.findViewById<DynamicImageView>(R.id.iv_pic))
                } else {
                    ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(bean.video_pic))
                        .placeholder(R.drawable.defaut_pic)
                        .error(R.drawable.defaut_pic)
                        .into(itemView.findViewById<DynamicImageView>(R.id.iv_pic))
                }
            } else {
                ImageLoader.loadUrl(null, TextFormatUtils.addApiHost(bean.video_pic))
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .into(itemView.findViewById<DynamicImageView>(R.id.iv_pic))
            }
        }

        /**
         * The checks run in this order: login, a non-empty aid, not the user's own answer, network
         * present, not already liked. Only after all of them pass is AnswerActionEvent(1, aid)
         * posted on RxBus, before the request is sent. The request gets no callback, and is_good
         * is not changed here.
         */
        private fun likeAnswer(bean: ExerciseAnswersModel) {
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(context)
            } else {
                if (TextUtils.isEmpty(bean.aid)) {
                    return
                }
                val userId = AccountUtils.getUserId()
                if (!TextUtils.isEmpty(userId) && userId == bean.uid) {
                    ToastUtil.getInstance().showToast5("不能给自己点赞哦~")
                    return
                }
                if (!NetWorkHelper.isNetworkConnected(context)) {
                    ToastUtil.getInstance().showToast5("请检查网络")
                    return
                }
                if (bean.is_good == 1) {
                    ToastUtil.getInstance().showToast5("已经点过赞了")
                    return
                }
                bean.aid?.let {
                    RxBus.get().post(AnswerActionEvent(1, it))
                }
                ApiRequestHelper.getInstance().requestWithLoader(
                    null,
                    ApiRequestHelper.getBasicService2().answerGood(bean.aid),
                    null
                )
            }
        }

        /**
         * A logged-out user gets no prompt; the method just returns. The host activity must be a
         * BaseActivity for the cast to succeed. On success the list changes as well as the row.
         */
        private fun choiceAnswerFirst(bean: ExerciseAnswersModel, textView: TextView) {
            if (!AccountUtils.isLoggedIn()) {
                return
            }
            ApiRequestHelper.getInstance().requestWithLoader(
                activity as BaseActivity,
                ApiRequestHelper.getBasicService2().answerChoiceness(bean.aid),
                object : SimpleResponseCallback<Any>() {
                    override fun onSuccess(data: Any?, info: ResponseInfo?) {
                        ToastUtil.getInstance().showToast5(info?.message)
                        // The text changes only if the view's tag still equals this aid, so a view
                        // recycled to another answer is left alone.
                        if (bean.aid == textView.tag) {
                            textView.text = "取消加精"
                            itemView.findViewById<TextView>(R.id.tv_choice)
                                .setTextColor(ContextCompat.getColor(context, R.color.c_004ba0))
                        }

                        // Only one row may carry the featured header. If the first row has it, the
                        // label is cleared, and the item is assigned back to its own index so the
                        // list reports a change and that row rebinds.
                        if (list.size > 0 && list[0].sub_title == "精选") {
                            list[0].sub_title = ""
                            list[0] = list[0]
                        }
                        // The bean's fields are set before copyModel, so the copy inherits type
                        // "2" and the unfeature label, then gets the header and the excellent
                        // mark. For example, featuring C in [A(header), B, C] gives [C'(header),
                        // A, B, C].
                        bean.choiceness_type = "2"
                        bean.choiceness_title = "取消加精"
                        bean.copyModel().also {
                            it.sub_title = "精选"
                            it.is_excellent = 1
                        }.let {
                            list.add(0, it)
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        ToastUtil.getInstance().showToast5(message)
                    }
                }
            )
        }

        /**
         * Like choiceAnswerFirst, it returns silently when logged out and needs a BaseActivity
         * host. On success it reverses the featuring.
         */
        private fun choiceAnswerFirstCancel(bean: ExerciseAnswersModel, textView: TextView) {
            if (!AccountUtils.isLoggedIn()) {
                return
            }
            ApiRequestHelper.getInstance().requestWithLoader(
                activity as BaseActivity,
                ApiRequestHelper.getBasicService2().answerUnChoiceness(bean.aid),
                object : SimpleResponseCallback<Any>() {
                    override fun onSuccess(data: Any?, info: ResponseInfo?) {
                        ToastUtil.getInstance().showToast5(info?.message)
                        // The same tag check as in choiceAnswerFirst keeps a recycled view from
                        // being relabelled.
                        if (bean.aid == textView.tag) {
                            textView.text = "加为精选"
                            itemView.findViewById<TextView>(R.id.tv_choice)
                                .setTextColor(ContextCompat.getColor(context, R.color.c_004ba0))
                        }
                        bean.choiceness_type = "1"
                        bean.choiceness_title = "加为精选"
                        // The copy was inserted at index 0, so the first row with this aid is
                        // normally the featured copy, and it is removed.
                        list.firstOrNull { 
                            it.aid == bean.aid
                        }?.let {
                            list.remove(it)
                        }
                        // Whatever row with this aid is left is the original. If it is the clicked
                        // bean, its fields are already updated and the callback returns. Otherwise
                        // that other row is reset to type "1", and its view is relabelled through
                        // choicenessSubject.
                        list.lastOrNull { 
                            it.aid == bean.aid
                        }?.let {
                            if (bean == it) {
                                return
                            }
                            it.choiceness_type = "1"
                            it.choiceness_title = "加为精选"
                            choicenessSubject.onNext(Pair(it.aid, "加为精选"))
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        ToastUtil.getInstance().showToast5(message)
                    }
                }
            )
        }

        /**
         * Uses the same gate as the reply button. It opens the menu dialog with onReplyClick and a
         * delete callback that removes the answer from this list.
         */
        private fun openPractice(bean: ExerciseAnswersModel) {
            if (!TextUtils.isEmpty(bean.video_status)
                && bean.video_status != "0"
                && AccountUtils.getUserId() != bean.uid) {
                return
            }
            bean.e_uid = eUid
            val activity = ActivityUtils.getActivity(context)
            if (activity != null) {
                PracticeAnswerDialogs.showMenu(activity, bean, onReplyClick) {
                    delete(it)
                }
            }
        }

        /**
         * tag starts as whether removing the tapped row carried an "all" header down and already
         * decremented its count. The copy/original loop below can set it too.
         */
        private fun delete(bean: ExerciseAnswersModel) {
            var tag = deleteAnswer(bean)
            // A featured answer also has a copy at the top of the list, so every other row
            // sharing this aid is removed as well. filter returns a new list, so removing rows
            // inside forEach does not disturb the loop.
            val takeWhile = list.filter { it.aid == bean.aid }
            takeWhile.forEach {
                if (deleteAnswer(it) || tag) {
                    tag = true
                }
            }
            // If no removal carried the "all" header, the first row whose label contains it is
            // decremented instead. For example, "全部（10）" becomes "全部（9）". It is assigned back to
            // its own index so the list reports a change.
            if (!tag) {
                list.firstOrNull { it -> it.sub_title?.contains("全部") == true }?.let {
                    it.answer_count = it.answer_count - 1
                    it.sub_title = "全部（" + it.answer_count + "）"
                    val indexOf = list.indexOf(it)
                    list[indexOf] = it
                }
            }
        }

        /**
         * If the removed row carries a section label, the label moves to the next row when that
         * row has none. When the label contains "全部", the count is recomputed from the removed
         * row's answer_count minus 1. For example, a removed row with count 5 leaves "全部（4）" on
         * the next row. Only that recount makes the method return true.
         */
        private fun deleteAnswer(bean: ExerciseAnswersModel): Boolean {
            var countUpdated = false
            if (!TextUtils.isEmpty(bean.sub_title)) {
                val indexOf = list.indexOf(bean) + 1
                AppLogger.debug("delete", "delete = $indexOf")
                // When the removed row is the last one there is no next row, and its label
                // disappears with it.
                if (indexOf < list.size) {
                    val answersModel = list[indexOf]
                    if (TextUtils.isEmpty(answersModel.sub_title)) {
                        answersModel.sub_title = bean.sub_title
                        if (answersModel.sub_title?.contains("全部") == true) {
                            answersModel.answer_count = bean.answer_count - 1
                            answersModel.sub_title = "全部（" + answersModel.answer_count + "）"
                            countUpdated = true
                        }
                        // Assigning the row back to its own index makes the list report a change,
                        // so the moved label is rebound.
                        list[indexOf] = answersModel
                    }
                }
            }
            // Removal happens last because the index of the next row is read from the bean's
            // position before it leaves the list.
            list.remove(bean)
            return countUpdated
        }
    }

}
