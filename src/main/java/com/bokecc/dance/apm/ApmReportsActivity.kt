/*
 * Lists the saved APM reports in a vertical list bound to ApmReportSaver's own observable list, so
 * clearing from the menu updates the rows without a reload. Each row shows the type and time. It
 * shows the log and hprof paths only when the path is non-empty and the file still exists. Tapping
 * a row opens the log in a dialog if the log file exists; otherwise a toast says whether only the
 * hprof file is left or nothing is. The options menu clears all reports, clears only the hprof
 * files, or clears the leak monitor's records.
 */
package com.bokecc.dance.apm

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.views.recyclerview.LinearSpacingItemDecoration
import com.ixdatia.android.arch.adapter.ReactiveAdapter
import com.ixdatia.android.arch.adapter.ReactiveAdapter2
import com.ixdatia.android.arch.adapter.UnbindableVH
import kotlinx.android.synthetic.main.activity_apm_reports.*
import kotlinx.android.synthetic.main.ceil_apm_report.view.*
import java.io.File

class ApmReportsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_apm_reports)

        // getReportList returns the saver's list itself rather than a copy, so every add or clear
        // there reaches this adapter.
        val reportAdapter = object : ReactiveAdapter2<ReportModel>(ApmReportSaver.inst.getReportList()) {
            override fun onCreateVH(parent: ViewGroup, viewType: Int): UnbindableVH<ReportModel> {
                // viewType here is always ceil_apm_report, the only layout getLayoutRes returns.
                return object : UnbindableVH<ReportModel>(parent, viewType) {
                    override fun onBind(data: ReportModel) {
                        bindReport(data)
                    }

                    protected fun bindReport(data: ReportModel) {
                        itemView.tv_type.text = "类型：" + data.type
                        itemView.tv_report_time.text = "发生时间：" + data.timestamp
                        // A local copy lets the null check smart-cast the value, since the model
                        // field cannot be narrowed directly.
                        val logPath = data.logPath
                        if (!logPath.isNullOrEmpty()) {
                            // Existence is checked at bind time; after clearHprofFiles sets the
                            // paths to null and resets the list, a rebind hides the hprof line.
                            if (File(logPath).exists()) {
                                itemView.tv_log_path.visibility = View.VISIBLE
                                itemView.tv_log_path.text = "日志路径：" + data.logPath
                            } else {
                                itemView.tv_log_path.visibility = View.GONE
                            }
                        } else {
                            itemView.tv_log_path.visibility = View.GONE
                        }
                        val hprofPath = data.hprofPath
                        if (!hprofPath.isNullOrEmpty()) {
                            if (File(data.hprofPath!!).exists()) {
                                itemView.tv_hprof_path.visibility = View.VISIBLE
                                itemView.tv_hprof_path.text = "Hprof路径：" + data.hprofPath
                            } else {
                                itemView.tv_hprof_path.visibility = View.GONE
                            }
                        } else {
                            itemView.tv_hprof_path.visibility = View.GONE
                        }

                        // The paths are read again at tap time, so a file deleted after binding
                        // sends the user to the toasts instead of the dialog.
                        itemView.setOnClickListener {
                            val logPath2 = data.logPath
                            if (!logPath2.isNullOrEmpty() && File(logPath2).exists()) {
                                // The activity is named explicitly because a bare this here would
                                // refer to the listener or view holder.
                                val dialog = ApmLogDialog(this@ApmReportsActivity, logPath2)
                                dialog.show()
                            } else {
                                val hprofPath2 = data.hprofPath
                                if (!hprofPath2.isNullOrEmpty() && File(hprofPath2).exists()) {
                                    // Reached when there is no readable log but the hprof file
                                    // still exists.
                                    ToastUtil.getInstance().showLongToast("没有找到分析的日志，可能解析失败了，请把hprof文件pull出来拖到AS里面看")
                                } else {
                                    ToastUtil.getInstance().showLongToast("这个日志已经没法看了")
                                }
                            }
                        }
                    }
                }
            }

            override fun getLayoutRes(position: Int): Int {
                return R.layout.ceil_apm_report
            }
        }

        title = "APM监控报告"
        rv_list.adapter = ReactiveAdapter(reportAdapter, this)
        // Adds 4dp of spacing between rows.
        rv_list.addItemDecoration(LinearSpacingItemDecoration(ScreenUtils2.dpToPx(4f), true, false))
        rv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.apm_options_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is ignored; true is returned for every item, including ids not
        // matched below.
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.mn_clear_all -> {
                Toast.makeText(this, "Clear all reports!", Toast.LENGTH_LONG).show()
                // Deletes each report's log and hprof files and empties the list, so every row
                // disappears.
                ApmReportSaver.inst.clearReports()
            }
            R.id.mn_clear_hprof -> {
                Toast.makeText(this, "Clear all hprof files!", Toast.LENGTH_LONG).show()
                // The rows stay; only their hprof lines disappear once they are rebound.
                ApmReportSaver.inst.clearHprofFiles()
            }
            R.id.mn_clear_leak_publish -> {
                Toast.makeText(this, "已清理，以前的内存泄漏会继续检测", Toast.LENGTH_LONG).show()
                // When monitor is null nothing is cleared, but the toast above has already been
                // shown.
                AppComponents.apm.monitor?.clearRecords()
            }
        }
        return true
    }
}
