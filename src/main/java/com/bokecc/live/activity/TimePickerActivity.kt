/*
 * Shows a date-and-time picker inside this activity and passes the chosen moment to RxBus
 * listeners. onCreate inflates the layout, then posts showTimePicker onto the ll_root view. The
 * picker is built into that root, preselects the current time and only allows times from now up to
 * the end of 2099. A selection posts SelectTimePickerE with epoch milliseconds and finishes the
 * activity. A plain dismissal also finishes it, and finish applies the bottom-slide transition.
 */
package com.bokecc.live.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bokecc.basic.utils.RxBus
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.rxbusevent.SelectTimePickerE
import java.util.Calendar
import java.util.Date

class TimePickerActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_picker)

        // The picker opens 100 ms later from ll_root's message queue; if ll_root is not found, the
        // safe call skips postDelayed and no picker is shown.
        findViewById<LinearLayout>(R.id.ll_root)?.postDelayed({
            showTimePicker()
        }, 100)
    }

    /**
     * Every path that closes this screen, including selection and dismissal, goes through here, so
     * they all get the same transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_bottom_short, R.anim.slide_out_to_bottom_short)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_from_bottom_short, R.anim.slide_out_to_bottom_short)
    }

    /**
     * The default argument preselects "now"; startTime is also "now", so no earlier moment can be
     * chosen.
     */
    private fun showTimePicker(calendar: Calendar? = Calendar.getInstance()) {
        val startTime: Calendar = Calendar.getInstance()
        val endTime: Calendar = Calendar.getInstance()
        // Calendar months are zero-based, so 11 is December and the upper bound is 2099-12-31
        // 23:59:59.
        endTime.set(2099, 11, 31, 23, 59, 59)

        val pvTime: com.bigkoo.pickerview.builder.TimePickerBuilder = com.bigkoo.pickerview.builder.TimePickerBuilder(this, object : OnTimeSelectListener{
            override fun onTimeSelect(date: Date, v: View?) {
                // Seconds are not offered by the picker
                date.seconds = 0
                RxBus.getBusLazy().post(SelectTimePickerE(date.time))
                finish()
            }
        })
        // The type array turns on year, month, day, hour and minute and leaves seconds off; the
        // picker is drawn into ll_root rather than the window decor, and the wheels do not wrap
        // around.
        val pickerView: com.bigkoo.pickerview.view.TimePickerView = pvTime
                .setDate(calendar)
                .setRangDate(startTime, endTime)
                .setDecorView(findViewById<LinearLayout>(R.id.ll_root))
                .isCyclic(false)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .build()

        // Dismissing without a selection still closes the activity, so no SelectTimePickerE is
        // posted in that case.
        pickerView.setOnDismissListener(object: OnDismissListener{
            override fun onDismiss(o: Any?) {
                finish()
            }
        })
        pickerView.show()
    }

}
