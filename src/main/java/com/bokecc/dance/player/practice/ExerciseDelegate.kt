/*
 * Binds one exercise item into a list row, showing its view count, its text and controls that
 * depend on whether the viewer is the author and whether any answers exist. The adapter item
 * creates an inner view holder, whose bind step reads the outer item's author flag, videoId and
 * click listeners, so those must be set before the row is bound. Taps lead to a share event on the
 * event bus, a publish-answer dialog fragment or a one-option report dialog. The answer and share
 * taps also send a server log event tagged with whether the exercise has answers.
 */
package com.bokecc.dance.player.practice

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.SingleChooseDialog
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.models.event.EventExerciseShare
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.tdwidget.TDTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.ixdatia.android.arch.adapter.AdapterItem
import com.ixdatia.android.arch.adapter.UnbindableVH
import com.ixdatia.datasdk.model.ExerciseModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus
import java.util.Arrays

class ExerciseDelegate(val exerciseModel: ExerciseModel, val videoId: String?, var author: Boolean) : AdapterItem<ExerciseModel>(exerciseModel) {

    /**
     * Both defaults only record the click for tracking. bindExercise attaches whichever listener
     * is stored at bind time, so a listener assigned later reaches only rows bound after the
     * assignment.
     */
    var editClickListener: View.OnClickListener = DefaultEditClickListener
    var deleteClickListener: View.OnClickListener = DefaultDeleteClickListener

    override fun getLayoutRes2() = R.layout.item_exercise

    override fun createViewHolder(parent: ViewGroup, layoutId: Int): UnbindableVH<ExerciseModel> {
        return ExerciseVH(LayoutInflater.from(parent!!.context).inflate(layoutId, parent, false))
    }

    inner class ExerciseVH(override val containerView: View) : UnbindableVH<ExerciseModel>(containerView), LayoutContainer {

        override fun onBind(data: ExerciseModel) {
            bindExercise(data)
        }

        /**
         * A missing or unparsable answer_num counts as zero, so null or "abc" gives 0 and "3"
         * gives 3. Zero answers shows a no-answer hint: non-authors get one hint, and the author
         * gets another hint plus share controls. A nonzero count hides all four of those views.
         */
        protected fun bindExercise(data: ExerciseModel) {
            containerView.findViewById<TextView>(R.id.tv_exercise_pv).text = TextFormatUtils.formatCount(data.pv) + "浏览"
            containerView.findViewById<BoldTextView>(R.id.tv_exercise_text).text = data.text
            val answerNum = try {
                data.answer_num?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }

            if (answerNum == 0) {
                if (!author) {
                    containerView.findViewById<TextView>(R.id.tv_no_answer).visibility = View.VISIBLE
                } else {
                    containerView.findViewById<TextView>(R.id.tv_no_answer_author).visibility = View.VISIBLE
                    containerView.findViewById<TextView>(R.id.tv_share_to_fans).visibility = View.VISIBLE
                    containerView.findViewById<TDTextView>(R.id.tv_share_exercise).visibility = View.VISIBLE
                    // A share tap posts an EventExerciseShare on the default EventBus, which
                    // leaves the sharing itself to the bus's subscribers, and then logs the click.
                    containerView.findViewById<TDTextView>(R.id.tv_share_exercise).setOnClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(v: View?) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                            ScreenUtils2.disableViewTemporarily(v!!, 800)
                            EventBus.getDefault().post(EventExerciseShare())
                            logEvent("e_interactive_exercises_share_click")
                        }

                    })
                }
            } else {
                containerView.findViewById<TextView>(R.id.tv_no_answer).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_no_answer_author).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_share_to_fans).visibility = View.GONE
                containerView.findViewById<TDTextView>(R.id.tv_share_exercise).visibility = View.GONE
            }

            // Edit and delete appear only for the author, and only then are editClickListener and
            // deleteClickListener attached.
            if (!author) {
                containerView.findViewById<TextView>(R.id.tv_exercise_edit).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.tv_exercise_delete).visibility = View.GONE
            } else {
                containerView.findViewById<TextView>(R.id.tv_exercise_edit).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_exercise_delete).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.tv_exercise_delete).setOnClickListener(deleteClickListener)
                containerView.findViewById<TextView>(R.id.tv_exercise_edit).setOnClickListener(editClickListener)
            }
            // This listener is set on every bind whatever the author flag, so anyone can start an
            // answer. showPublishStudy does its own login check.
            containerView.findViewById<TDTextView>(R.id.tv_to_answer).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    ScreenUtils2.disableViewTemporarily(v!!, 800)
                    showPublishStudy()
                    logEvent("e_interactive_exercises_answer_click")
                }
            })

            // A tap on the text first requires login. After that, only non-authors whose exercise
            // has a non-null eid get the report dialog. For the author the tap does nothing beyond
            // tracking.
            containerView.findViewById<BoldTextView>(R.id.tv_exercise_text).setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    if (!AccountUtils.isLoggedIn()) {
                        IntentUtils.showLogin(ActivityUtils.getActivity(context))
                        return
                    }
                    if (!author) {
                        ScreenUtils2.disableViewTemporarily(v!!, 800)
                        data.eid?.let {
                            showReportDialog(it)
                        }
                    }
                }

            })
        }

        /**
         * The selection, text-color and color arrays each hold one slot to match the single item.
         * The same array instances go to both the dialog and its listener. If no Activity can be
         * found from the context, no dialog is shown.
         */
        private fun showReportDialog(eid: String) {
            val selectIndex = IntArray(1)
            val itemsColors = IntArray(1)
            val itemsTextColors = arrayOfNulls<Boolean>(1)
            Arrays.fill(itemsColors, -10066330)
            val items = arrayOf("举报")
            ActivityUtils.getActivity(context)?.let {
                val dialog = SingleChooseDialog(it, selectIndex, items, itemsTextColors, itemsColors)
                dialog.setSingleChooseListener(ReportDialogListener(it, selectIndex, items, itemsTextColors, itemsColors, eid))
                dialog.show()
            }
        }

        /**
         * Null videoId, eid or text become empty strings in the parameters. These values come from
         * the delegate's exerciseModel rather than from the bound data. The fragment is shown
         * under the tag "study" only when the host activity is a FragmentActivity; otherwise
         * nothing happens.
         */
        private fun showPublishStudy() {
            if (!AccountUtils.isLoggedIn()) {
                IntentUtils.showLogin(ActivityUtils.getActivity(context))
                return
            }
            val params = HashMapReplaceNull<String, Any>()
            params.put("vid", videoId ?: "")
            params.put("eid", this@ExerciseDelegate.exerciseModel.eid ?: "")
            params.put("content", this@ExerciseDelegate.exerciseModel.text ?: "")
            val dialogFragment = PublishStudyFragment.newInstance(params)
            (ActivityUtils.getActivity(context) as? FragmentActivity)?.let {
                dialogFragment.show(it.supportFragmentManager, "study")
            }
        }

        /**
         * p_type is derived from answer_num the same way as in bindExercise: "5" gives 1, while
         * null, "0" or an unparsable value gives 2.
         */
        private fun logEvent(event: String) {
            val param = HashMapReplaceNull<String, Any?>()
            param.put("event_id", event)
            param.put("p_vid", videoId)
            val answerNum = try {
                exerciseModel.answer_num?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            param.put("p_type", if (answerNum > 0) 1 else 2) //1- 有回答 2-无回答
            EventLog.sendEvent(param)
        }

        /**
         * Only activity and reportId are used. onChoose ignores which option was picked, so any
         * choice opens the report screen for reportId with the fixed argument 7.
         */
        inner class ReportDialogListener(val activity: Activity, val selectIndex: IntArray, val items: Array<String>, val itemsTextColors: Array<Boolean?>,
                                         val itemsColors: IntArray, val reportId: String) : DialogFactory.SingleChooseListener {
            override fun onChoose(dialog: Dialog?, which: Int) {
                IntentUtils.openReport(activity, reportId, 7)
            }

        }
    }

    /**
     * The two defaults are stateless singletons, so every delegate shares the same instances until
     * its listener fields are reassigned.
     */
    companion object {
        private object DefaultDeleteClickListener: View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

        }
        private object DefaultEditClickListener: View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

        }
    }
}
