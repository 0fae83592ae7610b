/*
 * Function object returning the LiveVoteViewModel scoped to the given activity, so repeated calls
 * on one activity share one instance.
 */
package com.bokecc.live

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.bokecc.live.vm.LiveVoteViewModel

class LiveVoteViewModelProvider(private val activity: FragmentActivity) : () -> ViewModel {
    override fun invoke(): ViewModel = ViewModelProviders.of(activity).get(LiveVoteViewModel::class.java)
}
