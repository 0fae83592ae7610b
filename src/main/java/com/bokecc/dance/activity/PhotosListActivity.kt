/*
 * Shows a swipeable full-screen gallery of image URLs from the launching intent, opening at a
 * given index. initImages reads the URLs and start index and adds one gray dot per image to the
 * indicator row. It then attaches a pager adapter that builds a zoomable PhotoView per page and
 * paints the starting dot white. initListeners wires the back button and a page listener that
 * keeps the indicator in step with the shown page. That listener indexes the dots created by
 * initImages, so initImages must run first.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.photoview.PhotoView
import kotlinx.android.synthetic.main.activity_photo_list_scale.*

class PhotosListActivity : BaseActivity() {
    private var position: Int = 0
    // Null when the intent has no such extra; the adapter then reports zero pages and no dots are
    // built.
    private var imageUrls: Array<String>? = null

    companion object {

        /**
         * Intent extra keys: callers put a String array under the first and an Int start index
         * under the second.
         */
        private val EXTRA_IMAGE = "images"
        private val EXTRA_POS = "position"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_list_scale)
        initImages()
        initListeners()
        StatUtils.countEvent(applicationContext, "EVENT_GCW_WDPHOTO_BIG")
    }

    private fun initImages() {
        imageUrls = intent.getStringArrayExtra(EXTRA_IMAGE)
        position = intent.getIntExtra(EXTRA_POS, 0)
        setSwipeEnable(false)
        imageUrls?.let {
            // Dots are 6sp squares with a 12sp gap before every dot but the first, so 3 images
            // take 3×6 + 2×12 = 42sp.
            val indicatorWidth = CommonUtils.spToPx(this, 6f)
            val indicatorMargin = CommonUtils.spToPx(this, 12f)
            it.indices.forEach {idx ->
                val point = View(this)
                val param = LinearLayout.LayoutParams(indicatorWidth, indicatorWidth)
                if (idx == 0) {
                    param.leftMargin = 0
                } else {
                    param.leftMargin = indicatorMargin
                }
                point.setBackgroundResource(R.drawable.bg_gray_point)
                ll_indicator.addView(point,param)
            }
            // One image needs no position hint; INVISIBLE hides the row but keeps its space in the
            // layout.
            if (it.size == 1) {
                ll_indicator.visibility = View.INVISIBLE
            }
        }
        viewpager.adapter = ImgPagerAdapter()
        // Passing false jumps straight to the start page without a scroll animation.
        viewpager.setCurrentItem(position, false)
        // The page listener is added later in initListeners, so it never hears about this first
        // selection; the start dot is whitened here instead.
        ll_indicator.getChildAt(position).setBackgroundResource(R.drawable.bg_white_point)
    }

    private fun initListeners() {
        tv_back.setOnClickListener { finish() }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                AppLogger.info("---position--" + position)
                val count = ll_indicator.childCount
                // Every dot is grayed before the selected one is whitened, so only the current
                // page's dot stays white.
                for (idx in 0 until count) {
                    ll_indicator.getChildAt(idx).setBackgroundResource(R.drawable.bg_gray_point)
                }
                ll_indicator.getChildAt(position).setBackgroundResource(R.drawable.bg_white_point)
            }
        })
    }


    inner class ImgPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return if (imageUrls == null) 0 else imageUrls!!.size
        }

        /**
         * Each page gets a fresh full-size PhotoView. The view itself is returned as the page key
         * that destroyItem and isViewFromObject receive.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(this@PhotosListActivity)
            // The same drawable serves as both the loading and the error placeholder.
            GlideUtils.displayUrlWithSize(imageUrls!![position], photoView,
                    R.drawable.default_pic_featured_fragment,
                    R.drawable.default_pic_featured_fragment)

            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(photoView, layoutParams)

            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity comparison holds because instantiateItem returns the very view it added to
            // the container.
            return view === `object`
        }
    }

}
