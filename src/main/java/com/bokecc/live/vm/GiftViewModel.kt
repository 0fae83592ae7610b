/*
 * Backs a live-room gift panel: it loads the gift list, sends store and bag gifts, grabs red
 * packages, pages red-package winner lists and keeps a local copy of server time. Each request is
 * built with rxActionBuilder, written into a LiveListLoader store and registered with actionHost
 * so onCleared can cancel it. The init block subscribes to those stores and turns their results
 * into actionSubject, stateSubject, redPackageList and serverTimeOffset. liveId must be set before
 * any request; onPanelShow returns early while it is empty.
 */
package com.bokecc.live.vm

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.features.gift.GiftPanelListener
import com.bokecc.gift.actions.GiftBagActions
import com.bokecc.gift.stores.GiftBagStore
import com.bokecc.live.LiveListLoader
import com.bokecc.live.errorCode
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.action.rxActionBuilder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.ktx.ViewModelLazy
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.android.downloader.DownloadTask
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BalanceModel
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.LiveRedPackageResp
import com.ixdatia.datasdk.model.ServerTimeResp
import com.ixdatia.datasdk.model.UserRPDetail
import com.ixdatia.datasdk.model.UserRPGift
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class GiftViewModel : RxViewModel(), GiftPanelListener {

    private val liveActiveStore by ViewModelLazy(GiftBagStore::class.java)

    /**
     * Publish subject, so subscribers to observeActions only get gift-list results that arrive
     * after they subscribe.
     */
    private val actionSubject: io.reactivex.subjects.PublishSubject<LoadResult> = io.reactivex.subjects.PublishSubject.create<LoadResult>()
    /**
     * Every action built here is registered here, which lets onCleared cancel them all and
     * resetRedPackages dispose one by name.
     */
    private val actionHost = ActionHolder()

    private val giftsRequestStore = LiveListLoader<Any, List<GiftModel>>() // 礼物列表
    /**
     * Stays null until something subscribes to observeGifts and a gift list with data passes its
     * filter.
     */
    var gifts: List<GiftModel>? = null
        private set
    /**
     * Each subscription is handed to autoDispose, so it is tied to this view model's lifetime.
     */
    val giftBagObservable = liveActiveStore.giftBagStore.observe().doOnSubscribe { d -> autoDispose(d) }
    val balanceSendStore = LiveListLoader<Pair<String, Int>, BalanceModel>()// 送礼物
    val bagBalanceStore = LiveListLoader<Pair<String, Int>, BalanceModel>()// 送礼物

    var liveId = ""

    /**
     * Behavior subject, so a late subscriber to stateObservable still gets the latest winner-list
     * state.
     */
    private val stateSubject: io.reactivex.subjects.BehaviorSubject<LoadResult> = io.reactivex.subjects.BehaviorSubject.create<LoadResult>()
    val stateObservable: Observable<LoadResult> = stateSubject.hide()

    val grabStore = LiveListLoader<Any, UserRPGift>() // 抢礼物
    val redPackageStore = LiveListLoader<Any, LiveRedPackageResp>()
    val serverTimeStore = LiveListLoader<Any, ServerTimeResp>()
    val winnerStore = LiveListLoader<Any, List<UserRPDetail>>()

    /**
     * Last winner page applied from a result; fetchNextWinnerPage asks for the page after it.
     */
    private var pageIndex = 1

    private val redPackageList: MutableObservableList<UserRPDetail> = MutableObservableList()
    val redPackageObservableList: ObservableList<UserRPDetail> = redPackageList
    // current server time in milliseconds, advanced locally by the timer every 100 ms.
    private val serverTimeOffset = AtomicLong(0)
    /**
     * Holds the single running clock timer; startOffsetTimer disposes it before starting a new
     * one.
     */
    private var refreshDisposable: Disposable? = null

    init {
        observe(giftsRequestStore.observe()) {
            actionSubject.onNext(LoadResult.fromAction(it.action, it.data, it.errorCode()))
        }

        // A red-package result sets the clock from its time, or from the device clock when data is
        // null, and restarts the timer.
        redPackageStore.observe().filter { it.isMultiAction }.subscribe {
            serverTimeOffset.set(it.data?.run { time } ?: System.currentTimeMillis())
            startOffsetTimer()
        }

        // Every winner-list event goes to stateSubject, but the list and pageIndex change only for
        // events passing isMultiAction. The first page replaces the list (an empty list if data is
        // null). Later pages append only when they hold items.
        winnerStore.observe().subscribe {
            val state = LoadResult.fromAction(it.action, it.data)
            stateSubject.onNext(state)
            if (it.isMultiAction) {
                if (state.isFirstPage) {
                    redPackageList.reset(it.data ?: listOf())
                } else {
                    it.data?.takeIf { it.isNotEmpty() }?.let { redPackageList.addAll(it) }
                }
                this.pageIndex = state.page
            }
        }

        // A server-time result with null data is ignored and the clock keeps its current value and
        // timer.
        serverTimeStore.observe().filter { it.isMultiAction }.subscribe {
            val serverTime = it.data
            if (serverTime != null) {
                val serverTimeMs = serverTime.time
                serverTimeOffset.set(serverTimeMs)
                startOffsetTimer()
            }
        }
    }

    fun getServerTimeMs2(): Long = serverTimeOffset.get()

    /**
     * The interval emits 0, 1, 2 and so on every 100 ms. The value 300 comes about 30 s after
     * start. The fetch it triggers restarts this timer from 0 when data arrives, which gives the
     * refresh cycle.
     */
    private fun startOffsetTimer() {
        AutoDisposeUtils.dispose(refreshDisposable)
        refreshDisposable = io.reactivex.Flowable.interval(100L, TimeUnit.MILLISECONDS).onBackpressureLatest().subscribe {
            if (it == 300L) fetchServerTime() // 30秒拉取一次
            // Adds 100 ms per tick; starting from time T, ten ticks later the value is T + 1000.
            serverTimeOffset.set(getServerTimeMs2() + 100)
        }
    }

    /**
     * The timer is disposed explicitly because actionHost only tracks requests.
     */
    override fun onCleared() {
        super.onCleared()
        actionHost.cancelAll()
        AutoDisposeUtils.dispose(refreshDisposable)
    }

    /**
     * With no liveId, no gift request is made and no result reaches observeGifts or
     * observeActions.
     */
    override fun onPanelShow() {
        if (liveId.isEmpty()) return
        rxActionBuilder<Any, BaseModel<List<GiftModel>>> {
            setAction("fetchGiftsAction")
            setRequest(ApiClient.getInstance().basicService.fetchGifts(liveId))
            setStore(giftsRequestStore)
            setActionHolder(actionHost)
        }.build()
    }

    override fun onPanelHide() {
        // Bag results come back through giftBagObservable, not through the stores in this class.
        GiftBagActions.fetchGiftBags()
    }

    /**
     * The request carries only liveId and giftId; the count travels only as keep data beside the
     * result in balanceSendStore.
     */
    fun sendGift2(giftId: String, count: Int) {
        rxActionBuilder<Any, BaseModel<BalanceModel>> {
            setAction("sendGift")
            setRequest(ApiClient.getInstance().liveApi.sendGift(liveId, giftId))
            setStore(balanceSendStore)
            setActionHolder(actionHost)
            setKeepData(Pair(giftId, count))
        }.build()
    }

    fun sendBagGift2(giftId: String, count: Int) {
        rxActionBuilder<Any, BaseModel<BalanceModel>> {
            setAction("sendBagGift")
            setRequest(ApiClient.getInstance().liveApi.sendBagGift(liveId, giftId))
            setStore(bagBalanceStore)
            setActionHolder(actionHost)
            setKeepData(Pair(giftId, count))
        }.build()
    }


    // region: red package

    fun fetchRedPackages() {
        rxActionBuilder<Any, BaseModel<LiveRedPackageResp>> {
            setAction("redPackageList")
            setRequest(ApiClient.getInstance().liveApi.listLiveRedPackage(liveId))
            setStore(redPackageStore)
            setActionHolder(actionHost)
        }.build()
    }

    /**
     * Page size 20 and the page number are sent as keep data in a Wrapper next to the request.
     */
    private fun fetchWinnerList(redPackageId: Long, page: Int) {
        rxActionBuilder<Any, BaseModel<List<UserRPDetail>>> {
            setAction("getRPWinnerList")
            setRequest(ApiClient.getInstance().liveApi.winnerList(liveId, redPackageId, page))
            setStore(winnerStore)
            setActionHolder(actionHost)
            setKeepData(Wrapper(null, page, 20, false))
        }.build()
    }

    /**
     * A timeout of 0 leaves the request without a timeout; any other value makes it fail after
     * that many milliseconds. The Pair keeps redPackageId and count with the result in grabStore.
     */
    fun grabRedPackage(redPackageId: Long, timeout: Long = 0, count: Int = 0) {
        var request = ApiClient.getInstance().liveApi.userGrabRP(liveId, redPackageId)
        if (timeout != 0L) {
            request = request.timeout(timeout, TimeUnit.MILLISECONDS)
        }
        rxActionBuilder<Any, BaseModel<UserRPGift>> {
            setAction("grabRedPackage")
            setRequest(request)
            setStore(grabStore)
            setActionHolder(actionHost)
            setKeepData(Pair(redPackageId, count))
        }.build()
    }

    // 修正系统时间偏移
    private fun fetchServerTime() {
        rxActionBuilder<Any, BaseModel<ServerTimeResp>> {
            setAction("refreshServerTime")
            setRequest(ApiClient.getInstance().liveApi.getServerTimeMs())
            setStore(serverTimeStore)
            setActionHolder(actionHost)
        }.build()
    }

    // 抢红包历史记录列表分页请求
    fun fetchWinnerListFirstPage(redPackageId: Long) {
        fetchWinnerList(redPackageId, 1)
    }

    /**
     * After page 2 has been applied, pageIndex is 2 and this requests page 3.
     */
    fun fetchNextWinnerPage(redPackageId: Long) {
        fetchWinnerList(redPackageId, pageIndex + 1)
    }

    /**
     * Disposing the pending winner-list action first stops a late page from refilling the list
     * after it is cleared.
     */
    fun resetRedPackages() {
        actionHost.findAction("getUserGrab")?.dispose()
        actionHost.findAction("getRPWinnerList")?.dispose()
        this.pageIndex = 1
        redPackageList.clear()
    }

    /**
     * Only results with data pass. The map stores the list in gifts and preloads the big image and
     * svga for animated gifts with a bigPng. It then returns the full list unchanged.
     */
    fun observeGifts(): Observable<List<GiftModel>?> {
        return giftsRequestStore.observe().filter { it.isMultiAction && it.data != null }
                .map {
                    this.gifts = it.data
                    this.gifts?.filter {
                        it.isAnim() && (it.bigPng?.isNotEmpty() == true)
                    }?.map {
                        ImageLoader.loadUrl(null, it.bigPng).preload()
                        downloadSvga(it)
                        it
                    }
                    this.gifts
                }
    }

    /**
     * The filter drops results whose data or list is null before the map reads data!!.list.
     */
    fun observeGiftBags(): Observable<List<GiftModel>> {
        return giftBagObservable.filter { action -> action.isMultiAction && action.data?.list != null }
                .map { it.data!!.list }
    }

    fun observeActions(): Observable<LoadResult> = actionSubject.hide()

    // 提前下载礼物的svga资源
    fun downloadSvga(giftModel: GiftModel?) {
        giftModel?.svga?.let {
            if (it.isEmpty()) return@let
            val directory = File(GlobalApplication.getAppContext().filesDir, "/svga/")
            FileUtils2.ensureDirectory(directory)
            val filePath = File(GlobalApplication.getAppContext().filesDir, "/svga/${giftModel.getSvgaName()}")
            val downloadTask = AppComponents.downloader.findTask(giftModel.getSvgaName())
            if (downloadTask != null) {
                // An existing task is never created again. It is restarted only if it finished and
                // its file is gone; otherwise it is left to run.
                if (downloadTask.isComplete() && !File(downloadTask.localPath).exists()) {
                    AppComponents.downloader.startTask(downloadTask)
                } else {
                    // 下载列表存在的
                }
                return
            }
            AppComponents.downloader.startTask(DownloadTask(giftModel
                    .svga!!, filePath.absolutePath, giftModel.getSvgaName(), 2, giftModel), 1, false)
        }

    }
}
