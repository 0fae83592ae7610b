/*
 * Screen that hosts one FitnessVideoListFragment in a container layout, with swipe disabled.
 */
package com.bokecc.fitness.activity

import android.os.Bundle

import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.fitness.fragment.FitnessVideoListFragment

class FitnessVideoListActivity : BaseActivity() {
    private var fragment: FitnessVideoListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        setSwipeEnable(false)
        initView()

    }

    fun initView() {
        // The fragment gets a fixed label string and 0 as its second argument.
        fragment = FitnessVideoListFragment.newInstance("在家跳", 0)
        // Committing while allowing state loss avoids an exception if state was already saved, but
        // the transaction may be lost on restore.
        this.supportFragmentManager.beginTransaction().replace(R.id.layout_more, fragment!!).commitAllowingStateLoss()
    }
}
