/*
 * Builds AutoDispose converters that end an Rx subscription at a lifecycle event or when a View
 * detaches, and adds a dispose that accepts null. The extension functions hold the logic, and the
 * owner-argument functions below only forward to them, so Java and Kotlin callers get the same
 * scope.
 */
package com.bokecc.basic.utils

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.ViewScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.disposables.Disposable

object AutoDisposeUtils {
    /**
     * 释放Disposable
     */
    @JvmStatic
    fun dispose(disposable: Disposable?) {
        // Null or already disposed input is skipped, so repeated calls do nothing after the first.
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * With no fixed event, AndroidLifecycleScopeProvider ends the stream at the event that mirrors
     * the one current at subscribe time, such as onStop for a subscription made in onStart. Each
     * JvmName on these extensions keeps them from compiling to the same static signature as the
     * owner-argument function of the same name.
     */
    @JvmStatic
    @JvmName("autoDisposeExt")
    fun <T> LifecycleOwner.autoDispose(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))
    }

    @JvmStatic
    @JvmName("autoDisposeOnExt")
    fun <T> LifecycleOwner.autoDisposeOn(event:Lifecycle.Event = ON_DESTROY): AutoDisposeConverter<T> {
        return AndroidLifecycleScopeProvider.from(this,event).let {
            AutoDispose.autoDisposable<T>(it)
        }
    }

    /**
     * Disposes when the view is detached from its window.
     */
    @JvmStatic
    @JvmName("autoDisposeViewExt")
    fun <T>  View.autoDisposeView(): AutoDisposeConverter<T> {
        return this.viewScope().let {
            AutoDispose.autoDisposable<T>(it)
        }
    }

    private fun View.viewScope() = ViewScopeProvider.from(this)

    @JvmStatic
    fun <T> LifecycleOwner.autoDisposeOnDestroy(): AutoDisposeConverter<T> = autoDisposeOn(ON_DESTROY)

    // The same converters with the owner passed as an argument, the form most callers use.

    @JvmStatic
    fun <T> autoDispose(owner: LifecycleOwner): AutoDisposeConverter<T> = owner.autoDispose<T>()

    @JvmStatic
    @JvmOverloads
    fun <T> autoDisposeOn(owner: LifecycleOwner, event: Lifecycle.Event = ON_DESTROY): AutoDisposeConverter<T> =
        owner.autoDisposeOn<T>(event)

    @JvmStatic
    fun <T> autoDisposeView(view: View): AutoDisposeConverter<T> = view.autoDisposeView<T>()

    @JvmStatic
    fun <T> autoDisposable(owner: LifecycleOwner): AutoDisposeConverter<T> = owner.autoDispose<T>()

    @JvmStatic
    fun <T> bindLifecycle(owner: LifecycleOwner): AutoDisposeConverter<T> = owner.autoDispose<T>()

    @JvmStatic
    fun <T> bindActivityLifecycle(owner: LifecycleOwner): AutoDisposeConverter<T> = owner.autoDispose<T>()

    @JvmStatic
    fun <T> autoDisposeCompletable(owner: LifecycleOwner): AutoDisposeConverter<T> = owner.autoDispose<T>()
}
