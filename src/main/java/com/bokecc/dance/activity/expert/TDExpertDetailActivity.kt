/*
 * Shows a progress bar while it fetches the expert info once in onCreate. When the data arrives,
 * it puts either a detail fragment or an empty-state fragment into fl_content, depending on the
 * video count. The progress bar is hidden after both success and failure. The isPaused flag and
 * detailFragment together make onResume reload the fragment's tasks only when the activity comes
 * back from a pause, not on the first resume.
 */
package com.bokecc.dance.activity.expert

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.dance.R
import com.bokecc.dance.activity.expert.fragment.ExpertDetailFragment
import com.bokecc.dance.activity.expert.fragment.ExpertEmptyFragment
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.ExpertInfoModel

class TDExpertDetailActivity : BaseActivity() {

    /**
     * Set only when the loaded model has video_num > 0. It stays null for the empty page or before
     * the request returns, so the resume refresh is then skipped.
     */
    var detailFragment: ExpertDetailFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_detail)
        initTitleBar()
        loadExpertInfo()
        setSwipeEnable(false)
    }

    private fun initTitleBar() {
        val title = findViewById(R.id.title) as TextView
        title.text = "星光达人"
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        val newProgressBar = findViewById(R.id.progress_bar) as ProgressBar
        // The bar stays visible until one of the request callbacks hides it.
        newProgressBar.visibility = View.VISIBLE
    }

    /**
     * This is false on the first onResume, so no reload happens right after creation. onPause sets
     * it, so only a later resume triggers loadTasks.
     */
    var isPaused = false

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            isPaused = false
            detailFragment?.loadTasks()
        }
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    private fun loadExpertInfo() {
        ApiRequestHelper.getInstance()
                .requestWithCallback(this, ApiRequestHelper.getBasicService2().getDarensInfo(), object : SimpleResponseCallback<ExpertInfoModel?>() {
                    override fun onSuccess(data: ExpertInfoModel?, response: ResponseCallback.ResponseInfo?) {
                        // If the data is null, no fragment is added and fl_content stays as the
                        // layout defines it. The progress bar is still hidden below.
                        data?.let { showExpertFragment(it) }
                        val newProgressBar = findViewById(R.id.progress_bar) as ProgressBar
                        newProgressBar.visibility = View.GONE
                    }

                    override fun onFailure(errorStr: String?, responseCode: Int) {
                        val newProgressBar = findViewById(R.id.progress_bar) as ProgressBar
                        newProgressBar.visibility = View.GONE
                    }
                })
    }

    private fun showExpertFragment(model: ExpertInfoModel) {
        // For example, video_num 0 shows the empty page and video_num 3 shows the detail page.
        if (model.video_num > 0) {
            detailFragment = ExpertDetailFragment.newInstance(model)
            // commitAllowingStateLoss is used because the network callback can arrive after the
            // activity has saved its state, where a plain commit throws.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, detailFragment!!)
                    .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, ExpertEmptyFragment())
                    .commitAllowingStateLoss()
        }
    }
}
