/*
 * Hosts a vertical ViewPager of short videos that starts from one passed-in or deep-linked video
 * and grows by requesting recommendation pages. onViewCreated reads the arguments and the host
 * intent, builds a TinyVideoPlayReporter, then the adapter, puts the starting video at index 0,
 * requests recommendations and loads that video's detail. Page selections and the adapter's play
 * requests bind the reporter to the visible TinyVideoViewHolder and start the shared SinglePlayer
 * on that holder's surface, then preload the next item. A Choreographer frame callback, posted
 * while the fragment is visible, pushes player progress into the current holder. Lifecycle
 * callbacks release, pause or rebind playback depending on whether the current holder's surface is
 * the one the player is using.
 */
package com.bokecc.dance.media.tinyvideo

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.OptionListDialog
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.DisposableManager
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MapUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.media.interfaces.PlayerControl
import com.bokecc.dance.media.interfaces.PlayerControlBinder
import com.bokecc.dance.media.holders.VideoActionPresenter
import com.bokecc.dance.media.tinyvideo.adcoin.AdVideoViewHolder
import com.bokecc.dance.media.tinyvideo.player.SinglePlayer
import com.bokecc.dance.media.tinyvideo.player.VideoCacheManager
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.event.EventDarenFollow
import com.bokecc.dance.space.SpaceVideoTop
import com.ixdatia.datasdk.model.VideoModel
import com.ixdatia.liblog.video.ExposureData
import kotlinx.android.synthetic.main.fragment_tiny_play_video.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

class TinyVideoPlayFragment : BaseFragment() {

    companion object {
        /**
         * Packs the values into a Bundle under the keys onViewCreated reads back; existVideo may
         * be null, in which case onViewCreated creates an empty TDVideoModel.
         */
        fun newInstance(
            source: String?,
            clientModule: String?,
            fmodule: String?,
            refresh: String?,
            vid: String?,
            existVideo: TDVideoModel?
        ): TinyVideoPlayFragment? {
            return TinyVideoPlayFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("existVideo", existVideo)
                    putString("vid", vid)
                    putString("source", source)
                    putString("client_module", clientModule)
                    putString("fmodule", fmodule)
                    putString("refresh", refresh)
                }
            }
        }
    }

    private lateinit var adapter: TinyVideoPagerAdapter
    /**
     * Holds the last progress value pushed by updatePlayProgress, so an unchanged value from a
     * later frame is skipped.
     */
    private var lastPageIndex = 0
    /**
     * Assigned a VideoHolder at the end of initAdapter, so it is null until the view has been
     * created.
     */
    var controlBinder: PlayerControlBinder? = null
        private set

    //初始化请求的索引位置
    private var initPage = 0
    /**
     * Created in initPlayController; carries the exposure data, play urls and urlIndex that
     * playback and reporting go through, and is null before that, hence the safe calls.
     */
    private var playController: TinyVideoPlayReporter? = null

    //当前播放的页面index,默认0
    private var curPage = 0

    //当前播放的视频是当前的第几个位置
    private var position = 0

    //当前播放页数
    private var page = 0
    /**
     * True while a recommendation request is in flight; onPageScrolled checks it so scrolling does
     * not start a second request.
     */
    private var loadingMore = false
    private var surface: Surface? = null
    private var currentVideo: TDVideoModel? = null
    /**
     * Backing list for the adapter: index 0 is the starting video and later entries come from
     * appendVideos in request order; every change is pushed with adapter.setData or
     * adapter.updateItem.
     */
    private var videoList: MutableList<TDVideoModel> = mutableListOf()
    /**
     * Keys "0", "1", "2" map to menu labels; MoreMenuListener dispatches on the label text, not on
     * the key.
     */
    private val menuItems: MutableMap<String, String> = mutableMapOf()
    /**
     * Becomes false once a recommendation page comes back empty, which stops scroll-triggered
     * loading.
     */
    private var hasMore = true
    /**
     * Next recommendation page to request; starts at 1 and advances only after a non-empty page.
     */
    private var pageNum = 1

    //来源模块
    private var fromModule: String? = ""

    //区分刷新
    private var refresh: String? = ""

    //当前模块
    private var currentModule: String? = ""

    //来源
    private var source: String? = ""

    private var clientModule: String? = ""
    private var albumId: String? = ""
    /**
     * Filled from the deep link's activityid and copied to the reporter in initPlayController.
     */
    private var schemeActivityId: String? = null



    private val choreographer = Choreographer.getInstance()
    /**
     * This callback reposts itself every frame until removeFrameCallback is called in
     * setUserVisibleHint or onDestroyView.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {

            val currentPosition = SinglePlayer.getInstance().progress
            // Scales the player progress by 1000 and truncates, so 0.5 becomes 500, the unit
            // updatePlayProgress and its goods-card threshold work in.
            val newPosition = (currentPosition * 1000).toInt()

            updatePlayProgress(newPosition)

            // Runs on every frame, whether or not the progress value changed.
            playController?.setTickEnabled()

            choreographer.postFrameCallback(this)
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tiny_play_video, container, false)
    }

    /**
     * Order matters: the argument values and parseSchemeIntent must fill fromModule, albumId,
     * source and clientModule before initPlayController copies them, and initAdapter must put
     * currentVideo at index 0 before loadVideoDetail looks it up by identity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, which scopes onDarenFollow to the
        // view's lifetime.
        EventBus.getDefault().register(this)
        arguments?.run {
            initPage = getInt("initPage", 0)
            currentVideo = getSerializable("existVideo") as TDVideoModel?
            source = getString("source")
            fromModule = getString("fmodule")
            refresh = getString("refresh")
            currentModule = fromModule
            clientModule = getString("client_module")
            val vid = getString("vid")
            // Guarantees a non-null model so the !! dereferences below and loadRecommend's use of
            // currentVideo!!.vid do not throw; the empty model can still receive a vid from the
            // arguments or the deep link.
            if(currentVideo == null) currentVideo = TDVideoModel()
            if (!TextUtils.isEmpty(currentVideo?.oid)) {
                albumId = currentVideo?.oid
            }
            // These come from the starting model and are written back onto its merged copy when
            // its detail arrives at index 0 in loadVideoDetail.
            position = TextFormatUtils.parseIntSafe(currentVideo!!.position);
            page = TextFormatUtils.parseIntSafe(currentVideo!!.page);
            // The vid argument only fills a missing vid; a model that already has one keeps it.
            if (TextUtils.isEmpty(currentVideo?.vid) && !TextUtils.isEmpty(vid)) {
                currentVideo?.vid = vid
            }
            videoList = mutableListOf()
            // Runs after the argument values are read, so deep-link parameters override source,
            // clientModule, fromModule and the starting vid.
            parseSchemeIntent()
        }

        initPlayController()
        initAdapter()
        // -1 marks the starting model as not loaded; the play-request listener ignores models in
        // this state until loadVideoDetail or appendVideos sets viewRefresh to 1.
        currentVideo?.viewRefresh = -1
        if (currentVideo != null)
            loadVideoDetail(this.currentVideo!!)
    }

    private fun initAdapter() {
        adapter = TinyVideoPagerAdapter(hostActivity!!, LayoutInflater.from(context),
            object : AdVideoViewHolder.AdFallbackListener{
                // Removes the model from the list and resets the adapter data; a pending
                // loadVideoDetail for that model then finds no index and returns without change.
                override fun onFallback(currentModel: TDVideoModel) {
                    videoList.remove(currentModel)
                    adapter.setData(videoList)
                }
            })
        // A refresh request from an item reloads that item's detail and also asks for another
        // recommendation page.
        adapter.setOnVideoRefresh{
            loadVideoDetail(it)
            loadRecommend()
        }
        adapter.setParams(fromModule, source, clientModule, albumId)
        // Requests are honoured only for the item at curPage, only once its detail has loaded, and
        // only when the visible holder is a TinyVideoViewHolder.
        adapter.setOnPlayRequest {
            if (adapter.getItem(curPage) !== it.videoModel) {
                return@setOnPlayRequest
            }
            if (it.videoModel != null && it.videoModel!!.viewRefresh == -1)
                return@setOnPlayRequest
            val holder = findCurrentHolder()
            if (holder !is TinyVideoViewHolder) {
                return@setOnPlayRequest
            }
            currentVideo = it.videoModel
            surface = it.surface
            // A position of 1 asks to start playback and 2 asks to stop; any other value is
            // ignored.
            when (it.position) {
                1 -> {
                    // When hasPlayUrls returns true the holder is released and the detail
                    // reloaded, and playback waits for a later request; otherwise the reporter is
                    // bound to the holder and playWithCache is tried.
                    if (it.videoModel != null && TinyVideoPlayHelper.hasPlayUrls(it.videoModel!!)) {
                        holder.release()
                        if (currentVideo != null)
                            loadVideoDetail(currentVideo!!)
                        return@setOnPlayRequest
                    }
                    //传递当前播放器
                    playController?.bindPlayer(holder)
                    if (playController?.videoModel != null) {
                        // The next item is preloaded only after playWithCache returns true; a
                        // false result falls through to releasing the holder.
                        if (TinyVideoPlayHelper.playWithCache(it.surface!!, playController?.videoModel!!, playController!!.urlIndex)) {
                            preloadNext()
                            return@setOnPlayRequest
                        }
                    }
                    holder.release()
                }
                2 -> {
                    // Stops only when this surface is both the player's current surface and the
                    // visible holder's surface, so a stop from an off-screen item does not
                    // interrupt the visible one.
                    if (SinglePlayer.getInstance().surface == it.surface
                        && holder.surface2 == it.surface) {
                        SinglePlayer.getInstance().stop()
                    }
                }
            }
        }
        adapter.setData(videoList)
        view_page.adapter = adapter
        view_page.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Asks for a page when the scrolled position is within the last three entries;
                // with 10 entries, positions 7 to 9 qualify.
                if (position >= videoList.size - 3 && !loadingMore) {
                    if (hasMore) {
                        AppLogger.debug("TinyVideoPlayFragment", "加载更多~~")
                        loadRecommend()
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // Read before curPage is updated, so this is the item being left.
                val lastPage = adapter.getItem(curPage)
                if (curPage != position && lastPage != null && lastPage.playurl != null) {
                    val urls = TinyVideoPlayHelper.getPlayUrls(lastPage)
                    // The video cache is cleaned only when the page really changes and the left
                    // item's first play url is non-empty.
                    if (urls.isNotEmpty() && urls[0] != null && !TextUtils.isEmpty(urls[0].url)) {
                        VideoCacheManager.instance.cleanCache()
                    }
                }
                curPage = position
                // Exit is reported when the left item is missing or its item_type is anything but
                // 7.
                if (lastPage == null || lastPage.item_type != 7)
                    playController?.reportAction("exit")
                val holder = findCurrentHolder()
                // The first page keeps the module the screen was opened from and every later page
                // is attributed to M045; the value goes to both the reporter and the holder.
                if (curPage == 0) {
                    fromModule = currentModule
                } else {
                    fromModule = "M045"
                }
                playController?.reportInfo?.fModule = fromModule
                if (holder is TinyVideoViewHolder) {
                    holder.logParam = fromModule
                }
                // Follows the same path as a position-1 play request, with the holder resumed and
                // tag exposure counted first.
                if (holder is TinyVideoViewHolder && holder.hasPlayableSource()) {
                    holder.resumePlayback()
                    val surface = holder.surface2
                    currentVideo = holder.videoModel
                    // This return leaves onPageSelected, so nothing is bound or played for a
                    // holder without a model.
                    if(currentVideo == null)return
                    reportTagShow()
                    this@TinyVideoPlayFragment.surface = surface
                    if (TinyVideoPlayHelper.hasPlayUrls(currentVideo!!)) {
                        loadVideoDetail(currentVideo!!)
                        return
                    }
                    //传递当前播放器
                    playController?.bindPlayer(holder)
                    // Released before playWithCache and again if playWithCache returns false.
                    holder.release()
                    if (surface != null && playController?.videoModel != null) {
                        if (TinyVideoPlayHelper.playWithCache(surface, playController?.videoModel!!,
                                playController!!.urlIndex
                            )
                        ) {
                            preloadNext()
                            return
                        }
                    }
                    holder.release()
                }else if (holder is AdVideoViewHolder) {
                    // Ad holders get adShown reset and any running playback paused, and the next
                    // item is still preloaded.
                    holder.adShown = false
                    if (SinglePlayer.getInstance().isPlaying) {
                        SinglePlayer.getInstance().pause()
                    }
                    preloadNext()
                }
            }
        })
        controlBinder = VideoHolder()
        // The starting model goes in front so it is page 0, then the first recommendation page is
        // requested.
        currentVideo?.let { videoList.add(0, it) }
        loadRecommend()
    }

    /**
     * Counts one statistics event per tag of the current video, chosen by show_type 1 to 4; other
     * show_type values count nothing.
     */
    private fun reportTagShow() {
        if (currentVideo != null && currentVideo!!.tag != null) {
            for (vm in currentVideo!!.tag) {
                if (vm.show_type == 1) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_music_show")
                } else if (vm.show_type == 2) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_act_show")
                } else if (vm.show_type == 3) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_samescreen_show")
                } else if (vm.show_type == 4) {
                    StatUtils.countEvent(hostActivity, "sv_playpage_label_effect_show")
                }
            }
        }
    }

    /**
     * Viewers who are not logged in or do not own the video get only the report entry. Owners get
     * pin or unpin and delete, and when goods_url is non-null a goods entry sits between them
     * whose label depends on whether goods is set.
     */
    private fun buildMenu() {
        menuItems.clear()
        if (!AccountUtils.isLoggedIn() || currentVideo!!.uid != AccountUtils.getUserId()) {
            menuItems["0"] = "举报"
            return
        }
        val addGoods = if(currentVideo!!.goods != null) "修改商品" else "添加商品"
        val top = if(currentVideo?.is_stick == 1) "取消置顶" else "置顶"
        menuItems["0"] = top
        menuItems["1"] = "删除视频"
        currentVideo?.let {
            if (it.goods_url != null) {
                menuItems.clear()
                menuItems["0"] = top
                menuItems["1"] = addGoods
                menuItems["2"] = "删除视频"
            }
        }
    }

    /**
     * Visibility is passed to the helper with urlIndex 0 when no reporter exists; the progress
     * callback runs only while visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        (findCurrentHolder() as? TinyVideoViewHolder)
            ?.also { TinyVideoPlayHelper.onVisibilityChanged(it, isVisibleToUser, playController?.urlIndex ?: 0) }
        if (isVisibleToUser) {
            choreographer.postFrameCallback(frameCallback)
        } else {
            choreographer.removeFrameCallback(frameCallback)
        }
    }

    //更新播放进度控制条
    private fun updatePlayProgress(progress: Int) {
        // Consecutive frames often give the same truncated value; the field is updated before the
        // holder check, so a value is consumed even when no holder takes it.
        if (lastPageIndex == progress) {
            return
        }
        lastPageIndex = progress
        val holder = findCurrentHolder() as? TinyVideoViewHolder
        // Progress goes only to the holder whose surface the shared player is drawing on.
        if (holder == null || holder.surface2 != SinglePlayer.getInstance().surface) {
            return
        }
        holder.setPlayProgress(progress)
        // Shown once progress reaches 500 and the holder has a goods url, and called again on each
        // later changed value.
        if(holder.hasGoodsUrl() && progress >= 500)
            holder.showGoodsCard()
    }

    override fun lazyLoad() {
    }

    override fun onPause() {
        super.onPause()
        (findCurrentHolder() as? TinyVideoViewHolder)
            ?.also {
                // Released only when this holder owns the player's surface.
                if (it.surface2 == SinglePlayer.getInstance().surface) {
                    it.release()
                }
                // Marks every attached TinyVideoViewHolder to keep its surface across the pause;
                // onResume clears the flag. Both loops run only when the current holder is a
                // TinyVideoViewHolder.
                for (i in 0 until view_page.childCount) {
                    val holder = view_page.getChildAt(i).tag as TinyVideoItemHolder
                    (holder as? TinyVideoViewHolder)?.also {
                        it.keepSurface = true
                    }
                }
                //退出获取退出播放进度
                if (SinglePlayer.getInstance().isPrepared) {
                    playController?.reportAction("exit")
                }
            }
    }

    override fun onStart() {
        super.onStart()
        //重置播放开始时间
        playController?.resetPlayStartTime()
    }

    override fun onStop() {
        super.onStop()
        (findCurrentHolder() as? TinyVideoViewHolder)?.also {
            // Same ownership check as onPause before releasing.
            if (it.surface2 == SinglePlayer.getInstance().surface) {
                it.release()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (findCurrentHolder() as? TinyVideoViewHolder)
            ?.also {
                if (it.surface2 == SinglePlayer.getInstance().surface) {
                    // These returns leave onResume itself, because also is inline, so on an early
                    // exit keepSurface stays true on the attached holders.
                    val playUrls = playController?.playUrls
                    if (playUrls == null || playUrls.isEmpty()) {
                        return
                    }
                    val urlIndex = playController!!.urlIndex
                    if (urlIndex >= playUrls.size) return
                    val url = playUrls.get(playController!!.urlIndex).url
                    val urls = TinyVideoPlayHelper.getPlayUrls(currentVideo!!)
                    // A url matching the current video's url at urlIndex keeps the holder's
                    // player: pausePlayer normally, release if a touch seek was in progress. A
                    // different url rebinds the reporter and starts playWithCache on the holder's
                    // surface.
                    if (url == urls[playController!!.urlIndex].url) {
                        if(!it.touchSeeking) {
                            it.pausePlayer()
                        }else{
                            it.release()
                        }
                    } else {
                        //链接不同时重新绑定播放器并播放
                        playController?.bindPlayer(it)
                        val surface = it.surface2
                        if (surface != null && playController?.videoModel != null) {
                            TinyVideoPlayHelper.playWithCache(surface, playController?.videoModel!!, playController!!.urlIndex)
                        }
                    }
                }
                for (i in 0 until view_page.childCount) {
                    val holder = view_page.getChildAt(i).tag as TinyVideoItemHolder
                    (holder as? TinyVideoViewHolder)?.also {
                        //恢复后不再保留surface
                        it.keepSurface = false
                    }
                }

            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (findCurrentHolder() as? TinyVideoViewHolder)
            ?.also {
                // Forwards the result only when the current holder has a restoreDownloadTasks
                // target.
                if (it.holder != null && it.holder!!.restoreDownloadTasks() != null) {
                    it.holder!!.restoreDownloadTasks()!!.onActivityResult(requestCode, resultCode, data)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopped first so doFrame no longer reads the holders being torn down below.
        choreographer.removeFrameCallback(frameCallback)
        // Every attached holder is recycled; a TinyVideoViewHolder that owns the player's surface
        // also releases the helper, and each one releases its player.
        for (i in 0 until view_page.childCount) {
            val holder = view_page.getChildAt(i).tag as TinyVideoItemHolder
            holder.recycle()
            (holder as? TinyVideoViewHolder)?.also {
                if (SinglePlayer.getInstance().surface == it.surface2) {
                    TinyVideoPlayHelper.release()
                }
                it.releasePlayer()
            }
        }
        playController?.release()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Looks only at the item after curPage, e.g. item 3 when curPage is 2 of 5; skips item_type 7,
     * reports the first non-empty play url through reportEvent and preloads the cover with Glide.
     */
    private fun preloadNext() {
        if (curPage < adapter.count - 1) {
            val video = adapter.getItem(curPage + 1)
            if(video?.item_type == 7) return
            video?.let {
                val urls = TinyVideoPlayHelper.getPlayUrls(it)
                if (urls.isNotEmpty()) {
                    val url = urls[0].url
                    if (!TextUtils.isEmpty(url)) {
                        AppLogger.debug("TinyVideoPlayFragment", "预加载播放地址：$url")
                        TinyVideoPlayHelper.reportEvent(url, it.vid)
                    }
                }
                GlideUtils.preload(TextFormatUtils.addApiHost(TextFormatUtils.fixUrl(it.cover)))
            }
        }
    }

    /**
     * find current holder
     */
    private fun findCurrentHolder(): TinyVideoItemHolder? {
        // The synthetic view_page lookup gives null when the fragment has no view, so lifecycle
        // callbacks get no holder then.
        if (view_page == null) {
            return null
        }
        // Compares the adapter item at the pager's current index with each attached child's holder
        // model by equals, scanning all attached children, and gives null if none match.
        val currentVideo = adapter.getItem(view_page.currentItem)
        var i = 0
        val childCount = view_page.childCount
        while (i < childCount) {
            val holder = view_page.getChildAt(i).tag as TinyVideoItemHolder
            if (currentVideo != null && currentVideo == holder.videoModel) {
                return holder
            }
            i += 1
        }
        return null
    }

    /**
     * Needs a non-null currentVideo, whose vid and pageNum form the request; loadingMore is set
     * here and cleared on success and failure alike.
     */
    fun loadRecommend() {
        loadingMore = true
        ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().getSmallVideoRecommend(currentVideo!!.vid, pageNum), object : ResponseCallback<List<VideoModel>> {
                override fun onSuccess(video: List<VideoModel>?, responseInfo: ResponseInfo?) {
                    onRecommendLoaded(video, responseInfo)
                }

                fun onRecommendLoaded(videos: List<VideoModel>?, responseInfo: ResponseInfo?) {
                    loadingMore = false
                    // A null or empty page sets hasMore to false, which stops further
                    // scroll-triggered loads.
                    if (videos != null && videos.isNotEmpty()) {
                        hasMore = true
                        appendVideos(videos)
                        // Advanced after appendVideos, so appended items carry the page number
                        // they were requested with.
                        pageNum++
                    } else {
                        hasMore = false
                    }
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    loadingMore = false
                }
            })
    }

    /**
     * Running 1-based position across all appended pages; it is never reset.
     */
    private var positionCounter = 0
    private fun appendVideos(videos: List<VideoModel>) {
        var size: Int = videos.size
        var i = 0
        while (i < size) {
            val tdVideoModel: TDVideoModel = TDVideoModel.convertFromNet(videos[i])
            // With isClearAd set, items of item_type 7 are dropped and use no position; three kept
            // items on page 1 get positions 1, 2, 3 and the next page continues at 4.
            if (!GlobalApplication.getGlobalApp().isClearAd || tdVideoModel.item_type != 7) {
                positionCounter++
                tdVideoModel.page = pageNum.toString()
                tdVideoModel.position = positionCounter.toString()
                tdVideoModel.viewRefresh = 1
                videoList.add(tdVideoModel)
            }
            i++
        }
        if(!videoList.isEmpty())
            // Also marks index 0 as loaded, clearing the -1 set in onViewCreated.
            videoList[0].viewRefresh = 1
        adapter.setData(videoList)
        preloadNext()
    }

    fun loadVideoDetail(videoModel: TDVideoModel) {
        // Resets urlIndex so the reloaded video plays from its first url; the merged result
        // replaces the requested model, found by identity.
        playController?.urlIndex = 0
        ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().getTinyVideoModel(videoModel.vid), object : ResponseCallback<VideoModel> {
                override fun onSuccess(video: VideoModel?, responseInfo: ResponseInfo?) {
                    onVideoLoaded(video as VideoModel, responseInfo)
                }

                fun onVideoLoaded(video: VideoModel, responseInfo: ResponseInfo?) {
                    val loaded = TDVideoModel.convertFromNet(video)
                    // The new network data is merged into the requested model via
                    // updateVideoInfo. The merged model then replaces that model's list entry.
                    val index = videoList.indexOfFirst { it === videoModel }
                    // The requested model was removed from the list in the meantime, so the result
                    // is dropped.
                    if (index < 0) return
                    val merged: TDVideoModel = loaded.updateVideoInfo(videoModel) ?: return
                    videoList[index] = merged
                    if (currentVideo === videoModel) this@TinyVideoPlayFragment.currentVideo = merged
                    if (currentVideo === merged) reportTagShow()
                    // Only the starting entry gets the page and position parsed in onViewCreated;
                    // appended entries keep theirs.
                    if (index == 0) {
                        merged.page = page.toString() + ""
                        merged.position = "" + position
                    }
                    merged.viewRefresh = 1
                    adapter.updateItem(index, merged)
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    ToastUtil.getInstance().showToast5(errMsg)
                    (findCurrentHolder() as? TinyVideoViewHolder)?.also {
                        // On failure the current holder's playback state is set to 1 after the
                        // error toast.
                        it.playbackState?.setState(1)
                    }
                }
            })
    }

    /**
     * bindControl opens the more-actions menu for the current holder's video when its vid is
     * non-empty; the menu is built from currentVideo while the chosen action applies to
     * videoModel.
     */
    inner class VideoHolder : VideoActionPresenter() {
        override fun bindControl(controlView: PlayerControl) {
            videoModel = findCurrentHolder()?.videoModel
            videoModel?.also {
                if (!TextUtils.isEmpty(it.vid)) {
                    AppLogger.debug("TinyVideoPlayFragment", "name:" + it.name)
                    buildMenu()
                    OptionListDialog(hostActivity!!).apply {
                        setItems(menuItems)
                        setOnSelectListener(MoreMenuListener())
                    }.show()
                }
            }
        }

        private inner class MoreMenuListener : OptionListDialog.OnSelectListener {
            override fun onSelect(key: String) {
                AppLogger.info("TinyVideoPlayFragment", "onSelect: --- " + key + "   " + menuItems[key])
                // Dispatches on the label text; any label not matched here, such as the report
                // entry, opens the report screen when logged in and the login screen otherwise.
                if ("删除视频" == menuItems[key]) {
                    DialogFactory.createGeneralDialog(activity, DeleteConfirmListener(), null, "", "删除视频可能降低您的达人影响力，确定要删除吗？", "删除", "取消")
                }else if("添加商品" == menuItems[key] || "修改商品" == menuItems[key]){
                    IntentUtils.openWebViewWithTitle(activity, null, videoModel!!.goods_url, null)
                }else if("置顶" == menuItems[key] || "取消置顶" == menuItems[key]){
                    toggleStick(videoModel!!)
                } else {
                    try {
                        if (AccountUtils.isLoggedIn()) {
                            videoModel?.also {
                                IntentUtils.openReport(activity as Activity, it.vid, 3)
                            }
                        } else {
                            IntentUtils.showLogin(activity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            private inner class DeleteConfirmListener : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Runs when the confirm dialog's listener fires and deletes the video held in
                    // videoModel.
                    deleteVideo(videoModel!!.vid)
                }
            }
        }
    }

    /**
     * Called from onViewCreated before initPlayController, so playController is still null and the
     * reportInfo update is skipped; the new fromModule reaches the reporter through
     * initPlayController instead.
     */
    private fun parseSchemeIntent() {
        try {
            val scheme = hostActivity!!.intent.scheme
            val ixdatia = resources.getString(R.string.tangdouscheme)
            // Deep-link parameters are applied only when the host intent's scheme equals the app's
            // ixdatia scheme. Any exception here is printed and otherwise ignored.
            if (!TextUtils.isEmpty(scheme) && scheme == ixdatia) {
                val uri = hostActivity!!.intent.data
                if (uri != null) {
                    val vid = uri.getQueryParameter("vid")
                    val fmodule = uri.getQueryParameter("f_module")
                    val activityId = uri.getQueryParameter("activityid")
                    val aid = uri.getQueryParameter("albumId")
                    // albumId is replaced whenever the parameter is present, even when it is
                    // empty.
                    if(aid != null)
                        albumId = aid
                    if (!TextUtils.isEmpty(fmodule)) {
                        fromModule = fmodule
                        currentModule = fromModule
                        if (playController?.reportInfo != null) {
                            playController?.reportInfo?.fModule = fromModule
                        }
                    }
                    if(!TextUtils.isEmpty(activityId)){
                        schemeActivityId = activityId
                    }
                    // Source labels change only when the link carries a vid, and then depend on
                    // whether the intent action is ACTION_VIEW.
                    if (!TextUtils.isEmpty(vid)) {
                        if(this.currentVideo == null)
                            this.currentVideo = TDVideoModel()
                        this.currentVideo?.vid = vid
                        if (Intent.ACTION_VIEW == hostActivity!!.intent.action) {
                            source = "H5跳转"
                            clientModule = "H5跳转"
                        } else {
                            source = "小程序跳转"
                            clientModule = "小程序跳转"
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empty values are stripped before the request; on success the host activity gets result 1832
     * and finishes, on failure the error message is toasted.
     */
    private fun deleteVideo(vid: String) {

        val map: MutableMap<String, Any> = HashMap<String, Any>()

        map["vid"] = vid

        MapUtils.removeEmptyValues(map)


        ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().deleteVideo(map), object : ResponseCallback<Any?> {
                override fun onSuccess(video: Any?, responseInfo: ResponseInfo?) {
                    activity?.setResult(1832)
                    activity?.finish()
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    ToastUtil.getInstance().showToastSafe(activity, errMsg)
                }
            })
    }

    private fun initPlayController() {
        playController =  TinyVideoPlayReporter()
        // Exposure data uses fixed C module M033, page P001 and type "1", with the f module and
        // refresh values read in onViewCreated.
        playController?.reportInfo =  ExposureData.ExposureDataBuilder()
            .setCModule("M033")
            .setCPage("P001")
            .setFModule(fromModule)
            .setType("1")
            .setRefresh(refresh)
            .build()
        playController?.clientModule = clientModule
        playController?.source = source
        playController?.oid = albumId
        schemeActivityId?.let { playController?.activityId = it }
    }

    @Subscribe
    fun onDarenFollow(follow: EventDarenFollow) {
        for (i in videoList.indices) {
            if (videoList[i].uid == follow.mUid) {
                if (follow.mFollow) {
                    videoList[i].isfollow = "1"
                } else {
                    videoList[i].isfollow = "0"
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds all pages so items lay out for the new configuration.
        adapter.notifyDataSetChanged()
    }

    private fun toggleStick(model: TDVideoModel) {
        val topVideoVid = SpaceVideoTop.getInstance()
        // is_stick 0 means a pin request; the flag is flipped only on success, after the toast
        // text is chosen, and the model is posted on EventBus. Failures show a confirm dialog with
        // the error or a fallback message.
        topVideoVid.updateTop(activity as DisposableManager, model.is_stick == 0, model.vid, object : SimpleResponseCallback<Any>() {
            override fun onSuccess(data: Any?, responseInfo: ResponseInfo?) {
                ToastUtil.getInstance().showToast5(if(model.is_stick == 0) "置顶成功" else "取消置顶")
                model.is_stick = if(model.is_stick == 0) 1 else 0
                EventBus.getDefault().post(model)
            }

            override fun onFailure(errMsg: String?, errCode: Int) {
                SpaceVideoTop.getInstance().showConfirmDialog(activity as Context, errMsg ?: "异常错误");
            }
        })
    }

}
