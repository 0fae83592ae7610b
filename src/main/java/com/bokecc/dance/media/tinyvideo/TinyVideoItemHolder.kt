/*
 * Base holder for TDVideoModel items that keeps the currently bound model, readable through three
 * accessors but changed only by bind.
 */
package com.bokecc.dance.media.tinyvideo

import android.view.View
import com.bokecc.dance.models.TDVideoModel

/**
 * 视频条目Holder基类
 */
abstract class TinyVideoItemHolder(view: View): BaseViewHolder<TDVideoModel>(view) {
    var videoModel: TDVideoModel? = null
        private set
    protected val model: TDVideoModel?
        @JvmName("currentModel") get() = videoModel
    protected fun getModel(): TDVideoModel? = videoModel

    override fun bind(model: TDVideoModel, position: Int) {
        // Clears the previous item's state first.
        recycle()
        videoModel = model
    }
}
