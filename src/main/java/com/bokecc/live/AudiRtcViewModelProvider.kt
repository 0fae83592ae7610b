/*
 * Function object returning the AudiRtcViewModel scoped to the given activity, so repeated calls
 * on one activity get the same instance.
 */
package com.bokecc.live

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.bokecc.live.vm.AudiRtcViewModel

class AudiRtcViewModelProvider(private val activity: FragmentActivity) : () -> ViewModel {
    override fun invoke(): ViewModel = ViewModelProviders.of(activity).get(AudiRtcViewModel::class.java)
}
