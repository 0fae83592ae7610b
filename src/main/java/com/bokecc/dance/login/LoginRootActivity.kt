/*
 * Shows the login entry screen: a privacy line, a close button, a phone-login button and a
 * third-party login fragment that is attached by tag only. onCreate first makes sure that fragment
 * exists, then wires the click handlers and two subscriptions. The screen finishes on close, on
 * any account event, or on a LoginFinishE posted to the RxBus. Both subscriptions are bound to
 * this activity through autoDispose, so they do not outlive it.
 */
package com.bokecc.dance.login

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.AutoDisposeUtils.autoDispose
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.MiscUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.models.rxbusevent.LoginFinishE
import com.bokecc.dance.views.DrawableCenterTextView
import io.reactivex.functions.Consumer

class LoginRootActivity : BaseActivity() {

    private var thirdFragment: LoginThirdEmptyFragment? = null
    private val fragmentTag = "ThirdEmptyFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_root)

        initThirdLoginFragment()
        initClickListeners()
    }

    private fun initThirdLoginFragment() {
        // A new fragment is created only when none was restored, and added by tag only, with no
        // container view.
        thirdFragment = supportFragmentManager.findFragmentByTag(fragmentTag) as? LoginThirdEmptyFragment
        if (thirdFragment == null) {
            thirdFragment = LoginThirdEmptyFragment.newInstance()
            val transaction = supportFragmentManager.beginTransaction()
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost that the add may not survive a restore.
            transaction.add(thirdFragment!!, fragmentTag).commitAllowingStateLoss()
        }
        // The policy line is set from HTML so that part of it is drawn in a different color. The
        // same view opens the policy page when tapped.
        findViewById<TextView>(R.id.tv_privace_policy).setText(Html.fromHtml("登录即代表你同意  <font color=\"#ff9800\">示例服务和隐私条款</font>"))
    }

    private fun initClickListeners() {

        this.findViewById<TextView>(R.id.tv_privace_policy).setOnClickListener {
            IntentUtils.startWebViewWithParams(this, "http://aa.example:88/copyright.html", null)
        }

        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        this.findViewById<DrawableCenterTextView>(R.id.tv_phone).setOnClickListener { view ->
            IntentUtils.showPhoneLogin(this)
            // The tapped view goes through disableViewTemporarily with 800 right after phone login
            // is opened, to keep a quick second tap from launching it again.
            MiscUtils.disableViewTemporarily(view, 800)
        }

        // Close this screen when the account changes or a login finishes elsewhere
        AppComponents.account.getEvents().`as`(autoDispose(this)).subscribe(Consumer {
            finish()
        })

        // toFlowable filters the bus by class, so only LoginFinishE events reach this subscriber.
        RxBus.getBusLazy().toFlowable(LoginFinishE::class.java)
                .`as`(autoDispose(this))
                .subscribe(Consumer {
                    finish()
                })
    }
}
