package com.ixdatia.android.arch.ktx

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

/**
 * The activity's ViewModel of type T, looked up on first use.
 */
inline fun <reified T : ViewModel> FragmentActivity.lazyViewModel(): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(T::class.java) }

/**
 * The fragment's ViewModel of type T, looked up on first use.
 */
inline fun <reified T : ViewModel> Fragment.lazyViewModel(): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(T::class.java) }
