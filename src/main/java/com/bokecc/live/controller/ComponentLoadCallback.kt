/*
 * Turns a stream of library load states into progress text on a loading dialog and a single
 * yes-or-no outcome. Progress and success for index 1 go to one slot, every other nonzero index
 * goes to a second slot, and index 0 is ignored. An error, or success in both slots, dismisses the
 * dialog, disposes the subscription obtained lazily from the supplied function, and reports false
 * or true to the callback.
 */
package com.bokecc.live.controller

import android.widget.Toast
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.components.DynamicLibsComponent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 直播组件加载进度回调
 */
class ComponentLoadCallback(private val dialog: LoadingDialog,
                            private val callback: (Boolean) -> Unit,
                            private val subscription: () -> Disposable?
) : Consumer<DynamicLibsComponent.LibState> {

    /**
     * Percent per slot; 101 marks a finished slot, so it sits above any real percent.
     */
    private var mainProgress: Int = 0
    private var subProgress: Int = 0

    override fun accept(t: DynamicLibsComponent.LibState) {
        onComponentState(t)
    }

    fun onComponentState(state: DynamicLibsComponent.LibState) {
        when {
            state is DynamicLibsComponent.LibState.Error -> {
                dialog.dismiss()
                ToastUtil.getInstance().showToast3("组件下载失败，请重试", Toast.LENGTH_SHORT, true)
                callback.invoke(false)
                AutoDisposeUtils.dispose(subscription.invoke())
            }
            state is DynamicLibsComponent.LibState.Progress -> {
                if (state.index == 0) {
                    return
                }
                if (state.index == 1) {
                    mainProgress = state.percent
                } else {
                    subProgress = state.percent
                }
                // Integer average of both slots: main 60 and sub 40 shows 50%. A finished slot
                // counts as 101, so main done and sub 50 shows 75%.
                val percent = (mainProgress + subProgress) / 2
                dialog.setMessage("组件加载中$percent%")
            }
            state is DynamicLibsComponent.LibState.Success -> {
                if (state.index == 0) {
                    return
                }
                // 101 表示该组件已加载完成
                if (state.index == 1) {
                    mainProgress = 101
                } else {
                    subProgress = 101
                }
                if (mainProgress == 101 && subProgress == 101) {
                    if (state.fromCache) {
                        ToastUtil.getInstance().showToast4("直播组件加载成功", Toast.LENGTH_SHORT)
                    }
                    dialog.dismiss()
                    AutoDisposeUtils.dispose(subscription.invoke())
                    callback.invoke(true)
                }
            }
        }

    }
}
