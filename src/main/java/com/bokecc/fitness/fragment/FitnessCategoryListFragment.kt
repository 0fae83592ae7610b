/*
 * Hosts the fitness category screen: a collapsing header of videos, a tab strip of categories, and
 * a pager of one video list per category. It also shows a new-user guide that can stand in for the
 * pager. Data arrives from three sources that load in parallel once the fragment is visible: the
 * videos from FitnessListVM, categories from getFitnessCategory, and guide flags from
 * getFitNewUserGuide. The category response rebuilds the adapter and tabs. The guide response and
 * login events decide whether the guide or the pager is shown. Scrolling the AppBarLayout swaps
 * the tab subtitles for an indicator.
 */
package com.bokecc.fitness.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bokecc.dance.R
import com.bokecc.arch.adapter.LoadResult
import com.bokecc.log.ActionLogger
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.StatusBarUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.fragment.HomeListFragment
import com.bokecc.dance.models.rxbusevent.EventViewPager
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.PagerSlidingTabStrip
import com.bokecc.fitness.models.FitnessRefreshEvent
import com.bokecc.fitness.view.FitnessHeaderView
import com.bokecc.fitness.viewmodel.FitnessListVM
import com.google.android.material.appbar.AppBarLayout
import com.ixdatia.datasdk.model.FitCategoryModel
import com.ixdatia.datasdk.model.FitNewUserGuide
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.liblog.app.PageTracker
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_fit_category.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * Loading is gated by isUserVisible and isLazyLoading. The category list drives every pager page
 * and tab.
 */
class FitnessCategoryListFragment : BaseFragment() {
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Set to true only by resumeLazyLoad. Until then, lazyLoad records the call but loads nothing.
     */
    private var isUserVisible: Boolean = false

    /**
     * Once true, later lazyLoad calls return early, so the three requests run once per visible
     * session. resumeLazyLoad clears it to replay a lazyLoad that ran before the fragment was
     * visible.
     */
    private var isLazyLoading = false
    /**
     * Null until the category request succeeds. While it is null, the adapter reports zero pages.
     */
    private var categories: List<FitCategoryModel>? = null
    private lateinit var listViewModel: FitnessListVM

    /**
     * Built in setupViewModel from the fit-video stream. Login, logout, reload and refresh events
     * show, hide or restart it.
     */
    private var categoryHeader: FitnessHeaderView? = null

    /**
     * Updated with the page index each time the pager selects a page.
     */
    private var currentPosition = 0
    private lateinit var displayMetrics:DisplayMetrics
    private var title: String? = ""
    private val logTag = "FitnessCategoryListFragment"
    /**
     * Tab subtitle views collected by createTabView, so that applyHeaderVisibility can hide or
     * show them all at once when the app bar collapses or expands.
     */
    private var headerViews = mutableListOf<View>()

    companion object {
        @JvmStatic
        fun newInstance(title: String?): FitnessCategoryListFragment {
            val fragment = FitnessCategoryListFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice, and this method can run again for a re-created view. onDestroyView
        // pairs with it by unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.fragment_fit_category, container, false)
    }

    /**
     * Order matters here. The header padding is fixed first, and displayMetrics is assigned before
     * setupViewModel attaches the offset listener that reads it. resumeLazyLoad runs last, so any
     * load it triggers finds the view model and listeners in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString("title")
        adjustHeaderHeight()
        displayMetrics = resources.displayMetrics
        setupViewModel()
        registerListeners()
        reportTabDisplay(2)
        resumeLazyLoad()
    }

    /**
     * Status-bar padding is added to both containers. The minimum height of ll_header_container
     * then grows by its new top padding. For example, a 48px minimum plus 72px of padding becomes
     * 120px, so the content under the status bar keeps its full height when the bar collapses.
     */
    private fun adjustHeaderHeight(){
        StatusBarUtils.applyStatusBarPadding(ll_header_container)
        StatusBarUtils.applyStatusBarPadding(layout_header)
        ll_header_container.apply {
            minimumHeight += ll_header_container.paddingTop
        }
    }

    override fun onResume() {
        super.onResume()
        // Pages at index 0 and 1 are skipped. The exposure report only goes out when the current
        // page has been created, is a HomeListFragment, and reports itself as user-visible.
        if (home_viewpager != null && viewPagerAdapter != null && home_viewpager.currentItem > 1){
            val fragment = viewPagerAdapter?.getFragmentAt(home_viewpager.currentItem)
            if (fragment is HomeListFragment) {
                val listFragment = fragment
                if (listFragment.userVisibleHint) {
                    listFragment.reportShow()
                }
            }
        }
    }

    /**
     * Page exposure is tracked on every call, even before any loading starts. When visible, the
     * first call starts the video, category and guide requests. It also wires the empty/loading
     * view so that a reload repeats all three and restarts the header timer.
     */
    override fun lazyLoad() {
        trackPageExposure()
        if (isUserVisible){
            ActionLogger.showActionLog("跟跳分类", "0")
        }
        if (isLazyLoading) {
            return
        }
        isLazyLoading = true
        if (isUserVisible) {
            //加载视频列表
            listViewModel.loadFitVideos(1, true, 0)
            //加载分类tab
            loadCategories()
            //加载新用户引导
            loadNewUserGuide()

            elv_empty_loading.setOnReloadDataListener {
                listViewModel.loadFitVideos(1, true, 0)
                loadCategories()
                loadNewUserGuide()
                categoryHeader?.startPlayTimer()
            }
            // The empty/loading view follows the same LoadResult stream that setupViewModel
            // subscribes to.
            elv_empty_loading.observeAdapterState(listViewModel.listObservable)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The view model needs the host as a BaseActivity. The cast fails for any other host.
     */
    private fun setupViewModel() {
        listViewModel = FitnessListVM(hostActivity as BaseActivity)
        // The subscription is auto-disposed with this fragment's lifecycle. Empty and no-more
        // results are ignored. A success with at least one video fills in the guide title and its
        // click handler, so a guide shown before the videos arrived still becomes clickable.
        // Errors toast the result's data text.
        listViewModel.listObservable
                .`as`(AutoDisposeUtils.autoDispose<LoadResult>(this))
                .subscribe(Consumer {
                    val result = it as LoadResult
                    if (result.isEmpty || result.isNoMore) return@Consumer
                    if (result.isSuccess) {
                        if (listViewModel.videoList.size > 0) {
                            tv_guide_title.text = listViewModel.videoList.get(0).title
                            fl_new_user_guide.setOnClickListener {
                                // Opens the full video list at index 0. The pager swap is posted
                                // so the guide hides after the current click handling finishes.
                                IntentUtils.openFitnessList(hostActivity, listViewModel.videoList, 0, false, "跟跳引导", "跟跳列表页", "M056", 0, false, 0)
                                fl_new_user_guide.post {
                                    home_viewpager.isVisible = true
                                    fl_new_user_guide.isVisible = false
                                }
                                EventLog.reportEvent2("e_followdance_guide_click")
                            }
                        }
                        app_bar_layout.isVisible = true
                        tv_start_fit.isVisible = true
                    }else if(result.isError){
                        result.data?.toString()?.let { ToastUtil.getInstance().showToast5(it) }
                    }
                })
        // The start button does nothing until videos exist. While the guide is visible, it
        // dismisses the guide and opens the list. Otherwise it plays the first video of the
        // current category page.
        tv_start_fit.setOnClickListener {
            if (listViewModel.videoList.size == 0) {
                return@setOnClickListener
            }
            if (fl_new_user_guide.isVisible) {
                EventLog.reportEvent2("e_followdance_guide_click")
                fl_new_user_guide.post {
                    home_viewpager.isVisible = true
                    fl_new_user_guide.isVisible = false
                }
                IntentUtils.openFitnessList(hostActivity, listViewModel.videoList, 0, false, "开始按钮", "跟跳列表页", "M056", 1, false, 0)
                return@setOnClickListener
            }
            EventLog.reportEvent2("e_followdance_start_click")
            viewPagerAdapter?.getFragmentAt(home_viewpager.currentItem)?.let {
                // Every page the adapter creates is a FitnessVideoListFragment, so this cast holds
                // for any page that getFragmentAt returns.
                val fragment = it as FitnessVideoListFragment
                fragment.playFirstVideo()
            }
        }
        //头部视频列表
        listViewModel.fitVideoObservable.apply {
            // The header view is given the fit-video observable and the category_header container
            // to render into.
            categoryHeader = FitnessHeaderView(this, category_header as ViewGroup)
        }
        // A null or empty title hides the whole title bar. Otherwise the title is shown and the
        // back button is hidden.
        if (TextUtils.isEmpty(title)){
            layout_header.isVisible = false
        }else{
            layout_header.isVisible = true
            layout_header.findViewById<TextView>(R.id.title).text = title
            layout_header.findViewById<TextView>(R.id.tv_back).isVisible = false
        }

        // tabs.indicatorHeight also acts as the current state. Zero means expanded, so each
        // transition is applied only once. With a 600px header, an offset of 0 expands, and an
        // offset of -600 or beyond collapses. Offsets in between, such as -300, leave the previous
        // state unchanged.
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            AppLogger.info(logTag, " verticalOffset $verticalOffset category_header.height ${category_header.height} tabs.indicatorHeight ${tabs.indicatorHeight}")
            //AppBarLayout展开时显示副标题，折叠时隐藏副标题并显示指示器
            if (verticalOffset == 0 && tabs.indicatorHeight != 0) {
                applyHeaderVisibility(View.VISIBLE)
                tabs.indicatorHeight = 0
                fl_tabs.setBackgroundColor(Color.TRANSPARENT)
            } else if (verticalOffset != 0 && abs(verticalOffset) >= category_header.height && tabs.indicatorHeight == 0) {
                applyHeaderVisibility(View.GONE)
                // At density 3, the 3dp indicator becomes 9px.
                tabs.indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, displayMetrics).toInt()
                fl_tabs.setBackgroundResource(R.drawable.icon_fit_category_shadow)
            }
        })
    }

    /**
     * Marks the fragment visible. If an earlier lazyLoad only set the guard, the guard is cleared
     * and lazyLoad runs again, this time starting the requests.
     */
    private fun resumeLazyLoad() {
        isUserVisible = true
        if (isLazyLoading) {
            isLazyLoading = false
            lazyLoad()
        }
    }

    /**
     * The current page must be past index 0, already created and user-visible before it reports a
     * show. The page tracker starts only once the fragment is visible.
     */
    private fun trackPageExposure() {
        viewPagerAdapter?.let{
            if (home_viewpager != null && it != null && home_viewpager.currentItem > 0){
                val fragment = viewPagerAdapter?.getFragmentAt(home_viewpager.currentItem)
                if (fragment is FitnessVideoListFragment) {
                    val listFragment = fragment
                    if (listFragment.userVisibleHint) {
                        listFragment.reportShow()
                    }
                }
            }
        }
        if (isUserVisible) {
            PageTracker.getInstance().startPage(pageCode)
        }
    }

    override fun getPageCode(): String? {
        return "P031"
    }

    /**
     * Runs on every successful category response and builds a fresh adapter from the current
     * categories. An offscreen limit of 3 keeps up to three pages on each side alive. Tabs are
     * built through the customizer so each one gets a title and subtitle layout. The pager then
     * resets to the first tab and reports it.
     */
    private fun setupViewPager() {
        viewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        val pager = home_viewpager
        pager.setAdapter(viewPagerAdapter)
        pager.setOffscreenPageLimit(3)
        tabs.setCustomer(object : PagerSlidingTabStrip.TabCustomizer {
            override fun addTab(tab: ViewGroup?, position: Int) {
                val tabView = viewPagerAdapter!!.createTabView(position)
                tabView.isFocusable = true
                // Tapping a tab jumps straight to its page, with no scroll animation.
                tabView.setOnClickListener { view: View? -> home_viewpager.setCurrentItem(position, false) }
                tabView.setPadding(tabs.tabPaddingLeftRight, 0, tabs.tabPaddingLeftRight,ScreenUtils2.dpToPx(10f))
                // The tab takes the strip's expanded layout params when shouldExpand is set.
                // styleTabStrip always sets it to true.
                tab!!.addView(tabView, if (tabs.shouldExpand) tabs.expandedTabLayoutParams else tabs.defaultTabLayoutParams)
            }

            override fun onTabSelectChanged(tabView: View?, currentTab: Boolean) {
                applyTabStyle(tabView!!, currentTab)
            }
        })
        tabs.setViewPager(home_viewpager)
        styleTabStrip()
        home_viewpager.setCurrentItem(0, false)
        reportTabDisplay(0)
    }

    /**
     * Sends the tab-display event with p_source set to the given number. The code passes 2 from
     * onViewCreated, 0 after the pager is built, and the page index when a page is selected.
     */
    private fun reportTabDisplay(pSource: Int) {
        val params:HashMap<String, Any> = HashMapReplaceNull()
        params.put("p_source",pSource.toString())
        params.put("event_id","e_followdance_strength_tab_display")
        EventLog.sendEvent(params)
    }

    /**
     * Pages are remembered by position so other methods can reach the live page for a tab.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val fragments = ArrayMap<Int, FitnessVideoListFragment>()
        override fun getItem(position: Int): Fragment {
            // The categories must be loaded and the entry at this position must have an id.
            // Otherwise the !! throws.
            val fragment = FitnessVideoListFragment.newInstance("", categories?.get(position)?.id!!)
            fragments[position] = fragment
            return fragment
        }

        /**
         * Returns null before any page has been created, or when the page at that position has not
         * been created yet.
         */
        fun getFragmentAt(pos: Int): Fragment? {
            return if (fragments.isNullOrEmpty()) null else fragments[pos]
        }

        override fun getCount(): Int {
            return if (categories == null) 0 else categories?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return categories?.get(position)?.title
        }

        fun getSubtitle(position: Int): CharSequence? {
            return categories?.get(position)?.sub_title
        }

        // 数据变化时重建所有页面
        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild
            // them all, instead of reusing fragments for stale categories.
            return POSITION_NONE
        }

        /**
         * Inflated without a parent. The strip attaches it later with its own layout params. The
         * subtitle view is kept in headerViews for the collapse toggle.
         */
        fun createTabView(tab: Int): View {
            val tabView: View = LayoutInflater.from(hostActivity).inflate(R.layout.tab_fit_category, null)
            val titleView = tabView.findViewById<TextView>(R.id.tv_tab_text)
            val subTitleView = tabView.findViewById<TextView>(R.id.tv_tab_sub_text)
            titleView.text = getPageTitle(tab)
            subTitleView.text = getSubtitle(tab)
            headerViews.add(subTitleView)
            return tabView
        }
    }

    /**
     * Both text views are first reset to the unselected style, and the selected tab then overrides
     * the colours. This means a tab that loses selection always reverts, whatever its previous
     * state.
     */
    private fun applyTabStyle(tabView: View, currentTab: Boolean) {
        val titleView = tabView.findViewById<TextView>(R.id.tv_tab_text)
        val subTitleView = tabView.findViewById<TextView>(R.id.tv_tab_sub_text)

        titleView?.let {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            titleView.setTextColor(resources.getColor(R.color.c_333333))
            if (currentTab) {
                titleView.setTextColor(resources.getColor(R.color.c_ff9800))
            }
        }

        subTitleView?.let {
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            subTitleView.setTextColor(resources.getColor(R.color.c_666666))
            subTitleView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            subTitleView.setBackgroundColor(Color.TRANSPARENT)
            if (currentTab) {
                subTitleView.setTextColor(resources.getColor(R.color.c_ffffff))
                subTitleView.setBackgroundResource(R.drawable.shape_ff9800_r9)
            }
        }
    }

    /**
     * The indicator is 20dp wide, for example 60px at density 3. A tab background of 0 removes the
     * pressed background.
     */
    private fun styleTabStrip() {
        tabs.shouldExpand = true
        tabs.setDividerColor(resources.getColor(R.color.c_cccccc))
        tabs.setUnderlineHeight(0)

        tabs.setIndicatorWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, displayMetrics).toInt())
        tabs.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, displayMetrics).toInt())
        tabs.setTextIsBold(true)
        tabs.setIndicatorColor(resources.getColor(R.color.c_ff9800))
        tabs.selectedTextColor = resources.getColor(R.color.c_333333)
        tabs.setTextColorResource(R.color.c_5b5b5b)
        // 取消点击tab时的背景色
        tabs.setTabBackground(0)
        //控制ViewPagerTab滚动停留位置
        tabs.setScrollOffset((CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f).toInt())
    }

    private fun registerListeners() {
        // Without a pager there is nothing to listen to, and the RxBus subscription is skipped as
        // well.
        val pager = home_viewpager ?: return
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                reportTabDisplay(position)
            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

        })
        // Other screens can switch pager swiping on or off by posting EventViewPager. The
        // subscription ends with this fragment's lifecycle.
        RxBus.getInstance().toFlowable(EventViewPager::class.java).`as`(AutoDisposeUtils.autoDispose<EventViewPager>(this))
                .subscribe(Consumer {
                    val eventViewPager = it as EventViewPager
                    AppLogger.debug("eventViewPager.isScroll" + eventViewPager.isScroll)
                    home_viewpager.setScroll(eventViewPager.isScroll)
                })
    }

    /**
     * Only the page that already exists for the current tab is scrolled. Nothing happens before
     * the categories load.
     */
    fun scrollCurrentListToTop() {
        if (home_viewpager != null && viewPagerAdapter != null) {
            val position = home_viewpager.currentItem
            val fragment = viewPagerAdapter?.getFragmentAt(position)
            if (fragment is FitnessVideoListFragment) {
                val listFragment = fragment
                listFragment.scrollToTop()
            }
        }
    }

    private fun applyHeaderVisibility(visibility: Int){
        headerViews.forEach {
            it.visibility =  visibility
        }
    }

    /**
     * Skipped without a network connection. A failure is ignored, leaving the app bar and start
     * button in their layout state.
     */
    private fun loadCategories() {
        if (!NetWorkHelper.isNetworkAvailable(hostActivity)) {
            return
        }
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().getFitnessCategory(), object : SimpleResponseCallback<List<FitCategoryModel>>() {
            override fun onSuccess(t: List<FitCategoryModel>?, responseInfo: ResponseInfo?) {
                categories = t
                // The pager and tabs are rebuilt on each success, and the app bar and start button
                // are revealed.
                setupViewPager()
                app_bar_layout.isVisible = true
                tv_start_fit.isVisible = true
            }

            override fun onFailure(msg: String?, errorCode: Int) {

            }
        })
    }

    /**
     * Signed-in users see the guide only when the server sets guide to 1 and flags them as new.
     * Signed-out users see it whenever guide is 1. Every other response shows the pager. A null
     * body or a failure changes nothing.
     */
    fun loadNewUserGuide() {
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().getFitNewUserGuide(), object : SimpleResponseCallback<FitNewUserGuide?>() {
            override fun onSuccess(t: FitNewUserGuide?, responseInfo: ResponseInfo?) {
                if (t == null) return
                if (AccountUtils.isLoggedIn()) {
                    if (t.guide == 1 && t.new_user) {
                        showNewUserGuide()
                    } else {
                        home_viewpager.isVisible = true
                        fl_new_user_guide.isVisible = false
                    }
                } else {
                    if (t.guide == 1) {
                        showNewUserGuide()
                    } else {
                        home_viewpager.isVisible = true
                        fl_new_user_guide.isVisible = false
                    }
                }
            }

            override fun onFailure(msg: String?, errorCode: Int) {

            }
        })
    }

    /**
     * Hides the pager behind the guide and loads the animated guide image. If no videos have
     * loaded yet, the title and click are left for the listObservable subscriber to set once they
     * arrive.
     */
    private fun showNewUserGuide() {
        home_viewpager.isVisible = false
        fl_new_user_guide.isVisible = true
        ImageLoader.loadCircular(hostActivity, "https://img.example/cdn/assets/fitness/v6/guide_v.gif")
                .asGif().into(iv_new_guide_gif)

        if (listViewModel.videoList.size > 0) {
            tv_guide_title.text = listViewModel.videoList.get(0).title
            fl_new_user_guide.setOnClickListener {
                IntentUtils.openFitnessList(hostActivity, listViewModel.videoList, 0, false, "跟跳引导", "跟跳列表页", "M056", 1, false, 0)
                fl_new_user_guide.post {
                    home_viewpager.isVisible = true
                    fl_new_user_guide.isVisible = false
                }
                EventLog.reportEvent2("e_followdance_guide_click")
            }
        }
        EventLog.reportEvent2("e_followdance_guide_display")
    }

    /**
     * Shows the header again and re-checks the guide for the new account. Because && binds tighter
     * than ||, the guide is shown for a new user when it is already visible or when guide is 1.
     * Otherwise the pager is shown.
     */
    override fun onUserLogin() {
        super.onUserLogin()
        categoryHeader?.show()
        ApiRequestHelper.getInstance().requestWithLoader(this,
                ApiRequestHelper.getBasicService2().getFitNewUserGuide(), object : SimpleResponseCallback<FitNewUserGuide?>() {
            override fun onSuccess(t: FitNewUserGuide?, responseInfo: ResponseInfo?) {
                if (t == null) return
                if (t.new_user && fl_new_user_guide.visibility == View.VISIBLE || t.new_user && t.guide == 1) {
                    showNewUserGuide()
                } else {
                    home_viewpager.isVisible = true
                    fl_new_user_guide.isVisible = false
                }
            }

            override fun onFailure(msg: String?, errorCode: Int) {

            }
        })
    }

    /**
     * The header is hidden after logout. onUserLogin shows it again.
     */
    override fun onUserLogout() {
        super.onUserLogout()
        categoryHeader?.hide()
    }

    /**
     * Delivered on the main thread. The header timer restarts one second later through a Handler
     * on that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFitnessTimeUpdate(event: FitnessRefreshEvent) {
        Handler().postDelayed({
            categoryHeader?.startPlayTimer()
        }, 1000)
    }
}
