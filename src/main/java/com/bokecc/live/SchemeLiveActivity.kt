/*
 * Handles a deep link that opens a live room. It checks the scheme and reads suid, scene, type and
 * from from the URI. It then opens the user's own push page, a login-gated live course or a live
 * play page, and finishes itself.
 */
package com.bokecc.live

import android.os.Bundle
import android.text.TextUtils
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity

class SchemeLiveActivity : BaseActivity() {
    private val TAG = "SchemeLiveActivity"

    override fun getPageName(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scheme_live)
        handleSchemeIntent()
    }

    private fun handleSchemeIntent() {
        val scheme = intent.scheme
        val ixdaTiaScheme = resources.getString(R.string.tangdouscheme)
        // A null, empty or different scheme skips all handling and goes straight to the final
        // finish.
        if (!TextUtils.isEmpty(scheme) && scheme == ixdaTiaScheme) {

            // With no URI data the activity finishes and returns; handleSchemeFinish returns Unit,
            // which lets this elvis return type-check.
            val uri = intent.data ?: return handleSchemeFinish()
            val uid = uri.getQueryParameter("suid")
            val scene = uri.getQueryParameter("scene")
            val type = uri.getQueryParameter("type")
            val from = uri.getQueryParameter("from")
            AppLogger.info(TAG, "pareScheme: uid = $uid --- scene= $scene  -- type = $type  from = $from  uri = $uri")
            // An empty suid opens nothing, and control falls through to the final finish.
            if (!TextUtils.isEmpty(uid)) {
                val bundle = Bundle().apply {
                    putString("type", type)
                    putBoolean("isScheme", true)
                    // A missing or non-numeric from becomes -1.
                    putInt("from", from?.toIntOrNull() ?: -1)
                }

                // 上一个页面已是该主播的直播间时直接关闭
                val beforeActivity = AppComponents.activity.getActivityBefore(this)
                // Finishing here leaves the previous play page for the same anchor showing,
                // instead of opening another one.
                if (beforeActivity is LivePlayActivity && beforeActivity.getAnchorId() == uid) {
                    handleSchemeFinish()
                    return
                }

                // A logged-in user opening their own suid goes to the push page. That bundle lacks
                // EXTRA_PULLID, scene, source and client_module.
                if (AccountUtils.isLoggedIn() && uid == AccountUtils.getUserId()) {
                    // uid 为当前登录用户时进入开播页
                    IntentUtils.openLivePush(this, bundle)
                } else {
                    bundle.putString("EXTRA_PULLID",uid)
                    bundle.putString("scene",scene)
                    bundle.putString("source","H5跳转")
                    bundle.putString("client_module","H5跳转")
                    // Only the live_course scene requires login: onLogin opens the play page, and
                    // onCancel shows a toast and finishes.
                    if("live_course" == scene){
                        LoginUtil.checkLogin(this,object : LoginUtil.SimpleLoginCallback(){
                            override fun onLogin() {
                                IntentUtils.openLivePlayFromBundle(this@SchemeLiveActivity, bundle)
                            }

                            override fun onCancel() {
                                ToastUtil.getInstance().showLongToast("付费直播课需要登录才能看哦～")
                                handleSchemeFinish()
                            }

                        })
                    }else{
                        IntentUtils.openLivePlayFromBundle(this, bundle)
                    }
                }
            }

        }
        // Every path that did not return earlier ends here, so this activity finishes right after
        // any page launch or login check has been started.
        handleSchemeFinish()
    }

    private fun handleSchemeFinish() {
        finish()
    }

}
