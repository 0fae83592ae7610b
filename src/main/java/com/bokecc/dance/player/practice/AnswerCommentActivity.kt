/*
 * Hosts AnswerCommentFragment for the answer id in the "aid" extra, under a header whose finish
 * icon is hidden and whose back control closes the screen.
 */
package com.bokecc.dance.player.practice

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import kotlinx.android.synthetic.main.activity_answer_comment.*

class AnswerCommentActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_comment)
        header.findViewById<ImageView>(R.id.ivfinish).visibility = View.GONE
        header.findViewById<TextView>(R.id.title).text = "回答详情"
        header.findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        // replace puts in a new fragment each time onCreate runs.
        supportFragmentManager.beginTransaction()
            .replace(
                com.ixdatia.fitness.R.id.fl_content,
                AnswerCommentFragment.newInstance(intent.getStringExtra("aid"))
            )
            .commitAllowingStateLoss()
    }
}
