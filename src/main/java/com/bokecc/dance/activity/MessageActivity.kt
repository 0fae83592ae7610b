/*
 * Hosts a new NewMessageFragment instance, which onCreate places in the layout's container view.
 */
package com.bokecc.dance.activity

import android.os.Bundle
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.fragment.NewMessageFragment

class MessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        var fragment = NewMessageFragment.newInstance()
        // Allowing state loss lets the commit go through even when the activity's state has
        // already been saved.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    override fun getPageName(): String = "P043"
}
