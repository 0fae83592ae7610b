/*
 * A debug screen that repoints the app's API clients at another base URL, either typed in as
 * scheme, address and port or chosen from fixed preset buttons. Each preset also sets the live
 * websocket URL and the log service host. resetTestHttp builds one URL string, passes it to
 * ApiClient, ApiClient2, SplashApiClient and RpcClient, then shows what Constants.getBaseUrl()
 * reports. Other buttons open a typed URL in a web view, or turn a typed date into epoch
 * milliseconds and save it as the fit or interest new-user flag in AppPrefs. All wiring is done in
 * initView, which runs after setContentView so the findViewById lookups succeed.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bokecc.basic.rpc.RpcClient
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.experiment.ABParamManager
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.live.LiveConfig
import com.ixdatia.datasdk.app.ApiClient
import com.ixdatia.datasdk.app.ApiClient2
import com.ixdatia.datasdk.app.Constants
import com.ixdatia.datasdk.app.SplashApiClient
import com.ixdatia.datasdk.utils.StringUtil
import java.util.Calendar
import java.util.regex.Pattern

class SetHttpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_http)
        tag = "SetHttpActivity"
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title).text = ""
        // The value shown comes from Constants, not from the fields below; resetTestHttp refreshes
        // this view the same way after every change.
        findViewById<TextView>(R.id.tv_current_http).text = Constants.getBaseUrl() + ""
        findViewById<TextView>(R.id.tv_test).text = "测试：   https://203.0.113.5:12308/api.php?"
        findViewById<TextView>(R.id.tv_test_001).text = "测试001：https://203.0.113.5:12309/api.php?"
        findViewById<TextView>(R.id.tv_production).text = "正式:    https://aa.videoapp.example:12308/api.php?"
        // The commit handler compares the host field as a whole against StringUtil.HTTY_KEY or
        // StringUtil.HTTYS_KEY, so the scheme goes here and not in the address field.
        findViewById<EditText>(R.id.et_test_http_host).setText("https://")
        findViewById<EditText>(R.id.et_test_http).setText("")
        findViewById<EditText>(R.id.et_test_http_port).setText("12309")
        findViewById<Button>(R.id.commit).setOnClickListener(View.OnClickListener {
            val etTestHttp =
                findViewById<EditText>(R.id.et_test_http).text.toString()
            val ip = etTestHttp.trim()
            val etTestHttpPort =
                findViewById<EditText>(R.id.et_test_http_port).text.toString()
            val port = etTestHttpPort.trim()
            val etTestHttpHost =
                findViewById<EditText>(R.id.et_test_http_host).text.toString()
            val host = etTestHttpHost.trim()

            // The custom URL is applied only when all three fields hold text, the host equals one
            // of the two keys exactly, and the address passes regexHttp.
            if (!TextUtils.isEmpty(ip) &&
                !TextUtils.isEmpty(port) &&
                !TextUtils.isEmpty(host) &&
                (StringUtil.HTTY_KEY == host || StringUtil.HTTYS_KEY == host)
            ) {
                if (!regexHttp(ip)) {
                    ToastUtil.getInstance().showLongToast("")
                    return@OnClickListener
                }
                resetTestHttp(host, ip, port)
            } else {
                // The toast shows when the address or the port holds text but the check above
                // failed, for example when the host is edited to another scheme; with both empty
                // the click does nothing.
                if (!(TextUtils.isEmpty(ip) && TextUtils.isEmpty(port))) {
                    ToastUtil.getInstance().showLongToast("请输入完整的IP or Port")
                    return@OnClickListener
                }
            }
        })
        findViewById<Button>(R.id.commitProduction).setOnClickListener(View.OnClickListener {
            // Each preset runs in the same order: websocket URL, API base URL, log host, then the
            // download-migrated flag is cleared.
            LiveConfig.webSocketUrl = "ws://live.videoapp.example:8001/websocket_v56?client=2&suid=%s&version=2&appver=1.0.0"
            resetTestHttp("https://", "", "12308")
            resetTDLogHttp("tdlog")
            ABParamManager.setNewDownloadMigrated(false)
        })
        findViewById<Button>(R.id.commitDebug).setOnClickListener(View.OnClickListener {
            // Differs from the production preset only in the websocket host and the log server
            // name.
            LiveConfig.webSocketUrl = "ws://203.0.113.19:8001/websocket_v56?client=2&suid=%s&version=2&appver=1.0.0"
            resetTestHttp("https://", "", "12308")
            resetTDLogHttp("tdlogtest")
            ABParamManager.setNewDownloadMigrated(false)
        })
        findViewById<Button>(R.id.commit_001).setOnClickListener(View.OnClickListener {
            // Same as the production preset except for port 12309.
            LiveConfig.webSocketUrl = "ws://live.videoapp.example:8001/websocket_v56?client=2&suid=%s&version=2&appver=1.0.0"
            resetTestHttp("https://", "", "12309")
            resetTDLogHttp("tdlog")
            ABParamManager.setNewDownloadMigrated(false)
        })
        findViewById<Button>(R.id.goWebview).setOnClickListener(View.OnClickListener {
            val etTestHttp =
                findViewById<EditText>(R.id.et_web_url).text.toString()
            val ip = etTestHttp.trim()
            var url: String = ip
            // Empty input stops with a toast; any other trimmed text is opened unchanged in a web
            // view titled "Url test".
            if (TextUtils.isEmpty(ip)) {
                ToastUtil.getInstance().showLongToast("")
                return@OnClickListener
            }
            IntentUtils.openWebViewNoCommon(currentActivity, true, "Url test", url, "")
        })
        // An anonymous function is used here, so a bare return leaves only this handler.
        findViewById<Button>(R.id.button_fit_time).setOnClickListener(fun(v: View) {
            var etTestHttp =
                findViewById<EditText>(R.id.et_fit_time).text.toString()
            var ip = etTestHttp.trim()
            try {
                if (!TextUtils.isEmpty(ip)) {

                    // Input holds year, month and day
                    var listetTestHttpHost = ip.split(*charArrayOf())
                    var calendar = Calendar.getInstance()
                    // clear() resets every field, so the stored time is the start of the day in
                    // the default time zone, with no hours or minutes left over from
                    // getInstance().
                    calendar.clear()
                    // The indexed assignment calls Calendar.set(year, month, day); the month is
                    // zero-based, so 0 gives January and 11 gives December.
                    calendar[Integer.parseInt(listetTestHttpHost[0]), Integer.parseInt(
                        listetTestHttpHost[1]
                    )] =
                        Integer.parseInt(listetTestHttpHost[2])

                    var timeInMillis = calendar.getTimeInMillis();
                    AppPrefs.setFitNewUserFlag(GlobalApplication.getAppContext(),timeInMillis)

                    ToastUtil.getInstance().showLongToast("")
                } else {
                    ToastUtil.getInstance().showLongToast("时间不能为空")
                    return
                }

            } catch (e: Exception) {
                ToastUtil.getInstance().showLongToast("输入时间不对")
                return
            }
        })

        // Same steps as the fit-time handler, but the result is saved with setInterestNewUserFlag.
        findViewById<Button>(R.id.button_interest_time).setOnClickListener(fun(v: View) {
            var etTestHttp =
                findViewById<EditText>(R.id.et_interest_time).text.toString()
            var ip = etTestHttp.trim()
            try {
                if (!TextUtils.isEmpty(ip)) {
                    // Input holds year, month and day
                    var listetTestHttpHost = ip.split(*charArrayOf())
                    var calendar = Calendar.getInstance()
                    calendar.clear()
                    calendar[Integer.parseInt(listetTestHttpHost[0]), Integer.parseInt(
                        listetTestHttpHost[1]
                    )] =
                        Integer.parseInt(listetTestHttpHost[2])

                    var timeInMillis = calendar.getTimeInMillis();
                    AppPrefs.setInterestNewUserFlag(
                        GlobalApplication.getAppContext(), timeInMillis
                    )
                    ToastUtil.getInstance().showLongToast("")
                } else {
                    ToastUtil.getInstance().showLongToast("时间不能为空")
                    return
                }
            } catch (e: Exception) {
                ToastUtil.getInstance().showLongToast("输入时间不对")
                return
            }
        })
    }

    fun resetTestHttp(hostKey: String, ip: String, port: String) {
        val apiHttp = StringBuffer("")
        apiHttp.append(hostKey).append(ip).append(":").append(port).append("/")
        ApiClient.resetBaseUrl(apiHttp.toString() + "")
        ApiClient2.resetBaseUrl(apiHttp.toString() + "")
        SplashApiClient.resetBaseUrl(apiHttp.toString() + "")
        RpcClient.setApiUrl(apiHttp.toString() + "")

        findViewById<TextView>(R.id.tv_current_http).text =
            Constants.getBaseUrl() + ""
        ToastUtil.getInstance().showLongToast("")
        ABParamManager.setNewDownloadMigrated(false)
    }

    fun resetTDLogHttp(logServer: String) {
        val apiLogHost = StringBuffer("")
        apiLogHost.append("http://").append(logServer).append(".videoapp.example").append("/")
        ApiClient.resetTDLogService(apiLogHost.toString() + "")
    }

    // Checks the entered address against the allowed pattern
    fun regexHttp(ip: String): Boolean {
        // Empty input is rejected before the pattern is compiled; matches() then requires the
        // entire string to fit the pattern, not just part of it.
        if (TextUtils.isEmpty(ip)) {
            return false
        }
        val pattern =
            Pattern.compile("")
        val matcher = pattern.matcher(ip)
        return matcher.matches()
    }
}
