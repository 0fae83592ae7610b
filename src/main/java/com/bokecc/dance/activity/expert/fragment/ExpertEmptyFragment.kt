/*
 * Static empty-state page that shows a title, a fixed message and a back button, with nothing
 * loaded lazily. The detail activity shows it when the user has no videos, and its back button
 * closes that whole activity rather than just this fragment.
 */
package com.bokecc.dance.activity.expert.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.dance.R
import com.bokecc.dance.fragment.BaseFragment

class ExpertEmptyFragment : BaseFragment() {
    override fun lazyLoad() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_expert_empty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = requireView().findViewById(R.id.title) as TextView
        title.text = "星光达人"

        val tv_empty = requireView().findViewById(R.id.tv_empty_text) as TextView
        tv_empty.text = "至少要上传一个舞蹈作品才能开启达人升级，快去上传吧！"
        // The message gets 40 sp converted to pixels as left and right padding, with no top or
        // bottom padding.
        tv_empty.setPadding(CommonUtils.spToPx(hostActivity, 40f).toInt(), 0, CommonUtils.spToPx(hostActivity, 40f).toInt(), 0)

        // This finishes the host activity, so there is no earlier fragment to return to.
        requireView().findViewById<TextView>(R.id.tv_back).setOnClickListener { hostActivity.finish() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
