package com.ixdatia.android.arch.ktx

import androidx.annotation.RestrictTo

/**
 * [ViewModelLazy]未初始化的值
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object UnsetMarker
