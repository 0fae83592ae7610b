/*
 * Function object that returns the AuthorViewModel scoped to the given activity, so repeated calls
 * return the same instance while the activity's view model store is kept.
 */
package com.bokecc.live

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.bokecc.live.vm.AuthorViewModel

class AuthorViewModelLazy(private val activity: FragmentActivity) : ()-> ViewModel {
    override fun invoke(): ViewModel {
       return ViewModelProviders.of(activity).get(AuthorViewModel::class.java)
    }
}
