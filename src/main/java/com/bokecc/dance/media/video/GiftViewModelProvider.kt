/*
 * Returns the GiftViewModel scoped to the given activity, so repeated calls for one activity share
 * a single instance.
 */
package com.bokecc.dance.media.video

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.bokecc.dance.player.vm.GiftViewModel

class GiftViewModelProvider(private val activity: FragmentActivity) : () -> ViewModel {

    override fun invoke(): ViewModel {
        return ViewModelProviders.of(activity).get(GiftViewModel::class.java)
    }

}
