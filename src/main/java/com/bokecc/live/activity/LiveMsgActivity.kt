/*
 * Hosts a LiveMsgFragment inside the activity_message layout, putting it into R.id.container with
 * commitAllowingStateLoss, so the commit does not throw if the activity's state was already saved.
 */
package com.bokecc.live.activity

import android.os.Bundle
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.live.fragment.LiveMsgFragment

class LiveMsgActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        val fragment = LiveMsgFragment()
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }
}
