/*
 * Function object returning the GiftViewModel scoped to the given activity, so repeated calls on
 * one activity share one instance.
 */
package com.bokecc.live

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.bokecc.live.vm.GiftViewModel

class GiftViewModelProvider(private val activity: FragmentActivity) : () -> ViewModel {
    override fun invoke(): ViewModel = ViewModelProviders.of(activity).get(GiftViewModel::class.java)
}
