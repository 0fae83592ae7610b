/*
 * Hosts a full-screen feed ad. onCreate sets the layout and adds a new TDFeedAdFullFragment into
 * the root container. Back presses are then ignored until that fragment reports it has finished.
 */
package com.bokecc.dance.ads.activity

import android.os.Bundle
import com.bokecc.dance.R
import com.bokecc.dance.ads.fragment.TDFeedAdFullFragment
import com.bokecc.dance.app.BaseActivity

/**
 * 全屏信息流广告页面，内容由 [TDFeedAdFullFragment] 展示
 */
class TDFeedAdFullActivity : BaseActivity() {

    /**
     * Assigned only in onCreate; onBackPressed dereferences it with !!, so back handling assumes
     * onCreate has already run.
     */
    private var feedAdFragment: TDFeedAdFullFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_ad_full)
        feedAdFragment = TDFeedAdFullFragment()
        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved, instead of throwing.
        supportFragmentManager.beginTransaction().add(com.ixdatia.fitness.R.id.rl_root, feedAdFragment!!).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // 由广告页面决定是否允许返回
        if (!feedAdFragment!!.isFinished()) return
        super.onBackPressed()
    }
}
