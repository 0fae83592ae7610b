/*
 * Shows a panel of beauty effects that adds itself to a given parent, lists the effects in a
 * horizontal RecyclerView and edits one effect at a time with a SeekBar. All current values live
 * in one BeautyValueModel, which is loaded from AppPrefs as JSON at construction and written back
 * on every dismiss. Tapping an item sets the adapter's mSelected and then calls showSeekBar, which
 * loads that item's value into the bar. Moving the bar writes progress/100 into the model and
 * forwards it to mOnBeautyListener. Each item's action code picks its model field, and its red
 * mark shows when that field differs from a fixed per-field value.
 */
package com.bokecc.live.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.dance.R
import com.bokecc.dance.views.recyclerview.HorizontalItemDecoration
import com.bokecc.record.adapter.BeautyItemModel
import com.bokecc.tinyvideo.model.BeautyValueModel

import kotlinx.android.extensions.LayoutContainer

/**
 * The constructor attaches the view to group itself, so callers only construct it and then call
 * show and dismiss.
 */
class BeautyView(val mContext: Context, group: ViewGroup) : RelativeLayout(mContext) {
    private val TAG = "BeautyView"

    /**
     * Used as thinBody when no values are saved, and as the value showBeautyRed compares thinBody
     * against. With 0, any non-zero thin body gets a red mark.
     */
    private var DEFAULT_THIN_BODY = 0.0f

    /**
     * Items in display order, where the index equals the adapter position; index 0 is the reset
     * entry with action -1, which has no model field.
     */
    private val mItemModels: MutableList<BeautyItemModel> = ArrayList()

    private lateinit var myAdapter: TemplateAdapter

    /**
     * Receives each single change as (action, value) and, after a reset, the whole model; while
     * null, changes only update the model.
     */
    var mOnBeautyListener: OnBeautyListener? = null

    private lateinit var mBeautyValueModel: BeautyValueModel

    /**
     * Set true by show and false as soon as dismiss starts, before the exit animation has hidden
     * the view.
     */
    var mIsShowing = false

    /**
     * initBeautyItem runs before initView so the model and the item list exist before the adapter
     * and listeners that read them are created. The view starts INVISIBLE and only becomes visible
     * through show.
     */
    init {
        group.addView(this)
        visibility = View.INVISIBLE
        inflate(mContext, R.layout.layout_beauty_view, this)
        initBeautyItem()
        initView()
    }

    private fun initBeautyItem() {
        // A blank saved string means nothing was stored yet, so a fresh model is used with
        // thinBody set to DEFAULT_THIN_BODY.
        val beauty = AppPrefs.getLiveBeautyValue(mContext)
        mBeautyValueModel = if (beauty.isNotBlank()) {
            BeautyValueModel.fromJson(beauty)
        } else {
            BeautyValueModel().apply {
                thinBody = DEFAULT_THIN_BODY
            }
        }
        // The third argument is the action code, which setBeautyValue, getBeautyValue and
        // showBeautyRed all map to the same model field, e.g. 888 to thinBody and 4 to whiten.
        // Each red flag is computed from the loaded values.
        mItemModels.apply {
            add(BeautyItemModel("默认美化", R.drawable.icon_beauty_default, -1, false))
            add(BeautyItemModel("瘦身", R.drawable.icon_beauty_exposure, 888, showBeautyRed(mBeautyValueModel, 888)))
            add(BeautyItemModel("美白", R.drawable.icon_beauty_meibai, 4, showBeautyRed(mBeautyValueModel, 4)))
            add(BeautyItemModel("增亮", R.drawable.icon_beauty_exposure, 100, showBeautyRed(mBeautyValueModel, 100)))
            add(BeautyItemModel("红润", R.drawable.icon_beauty_hongrun, 1, showBeautyRed(mBeautyValueModel, 1)))
            add(BeautyItemModel("大眼", R.drawable.icon_beauty_dayan, 5, showBeautyRed(mBeautyValueModel, 5)))
            add(BeautyItemModel("瘦脸", R.drawable.icon_beauty_shoulian, 6, showBeautyRed(mBeautyValueModel, 6)))
            add(BeautyItemModel("小脸", R.drawable.icon_beauty_xiaolian, 7, showBeautyRed(mBeautyValueModel, 7)))
            add(BeautyItemModel("窄脸", R.drawable.icon_beauty_zhanlian, 11, showBeautyRed(mBeautyValueModel, 11)))
            add(BeautyItemModel("磨皮", R.drawable.icon_beauty_mopi, 3, showBeautyRed(mBeautyValueModel, 3)))
            add(BeautyItemModel("去高光", R.drawable.icon_beauty_qugaoguang, 10, showBeautyRed(mBeautyValueModel, 10)))
        }
    }

    private fun initView() {
        findViewById<SeekBar>(R.id.sb_beauty)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                // The red mark is only recomputed when the finger lifts, so the list is refreshed
                // once per drag rather than on every step.
                override fun onStopTrackingTouch(p0: SeekBar) {
                    mItemModels[myAdapter.mSelected].isShowRed = showBeautyRed(mBeautyValueModel,
                        mItemModels[myAdapter.mSelected].action)
                    myAdapter.notifyDataSetChanged()
                }

                // Fires for user drags and also when showSeekBar sets progress in code, so
                // choosing an item can re-send its stored value to the listener. This relies on
                // mSelected already pointing at the chosen item.
                override fun onProgressChanged(p0: SeekBar, p1: Int, p2: Boolean) {
                    findViewById<TextView>(R.id.tv_progress).text = p1.toString()
                    val model = mItemModels[myAdapter.mSelected]
                    // Progress is divided by 100: progress 50 gives 0.5f, and showSeekBar turns
                    // 0.5f back into 50.
                    val value = 1f * p1 / 100
                    setBeautyValue(model, value)
                    mOnBeautyListener?.setBeautyParam(mItemModels[myAdapter.mSelected].action, value)
                }
            })

        // Tapping the area around the panel closes it.
        findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener {
            dismiss()
        }

        // An empty listener makes the panel clickable, so taps inside it are consumed and do not
        // reach rl_root's dismiss.
        findViewById<LinearLayout>(R.id.ll_container).setOnClickListener {

        }

        // While pressed the effect is turned off, on release the stored value is applied again
        findViewById<TextView>(R.id.tv_reset).setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mOnBeautyListener?.setBeautyParam(mItemModels[myAdapter.mSelected].action, 0f)
                }
                MotionEvent.ACTION_UP -> {
                    mOnBeautyListener?.let {
                        it.setBeautyParam(mItemModels[myAdapter.mSelected].action,
                            getBeautyValue(mItemModels[myAdapter.mSelected]))
                    }
                }
            }
            // Returning true consumes every touch on tv_reset, so only this press-and-release
            // handling runs.
            true
        }

        // The adapter holds the same list instance, so isShowRed changes made here appear after
        // notifyDataSetChanged.
        myAdapter = TemplateAdapter(mContext, mItemModels)
        val linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = myAdapter
        findViewById<RecyclerView>(R.id.recycler_view)
            .addItemDecoration(HorizontalItemDecoration(ScreenUtils.dpToPx(mContext, 15f)))
    }

    /**
     * Visibility is set before the enter animation starts so the animation is seen.
     */
    fun show() {
        val showAni = AnimationUtils
            .loadAnimation(mContext, R.anim.anim_scenic_in)
        visibility = View.VISIBLE
        startAnimation(showAni)
        mIsShowing = true
    }

    /**
     * The view stays visible during the exit animation and is hidden in onAnimationEnd. The values
     * are saved to AppPrefs as JSON on every call; initBeautyItem reads them on the next
     * construction.
     */
    fun dismiss() {
        val outAni = AnimationUtils
            .loadAnimation(mContext, R.anim.anim_exit_out)
        outAni.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                visibility = View.INVISIBLE
            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })
        mIsShowing = false
        startAnimation(outAni)
        mBeautyValueModel?.let {
            AppPrefs.setLiveBeautyValue(mContext, BeautyValueModel.toJson(mBeautyValueModel))
        }
    }

    /**
     * Called from the item click after mSelected is set to position. Position 0 hides the bar and
     * resets everything. Any other position shows the bar at the stored value times 100, e.g. 0.2f
     * shows 20.
     */
    fun showSeekBar(position: Int) {
        if (position != 0) {
            findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_seekbar).visibility = View.VISIBLE
            val value = (getBeautyValue(mItemModels[position]) * 100).toInt()
            findViewById<TextView>(R.id.tv_progress).text = value.toString()
            findViewById<SeekBar>(R.id.sb_beauty).progress = value
        } else {
            findViewById<TextView>(R.id.tv_progress).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_seekbar).visibility = View.GONE
            // After resetBeauty, thinBody is forced to 0 and the whole model is sent in one call
            // instead of one setBeautyParam per action.
            mBeautyValueModel.resetBeauty()
            mBeautyValueModel.thinBody = 0.0f
            mOnBeautyListener?.setBeautyParam(mBeautyValueModel)
        }
    }

    /**
     * Writes value into the field chosen by action. Action -1, the reset item, and any unknown
     * code change nothing.
     */
    private fun setBeautyValue(mBeautyItemModel: BeautyItemModel, value: Float) {
        when (mBeautyItemModel.action) {
            -1 -> {
            }
            1 -> mBeautyValueModel.redden = value
            3 -> mBeautyValueModel.smooth = value
            4 -> mBeautyValueModel.whiten = value
            100 -> mBeautyValueModel.exposure = value
            5 -> mBeautyValueModel.largeEye = value
            6 -> mBeautyValueModel.thinFace = value
            7 -> mBeautyValueModel.smallFace = value
            888 -> mBeautyValueModel.thinBody = value
            10 -> mBeautyValueModel.dehighlit = value
            11 -> mBeautyValueModel.narrowFace = value
        }
    }

    /**
     * Codes without a field, such as -1, yield 0f.
     */
    private fun getBeautyValue(mBeautyItemModel: BeautyItemModel): Float {
        var value = 0f
        when (mBeautyItemModel.action) {
            1 -> value = mBeautyValueModel.redden
            3 -> value = mBeautyValueModel.smooth
            4 -> value = mBeautyValueModel.whiten
            100 -> value = mBeautyValueModel.exposure
            5 -> value = mBeautyValueModel.largeEye
            6 -> value = mBeautyValueModel.thinFace
            7 -> value = mBeautyValueModel.smallFace
            888 -> value = mBeautyValueModel.thinBody
            10 -> value = mBeautyValueModel.dehighlit
            11 -> value = mBeautyValueModel.narrowFace
            else -> {
            }
        }
        return value
    }

    // True when the value differs from its default, so the item gets a red mark
    private fun showBeautyRed(beautyValueModel: BeautyValueModel?, action: Int): Boolean {
        // A null model or an action without a case, such as -1, yields no mark.
        if (beautyValueModel == null)
            return false

        // Comparison is exact float equality, so smooth is marked unless it is exactly 0.6f; a
        // slider value of 0.59f marks it.
        when (action) {
            1 -> return beautyValueModel.redden != 0.5f
            100 -> return beautyValueModel.exposure != 0.5f
            888 -> return beautyValueModel.thinBody != DEFAULT_THIN_BODY
            3 -> return beautyValueModel.smooth != 0.6f
            4 -> return beautyValueModel.whiten != 0.5f
            5 -> return beautyValueModel.largeEye != 0.2f
            6 -> return beautyValueModel.thinFace != 0.2f
            7 -> return beautyValueModel.smallFace != 0.2f
            10 -> return beautyValueModel.dehighlit != 0.2f
            11 -> return beautyValueModel.narrowFace != 0.2f
        }
        return false
    }

    /**
     * Inner so that item clicks can call showSeekBar and read the enclosing model. mSelected
     * starts at NO_POSITION, so no item is highlighted until the first tap.
     */
    inner class TemplateAdapter(val context: Context, val datas: List<BeautyItemModel>) :
        RecyclerView.Adapter<TemplateAdapter.ViewHolder>() {

        var mSelected = RecyclerView.NO_POSITION

        override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
            return ViewHolder(context, LayoutInflater.from(context)
                .inflate(R.layout.item_video_beauty, p0, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
            p0.bind(datas[p1], p1)
        }

        inner class ViewHolder(val context: Context, view: View) :
            RecyclerView.ViewHolder(view), LayoutContainer {

            override val containerView: View?
                get() = itemView

            /**
             * Item text turns red and iv_select shows only for the item at mSelected; iv_change
             * shows the isShowRed mark.
             */
            fun bind(mItemModel: BeautyItemModel, position: Int) {
                itemView.findViewById<ImageView>(R.id.iv_pic).setImageResource(mItemModel.icon)
                if (mItemModel.name.isNotEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_name).text = mItemModel.name
                }

                if (mSelected == position) {
                    itemView.findViewById<TextView>(R.id.tv_name).setTextColor(context.resources.getColor(R.color.red))
                    itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_name).setTextColor(context.resources.getColor(R.color.white))
                    itemView.findViewById<ImageView>(R.id.iv_select).visibility = View.INVISIBLE
                }

                if (mItemModel.isShowRed) {
                    itemView.findViewById<ImageView>(R.id.iv_change).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_change).visibility = View.INVISIBLE
                }

                // The listener captures the bound position. Selecting position 0 clears every red
                // mark to match the reset that showSeekBar has just made. notifyDataSetChanged
                // redraws both the old and the new selection.
                itemView.findViewById<LinearLayout>(R.id.ll_item).setOnClickListener {
                    mSelected = position
                    showSeekBar(position)
                    if (position == 0) {
                        datas.forEach { it.isShowRed = false }
                    }
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Implemented by the owner of the view to apply effects: the two-argument form sets one
     * action's value, and the model form applies a full reset.
     */
    interface OnBeautyListener {
        fun setBeautyParam(action: Int, value: Float)
        fun setBeautyParam(beautyValueModel: BeautyValueModel)
    }
}
