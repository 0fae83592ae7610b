/*
 * Shows the live-class assistant's messages as a chat-style list. It also provides header links, a
 * full-screen picture viewer and saving that picture to the album. initViews wires the click
 * handlers, subscribes to viewModel.messageSource and starts the first fetch. Each state that
 * carries data sets liveModel, moves cursor to its endId and puts the reversed page at the top of
 * the shared messages list, so pull-to-refresh brings in the next page above the rows already
 * shown. MsgAdapter chooses a layout from each message's type and is_admin flag, and the view
 * holders share bindHtmlMessage and bindImageMessageView. A long press on the enlarged picture
 * checks storage permission, then SaveBitmapCallable writes the shown bitmap off the main thread
 * before the gallery is told about the new file.
 */
package com.bokecc.live.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils2
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LinkUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.ViewAnimUtils
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.serverlog.TdLogTracker
import com.bokecc.dance.views.recyclerview.LinearSpacingItemDecoration
import com.bokecc.live.errorMessage
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.MsgLiveModel
import com.ixdatia.datasdk.model.MsgModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_live_msg.*

class LiveMsgFragment : BaseFragment() {

    private val tag = "LiveMsgFragment"
    // Passed to viewModel.fetchMessages; loadMessages(true) resets it to "0", and each response
    // with data replaces it with that response's endId.
    private var cursor = "0" // 从0开始拉取第一页，下拉loadmore之后更新此值，下拉事件获取message只向上追。
    // Latest MsgLiveModel from the message source; it stays null until the first response with
    // data, so the header clicks read its URLs through safe calls.
    private var liveModel: MsgLiveModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_live_msg, container, false)

    // All setup is in initViews, which uses the synthetic view references and so needs the view
    // inflated in onCreateView.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    private fun initViews() {
        tv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils2.disableForDelay(v, 500)
                activity?.finish()
            }
        })
        title.text = "直播课小助手"
        tvfinish.visibility = View.INVISIBLE

        ll_course_schedule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils2.disableForDelay(v, 500)
                // The schedule page opens, and the event is logged, only when the current
                // liveModel has a non-empty schedule_url.
                if (!liveModel?.schedule_url.isNullOrEmpty()) {
                    IntentUtils.openBrowse(activity, liveModel?.schedule_url)
                    EventLog.reportEvent2("e_classassistant_page_mine_click")
                }
            }
        })

        ll_course_recommend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils2.disableForDelay(v, 500)
                IntentUtils.openBrowse(activity, liveModel?.tablive_url)
                EventLog.reportEvent2("e_classassistant_page_chosen_click")
            }
        })
        // Tapping the dark overlay or the enlarged picture itself closes the picture viewer.
        ll_pic_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils2.disableForDelay(v, 500)
                showPicture(false)
            }
        })
        iv_pic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CommonUtils2.disableForDelay(v, 500)
                showPicture(false)
            }
        })
        // Returning true consumes the long press, so the picture's click listener does not also
        // close the viewer.
        iv_pic.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                checkPermissionThenSave()
                return true
            }
        })

        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is stopped at once; loadMessages(false) keeps the list and cursor,
                // so the fetch continues from the last endId and its page is put above the current
                // rows.
                swipe_refresh_layout.isRefreshing = false;
                loadMessages(false)
            }
        })
        swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        val mLinearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerview.layoutManager = mLinearLayoutManager
        recyclerview.addItemDecoration(LinearSpacingItemDecoration(ScreenUtils2.dpToPx(10f), false, false)
                .setOrientation(LinearLayoutManager.VERTICAL))
        // The adapter reads the same messages list that the subscription below edits; this code
        // never calls notify on the adapter itself.
        recyclerview.adapter = ReactiveAdapter(MsgAdapter(messages), activity as FragmentActivity)
        // NotLoadingFilter drops single-action states. Multi-action states with data fill the
        // list, and deferred-action states show an error toast.
        viewModel.messageSource.observe()
                .filter(NotLoadingFilter)
                .subscribe({ state ->
                    if (state.isMultiAction && state.data != null) {
                        liveModel = state.data
                        // An endId of null or "0" hides the list and shows the empty view,
                        // whenever such a response arrives.
                        if (state.endId != null && state.endId != "0") {
                            swipe_refresh_layout.visibility = View.VISIBLE
                            ll_empty.visibility = View.GONE
                            cursor = state.endId!!

                            val list = state.data!!.list
                            if (!list.isNullOrEmpty()) {
                                // The page is reversed in place and then inserted at index 0. For
                                // example, a page [c, b, a] with [d, e] already shown gives [a, b,
                                // c, d, e].
                                Collections.reverse(list)
                                messages.addAll(0, list)
                            }

                            // 当第一次加载消息时，需要滚动到最后一条消息
                            if (messages.size == state.data!!.list?.size) {
                                recyclerview.scrollToPosition(messages.size - 1)
                            }
                        } else {
                            swipe_refresh_layout.visibility = View.GONE
                            ll_empty.visibility = View.VISIBLE
                        }
                    } else if (state.isDeferredAction) {
                        ToastUtil.getInstance().showToast5(state.errorMessage())
                    }
                })
        // The first load resets cursor and clears the list, so its response takes the
        // scroll-to-bottom branch above.
        loadMessages(true)
        EventLog.reportEvent2("e_classassistant_page_display")
    }

    // Shared by the subscription, which inserts pages at index 0, and by MsgAdapter, which renders
    // them.
    private val messages = MutableObservableList<MsgModel>()
    // With isHeader true, the cursor goes back to "0" and every message is dropped before
    // fetching. With false, both are kept and the fetch goes on from the stored cursor.
    private fun loadMessages(isHeader: Boolean) {
        if (isHeader) {
            cursor = "0"
            messages.clear()
        }
        viewModel.fetchMessages(cursor)
    }

    inner class MsgAdapter(data: ObservableList<MsgModel>) : ReactiveAdapter2<MsgModel>(data) {
        /**
         * The layout id returned here is also the viewType that onCreateVH switches on. For
         * example, type "image" with is_admin "0" gives item_livemsg_image_user. Unknown or null
         * types fall back to the admin html layout.
         */
        override fun getLayoutRes(position: Int): Int {
            return when (getData(position).type) {
                "html" -> {
                    if (getData(position).is_admin == "1") {
                        R.layout.item_livemsg_html_admin
                    } else {
                        R.layout.item_livemsg_html_user
                    }
                }
                "image" -> {
                    if (getData(position).is_admin == "1") {
                        R.layout.item_livemsg_image_admin
                    } else {
                        R.layout.item_livemsg_image_user
                    }
                }
                "news" -> {
                    R.layout.item_livemsg_news
                }
                else -> R.layout.item_livemsg_html_admin
            }
        }

        /**
         * Each layout from getLayoutRes maps to its own holder; any other viewType also gets
         * MsgHtmlAdminVH.
         */
        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<MsgModel> {
            return when (viewType) {
                R.layout.item_livemsg_html_admin -> MsgHtmlAdminVH(parent, viewType)
                R.layout.item_livemsg_html_user -> MsgHtmlUserVH(parent, viewType)
                R.layout.item_livemsg_image_admin -> MsgImageAdminVH(parent, viewType)
                R.layout.item_livemsg_image_user -> MsgImageUserVH(parent, viewType)
                R.layout.item_livemsg_news -> MsgNewsVH(parent, viewType)
                else -> MsgHtmlAdminVH(parent, viewType)
            }
        }
    }

    // Admin and user html rows bind the same way through bindHtmlMessage; they differ only in the
    // layout passed in.
    inner class MsgHtmlAdminVH(parent: ViewGroup, @LayoutRes layout: Int) : UnbindableVH<MsgModel>(parent, layout) {
        override fun onBind(t: MsgModel) {
            bindModel(t)
        }

        protected fun bindModel(model: MsgModel) {
            bindHtmlMessage(model, itemView)
        }
    }

    inner class MsgHtmlUserVH(parent: ViewGroup, @LayoutRes layout: Int) : UnbindableVH<MsgModel>(parent, layout) {
        override fun onBind(t: MsgModel) {
            bindModel(t)
        }

        protected fun bindModel(model: MsgModel) {
            bindHtmlMessage(model, itemView)
        }
    }

    // Adds URL-encoded source parameters to the clicked link. Links containing ".youzan.com" then
    // open through openYouzan; all others are click-logged and opened in the in-app web view.
    private val linkClickListener = object : LinkUtils.UrlClickListener {
        override fun onUrlClick(url: String) {
            try {
                var link = TextFormatUtils.appendSourceParams(url, URLEncoder.encode("直播课小助手", "utf-8"), URLEncoder.encode("H5", "utf-8"))
                AppLogger.debug(tag, "onLinkClicked: link = $url --- _linke = $link")
                if (link.contains(".youzan.com")) {
                    IntentUtils.openYouzan(activity, link)
                } else {
                    TdLogTracker.reportClick(link)
                    IntentUtils.openWebViewNoCommon(activity, true, null, link, null)
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    // Binds nothing at all when content is null or empty. Otherwise it sets the time line, renders
    // the HTML with tappable links and, for non-admin rows, loads the avatar.
    private fun bindHtmlMessage(model: MsgModel, view: View) {
        if (model.content.isNullOrEmpty()) return
        if (model.ctime.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tvtime).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvtime).visibility = View.VISIBLE
            // ctime is a string of seconds, scaled to milliseconds; for example "1600000000"
            // becomes 1600000000000. A non-numeric value makes toLong throw NumberFormatException.
            view.findViewById<TextView>(R.id.tvtime).text = TimeUtils.formatDateTime(model.ctime!!.toLong() * 1000)
        }
        view.findViewById<TextView>(R.id.tvContent).text = Html.fromHtml(model.content)
        // Links in the content are routed to linkClickListener after the text has been set from
        // the same HTML.
        LinkUtils.linkifyHtml(view.findViewById<TextView>(R.id.tvContent), model.content, linkClickListener)
        // Non-admin rows show the signed-in account's avatar, circle-cropped, with the round
        // default head as placeholder and on error.
        if (model.is_admin != "1") {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(AccountUtils.getAvatar()))
                    .circleCrop()
                    .placeholder(R.drawable.default_round_head)
                    .error(R.drawable.default_round_head)
                    .into(view.findViewById<ImageView>(R.id.avatar))
        }
    }

    inner class MsgImageAdminVH(parent: ViewGroup, @LayoutRes layout: Int) : UnbindableVH<MsgModel>(parent, layout) {
        override fun onBind(b: MsgModel) {
            bindModel(b)
        }

        protected fun bindModel(b: MsgModel) {
            bindImageMessageView(b, itemView)
        }
    }

    inner class MsgImageUserVH(parent: ViewGroup, @LayoutRes layout: Int) : UnbindableVH<MsgModel>(parent, layout) {
        override fun onBind(b: MsgModel) {
            bindModel(b)
        }

        protected fun bindModel(b: MsgModel) {
            bindImageMessageView(b, itemView)
        }
    }

    // Shared by both image holders. The time is handled as in bindHtmlMessage, and a picture tap
    // opens the full-screen viewer with that picture's URL.
    private fun bindImageMessageView(b: MsgModel, view: View) {
        if (b.ctime.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tvtime).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvtime).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvtime).text = TimeUtils.formatDateTime(b.ctime!!.toLong() * 1000)
        }

        if (!b.pic.isNullOrEmpty()) {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(b.pic))
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .into(view.findViewById<ImageView>(R.id.iv_pic))
            // The listener is set only when pic is non-empty, so a row without a picture has no
            // tap action from this bind.
            view.findViewById<ImageView>(R.id.iv_pic).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    CommonUtils2.disableForDelay(v, 500)
                    showPicture(true, TextFormatUtils.addApiHost(b.pic))
                }
            })
        }

        if (b.is_admin != "1") {
            ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(AccountUtils.getAvatar()))
                    .circleCrop()
                    .placeholder(R.drawable.default_round_head)
                    .error(R.drawable.default_round_head)
                    .into(view.findViewById<ImageView>(R.id.avatar))
        }
    }

    // Created on first use in initViews and scoped to this fragment through ViewModelProviders.
    private val viewModel: CommonLiveViewModel by lazy { ViewModelProviders.of(this).get(CommonLiveViewModel::class.java) }

    // 新闻
    inner class MsgNewsVH(parent: ViewGroup, @LayoutRes layout: Int) : UnbindableVH<MsgModel>(parent, layout) {

        override fun onBind(t: MsgModel) {
            bindModel(t)
        }

        /**
         * Binds the time, title and description. When a picture URL is present, it also loads the
         * picture and makes a tap open b.url in the browser.
         */
        protected fun bindModel(b: MsgModel) {
            // 聊天记录时间显示
            if (b.ctime.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvtime).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvtime).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvtime).text = TimeUtils.formatDateTime(b.ctime!!.toLong() * 1000)
            }

            itemView.findViewById<TextView>(R.id.tv_title).text = b.title
            itemView.findViewById<TextView>(R.id.tv_description).text = b.description
            if (!b.pic.isNullOrEmpty()) {
                ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(b.pic))
                        .placeholder(R.drawable.defaut_pic)
                        .error(R.drawable.defaut_pic)
                        .into(itemView.findViewById<ImageView>(R.id.iv_pic))
                itemView.findViewById<ImageView>(R.id.iv_pic).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        CommonUtils2.disableForDelay(v, 500)
                        IntentUtils.openBrowse(activity, b.url)
                    }
                })
            }
        }
    }

    // Fades the overlay in over 500 ms and then loads picUrl into iv_pic. Every other call,
    // including visible with an empty URL, fades the overlay out and sets it GONE.
    private fun showPicture(visible: Boolean, picUrl: String = "") {
        if (visible && picUrl.isNotEmpty()) {
            ViewAnimUtils.fadeIn(ll_pic_container, 500) {
                ImageLoader.loadUrl(activity, TextFormatUtils.addApiHost(picUrl))
                        .placeholder(R.drawable.defaut_pic)
                        .error(R.drawable.defaut_pic)
                        .into(iv_pic)
            }
        } else {
            ViewAnimUtils.fadeOut(ll_pic_container, 500) {
                ll_pic_container.visibility = View.GONE
            }
        }
    }

    override fun lazyLoad() {
    }

    // Saves right away when storage permission is held. Otherwise it subscribes to permission
    // results before making the request, and the subscription disposes itself after the first
    // granted or denied result.
    private fun checkPermissionThenSave() {
        if (!AppComponents.permission.hasStoragePermissions()) {
            // Declared before it is assigned so that the subscriber lambda can dispose its own
            // subscription.
            var disposable: Disposable? = null
            disposable = AppComponents.permission
                    .observeResults()
                    .filter(LoginStateFilter)
                    .`as`(AutoDisposeUtils.autoDispose(activity!!))
                    .subscribe({ result ->
                        if (result.isGranted()) {
                            saveBitmapToAlbum()
                            AutoDisposeUtils.dispose(disposable)
                        } else if (result.isDenied()) {
                            ToastUtil.getInstance().showToast5("请在手机设置中，允许舞乐访问您的存储权限。")
                            AutoDisposeUtils.dispose(disposable)
                        }

                    })

            // The request is made only after the result subscription above exists.
            AppComponents.permission.requestPermissions(activity!!, *PermissionComponent.storagePermissions)
        } else {
            saveBitmapToAlbum()
        }
    }

    private fun saveBitmapToAlbum() {
        // A timestamped name in the DCIM camera folder gives each save its own file; a file
        // already at that path is deleted first.
        val path: String = (FileUtils2.getDcimCameraDir() + System.currentTimeMillis() + ".png")
        if (FileUtils2.isFileExistsSafely(path)) {
            FileUtils2.deleteFileByPath(path)
        }
        // Saving happens only when iv_pic holds a BitmapDrawable with a non-null bitmap; otherwise
        // nothing is written and no toast is shown.
        val drawable = iv_pic.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap != null) {
                val task = SaveBitmapCallable(path, bitmap)
                // The PNG write runs on the computation scheduler and the result is handled on the
                // main thread. That handler shows a toast, inserts the file into MediaStore,
                // broadcasts a media scan for it and closes the viewer.
                Observable.fromCallable(task)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDisposeUtils.autoDispose(activity!!)).subscribe({ b ->
                            ToastUtil.getInstance().showToast5("已保存至相册")
                            MediaStore.Images.Media.insertImage(context?.contentResolver, path, path, null)
                            // 调用系统通知更新系统文件夹
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            val uri = Uri.fromFile(File(path))
                            intent.data = uri
                            context?.sendBroadcast(intent)
                            showPicture(false)
                        })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
