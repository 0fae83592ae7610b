/*
 * A fragment that shows a paged vertical list of videos for one selected user, lets the viewer
 * switch users through a user strip, and reports video clicks and ad exposures. The user model
 * arrives in the arguments. loadVideos asks the view model for the current page with that user's
 * uid. The view model's listObservable emits LoadResult values, and the subscriber set up in
 * setupViews uses them to advance the page, clear the loading flag, hide the list or show an
 * error. Reaching the bottom of the list requests the next page, and the exposure manager reads
 * the same videoList that the adapter shows.
 */
package com.bokecc.features.newvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadMoreDelegate
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.log.ActionLogger
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.serverlog.SearchLog
import com.bokecc.dance.space.fragment.SpaceSearchFragment
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.bokecc.dance.views.recyclerview.RecycleViewDivider
import com.bokecc.dance.views.recyclerview.TDRecyclerView
import com.bokecc.fitness.viewmodel.NewVideoListVM
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.NewVideoUserModel
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.listener.ExposureListener
import com.ixdatia.liblog.request.ReportParams
import kotlin.TypeCastException

class NewVideoListFragment : BaseFragment() {
    companion object Factory {
        /**
         * Stores the model under the "user" key, which onViewCreated reads back.
         */
        fun newInstance(model: NewVideoUserModel): NewVideoListFragment {
            val fragment = NewVideoListFragment()
            val bundle = Bundle()
            bundle.putParcelable("user", model)
            fragment.arguments = bundle
            return fragment
        }
    }
    private val tag = "FitnessVideoListFragment"
    private lateinit var mListViewModel: NewVideoListVM
    private lateinit var mAdapter: ReactiveAdapter<TDVideoModel>
    private lateinit var mListDelegate: VideoListAdapter
    private var paused = false
    /**
     * lazyLoaded and viewCreated together make sure a lazy load that arrives before the view
     * exists is replayed once the view is ready.
     */
    private var lazyLoaded = false
    private var viewCreated = false
    private var userModel: NewVideoUserModel? = null
    private var userController: NewVideoUserController? = null

    /**
     * cPage, cModule and refreshNo are read each time the exposure params listener fills a report,
     * so changes to cPage or cModule show up in later reports.
     */
    private var cPage = ""
    private var cModule = ""
    private val fModule = ""
    private val refreshNo = 1
    /**
     * Receives the list's scroll callbacks; while it is null, nothing is forwarded.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var refreshListener: SuperSwipeRefreshLayout.OnPullRefreshListener? = null

    /**
     * The first call sets lazyLoaded. If the view is not created yet, it returns, and onViewReady
     * clears the flag and calls this again so the load runs. Later calls return at once.
     */
    override fun lazyLoad() {
        AppLogger.info(tag, "NewVideoListFragment lazyLoad ")
        if (lazyLoaded) return
        lazyLoaded = true
        if (!viewCreated) return
        loadVideos(true)
    }

    override fun onUserInvisible() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws TypeCastException when the arguments carry no "user" parcelable.
        userModel = arguments?.getParcelable("user") ?: throw TypeCastException("null cannot be cast to non-null type com.ixdatia.datasdk.model.NewVideoUserModel")
        // setupViews must run before loadVideos because it creates mListViewModel and reads
        // userModel's index and name.
        setupViews()
        onViewReady()
        loadVideos(true)
    }

    private fun onViewReady() {
        viewCreated = true
        if (lazyLoaded) {
            lazyLoaded = false
            lazyLoad()
        }
    }

    private fun setupViews() {
        setupExposure()
        userController = NewVideoUserController(hostActivity as BaseActivity, requireView().findViewById(R.id.user_list), false)
        // Picking another user replaces userModel, reloads from the first page and updates the
        // name label.
        userController?.listener = object : NewVideoUserController.OnItemSelectedListener {
            override fun onItemSelected(model: NewVideoUserModel) {
                userModel = model
                loadVideos(true)
                userModel?.name?.let { requireView().findViewById<TextView>(R.id.tv_name).text = "$it" }
            }
        }
        // The !! throws if the model has no index.
        userController?.scrollTo(userModel?.index!!)
        mListViewModel = NewVideoListVM(hostActivity as BaseActivity)
        // The delegate holds the view model's videoList, so changes to that list show up in the
        // adapter after a notify.
        mListDelegate = VideoListAdapter(hostActivity, mListViewModel.videoList) // 页面adapter 创建
        mAdapter = ReactiveAdapter(mListDelegate, hostActivity as BaseActivity) // 页面adapter 附加对象生命周期
        // The footer observes the same listObservable as the subscriber below, so it can reflect
        // the load state.
        mAdapter.addFooter(0, LoadMoreDelegate(mListViewModel.listObservable))
        mListDelegate.listener = object : VideoListAdapter.OnVideoItemClickListener {
            override fun onVideoClick(model: TDVideoModel) {
                model?.let {
                    try {
                        // Removes the clicked item from the shared list and redraws the whole
                        // list. Any exception is only printed.
                        mListViewModel.videoList.remove(it)
                        mAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onPositionClick(position: Int) {
                // Positions at or past the list size are ignored; with 5 videos, position 5 does
                // nothing.
                if (position < mListViewModel.videoList.size) {
                    val model: TDVideoModel = mListViewModel.videoList[position]
                    // 上报点击数据
                    reportVideoClick(model)

                    // Opens the player with the item's own page and position.
                    IntentUtils.playVideo(
                            hostActivity, model, "", "", model.page,
                            model.position, null as SearchLog?, ""
                    )
                }
            }
        }
        // 列表设置 循环动画+分割线+滚动监听 页面TDRecyclerView 设置adapter
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).adapter = mAdapter
        // 关闭动画
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).itemAnimator = null
        // 流信息流的方式
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).layoutManager = LinearLayoutManager(hostActivity).apply { orientation = LinearLayoutManager.VERTICAL }
        // 设置分割线
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).addItemDecoration(RecycleViewDivider(hostActivity, LinearLayoutManager.VERTICAL, CommonUtils.dpToPx(hostActivity, 10.0f), resources.getColor(R.color.transparent)))
        // 增加上拉/下拉列表监听
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                // Keeps only one request in flight: isLoading is set in loadVideos and cleared by
                // the result subscriber, and hasMore turns false on a no-more result.
                if (!requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).isLoading && requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).hasMore()) {
                    AppLogger.debug(SpaceSearchFragment.TAG, "开始加载更多page:" + requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).page)
                    loadVideos(false)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Forwards scroll events to scrollListener when one is set.
                scrollListener?.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollListener?.onScrollStateChanged(recyclerView, newState)
            }
        })
        // 列表数据监听
        mListViewModel.listObservable.`as`(AutoDisposeUtils.autoDispose<LoadResult>(this)).subscribe { result: LoadResult ->
            if (result.isEmpty) {
                // An empty result hides the whole list.
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).visibility = View.GONE
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).isLoading = false
            } else if (result.isNoMore) {
                // Stops further bottom-reached loads until reset() is called on a refresh.
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).setHasMore(false)
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).isLoading = false
            } else if (result.isSuccess) {
                // 刷新时滚动到最顶部
                if (requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).page == 1) {
                    // Page 1 means this result came from a refresh, so the list jumps back to the
                    // top.
                    requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).scrollToPosition(0)
                }
                // Advances the page after each success, so the next bottom-reached load asks for
                // the following page.
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).nextPage()
                AppLogger.debug(tag, "加载更多完成当前page:" + requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).page)
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).isLoading = false
            } else if (result.isError) {
                requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).isLoading = false
                // On error, the result's data, if present, is shown as a toast.
                result.data?.let { ToastUtil.getInstance().showToast5(it.toString()) }
            }
            // 下拉刷新结束
            requireView().findViewById<SmartPullableLayout>(R.id.srl_container).stopPullBehavior()
        }
        // 刷新设置
        requireView().findViewById<SmartPullableLayout>(R.id.srl_container).setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullDown() {
                // A pull-down reloads from the first page and then notifies refreshListener, if
                // one is set.
                loadVideos(true)
                refreshListener?.onRefresh()
            }

            override fun onPullUp() {
                TODO("Not yet implemented")
            }
        })
        // 关闭上拉加载
        requireView().findViewById<SmartPullableLayout>(R.id.srl_container).setPullUpEnabled(false)
        // 设置用户名
        userModel?.name?.let { requireView().findViewById<TextView>(R.id.tv_name).text = "$it" }

        // 关闭事件
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { hostActivity.finish() }
        requireView().findViewById<View>(R.id.view_close).setOnClickListener { hostActivity.finish() }
    }
    /**
     * 请求加载接口
     */
    private fun loadVideos(fromHeader: Boolean) {
        // Only a refresh resets the page; a load-more keeps the page that the last success
        // advanced to.
        if (fromHeader) {
            requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).reset() // 重置当前page
        }
        // Set before the request and cleared only by the result subscriber.
        requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).isLoading = true
        // When the user has no uid, nothing is requested and isLoading stays set.
        userModel?.uid?.let {
            mListViewModel.loadNewVideos(requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video).page, fromHeader, it.toString()) // trigger start load
        }
    }

    override fun onPause() {
        super.onPause()
        // Records that the fragment has paused.
        paused = true
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupExposure() {
        // Fixed parameters are set once, while the listener below adds the changing ones each time
        // exposure is reported.
        exposureHelper = ExposureManager()
        exposureHelper?.putParam("source", "")?.putParam("client_module", "")
                ?.putParam("f_module", fModule)
        exposureHelper?.setParamsListener(object : ExposureManager.ParamsListener {
            override fun applyParams(currentParams: HashMap<String, Any>) {
                // refreshno, c_page and c_module are filled at report time from the fields, not
                // captured at setup.
                currentParams["refreshno"] = refreshNo.toString()
                currentParams["c_page"] = cPage
                currentParams["c_module"] = cModule
            }
        })
        // Gives the manager the shared videoList and the adapter's header count, so it can map
        // list rows back to data items.
        exposureHelper?.register(requireView().findViewById<TDRecyclerView>(R.id.recycler_view_video), object : ExposureAdapter {
            override fun getDataList(): List<ExposureItem> {
                return mListViewModel.videoList
            }

            override fun refreshHeader(): Int {
                return mAdapter.getHeaderCount()
            }
        })
        // Only item type 7 is tracked, and onExposed below handles only that type.
        exposureHelper?.addPosition(7)
        exposureHelper?.setListener(object : ExposureListener {
            override fun onExposed(itemType: Int, exposureList: List<ExposureItem>) {
                AppLogger.debug(tag, "itemType:$itemType")
                if (itemType == 7) {
                    exposureList.forEach {
                        if (it is TDVideoModel) {
                            // Nothing is reported when both ad and ad2 have ad_source 2 and
                            // third_params. Otherwise an item with an ad is reported by ad_source
                            // and third_id, and items without an ad are skipped.
                            if (it.ad != null && it.ad2 != null && it.ad.ad_source == 2 && it.ad2.ad_source == 2 && it.ad.third_params != null && it.ad2.third_params != null) {
                                // 不上报
                            } else if (it.ad != null) {
                                // ad_source 1 sends the exposure to AdReporter and also logs it
                                // with AdStatLog, both using ad.
                                if (it.ad.ad_source == 1) {
                                    // 上报曝光
                                    AdReporter.reportExposure(it.ad)
                                    AdStatLog.reportAd("", "", it.ad, it.position)
                                } else if (it.ad.third_id == 100) {
                                    // For third_id 100 the ixdatiaAd object is reported instead of
                                    // ad.
                                    AdReporter.reportExposure(it.ixdatiaAd)
                                    AdStatLog.reportAd("", "", it.ixdatiaAd, it.position)
                                } else {
                                    // All other ads get only the show-once stat.
                                    AdStatLog.reportAdShowOnce("", it.ad, it.position)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun reportVideoClick(model: TDVideoModel) {
        // The click report always uses refresh number "1" and blank module and page names, and
        // takes the remaining fields from the model's exposure data.
        ReportParams.Builder().setModuleName("").setPageName("").setFromModule(fModule).setRefreshNo("1").applyExposure(model).build().reportVideo()
        val event = ActionLogger.TrackEventBuilder().setModuleName("")
                .setPageName("")
                .setFromModule(fModule)
                .setRefreshNo("1")
                .setVid(model.vid)
                .setShowRank(model.showRank)
                .setPage(model.page)
                .setPosition(model.position).setUid(model.uid)
        // Sends the click event built from the item's vid, rank, page, position and uid.
        ActionLogger.LogSender.reportClick(event)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
