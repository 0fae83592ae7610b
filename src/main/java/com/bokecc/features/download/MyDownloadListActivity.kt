/*
 * Shows the user's downloads as a two-page ViewPager: page 0 is a NewDownloadingRecFragment and
 * page 1 is a NewDownloadingTabFragment. It also has a header Edit/Cancel button, a storage usage
 * line, an optional survey and event logging. onCreate reads the intent extras, builds the header
 * and pager, requests the survey, and subscribes to the view model's size and count streams. The
 * text of the header button ("编辑" or "取消") is the only record of whether editing is on; the click
 * handler, page changes and onBackPressed all read or write it. Counts from the view model are
 * cached so tab-click events can report them.
 */
package com.bokecc.features.download

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.StorageUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.activity.DownloadActivity
import com.bokecc.dance.fragment.BaseFragment
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.record.widget.SurveyView
import com.bokecc.log.ActionLogger
import com.ixdatia.datasdk.model.SurveyModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Screen built on DownloadActivity. Its state is filled in onCreate and then changed by view-model
 * callbacks and clicks.
 */
class MyDownloadListActivity() : DownloadActivity() {

    /**
     * Comes from the "f_module" intent extra. It picks pSource and is passed on to both page
     * fragments.
     */
    private var fModule: String? = null
    /**
     * Stays empty when fModule is non-empty but matches none of the codes checked in initSource.
     */
    private var pSource = ""
    private var videoId = ""
    private val viewModel by lazy { ViewModelProviders.of(this).get(NewDownloadActivityVM::class.java) }
    /**
     * Cached from the last counts emission so logTabClick can send them; both stay 0 until the
     * first emission arrives.
     */
    private var vidCount = 0
    private var mp3Count = 0
    private var pagerAdapter: ViewPagerAdapter? = null

    /**
     * initSource runs before exposurePage, so the page-view event's p_source is already set when
     * counts arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeEnable(false)
        setContentView(R.layout.activity_my_download2)

        StatUtils.countEvent(currentActivity,"EVENT_A_DOWNLOAD_SHOW")
        ActionLogger.logEvent("我的下载页-下载")
        fModule = intent.getStringExtra("f_module")
        // A missing "vid" extra becomes an empty string, because the pager adapter needs a
        // non-null videoId.
        videoId = intent.getStringExtra("vid") ?: ""
        initHeader()
        initViewPager()
        loadSurvey()
        observeStorage()
        initSource()
        exposurePage()
    }


    private fun initSource() {
        // A null or empty module maps to "1"; the three known codes map to "2", "3" and "4".
        if (TextUtils.isEmpty(fModule)) {
            pSource = "1"
            return
        }
        if (TextUtils.equals("M068", fModule)) {
            pSource = "2"
        } else if (TextUtils.equals("M033", fModule)) {
            pSource = "3"
        } else if (TextUtils.equals("M055", fModule)) {
            pSource = "4"
        }

    }

    //头部栏
    private fun initHeader() {

        findViewById<ImageView>(R.id.line_header_bottom).visibility = View.GONE
        findViewById<ImageView>(R.id.ivback).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.header).findViewById<TextView>(R.id.title).text = "我的下载"

        findViewById<ImageView>(R.id.ivfinish).visibility = View.GONE
        findViewById<TextView>(R.id.tvfinish).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvfinish).text = "编辑"
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
        // would have zero size.
        val dw = resources.getDrawable(R.drawable.ic_space_back_b)
        dw.setBounds(0, 0, dw.minimumWidth, dw.minimumHeight)

        findViewById<TextView>(R.id.tvfinish).setCompoundDrawables(dw, null, null, null)
        // First flips the label from its current text. If the current page's fragment is ready,
        // the label and that fragment's mode are then both set to the negation of isAllSelected(),
        // which overrides the flip.
        findViewById<TextView>(R.id.tvfinish).setOnClickListener {
            showDeleteStatus(TextUtils.equals("编辑", findViewById<TextView>(R.id.tvfinish).text.toString()))
            // Goes through the adapter's cache, so this is the fragment instance the pager shows,
            // not a new one.
            val item = pagerAdapter?.getItem(findViewById<ViewPager>(R.id.viewPager).currentItem)
            if (item != null) {
                if (item is NewDownloadingTabFragment) {
                    val fragment = item
                    // If the fragment is not added or not operable, only the plain label flip
                    // above takes effect.
                    if (fragment.isAdded && fragment.canOperate()) {
                        showDeleteStatus(!fragment.isAllSelected())
                        fragment.setSelectMode(!fragment.isAllSelected())
                    }
                } else if (item is NewDownloadingRecFragment) {
                    val fragment = item
                    if (fragment.isAdded && fragment.isViewCreated()) {
                        showDeleteStatus(!fragment.isAllSelected())
                        fragment.setEditMode(!fragment.isAllSelected())
                    }
                }

            }
        }
        // The on-screen back finishes right away, unlike onBackPressed, which first leaves edit
        // mode.
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }

    }


    /**
     * loadCounts starts the load, and each (videos, mp3s) pair from getCounts updates the cached
     * counts, sends a page-view event and may show the music tip.
     */
    fun exposurePage() {
        viewModel.loadCounts()
        viewModel.getCounts().subscribe { pair ->
            vidCount = pair.first
            mp3Count = pair.second
            val map = HashMapReplaceNull<String, Any?>()
            map["event_id"] = "e_download_page_view"
            map["p_vidcnt"] = pair.first
            map["p_mp3cnt"] = pair.second
            map["p_source"] = pSource
            EventLog.sendEvent(map)

            // The tip is only considered when at least one mp3 download exists.
            if (mp3Count > 0) {
                showMusicTip()
            }

        }
    }

    /**
     * Runs only until the tip preference is set. The 1 s delay lets the music tab be laid out so
     * its widths are non-zero. rightMargin is the tab width minus the label's right edge, e.g. 200
     * − 150 = 50 px, which lines the arrow up with the label's right side.
     */
    private fun showMusicTip() {
        if (!AppPrefs.isDownloadMusicTip(this)) {
            findViewById<ConstraintLayout>(R.id.cl_tab_music).postDelayed({
                findViewById<LinearLayout>(R.id.ll_tip).visibility = View.VISIBLE
                val layoutParams = findViewById<ImageView>(R.id.iv_arrow).layoutParams
                (layoutParams as? LinearLayout.LayoutParams)?.rightMargin = findViewById<ConstraintLayout>(R.id.cl_tab_music).width - findViewById<BoldTextView>(R.id.tv_tab_music).right
                findViewById<ImageView>(R.id.iv_arrow).requestLayout()
            }, 1 * 1000L)
        }

    }

    /**
     * Loaded with a progress loader. A non-null model adds a SurveyView and shows its container;
     * closing hides the container again. Failures and submit are not handled, so the container
     * stays as it is.
     */
    private fun loadSurvey() {
        ApiRequestHelper.getInstance().requestWithLoader(this, ApiRequestHelper.getBasicService2().getSurvey(2), object : SimpleResponseCallback<SurveyModel>() {
            override fun onSuccess(model: SurveyModel?, info: ResponseCallback.ResponseInfo?) {
                if (model !== null) {
                    val surveyView = SurveyView(currentActivity)
                    findViewById<LinearLayout>(R.id.layout_survey).addView(surveyView)
                    findViewById<LinearLayout>(R.id.layout_survey).visibility = View.VISIBLE
                    surveyView.setSurvey(model)
                    surveyView.setOnClickListener(object : SurveyView.OnSurveyActionListener {
                        override fun onClose() {
                            findViewById<LinearLayout>(R.id.layout_survey).visibility = View.GONE
                        }

                        override fun onSubmit() {

                        }
                    })
                }
            }

            override fun onFailure(message: String?, errorCode: Int) {

            }
        })

    }

    /**
     * offscreenPageLimit 2 covers both pages, so neither fragment is torn down when switching
     * tabs.
     */
    private fun initViewPager() {
        pagerAdapter = ViewPagerAdapter(supportFragmentManager, fModule, videoId)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Leaving edit mode on the newly shown page and resetting the label keeps the button
            // in step with that page.
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
                val item = pagerAdapter?.getItem(position)
                if (item is NewDownloadingTabFragment) {
                    item.setSelectMode(false)
                } else if (item is NewDownloadingRecFragment) {
                    item.setEditMode(false)
                }
                showDeleteStatus(false)
                logTabClick(position)
            }
        })

        // setCurrentItem without smooth scroll only fires onPageSelected when the page actually
        // changes.
        findViewById<ConstraintLayout>(R.id.cl_tab_video).setOnClickListener { findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0,false) }
        // Tapping the music tab while the tip is shown also dismisses it for good by setting the
        // preference.
        findViewById<ConstraintLayout>(R.id.cl_tab_music).setOnClickListener {
            findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1,false)
            if (findViewById<LinearLayout>(R.id.ll_tip).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.ll_tip).visibility = View.GONE
                AppPrefs.setDownloadMusicTip(this, true)
            }
        }
        findViewById<TDTextView>(R.id.tv_knows).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_tip).visibility = View.GONE
            AppPrefs.setDownloadMusicTip(this, true)
        }
        // Sets the initial highlight, since onPageSelected does not fire for the first page.
        updateTabSelection(0)
    }

    /**
     * Any position other than 0 is treated as the music tab.
     */
    private fun updateTabSelection(position: Int) {
        if (position == 0) {
            findViewById<ImageView>(R.id.iv_tab_video).setImageResource(R.drawable.ic_download_video_tab_red)
            findViewById<ImageView>(R.id.iv_tab_music).setImageResource(R.drawable.ic_download_music_tab)
            findViewById<BoldTextView>(R.id.tv_tab_video).isSelected = true
            findViewById<View>(R.id.v_tab_video).isSelected = true
            findViewById<BoldTextView>(R.id.tv_tab_music).isSelected = false
            findViewById<View>(R.id.v_tab_music).isSelected = false
        } else {
            findViewById<ImageView>(R.id.iv_tab_video).setImageResource(R.drawable.ic_download_video_tab)
            findViewById<ImageView>(R.id.iv_tab_music).setImageResource(R.drawable.ic_download_music_tab_red)
            findViewById<BoldTextView>(R.id.tv_tab_video).isSelected = false
            findViewById<View>(R.id.v_tab_video).isSelected = false
            findViewById<BoldTextView>(R.id.tv_tab_music).isSelected = true
            findViewById<View>(R.id.v_tab_music).isSelected = true
        }
    }

    /**
     * Reports the cached counts, which are still 0 if a tab is clicked before the counts emission.
     */
    private fun logTabClick(position: Int) {
        val map = HashMapReplaceNull<String, Any?>()
        map["event_id"] = if (position == 0) "e_downloadpage_video_tab_click" else "e_downloadpage_music_tab_click"
        map["p_vidcnt"] = vidCount
        map["p_mp3cnt"] = mp3Count
        map["p_source"] = pSource
        EventLog.sendEvent(map)

    }

    //存儲空間分析
    private fun observeStorage() {
        // Switches to the main thread because updateStorageText writes to views.
        viewModel.getTotalSizes().observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateStorageText(it) }
    }


    /**
     * 更新占用與可用
     */
    private fun updateStorageText(sizes: Long) {
        // Any failure while computing or formatting the sizes falls through to a zeroed text.
        try {
            AppLogger.info(tag, "Path--->" + FileUtils2.getCcDownloadDir())
            // Bytes are divided with integer maths before formatting, e.g. 5,767,168 bytes → 5 →
            // formatDecimal(5.0).
            val usedSpaceStr = TextFormatUtils.formatDecimal((sizes / 1024 / 1024).toDouble()) + "M"
            val availableSpaceSize = StorageUtils.getAvailableSize(FileUtils2.getCcDownloadDir())
            val availableSpaceStr: String
            // 10 MB is passed as 10 × 1024 × 1024 = 10,485,760 bytes.
            StorageUtils.checkLowMemory(this, (10 * 1024 * 1024).toLong())
            // Shown "available" space is the free space in the download directory plus the
            // downloads' total size.
            availableSpaceStr = StorageUtils.formatSize(availableSpaceSize + sizes)
            if (findViewById<TextView>(R.id.tvRom) != null) {
                val content = "占用空间$usedSpaceStr   |   可用空间"
                val spannable = SpannableString(content + availableSpaceStr)
                // Colours only the available-size part, from the end of the fixed prefix to the
                // end of the string.
                spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_ff9800)), content.length, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tvRom).text = spannable
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (findViewById<TextView>(R.id.tvRom) != null) {
                findViewById<TextView>(R.id.tvRom).text = "占用空间0M   |   可用空间0M"
            }
        }
    }

    /**
     * Fixed page identifier returned to the base activity.
     */
    override fun getPageName(): String {
        return "P015"
    }

    /**
     * true shows "取消" (Cancel) and false shows "编辑" (Edit); this label is what onBackPressed
     * checks.
     */
    fun showDeleteStatus(isSelecting: Boolean) {
        if (isSelecting) {
            findViewById<TextView>(R.id.tvfinish)?.text = "取消"
        } else {
            findViewById<TextView>(R.id.tvfinish)?.text = "编辑"
        }
    }

    /**
     * While the label reads Cancel, back replays the header click to leave edit mode instead of
     * closing the screen.
     */
    override fun onBackPressed() {
        if (TextUtils.equals(findViewById<TextView>(R.id.tvfinish).text.toString(), "取消"))
            findViewById<TextView>(R.id.tvfinish).callOnClick()
        else super.onBackPressed()
    }

    /**
     * Two fixed pages. Fragments are kept in a list indexed by position so that getItem and the
     * pager share the same instances.
     */
    class ViewPagerAdapter(manager: FragmentManager, private val module: String?, private val videoId: String) : FragmentStatePagerAdapter(manager) {
        private val fragments = ArrayList<Fragment?>()
        override fun getItem(position: Int): Fragment {

            // Returns the cached fragment when one exists; null slots fall through to creating a
            // new one.
            if (fragments.size > position) {
                fragments[position]?.let { return it }
            }
            // type is 0 for the first page and 1 for the other.
            val type = if (position == 0) 0 else 1
            val fragment = when (position) {
                0 -> NewDownloadingRecFragment.newInstance(module, type, videoId)
                else -> NewDownloadingTabFragment.newInstance(module, type,videoId)
            }
            // Pads with nulls so that index position exists before it is assigned.
            while (fragments.size <= position)
                fragments.add(null)
            fragments[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * super may hand back a fragment restored from saved state. Recording it keeps getItem
         * returning the attached instance, for example after the activity is recreated.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            while (fragments.size <= position)
                fragments.add(null)
            fragments[position] = item as Fragment
            return item
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever the data set changes,
         * so the pages are rebuilt.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
}
