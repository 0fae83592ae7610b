/*
 * Adapts an activity and a ViewModel class into a function that fetches that class's instance from
 * the activity's ViewModelProviders store on every call.
 */
package com.ixdatia.android.arch.ktx

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

class ActivityViewModelFactory constructor(private val activity: FragmentActivity, private val clazz: Class<out ViewModel>) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return ViewModelProviders.of(activity).get(clazz)
    }
}
