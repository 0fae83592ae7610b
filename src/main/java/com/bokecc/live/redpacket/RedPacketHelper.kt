/*
 * Pushes multi-action red-packet responses from the activity's GiftViewModel store into the
 * activity's RPGiftView, and tears that link down when the activity is destroyed. The constructor
 * subscribes to the store, turns off grabbing when the host is a LivePushActivity, and then
 * registers the helper as a lifecycle observer so onDestroy runs with the activity.
 */
package com.bokecc.live.redpacket

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProviders
import com.bokecc.live.LivePushActivity
import com.bokecc.live.view.RPGiftView
import com.bokecc.live.vm.GiftViewModel
import com.ixdatia.fitness.R
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer

class RedPacketHelper(private val activity: FragmentActivity) : LifecycleObserver, LayoutContainer {
    override val containerView: View? get() = activity.window.decorView

    private val isLivePushActivity = activity is LivePushActivity

    /**
     * Looked up once at construction, so the helper must be created after the activity's content
     * view contains rpgv_view.
     */
    private val giftView: RPGiftView = activity.findViewById(R.id.rpgv_view)

    private val giftViewModel by lazy {
        ViewModelProviders.of(activity).get(GiftViewModel::class.java)
    }

    private var disposable: Disposable? = null

    init {
        disposable = giftViewModel.redPackageStore.observe()
                .filter {
                    it.isMultiAction
                }
                .subscribe {
                    giftView.setWithRespData(it.data!!)
                }
        if (isLivePushActivity) {
            giftView.enableGrab = false
        }
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Stopping the subscription before destroying the view keeps later store emissions from
        // reaching a destroyed view.
        disposable?.dispose()
        giftView.destroy()
    }
}
