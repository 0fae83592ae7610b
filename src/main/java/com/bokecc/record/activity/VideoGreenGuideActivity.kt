/*
 * Plays a guide video full screen. The "url" extra, if present, is played in a FragmentPlayer
 * placed into layout_preview, and the loading spinner is hidden once playback is prepared. The
 * back icon always finishes the activity, with or without a url.
 */
package com.bokecc.record.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.playerfragment.fragment.FragmentPlayer
import com.bokecc.dance.playerfragment.interfaces.PlayEventListener

class VideoGreenGuideActivity : BaseActivity() {

    private val tag = " VideoGreenGuideActivity"
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_guide)
        setSwipeEnable(false)
        url = intent.getStringExtra("url")
        initPlayer()
    }

    private var player: FragmentPlayer? = null

    // 初始化player
    private fun initPlayer() {
        // Without a url no player is created and only the back button is wired up.
        if (url != null) {
            player = FragmentPlayer.newInstance("课程名", true)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // The commit is only scheduled, so the setters below configure the player before it is
            // attached.
            fragmentTransaction.replace(R.id.layout_preview, player!!).commitAllowingStateLoss()
            // Assumes addApiHost returns non-null for a non-null url; a null result throws here.
            player?.setVideoUrl(TextFormatUtils.addApiHost(url)!!)
            player?.setAutoPlay(true)
            player?.hideOrientationIcon()
            // Completion is ignored, so the activity stays open after the video ends.
            player?.setEventListener(object : PlayEventListener {
                override fun onComplete() {

                }

                override fun onPrepared() {
                    // loading隐藏
                    findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
                }
            })
        }
        findViewById<ImageView>(R.id.iv_player_back).setOnClickListener {
            this@VideoGreenGuideActivity.finish()
        }
    }
}
