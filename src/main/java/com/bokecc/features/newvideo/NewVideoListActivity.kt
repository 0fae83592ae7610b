/*
 * Hosts one NewVideoListFragment built from the user passed in the launching intent, placing it in
 * the container layout with swipe disabled.
 */
package com.bokecc.features.newvideo

import android.os.Bundle
import android.os.Parcelable
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.NewVideoUserModel

class NewVideoListActivity : BaseActivity() {

    private var fragment: NewVideoListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        setSwipeEnable(false)
        initView()
    }

    fun initView() {
        // Throws if the "user" extra is missing or not a NewVideoUserModel, since a null result
        // fails the non-null cast.
        val user = intent.getParcelableExtra<Parcelable>("user") as NewVideoUserModel
        fragment = NewVideoListFragment.newInstance(user)
        supportFragmentManager.beginTransaction().replace(R.id.layout_more, fragment!!).commitAllowingStateLoss()
    }
}
