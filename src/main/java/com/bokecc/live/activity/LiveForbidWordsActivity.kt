package com.bokecc.live.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.BaseActivity
import com.bokecc.live.errorMessage
import com.bokecc.live.view.ForbidItemView
import com.bokecc.live.vm.CommonLiveViewModel
import com.ixdatia.datasdk.model.UserModel

/**
 * 禁言: picks a reason and a duration for one user and sends them. Extras (IntentUtils.openLiveForbidWords):
 * "level" the mute option ("only" = this room), "suid" the room owner ("0" = every room), "userModel" the user.
 */
class LiveForbidWordsActivity : BaseActivity() {

    private val reasons = arrayOf("广告", "辱骂", "色情", "政治", "其他")
    private val durations = arrayOf("1小时" to 3600, "1天" to 86400, "7天" to 604800, "永久" to 0)
    private var reason = 0
    private var duration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = intent.getSerializableExtra("userModel") as? UserModel
        val suid = intent.getStringExtra("suid") ?: ""
        val option = intent.getStringExtra("level")
        val viewModel = ViewModelProviders.of(this).get(CommonLiveViewModel::class.java)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.addView(TextView(this).apply { text = "禁言 " + (user?.name ?: "") + if (option == "only") "（本直播间）" else "（全部直播间）" })
        val reasonViews = reasons.mapIndexed { i, r -> ForbidItemView(this).addChilds(r, null).apply { select = i == reason } }
        val durationViews = durations.mapIndexed { i, d -> ForbidItemView(this).addChilds(d.first, null).apply { select = i == duration } }
        reasonViews.forEachIndexed { i, v ->
            v.setOnClickListener { reason = i; reasonViews.forEachIndexed { j, o -> o.select = j == i } }
            root.addView(v)
        }
        durationViews.forEachIndexed { i, v ->
            v.setOnClickListener { duration = i; durationViews.forEachIndexed { j, o -> o.select = j == i } }
            root.addView(v)
        }
        root.addView(TextView(this).apply {
            text = "确定"
            gravity = Gravity.CENTER
            setOnClickListener {
                if (user == null) {
                    ToastUtil.getInstance().showToast5("参数错误")
                } else {
                    viewModel.forbidWords(user.id, suid, reason + 1, reasons[reason], durations[duration].second)
                }
            }
        })
        setContentView(root)

        viewModel.forbidWordsSource.observe().filter { it.isMultiAction || it.isDeferredAction }.subscribe {
            if (it.isMultiAction) {
                ToastUtil.getInstance().showToast5("禁言成功")
                finish()
            } else {
                ToastUtil.getInstance().showToast5(it.errorMessage())
            }
        }
    }
}
