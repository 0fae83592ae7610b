package com.bokecc.dance.album

import com.bokecc.dance.models.TDVideoModel
import com.ixdatia.android.arch.data.ObservableList
import io.reactivex.functions.Consumer

// Keeps the list observed without reacting to its changes
internal object IgnoreConsumer : Consumer<ObservableList.ListChange<TDVideoModel>> {
    /**
     * Intentionally empty: every list change is discarded.
     */
    override fun accept(t: ObservableList.ListChange<TDVideoModel>) {
    }
}
