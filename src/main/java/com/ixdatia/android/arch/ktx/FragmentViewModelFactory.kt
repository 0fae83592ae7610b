package com.ixdatia.android.arch.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Each call asks the fragment's ViewModelProviders store for the instance of the given class.
 */
class FragmentViewModelFactory constructor(private val fragment: Fragment, private val clazz: Class<out ViewModel>) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return ViewModelProviders.of(fragment).get(clazz)
    }
}
