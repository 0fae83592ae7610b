/*
 * Shows a vertically scrolling, paged list of fitness videos for one category, with a category
 * header row and a load-more footer, all fed by a FitnessListVM. The factory stores a title and
 * category in the arguments; onViewCreated reads them, builds the adapter and listeners in
 * initView, then calls markVisible, which runs the deferred first load. Every request goes through
 * loadData, which sets the list's loading flag and asks the view model for a page; results come
 * back on listObservable, which advances the page, ends loading and stops the pull gesture. Ad
 * exposures and item clicks are reported, and survey-close events arrive over EventBus between
 * onCreateView and onDestroyView.
 */
package com.bokecc.fitness.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.log.ActionLogger
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.ads.click.AdReporter
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.models.TDVideoModel
import com.bokecc.dance.models.event.EventCloseSurvery
import com.bokecc.dance.serverlog.AdStatLog
import com.bokecc.dance.space.fragment.SpaceSearchFragment
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.bokecc.dance.views.recyclerview.RecycleViewDivider
import com.bokecc.fitness.view.FitCategoryHeaderDelegate
import com.bokecc.fitness.view.FitVideoListDelegate
import com.bokecc.fitness.view.FitnessLoadMoreDelegate
import com.bokecc.fitness.viewmodel.FitnessListVM
import com.bokecc.record.widget.SurveyView
import com.handmark.pulltorefresh.library.smartpull.SmartPullableLayout
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.liblog.exposure.ExposureAdapter
import com.ixdatia.liblog.exposure.ExposureItem
import com.ixdatia.liblog.exposure.ExposureManager
import com.ixdatia.liblog.exposure.listener.ExposureListener
import com.ixdatia.datasdk.model.SurveyModel
import com.ixdatia.liblog.request.ReportParams
import kotlinx.android.synthetic.main.fragment_fitness_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class FitnessVideoListFragment : BaseFragment() {
    companion object {
        /**
         * Category is stored as an Int and title as a String under the keys onViewCreated reads
         * back.
         */
        fun newInstance(title: String, category: Int) =
            FitnessVideoListFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putInt("category", category)
                }
            }
    }

    private lateinit var mAdapter: ReactiveAdapter<TDVideoModel>
    private lateinit var mListViewModel: FitnessListVM
    /**
     * Set by lazyLoad whether or not it loaded; markVisible uses it to replay a lazyLoad that came
     * before the view was ready.
     */
    private var lazyLoaded = false
    private var userVisible = false
    private var paused = false
    private var category = 0
    /**
     * When non-null, receives every scroll event of the list, forwarded from the listener added in
     * initView.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * When non-null, is told after a pull-down refresh has started its request.
     */
    private var refreshListener: SuperSwipeRefreshLayout.OnPullRefreshListener? = null
    private val TAG = "FitnessVideoListFragment"
    private lateinit var mListDelegate: FitVideoListDelegate
    private var title: String? = ""
    /**
     * cPage, cModule and refreshNo are read each time exposure params are applied, not copied once
     * at setup.
     */
    private var cPage: String = ""
    private var cModule: String = ""
    private val fModule = ""
    private val refreshNo = 1

    fun reportShow() {}
    override fun getPageCode(): String? = null
    override fun onUserInvisible() {

    }

    /**
     * The first call marks the load as requested and loads only if markVisible has already run.
     * Example: lazyLoad before the view exists sets lazyLoaded and returns; markVisible then
     * clears it and calls back in, now with userVisible true, so loadData(true) runs once.
     */
    override fun lazyLoad() {
        AppLogger.info(TAG, "FitnessVideoListFragment lazyLoad ")
        if (lazyLoaded) {
            return
        }
        lazyLoaded = true
        if (!userVisible) return

        loadData(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The check keeps a recreated view from registering the same fragment twice; onDestroyView
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.fragment_fitness_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString("title")
        category = arguments?.getInt("category")!!
        initView()
        markVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Clearing lazyLoaded before calling lazyLoad is what stops the early return there, so a
     * pending load actually runs.
     */
    private fun markVisible() {
        userVisible = true

        if (lazyLoaded) {
            lazyLoaded = false
            lazyLoad()
        }
    }

    /**
     * initExposure runs first and uses mListViewModel and mAdapter only inside callbacks, after
     * both are assigned below.
     */
    private fun initView() {
        initExposure()
        mListViewModel = FitnessListVM(hostActivity as BaseActivity)
        mListDelegate = FitVideoListDelegate(hostActivity, mListViewModel.videoList)
        mAdapter = ReactiveAdapter<TDVideoModel>(mListDelegate as ReactiveAdapter2<TDVideoModel>, hostActivity as BaseActivity)
        mAdapter.addHeader(0, FitCategoryHeaderDelegate(mListViewModel.fitVideoObservable))
        mAdapter.addFooter(0, FitnessLoadMoreDelegate(mListViewModel.listObservable))
        // Removes the video from the view model's list and rebinds the whole adapter; any
        // exception is only printed.
        mListDelegate.listener = object : FitVideoListDelegate.OnVideoClickListener {
            override fun onVideoClick(v: TDVideoModel) {
                if (v != null) {
                    try {
                        mListViewModel.videoList.remove(v)
                        mAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // The bound check stops a position past the list from reaching the list lookup. The
            // two calls differ only in the fourth argument: true when dance_game is 1 and
            // normal_video is non-null; a video with dance_game 1 but no normal_video takes the
            // false branch.
            override fun onItemClick(postion: Int) {
                if (postion < mListViewModel.videoList.size) {
                    val video = mListViewModel.videoList[postion]
                    reportClick(video)
                    if (video.dance_game == 1 && video.normal_video != null) {
                        IntentUtils.openFitnessList(
                                hostActivity,
                                mListViewModel.videoList,
                                postion,
                                true,
                                "",
                                "",
                                "",
                                recycler_view.page,
                                false,
                                category
                        )
                    } else {
                        IntentUtils.openFitnessList(
                                hostActivity,
                                mListViewModel.videoList,
                                postion,
                                false,
                                "",
                                "",
                                "",
                                recycler_view.page,
                                false,
                                category
                        )
                    }

                }
            }
        }
        recycler_view.adapter = mAdapter
        // With no item animator, rows change without animation when the adapter is rebound.
        recycler_view.itemAnimator = null
        recycler_view.layoutManager = LinearLayoutManager(hostActivity).also {
            it.orientation =  LinearLayoutManager.VERTICAL
        }
        recycler_view.addItemDecoration(RecycleViewDivider(hostActivity, LinearLayoutManager.VERTICAL, CommonUtils.dpToPx(hostActivity, 0.5f), resources.getColor(R.color.transparent)))
        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            // A next page is asked for only when no request is in flight and more pages remain, so
            // repeated bottom callbacks during one load send one request.
            override fun onBottom() {
                super.onBottom()
                if (!recycler_view.isLoading && recycler_view.hasMore()) {
                    AppLogger.debug(SpaceSearchFragment.TAG, "开始加载更多page:" + recycler_view.page)
                    loadData(false)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollListener?.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollListener?.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Branches are checked in order, so a result counts as empty before no-more, success or
        // error. Only success advances the page; a refresh resets it in loadData first, so the
        // request after a success asks for the following page.
        mListViewModel.listObservable.`as`(AutoDisposeUtils.autoDispose<LoadResult>(this)).subscribe {
            when {
                it.isEmpty -> {
                    recycler_view.visibility = View.GONE
                    recycler_view.isLoading = false
                }
                it.isNoMore -> {
                    recycler_view.setHasMore(false)
                    recycler_view.isLoading = false
                }
                it.isSuccess -> {
                    recycler_view.nextPage()
                    AppLogger.debug(TAG, "加载更多完成当前page:" + recycler_view.page)
                    recycler_view.isLoading = false
                }
                // Shows the result's data as a toast when there is one; the page is left as it
                // was, so the next load asks for the same page again.
                it.isError -> {
                    recycler_view.isLoading = false
                    val data = it.data
                    if (data != null) {
                        ToastUtil.getInstance().showToast5(data.toString())
                    }
                }
            }
            // Runs after every result so a pull-down gesture ends whatever the outcome.
            srl_container.stopPullBehavior()
        }

        // On each non-null survey the container is shown and a new SurveyView is added. Submit
        // posts EventCloseSurvery with 1 and close posts it with 0 after hiding the container;
        // onEventCloseSurvery hides the container for either value.
        mListViewModel.surveyObservable
                .`as`(AutoDisposeUtils.autoDispose<SurveyModel>(this))
                .subscribe { survey ->
                    if (survey != null) {
                        ll_survey.visibility = View.VISIBLE
                        val surveyView = SurveyView(hostActivity)
                        ll_survey.addView(surveyView)
                        surveyView.setSurvey(survey)
                        surveyView.setOnClickListener(object : SurveyView.OnSurveyActionListener {
                            override fun onSubmit() {
                                EventBus.getDefault().post(EventCloseSurvery(1))
                            }

                            override fun onClose() {
                                ll_survey.visibility = View.GONE
                                EventBus.getDefault().post(EventCloseSurvery(0))
                            }
                        })
                    }
                }

        // With no title the header bar is hidden; otherwise it shows the title with the back
        // button hidden.
        if (TextUtils.isEmpty(title)) {
            layout_header.visibility = View.GONE
        } else {
            layout_header.visibility = View.VISIBLE
            layout_header.findViewById<TextView>(R.id.title).text = title
            layout_header.findViewById<TextView>(R.id.tv_back).visibility = View.GONE
        }
        srl_container.setOnPullListener(object : SmartPullableLayout.OnPullListener {
            override fun onPullDown() {
                // Without a network connection the pull is ended at once and no request is sent.
                if (!AppComponents.network.isConnected()) {
                    ToastUtil.getInstance().showToast5("")
                    srl_container.stopPullBehavior()
                    return
                }
                loadData(true)
                refreshListener?.onRefresh()
            }

            override fun onPullUp() {
                TODO("Not yet implemented")
            }

        })
        // Pull-up is off, so further pages load only through the list's onBottom callback.
        srl_container.setPullUpEnabled(false)
    }

    /**
     * Opens the player at index 0 of the current list with the fourth argument false, whatever the
     * first video's dance_game value.
     */
    fun playFirstVideo() {
        IntentUtils.openFitnessList(
                hostActivity,
                mListViewModel.videoList,
                0,
                false,
                "",
                "",
                "",
                recycler_view.page,
                false,
                category
        )
    }

    /**
     * A refresh resets the list's paging state before the page number is read, so it requests the
     * first page; otherwise the current page is requested.
     */
    private fun loadData(refresh: Boolean) {
        if (refresh) recycler_view.reset()
        recycler_view.isLoading = true
        mListViewModel.loadFitVideos(recycler_view.page, refresh, category)
    }

    /**
     * Also resets paging state, so the next onBottom load starts from the reset page.
     */
    fun scrollToTop() {
        recycler_view.reset()
        recycler_view.scrollToPosition(0)
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Builds a new ExposureManager with fixed params, adds the live refresh number, page and
     * module values through the params listener, and registers it on the list using the view
     * model's videos plus the adapter's header count.
     */
    private fun initExposure() {
        exposureHelper = ExposureManager()
        if (exposureHelper != null) {
            exposureHelper.putParam("source", "")
                    .putParam("client_module", "")
                    .putParam("f_module", fModule)
            exposureHelper.setParamsListener(object : ExposureManager.ParamsListener {
                override fun applyParams(params: HashMap<String, Any>) {
                    params["refreshno"] = refreshNo.toString()
                    params["c_page"] = cPage
                    params["c_module"] = cModule
                }

            })
            exposureHelper.register(recycler_view, object : ExposureAdapter {
                override fun getDataList(): List<ExposureItem> {
                    return mListViewModel.videoList
                }

                override fun refreshHeader(): Int {
                    return mAdapter.getHeaderCount()
                }
            })
            exposureHelper.addPosition(7)
            exposureHelper.setListener(object : ExposureListener {
                // Only items of type 7 are handled, matching the position registered above;
                // anything that is not a TDVideoModel is ignored.
                override fun onExposed(itemType: Int, list: MutableList<ExposureItem>?) {
                    AppLogger.debug(TAG, "itemType:$itemType")
                    if (itemType == 7) {
                        list?.forEach {
                            if (it is TDVideoModel) {
                                // Skip items without an ad, and third-party ads that carry their own params
                                if ((it.ad != null && it.ad2 != null && it.ad.ad_source == 2 && it.ad2.ad_source == 2 && it.ad.third_params != null && it.ad2.third_params != null) || it.ad == null) return@forEach
                                // Ads with ad_source 1 go to both AdReporter and AdStatLog using
                                // ad; otherwise third_id 100 sends ixdatiaAd to both; any other ad
                                // logs only a one-time show. Example: ad_source 2 with ad2 null is
                                // not skipped above, so it takes the third_id check.
                                if (it.ad.ad_source == 1) {
                                    AdReporter.reportExposure(it.ad)
                                    AdStatLog.reportAd("", "", it.ad, it.position)
                                } else if (it.ad.third_id == 100) {
                                    AdReporter.reportExposure(it.ixdatiaAd)
                                    AdStatLog.reportAd("", "", it.ixdatiaAd, it.position)
                                } else {
                                    AdStatLog.reportAdShowOnce("", it.ad, it.position)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends two reports for one click: a video report built from the model's exposure data, and a
     * click log carrying vid, rank, page, position and uid.
     */
    private fun reportClick(model: TDVideoModel) {
        ReportParams.Builder()
                .setModuleName("")
                .setPageName("")
                .setFromModule(fModule)
                .setRefreshNo("1")
                .applyExposure(model)
                .build()
                .reportVideo()
        ActionLogger.LogSender.sendClickLog(
                ActionLogger.TrackEventBuilder()
                        .setCModule("")
                        .setCPage("")
                        .setFModule(fModule)
                        .setRefreshNo("1")
                        .setVid(model.vid)
                        .setShowRank(model.getShowRank())
                        .setPage(model.getPage())
                        .setPosition(model.getPosition())
                        .setUid(model.uid)
        )
    }


    /**
     * Runs on the main thread because it changes a view's visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCloseSurvery(survery: EventCloseSurvery) {
        ll_survey.visibility = View.GONE
    }
}
