/*
 * Shows a log file's contents in a centred, full-width dialog that dims the screen behind it.
 * onCreate sizes the window, then reads the file at path on an IO thread through readFileContent
 * and shows the result on the main thread. If the text parses as a JSON object it is
 * pretty-printed, and otherwise it is shown as is. A read failure shows a toast and closes the
 * dialog.
 */
package com.bokecc.dance.apm

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import io.reactivex.functions.Consumer
import io.reactivex.Single
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.Callable

/**
 * The path is read once, when the dialog is first created.
 */
class ApmLogDialog(activity: FragmentActivity, val path: String) : Dialog(activity, R.style.NewDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apm_view)
        val dialogWindow = window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.dimAmount = 0.55f
            dialogWindow.setGravity(Gravity.CENTER)
            dialogWindow.attributes = lp
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The file load is started only inside this null check, so without a window nothing is
            // read and the progress bar stays visible.
            Single.fromCallable(object :Callable<String>{
                override fun call(): String {
                    return readFileContent(File(path))
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { t ->
                    try {
                        // Any text that is not a JSON object throws here, for example a plain-text
                        // log, and falls through to the raw display below.
                        val json = JSONObject(t)
                        // The argument 2 indents each nesting level by two spaces.
                        findViewById<TextView>(R.id.tv_content).text = json.toString(2)
                    } catch (e: Throwable) {
                        findViewById<TextView>(R.id.tv_content).text = t
                    }
                    // 打开成功隐藏进度条
                    findViewById<ProgressBar>(R.id.pv_progress).visibility = View.GONE
                }, Consumer<Throwable> {
                    // The progress bar is not hidden here because the dialog is dismissed straight
                    // away.
                    ToastUtil.getInstance().showToast5("打开日志失败")
                    dismiss()
                })

        }
    }

    /**
     * Builds the text line by line, adding a newline after each line because readLine strips line
     * endings, and stops at end of file or once the line limit is reached.
     */
    private fun readFileContent(file: File): String {
        var contents = ""
        var i = 0
        // Any read error is passed on to the caller.
        try {
            val inputStream = FileInputStream(file)
            val reader = InputStreamReader(inputStream, "UTF-8")
            val bufferedReader = BufferedReader(reader)
            // 超过500行后截断
            while (true) {
                val line = bufferedReader.readLine() ?: break
                contents += line + "\n"
                // The check uses the count before it is incremented, so it first passes on the
                // 501st line. That line is kept and the notice is added, even if it is the last
                // line of the file.
                if (i++ >= 500) {
                    contents += "文件过大，请Pull到电脑上看完整文件内容"
                    break
                }
            }
            bufferedReader.close()
            inputStream.close()
        } catch (e: Throwable) {
            throw e
        }
        return contents
    }
}
