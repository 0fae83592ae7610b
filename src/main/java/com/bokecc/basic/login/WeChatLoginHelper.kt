/*
 * Signs the user in with WeChat in two stages and delivers an Account or null through callback.
 * login checks that WeChat is installed and sends an authorization request through the SDK. The
 * reply arrives outside this class, and the caller must pass the resulting Intent to handleIntent.
 * That code is exchanged over HTTP for an access token and openid, and a second request then
 * fetches nickname, avatar and unionid. Both requests run through execute, and release disposes
 * whatever is still pending.
 */
package com.bokecc.basic.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.TimeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.client.HttpClientUtil
import com.ixdatia.datasdk.model.Account
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Date

class WeChatLoginHelper(val activity: BaseActivity) {

    private var context: Context? = null

    private lateinit var api: IWXAPI

    private val scope = "snsapi_userinfo"

    private val accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"

    private val userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?"

    /**
     * Holds every request subscription so release can cancel them; once disposed, it also disposes
     * anything added later, so the helper cannot be reused after release.
     */
    private val disposables = CompositeDisposable()

    /**
     * Filled in stages: the token step sets token, type, expiry and openid, and the profile step
     * adds name, avatar and unionid before callback receives it.
     */
    private var account = Account()

    var callback: (Account?) -> Unit = EmptyCompletion

    init {
        try {
            context = activity.applicationContext
            api = WXAPIFactory.createWXAPI(context, context?.getString(R.string.WEIXIN_APP_ID), true)
            api.registerApp(context?.getString(R.string.WEIXIN_APP_ID))
        } catch (ex: Exception) {

        }
    }

    fun login() {
        GlobalApplication.isOtherLoginOrShare = true

        if (!api.isWXAppInstalled) {
            ToastUtil.getInstance().showToast4("本机未安装微信，请先下载安装微信", Toast.LENGTH_SHORT)
            return
        }

        sendAuthRequest()
    }

    private fun sendAuthRequest() {
        val req = SendAuth.Req()
        req.scope = scope
        req.state = "wechat_sdk_chuanbang"
        api.sendReq(req)
    }

    fun fetchUserInfo(openId: String, token: String) {
        // Returns without invoking callback; fetchAccessToken only calls it after checking that
        // both values are non-empty.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) return

        val httpRequest = Request.Builder()
        // If the base URL fails to parse, httpUrl is null, no request is made and callback is
        // never invoked.
        val httpUrl = HttpUrl.parse(userInfoUrl)?.newBuilder()
                ?.addQueryParameter("access_token", token)
                ?.addQueryParameter("openid", openId)
                ?.build()

        val disposable = httpUrl?.let { execute(httpRequest.url(it).build()) }
                ?.subscribe({
                    // optInt yields 0 when errcode is absent, so a normal profile reply passes; an
                    // empty body from a failed response reports null.
                    if (!TextUtils.isEmpty(it) && JSONObject(it).optInt("errcode") == 0) {
                        val json = JSONObject(it)
                        val nickName = json.optString("nickname")
                        val avatar = json.optString("headimgurl")
                        val unionId = json.optString("unionid")

                        account.name = nickName
                        account.avatar = avatar
                        account.unionid = unionId
                        callback(account)
                    } else {
                        callback(null)
                    }
                }, { error ->
                    callback(null)
                })

        disposable?.let { disposables.add(it) }
    }

    fun handleIntent(intent: Intent?) {
        // When the "weixinlogin" extra is absent, nothing is requested and callback is not
        // invoked.
        val code = intent?.getStringExtra("weixinlogin")
        code?.let { fetchAccessToken(it) }
    }

    private fun fetchAccessToken(code: String) {
        val httpRequest = Request.Builder()
        // Builds the code-for-token request from the app id and secret resources, the fixed
        // authorization_code grant and the code.
        val httpUrl = HttpUrl.parse(accessTokenUrl)?.newBuilder()
                ?.addQueryParameter("appid", context?.getString(R.string.WEIXIN_APP_ID))
                ?.addQueryParameter("secret", context?.getString(R.string.WEIXIN_APP_SECRET))
                ?.addQueryParameter("grant_type", "authorization_code")
                ?.addQueryParameter("code", code)
                ?.build()

        val disposable = httpUrl?.let { execute(httpRequest.url(it).build()) }?.subscribe({
            if (!TextUtils.isEmpty(it)) {
                try {
                    val json = JSONObject(it)
                    val token = json.optString("access_token")
                    val expires = json.optString("expires_in")
                    val openId = json.optString("openid")

                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId)) {
                        val date = Date()
                        // expires_in is in seconds, so "7200" puts expireTime two hours after now.
                        date.time = System.currentTimeMillis() + expires.toLong() * 1000

                        account.token = token
                        account.type = "1"
                        account.expireTime = TimeUtils.formatDateTime(date)
                        account.openid = openId

                        // fetchUserInfo only schedules a request, so the last login way "1" is
                        // stored before the profile reply and callback arrive.
                        fetchUserInfo(openId, token)
                        AppPrefs.setLastLoginWay(activity, "1")
                    } else {
                        callback(null)
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                    callback(null)
                }
            } else {
                callback(null)
            }
        }, {
            callback(null)
        })

        disposable?.let { disposables.add(it) }
    }

    /**
     * The request runs on the io thread via subscribeOn, results come back on the main thread, and
     * AutoDispose ends the stream with the activity lifecycle.
     */
    private fun execute(request: Request): ObservableSubscribeProxy<String> {
        return Observable.create(HttpRequestSubscriber(request))
                .map(ResponseBodyMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDispose(activity))
    }

    fun release() {
        disposables.dispose()
    }

    private class HttpRequestSubscriber internal constructor(private val request: Request)
        : ObservableOnSubscribe<Response> {

        /**
         * Emits the single response or the call's exception; the error path reaches the
         * subscriber's error handler, which reports null.
         */
        override fun subscribe(em: ObservableEmitter<Response>) {
            try {
                val response = HttpClientUtil.getDefaultHttpClient().newCall(request).execute()
                em.onNext(response)
            } catch (e: Exception) {
                em.onError(e)
            }
        }
    }

    // Reads the body of a successful response, or "" otherwise
    private object ResponseBodyMapper : Function<Response, String> {
        @Throws(IOException::class)
        override fun apply(response: Response): String = readBody(response)

        @Throws(IOException::class)
        private fun readBody(response: Response): String = if (response.isSuccessful) {
            // string() reads the whole body and closes it; a missing body gives an empty string,
            // which callers treat as failure.
            response.body()?.string() ?: ""
        } else {
            // Unsuccessful responses are closed unread so the connection is released.
            response.close()
            ""
        }
    }

    private object EmptyCompletion : (Account?) -> Unit {
        override fun invoke(p1: Account?) {
        }
    }
}
