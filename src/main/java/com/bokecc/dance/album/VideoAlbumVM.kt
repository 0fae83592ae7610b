/*
 * Holds the album page's network calls and the state they produce: album metadata, a flat video
 * list and a load state, each exposed read-only. loadVideoAlbum fetches the album, publishes the
 * model, and flattens its groups into title rows, each followed by its videos. Depending on
 * isRefresh, it then either replaces or extends the list. addFavorite and cancelFavorite change
 * the model's is_fav only after the server succeeds, then publish the model on the favourite
 * stream and post a bus event. Each request goes through requestWithLoader with the activity
 * stored by setActivity.
 */
package com.bokecc.dance.album

import com.bokecc.arch.adapter.LoadResult
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.rxbusevent.ClickCollectAlbumE
import com.bokecc.dance.serverlog.EventLog
import com.ixdatia.android.arch.data.MutableObservableList
import com.ixdatia.android.arch.vm.RxViewModel
import com.ixdatia.datasdk.model.SpecialModel
import com.ixdatia.datasdk.model.VideoModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.Observable

/**
 * 视频专辑-VM
 *
 */
class VideoAlbumVM : RxViewModel() {

    /**
     * PublishSubjects keep no value, so only observers that subscribed before a load or favourite
     * result arrives receive it.
     */
    protected val albumInfoSubject: io.reactivex.subjects.PublishSubject<SpecialModel> = io.reactivex.subjects.PublishSubject.create()
    protected val favChangeSubject: io.reactivex.subjects.PublishSubject<SpecialModel> = io.reactivex.subjects.PublishSubject.create()
    /**
     * Unlike the two publish subjects, the BehaviorSubject replays the latest load state to
     * subscribers that arrive late.
     */
    private val stateSubject: io.reactivex.subjects.BehaviorSubject<LoadResult> = io.reactivex.subjects.BehaviorSubject.create()
    private val videoList = MutableObservableList<TDVideoModel>()
    private var activity: BaseActivity? = null

    fun observeAlbumInfo(): Observable<SpecialModel> = albumInfoSubject.hide()

    fun observeFavChange(): Observable<SpecialModel> = favChangeSubject.hide()

    fun getVideoList(): MutableObservableList<TDVideoModel> = videoList

    fun observeState(): Observable<LoadResult> = stateSubject.hide()


    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    fun loadVideoAlbum(map: Map<String, Any>, isRefresh: Boolean) {
        ApiRequestHelper.getInstance().requestWithLoader(
                activity,
                ApiRequestHelper.getBasicService2().videoAlbumInfo(map),
                object : SimpleResponseCallback<SpecialModel>() {
                    override fun onSuccess(data: SpecialModel?, info: ResponseInfo?) {
                        handleAlbumInfo(data, info, isRefresh)
                    }

                    // A failed refresh emits an error state and empties the list, while a failed
                    // load-more leaves both the list and the state unchanged.
                    override fun onFailure(message: String?, code: Int) {
                        if (isRefresh) {
                            stateSubject.onNext(LoadResult.fromCode(4, 1, ""))
                            videoList.removeAll()
                        }
                    }
                }
        )
    }

    /**
     * For example, two groups with 3 and 0 videos flatten to five items: title, three videos,
     * title. A null model publishes nothing and flattens an empty list, so it ends in the
     * empty-result branch.
     */
    private fun handleAlbumInfo(model: SpecialModel?, info: ResponseInfo?, isRefresh: Boolean) {
        model?.apply {
            albumInfoSubject.onNext(this)
        }
        val netModels = mutableListOf<VideoModel>()
        // 每个分组先插入一条标题项，再跟上该组的视频
        val albumList = model?.list.orEmpty()
        for (index in albumList.indices) {
            // A title row built for each group, carrying its title and colour and marked with
            // item_type 10004.
            val videoModel = VideoModel().apply {
                title = albumList[index]?.mod_title
                rcolor = albumList[index]?.mod_title_color
                item_type = 10004
            }
            netModels.add(videoModel)
            albumList[index]?.video_list?.let {
                netModels.addAll(it)
            }
        }
        // 根据isRefresh确认是刷新还是加载更多
        if (isRefresh) {
            // A refresh with no items empties the list and emits an error state. A refresh with
            // items replaces the whole list through reset.
            if (netModels.isNullOrEmpty()) {
                videoList.removeAll()
                stateSubject.onNext(LoadResult.fromCode(4, 1, "未获取到专辑信息"))
            } else {
                val mList: ArrayList<TDVideoModel> = ArrayList()
                for (netModel in netModels) {
                    mList.add(TDVideoModel.convertFromNet(netModel))
                }
                videoList.reset(mList)
                stateSubject.onNext(LoadResult.fromCode(2, 1, ""))
            }
        } else if (netModels.isEmpty()) {
            stateSubject.onNext(LoadResult.fromCode(5, 1, ""))
        } else {
            val mList: ArrayList<TDVideoModel> = ArrayList()
            for (netModel in netModels) {
                mList.add(TDVideoModel.convertFromNet(netModel))
            }
            videoList.addAll(mList)
            stateSubject.onNext(LoadResult.fromCode(2, 1, ""))
        }
    }


    /**
     * Sends is_fav as it is at click time, before the favourite request has returned.
     */
    fun reportAlbumClick(model: SpecialModel, from: String?) {
        val map: HashMap<String, Any?> = HashMapReplaceNull()
        map["event_id"] = "e_album_favbutton_click"
        map[""] = model.id
        map["unfave"] = model.is_fav
        map["f_module"] = from
        EventLog.sendEvent(map)
    }

    /**
     * On success, the same model instance is changed, so a holder that still has it sees the new
     * is_fav. Failures are ignored and leave both is_fav and the button unchanged.
     */
    fun addFavorite(model: SpecialModel) {
        val ablumId: String = model.id
        val observable = ApiRequestHelper.getBasicService2().favAlbumAdd(ablumId)
        ApiRequestHelper.getInstance().requestWithLoader(
                activity,
                observable,
                object : SimpleResponseCallback<Any?>() {
                    override fun onSuccess(data: Any?, info: ResponseInfo?) {
                        model.is_fav = 1
                        favChangeSubject.onNext(model)
                        RxBus.getBusLazy().post(ClickCollectAlbumE())
                        ToastUtil.getInstance().showToast5("")
                    }

                    override fun onFailure(message: String?, code: Int) {
                    }
                }
        )
    }

    /**
     * Works like addFavorite, except that a successful response sets is_fav to 0.
     */
    fun cancelFavorite(model: SpecialModel) {
        val ablumId: String = model.id
        val observable = ApiRequestHelper.getBasicService2().favAlbumCancel(ablumId)
        ApiRequestHelper.getInstance().requestWithLoader(
                activity,
                observable,
                object : SimpleResponseCallback<Any?>() {
                    override fun onSuccess(data: Any?, info: ResponseInfo?) {
                        model.is_fav = 0
                        favChangeSubject.onNext(model)
                        RxBus.getBusLazy().post(ClickCollectAlbumE())
                        ToastUtil.getInstance().showToast5("取消收藏成功")
                    }

                    override fun onFailure(message: String?, code: Int) {
                    }
                }
        )
    }

}
