/*
 * Opens the album screen by putting VideoAlbumFragment into fl_root, built from the "oid" and
 * "f_module" intent extras, which are null when absent.
 */
package com.bokecc.dance.album

import android.os.Bundle
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity

class VideoAlbumActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_album)
        val oid = intent.getStringExtra("oid")
        val fModule = intent.getStringExtra("f_module")
        // commitAllowingStateLoss lets the commit go through even after instance state has been
        // saved.
        supportFragmentManager.beginTransaction()
            .replace(com.ixdatia.fitness.R.id.fl_root, VideoAlbumFragment.newInstance(oid, fModule))
            .commitAllowingStateLoss()
    }
}
