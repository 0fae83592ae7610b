/*
 * Inflates the fragment_live layout and, once its view exists, opens the live-push screen through
 * IntentUtils and finishes the host activity.
 */
package com.bokecc.live.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.dance.R
import com.bokecc.dance.fragment.BaseFragment

class LiveFragment : BaseFragment() {

    private var viewCreated = false
    private val handler = Handler()
    private var liveType: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewCreated = true

        setLiveType(liveType)
    }

    /**
     * Before onViewCreated this only stores the type; onViewCreated then calls it with the stored
     * value, so the hand-off to live push runs as soon as the view exists.
     */
    fun setLiveType(type: Int) {
        liveType = type
        if (viewCreated) {
            IntentUtils.openLivePush(hostActivity, null)
            hostActivity.finish()
        }
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
