package com.bokecc.live.course

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.dance.R
import com.bokecc.dance.views.tdwidget.TDTextView
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.LiveCourseItemData

/**
 * Adapter that binds each LiveCourseItemData row from viewModel.getCourseItemsAccess() into one
 * layout. It also reads viewModel.lastTagIndex and viewModel.courseInfo while binding, so rows
 * already on screen only reflect changes to those values once they are bound again.
 */
class LiveCourseAdapter(val viewModel: LiveCourseViewModel) :
    ReactiveAdapter2<LiveCourseItemData>(viewModel.getCourseItemsAccess()) {

    /**
     * Every row uses the same layout whatever the viewType, so all branches of bindData work on
     * the same set of view ids.
     */
    override fun getLayoutRes(viewType: Int): Int = R.layout.item_live_course


    override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<LiveCourseItemData> {
        // Each holder is an anonymous UnbindableVH that keeps no view references and runs
        // findViewById on every bind.
        return object : UnbindableVH<LiveCourseItemData>(parent, viewType) {

            /**
             * Throws before this runs if the list ever holds something other than LiveCourseItemData.
             */
            override fun onBind(data: LiveCourseItemData) {
                bindData(data)
            }

            /**
             * Views that a branch does not touch keep whatever an earlier bind set on them when
             * the holder is reused. Any new branch must set every property it depends on,
             * including visibility, text, stroke and lock image.
             */
            protected fun bindData(data: LiveCourseItemData) {
                itemView.findViewById<TextView>(R.id.tv_title).text = data.title
                // Hint is hidden up front because only type 2 with status 0 shows it again.
                itemView.findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                itemView.findViewById<TDTextView>(R.id.tv_time_label).text = data.duration
                // The row whose adapter position equals viewModel.lastTagIndex gets a 1dp
                // setStroke on tv_selected, and every other row gets 0. For example, with
                // lastTagIndex 3 only the fifth row keeps no stroke if the list has four or more
                // rows before it… more precisely, only the row at position 3 (the fourth row) gets
                // the 1dp value.
                if (currentPosition == viewModel.lastTagIndex) {
                    itemView.findViewById<TDTextView>(R.id.tv_selected).setStroke(ScreenUtils2.dpToPx(1f))
                } else {
                    itemView.findViewById<TDTextView>(R.id.tv_selected).setStroke(0)
                }

                itemView.findViewById<TDTextView>(R.id.tv_label).text = data.tag

                // A type other than 1 to 4 skips all of the lock, rollcall and label styling
                // below, leaving the values from a previous bind.
                when (data.type) {
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                        itemView.findViewById<TDTextView>(R.id.tv_label)
                            .setBackgroundResource(R.drawable.shape_f44444_ff9800_r4)
                    }
                    // Type 2 first sets the label shape, a 4dp radius and a default stroke color.
                    // The status branch may then replace that color, and the purchase check after
                    // it decides the rollcall view.
                    2 -> {
                        // Sets the label to a rectangular shape.
                        itemView.findViewById<TDTextView>(R.id.tv_label).setShape(GradientDrawable.RECTANGLE) //形状，默认矩形
                        itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                        itemView.findViewById<TDTextView>(R.id.tv_label).setRadius(ScreenUtils2.dpToPx(4f))
                        // Default stroke for type 2; statuses outside 0 to 3 keep this value.
                        itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#ff9800"), 0)
                        when (data.status) {
                            0 -> {
                                itemView.findViewById<TextView>(R.id.tv_hint).text = "视频生成中"
                                itemView.findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.VISIBLE
                                // Resource id 0 clears the lock image, so the lock view is visible
                                // but shows no drawable in this state.
                                itemView.findViewById<ImageView>(R.id.iv_lock).setImageResource(0)
                                itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#ff9800"), 0)
                            }
                            1 -> {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.VISIBLE
                                // A null courseInfo counts as not bought, so the lock shows.
                                if (viewModel.courseInfo != null && viewModel.courseInfo!!.is_buy == 1) {
                                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                                } else {
                                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.iv_lock)
                                        .setImageResource(R.drawable.ic_live_course_lock)
                                }
                            }
                            2 -> {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.VISIBLE
                                itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#f44444"), 0)
                                if (viewModel.courseInfo != null && viewModel.courseInfo!!.is_buy == 1) {
                                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                                } else {
                                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                                    itemView.findViewById<ImageView>(R.id.iv_lock)
                                        .setImageResource(R.drawable.ic_live_course_lock)
                                }

                            }
                            3 -> {
                                // Status 3 shows the lock whatever is_buy is and hides
                                // tv_rollcall. The purchase block below does not set tv_rollcall
                                // back to VISIBLE, so for a bought course it only changes text
                                // that stays hidden.
                                itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#999999"), 0)
                                itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                                itemView.findViewById<ImageView>(R.id.iv_lock)
                                    .setImageResource(R.drawable.ic_live_course_lock)
                            }
                        }


                        if (viewModel.courseInfo != null && viewModel.courseInfo!!.is_buy == 1) {
                            if (data.rollcall == -1) {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                            } else if (data.rollcall == 1) {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).text = "已打卡"
                                itemView.findViewById<TextView>(R.id.tv_rollcall).setTextColor(Color.parseColor("#ff9800"))
                            } else if (data.rollcall == 0) {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).text = "未打卡"
                                itemView.findViewById<TextView>(R.id.tv_rollcall).setTextColor(Color.parseColor("#666666"))
                            }
                        } else {
                            itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                        }
                    }
                    // Type 3 never shows rollcall, and the lock depends only on purchase.
                    3 -> {
                        itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                        // Sets the label to a rectangular shape.
                        itemView.findViewById<TDTextView>(R.id.tv_label).setShape(GradientDrawable.RECTANGLE) //形状，默认矩形
                        itemView.findViewById<TDTextView>(R.id.tv_label).setRadius(ScreenUtils2.dpToPx(4f))
                        itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#ff9800"), 0)
                        if (viewModel.courseInfo != null && viewModel.courseInfo!!.is_buy == 1) {
                            itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                        } else {
                            itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                            itemView.findViewById<ImageView>(R.id.iv_lock)
                                .setImageResource(R.drawable.ic_live_course_lock)
                        }
                    }
                    // Type 4 sets the same label defaults as types 2 and 3. A bought course then
                    // chooses the lock from status, while a course that is not bought is always
                    // locked with the grey-coded stroke.
                    4 -> {
                        // Hidden first, so the not-bought path keeps it hidden; the bought path
                        // makes it visible again.
                        itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                        // Sets the label to a rectangular shape.
                        itemView.findViewById<TDTextView>(R.id.tv_label).setShape(GradientDrawable.RECTANGLE) //形状，默认矩形
                        itemView.findViewById<TDTextView>(R.id.tv_label).setRadius(ScreenUtils2.dpToPx(4f))
                        itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#ff9800"), 0)
                        if (viewModel.courseInfo != null && viewModel.courseInfo!!.is_buy == 1) {
                            // For a bought course, status 0 shows the lock and changes the stroke,
                            // and any other status hides the lock.
                            if (data.status == 0) {
                                itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#999999"), 0)
                                itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                                itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#999999"), 0)
                                itemView.findViewById<ImageView>(R.id.iv_lock)
                                    .setImageResource(R.drawable.ic_live_course_lock)
                            } else {
                                itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                            }
                            // Made visible before the rollcall check so that a holder last bound
                            // as hidden shows again, unless rollcall is -1.
                            itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.VISIBLE
                            if (data.rollcall == -1) {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).visibility = View.GONE
                            } else if (data.rollcall == 1) {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).text = "已打卡"
                                itemView.findViewById<TextView>(R.id.tv_rollcall).setTextColor(Color.parseColor("#ff9800"))
                            } else if (data.rollcall == 0) {
                                itemView.findViewById<TextView>(R.id.tv_rollcall).text = "未打卡"
                                itemView.findViewById<TextView>(R.id.tv_rollcall).setTextColor(Color.parseColor("#666666"))
                            }
                            if (data.sid == viewModel.courseInfo?.today?.sid) {
                                if (data.status == 1) {
                                    itemView.findViewById<TDTextView>(R.id.tv_label)
                                        .setStroke(Color.parseColor("#03BB00"), 0)
                                }
                            }
                        } else {
                            itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#999999"), 0)
                            itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                            itemView.findViewById<TDTextView>(R.id.tv_label).setStroke(Color.parseColor("#999999"), 0)
                            itemView.findViewById<ImageView>(R.id.iv_lock)
                                .setImageResource(R.drawable.ic_live_course_lock)
                        }
                    }
                }
            }
        }
    }

}
