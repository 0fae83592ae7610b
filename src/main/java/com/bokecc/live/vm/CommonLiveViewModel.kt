/*
 * Holds the state for one live room screen and turns user actions into server requests. Each
 * request method builds an ActionExecutor around one API call, gives it a name, registers it in
 * the shared actionScope holder and points its dispatcher at the reduce method of one loader or
 * transformer field. The init block subscribes to those fields' observe() streams. It folds their
 * results into fields such as liveStatus, userInfo and gift, and into the observable lists the
 * views read. liveId should be set before most calls, because each request reads it when the
 * request is built, and onCleared cancels everything the holder still has.
 */
package com.bokecc.live.vm

import android.content.Intent
import android.widget.Toast
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.arch.adapter.PageIndex
import com.bokecc.arch.adapter.PageInfo
import com.bokecc.arch.adapter.StringList
import com.bokecc.arch.adapter.Wrapper
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.live.LiveListLoader
import com.bokecc.live.PagedResultTransformer
import com.bokecc.live.errorMessage
import com.ixdatia.android.arch.action.ActionExecutor
import com.ixdatia.android.arch.action.ActionHolder
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.CouponModel
import com.ixdatia.datasdk.model.GiftModel
import com.ixdatia.datasdk.model.JoinLiveFamilyInfo
import com.ixdatia.datasdk.model.LiveActiveModel
import com.ixdatia.datasdk.model.LiveCouponModel
import com.ixdatia.datasdk.model.LiveFamilyDetail
import com.ixdatia.datasdk.model.LiveFamilyUser
import com.ixdatia.datasdk.model.LiveGoodModel
import com.ixdatia.datasdk.model.LiveGoodViewerModel
import com.ixdatia.datasdk.model.LiveRollcall
import com.ixdatia.datasdk.model.LiveSource
import com.ixdatia.datasdk.model.LiveStatusModel
import com.ixdatia.datasdk.model.LiveStickerModel
import com.ixdatia.datasdk.model.LiveStickersModel
import com.ixdatia.datasdk.model.LiveTopCardModel
import com.ixdatia.datasdk.model.LiveUpgrade
import com.ixdatia.datasdk.model.MsgLiveModel
import com.ixdatia.datasdk.model.SimpleUserInfo
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.LinkedHashSet

class CommonLiveViewModel : RxViewModel() {
    /**
     * Shared by every executor in this class. deleteAction looks actions up in it by name, and
     * onCleared cancels all of them at once.
     */
    private val actionScope = ActionHolder()
    var userInfo: SimpleUserInfo? = null
    /**
     * Written only by the liveStatusSource handler in init, from the data of a successful
     * loadLiveInfo result.
     */
    var liveStatus: LiveStatusModel? = null
        private set
    var keyword: String? = null
    /**
     * Filled from the gift of a successful loadFamilyInfo2 result.
     */
    var gift: GiftModel? = null
        private set
    /**
     * Fed by refreshAuthorInfo. Its successes replace userInfo, and the follow handler later flips
     * is_follow on that same object.
     */
    val userInfoSource = PagedResultTransformer<Any, SimpleUserInfo>(true)

    //直播详情
    val liveStatusSource = PagedResultTransformer<Any, LiveStatusModel>(true)
    /**
     * Receives loadLiveSimpleInfo results. No handler in this class subscribes to it, so callers
     * observe it directly.
     */
    val liveSimpleSource = PagedResultTransformer<Any, LiveStatusModel>(true)

    //直播家族信息，包含礼物等
    val familyInfoSource = PagedResultTransformer<Any, JoinLiveFamilyInfo>(true)

    /**
     * Receives paged family member results. The handler in init reads the page and first-page
     * state through LoadResult and updates familyUserList.
     */
    val familyDetailSource = LiveListLoader<Any, LiveFamilyDetail>(true)

    //点名相关
    val rollcallSource = LiveListLoader<StringList, LiveRollcall>()

    //热卡
    val topCardSource = LiveListLoader<Int, LiveTopCardModel>()

    //热视频

    val topVideoAddSource = LiveListLoader<Int, Any>()

    /**
     * Receives deleteTopVideo results. It has no payload, unlike topVideoAddSource, which carries
     * a layout position.
     */
    val topVideoDelSource = LiveListLoader<Any, Any>()

    //禁言
    val forbidWordsSource = LiveListLoader<Any, Any>()


    //黑版

    val blackboardSource = LiveListLoader<Any, Any>()

    //关注

    val followSource = LiveListLoader<Pair<String, Boolean>, Any>()

    //主播端商品

    val anchorGoodsSource = PagedResultTransformer<Any, List<LiveGoodModel>>()

    //观众端商品

    val viewerGoodsSource = PagedResultTransformer<Any, LiveGoodViewerModel>()

    /**
     * Receives one LoadResult per goods page, from either the anchor or the viewer handler, after
     * goodsList has already been changed. As a BehaviorSubject, it replays the latest result to
     * each new subscriber.
     */
    val actionSubject = BehaviorSubject.create<LoadResult>()

    /**
     * Follows through the live API, which also sends liveId, when b is true, and unfollows through
     * the basic service otherwise. The Pair(s, b) payload lets the followSource handler tell which
     * way the call went and which family member to update. Because the name embeds s, each target
     * user gets a distinct action name, which deleteAction needs in full.
     */
    fun followUser2(s: String?, b: Boolean) {
        val api = if (b)
            ApiClient.getInstance().liveApi.followUser(liveId, s)
        else
            ApiClient.getInstance().basicService.unFollowUser(s)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "followUser$s"
            source = api
            dispatcher = followSource::reduce
            holder = actionScope
            payload = Pair(s, b)
        }
        actionBuilder.execute()
    }


    /**
     * Read-only view of actionSubject. hide() keeps callers from pushing results into it.
     */
    val actionEvents = actionSubject.hide()

    /**
     * Returns early while liveId is still empty. On success, the liveStatusSource handler stores
     * liveStatus, adds its source to sourceSet and rebuilds the activity list.
     */
    fun loadLiveInfo() {
        if (liveId.isEmpty()) {
            return
        }
        val api = ApiClient.getInstance().liveApi.getLiveInfo(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveStatusModel>> {
            name = "loadLiveInfo"
            source = api
            dispatcher = liveStatusSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Uses the id passed in, not the liveId field, and no result handler in this class acts on
     * what comes back.
     */
    fun loadLiveSimpleInfo(liveId: String) {
        val api = ApiClient.getInstance().liveApi.getLiveSimpleInfo(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveStatusModel>> {
            name = "loadLiveSimpleInfo"
            source = api
            dispatcher = liveSimpleSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Unlike loadLiveInfo, this has no empty-liveId check. The gift of a successful result is
     * stored in gift.
     */
    fun loadFamilyInfo2() {
        val api = ApiClient.getInstance().liveApi.loadFamilyInfo(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<JoinLiveFamilyInfo>> {
            name = "loadFamilyInfo"
            source = api
            dispatcher = familyInfoSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Always starts again from page 1. isReset travels in the Wrapper payload only and is not part
     * of the request.
     */
    fun refreshFamilyUsers(isReset: Boolean = false) {
        loadFamilyUserList(1, isReset)
    }

    /**
     * Replaced on a first page and appended to on later pages by the familyDetailSource handler.
     * The follow handler also changes is_follow on the member whose uid matches.
     */
    private val familyUserList = MutableObservableList<LiveFamilyUser>()
    val familyUserView: ObservableList<LiveFamilyUser> = familyUserList

    /**
     * Emits after every family page result, failed or not, once familyUserList and familyPage have
     * been updated.
     */
    private val familyResultSubject = BehaviorSubject.create<LoadResult>()
    val familyEvents = familyResultSubject.hide()

    /**
     * The page size 20 is written twice, once in the request and once in the Wrapper payload, so
     * changing one means changing both.
     */
    private fun loadFamilyUserList(
        page: Int,
        isReset: Boolean = false
    ) {
        val api = ApiClient.getInstance().liveApi.loadFamilyDetailUser(liveId, page, 20)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveFamilyDetail>> {
            name = "loadFamilyUserList"
            source = api
            dispatcher = familyDetailSource::reduce
            holder = actionScope
            payload = Wrapper(null, page, 20, isReset)
        }
        actionBuilder.execute()
    }


    /**
     * Holds the last page confirmed by a successful family result. For example, after page 3
     * succeeds, loadNextFamilyPage asks for page 4.
     */
    var familyPage = 1
    /**
     * Passes no isReset, so its default of false is used.
     */
    fun loadNextFamilyPage() {
        loadFamilyUserList(familyPage + 1)
    }

    /**
     * Passes liveId where a user id is asked for, which matches how isAuthor compares liveId with
     * the signed-in user id.
     */
    fun refreshAuthorInfo() {
        val api = ApiClient.getInstance().liveApi.getSimpleUserInfo(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<SimpleUserInfo>> {
            name = "refreshAuthorInfo$liveId"
            source = api
            dispatcher = userInfoSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Shared by the anchor and viewer goods handlers, and edited in place by the goods top and
     * delete handler.
     */
    private val goodsList = MutableObservableList<LiveGoodModel>()

    val goodsView: ObservableList<LiveGoodModel> = goodsList

    /**
     * Resets goodsPage to 1 and clears keyword before asking for the first page, so a reload never
     * carries a cursor left over from an earlier page.
     */
    fun reloadGoods() {
        goodsPage = 1
        keyword = null
        if (isAuthor()) {
            loadAnchorGoods(goodsPage, keyword)
        } else {
            loadViewerGoods(goodsPage, keyword)
        }
    }

    /**
     * Set from result.page after each successful goods page. loadMoreGoods adds 1 to it.
     */
    var goodsPage = 1

    /**
     * keyword holds the id of the last item in goodsList, as set by the goods handlers. It is
     * handed on with the next page number.
     */
    fun loadMoreGoods() {
        if (isAuthor()) {
            loadAnchorGoods(goodsPage + 1, keyword)
        } else {
            loadViewerGoods(goodsPage + 1, keyword)
        }
    }

    /**
     * True only when liveId equals the signed-in user id. This choice decides which goods API and
     * which result handler serve goodsList.
     */
    private fun isAuthor(): Boolean {
        return liveId == AccountUtils.getUserId()
    }

    /**
     * Sends page and keyword but no liveId. The page size 20 appears only in the payload.
     */
    private fun loadAnchorGoods(
        page: Int,
        keyword: String?
    ) {
        val api = ApiRequestHelper.getBasicService2().getGoodsListAnchor(page, keyword)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<List<LiveGoodModel>>> {
            name = "loadLiveGoodsAnchorList$liveId"
            source = api
            dispatcher = anchorGoodsSource::reduce
            holder = actionScope
            payload = Wrapper(null, page, 20)
        }
        actionBuilder.execute()
    }

    /**
     * Sends liveId and page to the viewer endpoint, and the result goes to viewerGoodsSource.
     */
    private fun loadViewerGoods(
        page: Int,
        keyword: String?
    ) {
        val api = ApiRequestHelper.getBasicService2().getGoodsListViewer(liveId, page)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveGoodViewerModel>> {
            name = "loadLiveGoodsViewerList$liveId"
            source = api
            dispatcher = viewerGoodsSource::reduce
            holder = actionScope
            payload = Wrapper(null, page, 20)
        }
        actionBuilder.execute()
    }

    /**
     * Sends "0" to clear the top flag when goods.is_top is 1, and "1" otherwise. The PageInfo
     * payload carries 2 for clearing or 1 for setting, tagged with goods.id. The handler treats
     * any value other than 0 as a top toggle.
     */
    fun toggleGoodsTop(goods: LiveGoodModel, position: Int) {
        var action = if (goods.is_top == 1) "0" else "1"
        val api = ApiRequestHelper.getBasicService2().liveOptGoodsTop(goods.item_id, action)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveGoodsTop"
            source = api
            dispatcher = goodsActionSource::reduce
            holder = actionScope
            payload = PageInfo(if (action == "0") 2 else 1, goods.id)
        }
        actionBuilder.execute()
    }

    /**
     * A PageInfo value of 0 tells the goodsActionSource handler to remove the item rather than
     * toggle it.
     */
    fun deleteGoods(goods: LiveGoodModel, position: Int) {
        val api = ApiRequestHelper.getBasicService2().liveOptGoodsDel(goods.item_id)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveGoodsDel"
            source = api
            dispatcher = goodsActionSource::reduce
            holder = actionScope
            payload = PageInfo(0, goods.id)
        }
        actionBuilder.execute()
    }


    /**
     * No dispatcher is set, so no handler in this class sees the result.
     */
    fun reportGoodsEvent2() {
        val evnetApi = ApiRequestHelper.getBasicService2().reportGoodsEvent(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "reportGoodsEvent"
            source = evnetApi
            dispatcher = null
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Typed on PageInfo, so its handler can read the page code and goods id back from it.result.
     */
    val goodsActionSource = LiveListLoader<PageInfo, Any>()

    /**
     * The coupon handler replaces couponList only when the response holds coupons, so an empty
     * response leaves the previous coupons shown.
     */
    fun loadLiveCoupons() {
        val couponsApi = ApiRequestHelper.getBasicService2().getLiveCoupons(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveCouponModel>> {
            name = "liveCoupons"
            source = couponsApi
            dispatcher = couponSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    val couponSource = LiveListLoader<Any, LiveCouponModel>()


    /**
     * pos is sent back in the PageIndex payload, and the handler reads it as result.page to mark
     * that row as received.
     */
    fun takeCoupon(coupon: CouponModel, pos: Int) {
        val couponTackApi = ApiRequestHelper.getBasicService2().takeLiveCoupon(liveId, coupon.coupon_id)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveTakeCoupon"
            source = couponTackApi
            dispatcher = couponTakeSource::reduce
            holder = actionScope
            payload = PageIndex(pos)
        }
        actionBuilder.execute()
    }

    /**
     * Its handler shows a success toast for a valid index and an error toast on failure.
     */
    private val couponTakeSource = LiveListLoader<PageIndex, Any>()

    private val couponList = MutableObservableList<CouponModel>()
    val couponView: ObservableList<CouponModel> = couponList

    /**
     * The stickers handler preloads images and rebuilds stickerList from the result.
     */
    fun loadLiveStickers() {
        val stickerApi = ApiRequestHelper.getBasicService2().liveStickers(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveStickersModel>> {
            name = "liveStickers"
            source = stickerApi
            dispatcher = stickersSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    val stickersSource = LiveListLoader<Any, LiveStickersModel>()

    /**
     * Rebuilt on each successful sticker load. An extra entry with id "0" is appended last, and
     * any earlier selection is carried over by id.
     */
    private val stickerList = MutableObservableList<LiveStickerModel>()
    val stickerView: ObservableList<LiveStickerModel> = stickerList

    /**
     * Receives loadLiveUpgradeDesc results, and no handler in this class subscribes to it.
     */
    val upgradeSource = PagedResultTransformer<Any, LiveUpgrade>()

    fun loadLiveUpgradeDesc() {
        val api = ApiRequestHelper.getLiveService().liveUpgrade()
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveUpgrade>> {
            name = "liveUpgradeDesc"
            source = api
            dispatcher = upgradeSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * The StringList payload holds vid, opt as text, the constant "1" that is also the request's
     * fourth argument, and important, in that order. The rollcallSource handler reads indexes 0, 2
     * and 3, so the order must stay in line with the request.
     */
    fun reportViewTime(vid: String, opt: Int, important: String) {
        val param = ApiClient.getInstance().liveApi.liveReportViewTime(vid, opt, important, 1)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveRollcall>> {
            name = "liveReportViewTime"
            source = param
            dispatcher = rollcallSource::reduce
            holder = actionScope
            payload = StringList(vid, opt.toString(), "1", important)
        }
        actionBuilder.execute()
    }

    /**
     * The result and the layout position in the payload go to topCardSource, which no handler here
     * subscribes to.
     */
    fun loadTopCards(layoutPosition: Int) {
        val api = ApiClient.getInstance().liveApi.liveTopCards(liveId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<LiveTopCardModel>> {
            name = "liveTopDatas"
            source = api
            dispatcher = topCardSource::reduce
            holder = actionScope
            payload = layoutPosition
        }
        actionBuilder.execute()
    }


    //热视频
    fun addTopVideo(videoId: String, videoTitle: String, layoutPosition: Int) {
        // layoutPosition rides along as the payload, while only the video id and title are sent to
        // the server.
        val api = ApiClient.getInstance().liveApi.liveTopVideoAdd(videoId, videoTitle)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveTopVideoAdd"
            source = api
            dispatcher = topVideoAddSource::reduce
            holder = actionScope
            payload = layoutPosition
        }
        actionBuilder.execute()
    }

    /**
     * Carries no payload, so subscribers get only the result of the deletion.
     */
    fun deleteTopVideo(broadCastId: String) {
        val api = ApiClient.getInstance().liveApi.liveTopVideoDel(broadCastId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveTopVideoDel"
            source = api
            dispatcher = topVideoDelSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }


    //禁言
    fun forbidWords(
        itemId: String,
        itemNamkey: String,
        forbidTime: Int,
        role: String,
        layoutPosition: Int
    ) {
        // Here layoutPosition is sent to the server as a request argument rather than kept as a
        // payload.
        val api = ApiClient.getInstance().liveApi.forbidWords(
            itemId,
            itemNamkey,
            forbidTime,
            role,
            layoutPosition
        )
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveForbidWords"
            source = api
            dispatcher = forbidWordsSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Receives fetchMessages results, and no handler in this class subscribes to it.
     */
    val messageSource = LiveListLoader<Any, MsgLiveModel>()

    //弹幕，点赞，敬献等消息
    fun fetchMessages(lastId: String) {
        // lastId is passed straight to the request, and each call's result is dispatched to
        // messageSource.
        val api = ApiClient.getInstance().liveApi.fetchLiveMessages(lastId)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<MsgLiveModel>> {
            name = "fetchMsgLive"
            source = api
            dispatcher = messageSource::reduce
            holder = actionScope
        }

        actionBuilder.execute()
    }

    //黑板开关
    fun switchBlackboard(k: Int) {
        // Also called with 4 by the goods action handler right after a top toggle.
        val api = ApiClient.getInstance().liveApi.liveBlackboardSwitch(k)
        val actionBuilder = ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveBlackboardSwitch"
            source = api
            dispatcher = blackboardSource::reduce
            holder = actionScope
        }
        actionBuilder.execute()
    }

    /**
     * Starts empty. Only loadLiveInfo checks for that; every other request sends whatever the
     * field holds.
     */
    var liveId = ""

    /**
     * Its handler adds each non-empty returned source to sourceSet.
     */
    val sourceSource = LiveListLoader<Any, LiveSource>()


    /**
     * Sends nothing while sourceSet is empty. Otherwise it sends the set joined by commas.
     */
    fun authorTurnSrc() {
        if (sourceSet.isEmpty()) {
            return
        }
        val src = formatSourceSet()
        val apiAllowSource = ApiClient.getInstance().liveApi.authorTurnSrc(src)
        executeInVM(ActionExecutor.create<Any, BaseModel<LiveSource>> {
            name = "authorTurnSrc"
            source = apiAllowSource
            dispatcher = sourceSource::reduce
            holder = actionScope
        })
    }

    // 集合的字符串形式去掉括号和空格，得到逗号分隔的列表
    private fun formatSourceSet(): String {
        // For sourceSet {"a", "b"}, toString gives "[a, b]", which becomes "a,b", in insertion
        // order. Any brackets or spaces inside an entry are removed as well.
        return sourceSet.toString().replace("[", "").replace("]", "").replace(" ", "")
    }

    /**
     * No dispatcher is set, so no handler in this class sees the result.
     */
    fun authorTurnedSrc() {
        executeInVM(ActionExecutor.create<Any, BaseModel<Any>> {
            name = "authorTurnedSrc"
            source = ApiClient.getInstance().liveApi.authorTurnedSrc()
            dispatcher = null
            holder = actionScope
        })
    }

    /**
     * Does nothing when no action of that name is held. Names such as "followUser$s" embed an id,
     * so the exact full name has to be passed.
     */
    fun deleteAction(p: String) {
        val action = actionScope.findAction(p)
        action?.dispose()
    }

    /**
     * LinkedHashSet drops duplicates and keeps first-insertion order, which formatSourceSet then
     * preserves. It is filled from liveStatus and from sourceSource results.
     */
    val sourceSet: MutableSet<String> = LinkedHashSet<String>()

    //活动

    private val activeList = MutableObservableList<LiveActiveModel>()
    /**
     * Rebuilt from liveStatus activities, and select flags are changed in place by the
     * activeSelectSubject handler.
     */
    val activeView: ObservableList<LiveActiveModel> = activeList

    /**
     * Emits indexes into activeList. The handler switches to the main thread and ignores indexes
     * that are out of range.
     */
    val activeSelectSubject = PublishSubject.create<Int>()

    /**
     * Uses the sticker only when its select flag is true. A null model or an unselected one sends
     * the cancel request instead.
     */
    fun operateSticker(stickerModel: LiveStickerModel?) {
        val api = if (stickerModel?.select == true)
            ApiRequestHelper.getBasicService2().liveStickerUse(liveId, stickerModel.id)
        else {
            ApiRequestHelper.getBasicService2().liveStickerCancel(liveId)
        }
        ActionExecutor.create<Any, BaseModel<Any>> {
            name = "liveStickerOp"
            source = api
            dispatcher = null
            holder = actionScope
        }.execute()
    }

    /**
     * Cancels every action still held in actionScope when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        actionScope.cancelAll()
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order. Placing this block last
     * means every loader, subject and list already exists when it subscribes.
     */
    init {
        // Each successful live detail updates liveStatus, adds its source to sourceSet and
        // rebuilds the activity rows.
        autoDispose(liveStatusSource.observe().filter { it.isSuccess() }.subscribe {
            liveStatus = it.data
            if (!it.data?.source?.source.isNullOrEmpty()) {
                sourceSet.add(it.data!!.source!!.source!!)
            }
            // Example: a group titled "A" with two items, must 1 and canselect 1, gives a header
            // row (type 0, "A"), then item 0 with select 1, then item 1. A group with no items
            // adds nothing.
            val list = ArrayList<LiveActiveModel>()
            if (!it.data?.live_active?.list.isNullOrEmpty()) {
                it.data?.live_active?.list?.map { actives ->
                    if (!actives.title.isNullOrEmpty() && !actives.list.isNullOrEmpty()) {
                        // 分组标题项
                        list.add(LiveActiveModel(type = 0, typeName = actives.title))
                    }
                    if (!actives.list.isNullOrEmpty()) {
                        actives.list?.forEachIndexed { index, model ->
                            model.type = 1
                            model.typeName = actives.title
                            model.must = actives.must
                            model.canselect = actives.canselect
                            // Only the first item of a group that is both required and selectable
                            // is preselected.
                            if (actives.must == 1 && index == 0 && actives.canselect == 1) {
                                model.select = 1
                            }
                            list.add(model)
                        }
                    }
                }
            }
            // The list is replaced only when the row count changes. A reload with the same count
            // keeps the current rows and the user's selections.
            if (list.size != activeList.size) {
                activeList.reset(list)
            }
        })

        // Replaces userInfo with the data of each successful author info result.
        userInfoSource.observe().filter { it.isSuccess() }.subscribe {
            userInfo = it.data
        }

        // Handles top toggles and deletes, both marked by the PageInfo payload.
        goodsActionSource.observe().filter { it.isSuccess() }.subscribe {
            // Holds the PageInfo payload. Its page field is 0 for a delete and 1 or 2 for a
            // toggle, and its tag is the goods id.
            val info: PageInfo = it.result!!
            // If no item matches, nothing is changed, but notifyReset below still runs.
            goodsList.firstOrNull { goods -> goods.id == info.tag }?.let { goods ->
                if (info.page == 0) {
                    goodsList.remove(goods)
                    // Once 5 or fewer items remain after a delete, the list is reloaded from page
                    // 1.
                    if (goodsList.size <= 5) {
                        reloadGoods()
                    }
                } else {
                    if (goodsList.isNotEmpty()) {
                        // Every item is cleared first, then the target flips from its earlier
                        // value. An item at 0 ends up as the only top item, and one at 1 leaves
                        // none on top.
                        val isTop = goods.is_top
                        goodsList.forEach { other -> other.is_top = 0 }
                        goods.is_top = if (isTop != 0) 0 else 1
                        switchBlackboard(4)
                    }
                }
            }
            goodsList.notifyReset()
        }

        // Handles successful follow and unfollow results.
        followSource.observe().filter { it.isSuccess() }.subscribe {
            val pair = it.action.param
            // A null pair takes the unfollow path.
            if (pair != null && pair.second) {
                userInfo?.is_follow = 1
                ToastUtil.getInstance().showToast4("关注成功", Toast.LENGTH_SHORT)
            } else {
                userInfo?.is_follow = 0
                ToastUtil.getInstance().showToast4("取消关注成功", Toast.LENGTH_SHORT)
            }
            // The family member whose uid matches the first value of the payload gets is_follow
            // set to match the second.
            familyUserList.firstOrNull { user -> user.uid == it.result?.first }?.let { user ->
                user.is_follow = if (it.result!!.second) 1 else 0
            }
            // Broadcast through the application context after every successful follow change.
            val intent = Intent("com.bokecc.dance.refreshhome")
            GlobalApplication.getAppContext().sendBroadcast(intent)
        }

        // Failures are not filtered out here, so they still reach actionSubject. goodsList is
        // passed as the third argument when building the LoadResult.
        anchorGoodsSource.observe().subscribe {
            val result = LoadResult.fromAction(it.action, it.data, goodsList)
            if (result.isSuccess) {
                val data = it.data
                if (data != null) {
                    // 只保留信息完整的商品
                    val list = data.filter { goods ->
                        !goods.item_id.isNullOrEmpty() && !goods.image.isNullOrEmpty() &&
                                !goods.title.isNullOrEmpty() && !goods.price.isNullOrEmpty() &&
                                !goods.detail_url.isNullOrEmpty()
                    }
                    // A first page replaces the list and a later page is appended. Items missing
                    // any required field have already been dropped.
                    if (result.isFirstPage) {
                        goodsList.reset(list)
                    } else {
                        goodsList.addAll(list)
                    }
                } else {
                    // A success with null data clears the list whatever the page.
                    goodsList.clear()
                }
                goodsPage = result.page
                if (goodsList.isNotEmpty()) {
                    // Holds the id of the last item as the cursor for the next page. When the list
                    // is empty, the previous keyword is kept.
                    keyword = goodsList[goodsList.lastIndex].id
                }
            }
            actionSubject.onNext(result)
        }

        // Handles every family page result, whether it succeeded or not.
        familyDetailSource.observe().subscribe {
            val result = LoadResult.fromAction(it.action, it.data?.user)
            if (result.isSuccess) {
                familyPage = result.page
                // Missing users count as an empty list, so an empty first page clears
                // familyUserList.
                val users = it.data?.user ?: emptyList()
                if (result.isFirstPage) {
                    familyUserList.reset(users)
                } else {
                    familyUserList.addAll(users)
                }
            }
            familyResultSubject.onNext(result)
        }

        familyInfoSource.observe().filter { it.isSuccess() }.subscribe {
            gift = it.data?.gift
        }

        // An empty first page clears the list. An empty later page leaves it unchanged, and
        // keyword becomes null when the list is empty.
        viewerGoodsSource.observe().subscribe {
            val result = LoadResult.fromAction(it.action, it.data?.goods)
            if (result.isSuccess) {
                if (!it.data?.goods.isNullOrEmpty()) {
                    if (result.isFirstPage) {
                        goodsList.reset(it.data?.goods!!)
                    } else {
                        goodsList.addAll(it.data?.goods!!)
                    }
                } else if (result.isFirstPage) {
                    goodsList.clear()
                }
                goodsPage = result.page
                if (goodsList.isNotEmpty()) {
                    keyword = goodsList[goodsList.lastIndex].id
                } else {
                    keyword = null
                }
            }
            actionSubject.onNext(result)
        }

        // Refreshes couponList from each successful coupon result that has coupons.
        couponSource.observe().subscribe {
            if (LoadResult.fromAction(it.action, it.data).isSuccess) {
                if (!it.data?.coupons.isNullOrEmpty()) {
                    couponList.reset(it.data?.coupons!!)
                }
            }
        }

        // Handles the result of taking one coupon.
        couponTakeSource.observe().subscribe {
            if (it.isSuccess()) {
                if (LoadResult.fromAction(it.action, it.data).isSuccess && it.result != null) {
                    // A missing index becomes -1 and fails the range check. With 3 coupons, only
                    // indexes 0 to 2 are marked as received.
                    val index = it.result?.page ?: -1
                    if (index >= 0 && index <= couponList.size - 1) {
                        couponList[index].received = 1
                        couponList.notifyReset()
                        ToastUtil.getInstance().showToast4("领取成功", Toast.LENGTH_SHORT)
                    }
                }
            } else if (it.isError()) {
                // Shows the message taken from the failed result.
                ToastUtil.getInstance().showToast4(it.errorMessage(), Toast.LENGTH_SHORT)
            }
        }

        // A selected item in a required group cannot be unselected, a non-selectable item only
        // shows a toast, and picking an item clears the others in its group.
        autoDispose(activeSelectSubject.observeOn(AndroidSchedulers.mainThread()).subscribe { index ->
            if (index >= 0 && index <= activeList.size - 1) {
                val model = activeList[index]
                if (model.canselect == 1) {
                    if (model.select == 1) {
                        if (model.must == 1) {
                            ToastUtil.getInstance().showToast4("请至少选择参加一个活动哦", Toast.LENGTH_SHORT)
                        } else {
                            model.select = 0
                        }
                    } else {
                        // 同组内单选
                        activeList.filter { it.typeName == model.typeName }.map { it.select = 0 }
                        // Every row with the same typeName was cleared just above, so only model
                        // stays selected in its group, and other groups keep their choice.
                        model.select = 1
                    }
                } else {
                    ToastUtil.getInstance().showToast4("今天已经选过活动了哦", Toast.LENGTH_SHORT)
                }
            }
            // Runs even when the index was out of range or nothing changed.
            activeList.notifyReset()
        })

        // A successful result with no stickers clears the list and stops here.
        stickersSource.observe().filter { it.isSuccess() }.subscribe {
            val ls = it.data?.stickers
            if (ls.isNullOrEmpty()) {
                stickerList.clear()
                return@subscribe
            }
            val list = ArrayList<LiveStickerModel>()
            ls.forEach {
                // Each sticker's icon and pic are preloaded before the list is shown.
                ImageLoader.load(null, it.icon)
                    .preload()
                ImageLoader.load(null, it.pic)
                    .preload()
            }
            list.addAll(ls)
            // The added entry sits after every server sticker and starts unselected.
            list.add(LiveStickerModel("0", "", "", false))
            // The previously selected sticker, matched by id, stays selected in the new list.
            if (stickerList.isNotEmpty()) {
                stickerList.firstOrNull { it.select }
                    ?.let { before ->
                        list.filter { it.id == before.id }
                            .forEach {
                                it.select = true
                            }
                    }
            }
            stickerList.reset(list)
        }

        // Each non-empty returned source is added to sourceSet, and duplicates are dropped.
        sourceSource.observe().filter { it.isSuccess() }.subscribe {
            if (!it.data?.source.isNullOrEmpty()) {
                sourceSet.add(it.data!!.source!!)
            }
        }

        // Sends a rollcall failure event when the checks below hold.
        rollcallSource.observe().filter { it.isSuccess() }.subscribe {
            val rollcall = it.data
            if (rollcall != null) {
                // reportViewTime always puts "1" at index 2, so in practice the event fires when
                // time is past finish_time and rollcall is 0.
                if ("1" == it.result?.values?.get(2) && rollcall.time > rollcall.finish_time
                    && rollcall.rollcall == 0
                ) {
                    val map: MutableMap<String, Any?> = HashMapReplaceNull()
                    map["event_id"] = "e_live_rollcall_fail"
                    map["uid"] = AccountUtils.getUserId()
                    map["sid"] = it.result?.values?.get(0)
                    map["confirm"] = it.result?.values?.get(2)
                    map["scene"] = it.result?.values?.get(3)
                    map["time"] = rollcall.time
                    map["finish_time"] = rollcall.finish_time
                    EventLog.sendEvent(map)
                }
            }
        }
    }

}
