package com.ixdatia.android.arch.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * Each call asks the fragment's ViewModelProviders store for the instance keyed by the base
 * ViewModel class.
 */
class FragmentViewModelFactory constructor(private val fragment: Fragment) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return ViewModelProviders.of(fragment).get(ViewModel::class.java)
    }
}
