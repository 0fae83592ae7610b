/*
 * Bottom panel that lists gifts sent to the current user, with show and dismiss animations. It
 * takes GiftListVM from the hosting activity, so context must be a BaseActivity, and also a
 * LifecycleOwner for the adapter. A subscription on the view model's list switches between the
 * empty text and the RecyclerView on every change. show loads with the user id as seat id and
 * animates in, and refresh reloads only while mIsShowing is true. dismiss clears that flag at once
 * and hides the view only when its exit animation ends.
 */
package com.bokecc.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.android.arch.adapter.ReactiveAdapter

class GiftListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Lazy, but first read in init below, so the view model is fetched during construction; being
     * activity-scoped, the same instance is returned to any other GiftListVM lookup in that
     * activity.
     */
    private val mGiftListVM: GiftListVM by lazy {
        ViewModelProviders.of(context as BaseActivity).get(GiftListVM::class.java)
    }
    private var mIsShowing = false
    init {
        LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_BOTTOM)
        }
        // Stays INVISIBLE until show(), so it keeps its place in the layout while hidden.
        this.visibility = View.INVISIBLE
        View.inflate(context, R.layout.layout_gift_rank, this).findViewById<TextView>(R.id.text).text = "礼物清单"
        // Checks the whole list after each emission rather than inspecting the change itself.
        mGiftListVM.observableList().observe().subscribe {
            if (mGiftListVM.observableList().isEmpty()) {
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            }
        }
        // The adapter is built over the same list instance the subscription above watches.
        findViewById<RecyclerView>(R.id.recycler_view).adapter = ReactiveAdapter(GiftListDelegate(mGiftListVM.observableList()),context as LifecycleOwner)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Tapping the root area closes the panel, as the close icon does.
        findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener {
            dismiss()
        }
    }

    fun refresh(){
        // Skipped while hidden or dismissing, so refreshes do not fetch for a closed panel.
        if(mIsShowing){
            mGiftListVM.getData(AccountUtils.getUserId(),true)
        }
    }
    fun show() {
        // Always a full refresh; the flag is set only after the enter animation starts.
        mGiftListVM.getData(AccountUtils.getUserId(),true)
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_scenic_in)
        this.visibility = View.VISIBLE
        this.startAnimation(animation)
        mIsShowing = true

    }

    fun dismiss() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_exit_out)
        animation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                this@GiftListView.visibility = View.INVISIBLE
            }

        })
        // Cleared before the exit animation runs, so isShowing reports false while the panel is
        // still visible and animating out.
        mIsShowing = false
        startAnimation(animation)
    }

    fun isShowing(): Boolean {
        return mIsShowing
    }

}
