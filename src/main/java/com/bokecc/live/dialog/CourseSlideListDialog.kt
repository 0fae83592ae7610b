/*
 * Shows a bottom dialog of course slide decks from the shared AuthorViewModel and lets the user
 * choose which deck is projected. onStart calls setCourseSlideList every time the dialog is shown,
 * and stateStream drives the empty/loading view. Rows come from viewModel.slideListView through
 * SlideAdapter. Each SlideViewHolder shows its deck's pictures in a horizontal SlideUnitAdapter,
 * toggles the selection through selectCourseId, and then closes the dialog. The play button's look
 * follows selectedCourseIdStream, and updateTexts replaces both button labels and forces every row
 * to rebind.
 */
package com.bokecc.live.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.EmptyLoadingView
import com.bokecc.dance.views.MaxHeightRecyclerView
import com.bokecc.dance.views.recyclerview.LinearSpacingItemDecoration
import com.bokecc.dance.views.tdwidget.TDTextView
import com.bokecc.live.vm.AuthorViewModel
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.android.arch.data.ObservableList
import com.ixdatia.datasdk.model.LiveCourseSlide

/**
 * 直播间课程列表弹框
 */
class CourseSlideListDialog(private val activity: FragmentActivity) : Dialog(activity, R.style.dialog_bottom_in) {

    /**
     * These are the default labels that refreshPlayButton uses for unselected and selected rows;
     * updateTexts can replace them.
     */
    private var playText: String = "放映"
    private var stopText: String = "停止放映"

    private val viewModel by lazy { ViewModelProviders.of(activity)[AuthorViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_live_course_slide_list, null))
        window?.apply {
            attributes = attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.0f
            }
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_bottom_in_amin)
            setCanceledOnTouchOutside(true)
            window?.setGravity(Gravity.BOTTOM)
        }

        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).setOnReloadDataListener {
            viewModel.setCourseSlideList()
        }
        findViewById<EmptyLoadingView>(R.id.elv_empty_loading).observeAdapterState(viewModel.stateStream)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // The list is capped at two thirds of the screen height, e.g. a 1920 px screen gives 1280
        // px, and it scrolls beyond that.
        findViewById<MaxHeightRecyclerView>(R.id.rv_list).setMaxHeight(ScreenUtils.getScreenHeight() * 2 / 3)
        findViewById<MaxHeightRecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<MaxHeightRecyclerView>(R.id.rv_list).adapter = ReactiveAdapter(SlideAdapter(viewModel.slideListView), activity)
    }

    /**
     * The new labels only reach the rows after a rebind, which notifyDataSetChanged triggers. The
     * ?. calls let this run when the list or its adapter is absent, in which case only the fields
     * change and later binds pick them up.
     */
    fun updateTexts(playText: String, stopText: String) {
        this.playText = playText
        this.stopText = stopText
        // 使用 findViewById 更新 RecyclerView 的内容
        findViewById<MaxHeightRecyclerView>(R.id.rv_list)?.adapter?.notifyDataSetChanged()
    }

    /**
     * The list is requested again on every start, so reopening the dialog reloads the decks.
     */
    override fun onStart() {
        super.onStart()
        viewModel.setCourseSlideList()
    }

    private inner class SlideAdapter(list: ObservableList<LiveCourseSlide>) : ReactiveAdapter2<LiveCourseSlide>(list) {

        override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveCourseSlide> = SlideViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, null)
        )

        override fun getLayoutRes(viewType: Int): Int = R.layout.item_live_course_slide
    }

    private inner class SlideViewHolder(itemView: View) : UnbindableVH<LiveCourseSlide>(itemView) {

        /**
         * The accent colour is parsed once per holder and reused for both button styles.
         */
        private val playColor = Color.parseColor("#F00F00")

        /**
         * The inner list is set up once per holder. Adding the spacing decoration in bindSlide
         * instead would stack another decoration on each rebind.
         */
        init {
            itemView.findViewById<RecyclerView>(R.id.rv_images).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<RecyclerView>(R.id.rv_images).addItemDecoration(
                    LinearSpacingItemDecoration(ScreenUtils2.dpToPx(10f), true, true).setOrientation(LinearLayoutManager.HORIZONTAL)
            )
        }

        override fun onBind(value: LiveCourseSlide) {
            bindSlide(value)
        }

        private fun bindSlide(slide: LiveCourseSlide) {
            itemView.findViewById<BoldTextView>(R.id.tv_title).text = slide.title
            itemView.findViewById<TextView>(R.id.tv_sub_title).text = slide.sub_time
            // If another deck (or none) is selected, the current entry for this id is looked up in
            // slideListView. An empty deck only shows a toast and the selection stays unchanged;
            // otherwise this deck is selected. Clicking the deck that is already selected clears
            // the selection with "". The dialog closes in every case, including after the toast.
            itemView.findViewById<LinearLayout>(R.id.ll_play).setOnClickListener {
                if (viewModel.selectedCourseId != slide.id) {
                    // The lookup goes through the live list by id, not the captured slide, so the
                    // emptiness check uses the list's current data.
                    val slideSelected = viewModel.slideListView.find { it.id == slide.id }
                    if (slideSelected?.pics.isNullOrEmpty()) {
                        ToastUtil.getInstance().showToast4("这个课件是空的哦~", Toast.LENGTH_SHORT)
                    } else {
                        viewModel.selectCourseId(slide.id)
                    }
                } else {
                    viewModel.selectCourseId("")
                }
                dismiss()
            }
            // Decks with null or empty pics hide the picture strip. Otherwise the strip gets a new
            // adapter on each bind, and the !! holds because of the check above.
            if (slide.pics.isNullOrEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.rv_images).setVisibility(View.GONE)
            } else {
                itemView.findViewById<RecyclerView>(R.id.rv_images).setVisibility(View.VISIBLE)
                itemView.findViewById<RecyclerView>(R.id.rv_images).adapter = SlideUnitAdapter(slide.pics!!)
            }
            // Every change of the selected id repaints this row against the slide bound here. The
            // subscription is registered through the holder's addDeposit.
            addDeposit(viewModel.selectedCourseIdStream.subscribe {
                refreshPlayButton(slide)
            })
            // Paints the button right away so it is correct even before the stream emits.
            refreshPlayButton(slide)
        }

        /**
         * When this deck is not selected, the button has white text on a solid accent fill with no
         * stroke and shows playText. When it is selected, it has accent text, a 1 dp accent stroke
         * and a white fill, and shows stopText.
         */
        private fun refreshPlayButton(slide: LiveCourseSlide) {
            if (viewModel.selectedCourseId != slide.id) {
                itemView.findViewById<TDTextView>(R.id.tv_play).setTextColor(Color.WHITE)
                itemView.findViewById<TDTextView>(R.id.tv_play).shapeMaker.strokeWidth(ScreenUtils2.dpToPx(0f)).solidColor(playColor).build()
                itemView.findViewById<TDTextView>(R.id.tv_play).text = playText
            } else {
                itemView.findViewById<TDTextView>(R.id.tv_play).setTextColor(playColor)
                itemView.findViewById<TDTextView>(R.id.tv_play).shapeMaker.strokeWidth(ScreenUtils2.dpToPx(1f)).strokeColor(playColor).solidColor(Color.WHITE).build()
                itemView.findViewById<TDTextView>(R.id.tv_play).text = stopText
            }
        }
    }

    /**
     * This is a nested, non-inner class, so it sees only the URL list it is given and no dialog
     * state.
     */
    private class SlideUnitAdapter(private val pics: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        class UnitViewHolder constructor(itemView: ImageView) : RecyclerView.ViewHolder(itemView) {

            val image = itemView
        }

        /**
         * Each thumbnail is a fixed 72 × 96 dp image view created in code, so no layout is
         * inflated.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = UnitViewHolder(
                DynamicHeightRoundImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ScreenUtils2.dpToPx(72f), ScreenUtils2.dpToPx(96f))
                }
        )

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as UnitViewHolder
            // Each stored path is passed through addApiHost before loading, and the placeholder
            // drawable shows until the image arrives.
            ImageLoader.loadUrlFromContext(holder.image.context, TextFormatUtils.addApiHost(pics[position])).placeholder(R.drawable.default_pic_featured_fragment).into(holder.image)
        }

        override fun getItemCount(): Int = pics.size
    }
}
