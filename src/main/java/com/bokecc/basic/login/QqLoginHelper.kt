/*
 * Signs the user in with the QQ SDK and hands the result to callback as an Account or null. login
 * checks that QQ is installed and opens the SDK login. It copies token, expiry and openid from the
 * returned JSON into account, and fetchUserInfo then asks the SDK for nickname, avatar and unionid
 * and passes the filled account on. Every error, cancel or missing field along the way reports
 * null instead.
 */
package com.bokecc.basic.login

import android.content.Context
import android.text.TextUtils
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.model.Account
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject
import java.util.Date

class QqLoginHelper(val activity: BaseActivity) {

    private var context: Context? = null

    private lateinit var tencent: Tencent

    private val scope = "all"

    private val accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"

    /**
     * One Account is reused by every attempt on this helper; each login overwrites its fields and
     * the same object is passed to callback.
     */
    private var account = Account()

    var callback: (Account?) -> Unit = EmptyCompletion

    init {
        try {
            context = activity.applicationContext
            // Failures here are swallowed, leaving tencent uninitialized; login then throws inside
            // its try and reports null through callback.
            tencent = Tencent.createInstance(context?.getString(R.string.TENCENT_APP_ID), context)
        } catch (ex: Exception) {
        }
    }

    fun login() {
        try {
            GlobalApplication.isOtherLoginOrShare = true

            if (!QqLoginShareHelper.isQQInstalled(GlobalApplication.getAppContext())) {
                ToastUtil.getInstance().showToast5("本机未安装QQ，请安装QQ后重试")
                return
            }

            tencent.login(activity, scope, object : IUiListener {
                override fun onComplete(`object`: Any?) {
                    try {
                        // A result that is not a JSONObject fails the cast and lands in the catch
                        // below, giving null.
                        val json = `object` as JSONObject
                        val token = json.optString("access_token")
                        val expires = json.optString("expires_in")
                        val openId = json.optString("openid")

                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId)) {
                            val date = Date()
                            // expires_in is in seconds, so "7776000" adds 7,776,000,000 ms to now;
                            // an empty or non-numeric value throws here and also ends in null.
                            date.time = System.currentTimeMillis() + expires.toLong() * 1000

                            account.token = token
                            account.type = "2"
                            account.expireTime = TimeUtils.formatDateTime(date)
                            account.openid = openId

                            // fetchUserInfo only starts an async request, so the last login way
                            // "2" is saved before the profile arrives and before callback runs.
                            fetchUserInfo()
                            AppPrefs.setLastLoginWay(activity, "2")
                        } else {
                            callback(null)
                        }
                    } catch (ex: Exception) {
                        callback(null)
                    }

                }

                override fun onError(error: UiError) {
                    callback(null)
                }

                override fun onCancel() {
                    callback(null)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            callback(null)
        }

    }

    fun fetchUserInfo() {
        // Uses the token that tencent holds after a successful login, so it is meant to run from
        // the login completion.
        val info = UserInfo(activity, tencent.qqToken)
        info.getUserInfo(object : IUiListener {
            override fun onComplete(`object`: Any?) {
                if (`object` != null) {
                    val json = `object` as JSONObject
                    val nickName = json.optString("nickname")
                    val avatar = json.optString("figureurl_qq_2")
                    val unionId = json.optString("unionid")

                    account.name = nickName
                    account.avatar = avatar
                    account.unionid = unionId
                    callback(account)
                } else {
                    callback(null)
                }
            }

            override fun onError(error: UiError) {
                callback(null)
            }

            override fun onCancel() {
                callback(null)
            }
        })
    }

    /**
     * No-op default, so callback can be invoked even when the caller never assigns one.
     */
    private object EmptyCompletion : (Account?) -> Unit {
        override fun invoke(p1: Account?) {
        }
    }
}
