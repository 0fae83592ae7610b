package com.ixdatia.android.arch.ktx

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Gives the ViewModel of the given class from the activity's store.
 */
class ActivityViewModelFactory constructor(private val activity: FragmentActivity, private val clazz: Class<out ViewModel>) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return ViewModelProviders.of(activity).get(clazz)
    }
}
