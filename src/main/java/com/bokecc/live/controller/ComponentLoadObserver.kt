/*
 * Turns library load states into loading-dialog updates and one result callback. Error dismisses
 * the dialog, shows a toast, reports false and disposes the subscription; Progress writes the
 * percent into the dialog; Success dismisses, disposes and reports true. Progress and Success
 * states with index 0 are ignored. The subscription is read through a lambda because it may not
 * exist yet when this observer is built.
 */
package com.bokecc.live.controller

import android.widget.Toast
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.app.components.DynamicLibsComponent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ComponentLoadObserver(
    private val dialog: LoadingDialog,
    private val callback: (Boolean) -> Unit,
    private val disposable: () -> Disposable?
) : Consumer<DynamicLibsComponent.LibState> {

    private var progress = 0
    public override fun accept(state: DynamicLibsComponent.LibState?) {
        if (state is DynamicLibsComponent.LibState.Error) {
            dialog.dismiss()
            ToastUtil.getInstance().showToast3("组件下载失败，请重试", 0, true)
            callback(false)
            AutoDisposeUtils.dispose(disposable())
        } else if (state is DynamicLibsComponent.LibState.Progress) {
            // type 为 0 的组件不显示进度
            if (state.index == 0) return
            progress = state.percent
            dialog.setMessage("组件加载中${progress}%")
        } else if (state is DynamicLibsComponent.LibState.Success) {
            if (state.index == 0) return
            progress = 101
            if (progress == 101) {
                // The success toast appears only when the library came from cache.
                if (state.fromCache) ToastUtil.getInstance().showToast4("直播组件加载成功", Toast.LENGTH_SHORT)
                dialog.dismiss()
                AutoDisposeUtils.dispose(disposable())
                callback(true)
            }
        }
    }
}
