/*
 * Shows the course's WeChat account and QR code, read from the activity-scoped
 * LiveCourseViewModel, and lets the user copy the account, open WeChat, or long-press the QR image
 * to save it. onCreate binds every view from courseInfo and starts a looping finger animation;
 * onStart restarts it and onStop cancels it. A long press runs checkPermissionAndSave, which saves
 * at once if storage access is already held, or otherwise requests it and saves when a grant
 * arrives. saveQrCodeImage writes the displayed bitmap off the main thread and then registers the
 * file with the gallery.
 */
package com.bokecc.live.course

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.Gravity
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bokecc.basic.utils.AutoDisposeUtils
import com.bokecc.basic.utils.BitmapUtils
import com.bokecc.basic.utils.ClipboardUtil
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.basic.wechat.WeChatHelper
import com.bokecc.dance.R
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.components.PermissionComponent
import com.bokecc.dance.views.BoldTextView
import com.bokecc.dance.views.tdwidget.TDTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

class LiveCourseQrCodeDialog(val activity: FragmentActivity) : Dialog(activity, R.style.NewDialog) {

    /**
     * Scoped to the host activity, so this dialog reads the same courseInfo instance that the
     * activity and other dialogs on it use.
     */
    val viewModel by lazy { ViewModelProviders.of(activity)[LiveCourseViewModel::class.java] }
    /**
     * Shown only while a save is in progress; its title and message are set in onCreate.
     */
    private val saveProgressDialog by lazy {
        ProgressDialog(activity)
    }
    /**
     * Bound to the looper of the thread that constructs the dialog and used only for the delayed
     * toast.
     */
    private val handler = Handler()
    /**
     * Assigned only inside the window null check in onCreate, so onStart and onStop test
     * isInitialized before touching it.
     */
    private lateinit var fingerAnim: ObjectAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_course_qr_code)
        val window = window
        if (window != null) {
            val lp = window.attributes
            // Height -2 is WRAP_CONTENT and width -1 is MATCH_PARENT, so the dialog spans the
            // screen width and sizes its height to the content.
            lp.height = -2
            lp.width = -1
            lp.dimAmount = 0.55f
            window.setGravity(Gravity.CENTER)

            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            saveProgressDialog.setTitle("正在保存图片")
            saveProgressDialog.setMessage("请稍候")
            // courseInfo must be set before this dialog is created; if it is null, the !! operator
            // throws here.
            val courseInfo = viewModel.courseInfo!!
            findViewById<BoldTextView>(R.id.tv_wx_account).text = courseInfo.wx_code
            ImageLoader.loadUrlFromContext(context, TextFormatUtils.addApiHost(courseInfo.wx_code_pic)).into(findViewById<ImageView>(R.id.iv_qr_code))
            findViewById<ImageView>(R.id.iv_qr_code).setOnLongClickListener {
                // A cancelable progress dialog lets the user back out of the wait while a save
                // runs.
                saveProgressDialog.setCancelable(true)
                checkPermissionAndSave()
                true
            }
            findViewById<TDTextView>(R.id.tv_copy_wx).setOnClickListener {
                // If the clipboard doesn't already hold the account, the first tap copies it and
                // relabels the button; once it matches, a tap opens WeChat instead.
                if (ClipboardUtil.getText() != findViewById<BoldTextView>(R.id.tv_wx_account).text) {
                    ClipboardUtil.setText(findViewById<BoldTextView>(R.id.tv_wx_account).text)
                    findViewById<TDTextView>(R.id.tv_copy_wx).text = "已复制微信号，去微信加好友"
                } else {
                    // The toast is posted 2000 ms later, so it fires after openWeChat has already
                    // been called.
                    handler.postDelayed(Runnable { ToastUtil.getInstance().showToast3("客服微信号已复制!", 1, true) }, 2000)
                    WeChatHelper.openWeChat(context)
                }
            }
            // Sets the starting label from the clipboard, so reopening the dialog after a copy
            // shows the copied state at once.
            if (ClipboardUtil.getText() == findViewById<BoldTextView>(R.id.tv_wx_account).text) {
                findViewById<TDTextView>(R.id.tv_copy_wx).text = "已复制微信号，去微信加好友"
            } else {
                findViewById<TDTextView>(R.id.tv_copy_wx).text = "点击复制微信号"
            }
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.tv_tips_head).text = courseInfo.succ_tips_head
            findViewById<TDTextView>(R.id.tv_tips_title).text = courseInfo.succ_tips_title
            findViewById<TextView>(R.id.tv_tips_tail).text = courseInfo.succ_tips_tail

            // The offset comes from dpToPx(10f), so the swing scales with screen density.
            val maxHeight = ScreenUtils2.dpToPx(10f).toFloat()
            // The five keyframes take the finger down, back, up and back, and each of the four
            // legs gets 250 ms of the 1000 ms linear cycle.
            fingerAnim = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_finger), "translationY", 0f, maxHeight, 0f, -maxHeight, 0f)
            fingerAnim.duration = 1000
            fingerAnim.repeatCount = ValueAnimator.INFINITE
            fingerAnim.interpolator = LinearInterpolator()
            fingerAnim.repeatMode = ValueAnimator.RESTART
            fingerAnim.start()
        }
    }

    /**
     * Restarts the finger animation each time the dialog becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        if (this::fingerAnim.isInitialized) {
            fingerAnim.start()
        }
    }

    /**
     * Cancels the infinite animation when the dialog stops, so it doesn't keep running while
     * hidden.
     */
    override fun onStop() {
        super.onStop()
        if (this::fingerAnim.isInitialized) {
            fingerAnim.cancel()
        }
    }

    /**
     * Saves at once if storage permission is already held; otherwise it subscribes to permission
     * results before sending the request, so the outcome of that request reaches the subscriber.
     */
    private fun checkPermissionAndSave() {
        if (!AppComponents.permission
                        .hasStoragePermissions()) {
            var disposable: Disposable? = null

            // Only results that cover all storage permissions pass the filter; the subscription is
            // also tied to the activity's lifecycle through autoDispose.
            disposable = AppComponents.permission
                    .observeResults()
                    .filter { it.hasAllStorage() }
                    .`as`(AutoDisposeUtils.autoDispose(activity))
                    .subscribe {
                        // A grant saves the image and a denial shows a settings hint; either way
                        // the subscription disposes itself, so a later result can't trigger a
                        // second save.
                        if (it.isGranted()) {
                            saveQrCodeImage()
                            AutoDisposeUtils.dispose(disposable)
                        } else if (it.isDenied()) {
                            ToastUtil.getInstance().showToast5("请在手机设置中，允许舞乐访问您的存储权限。")
                            AutoDisposeUtils.dispose(disposable)
                        }
                    }
            AppComponents.permission
                    .requestPermissions(activity,
                            *PermissionComponent.storagePermissions)
        } else {
            saveQrCodeImage()
        }
    }

    private fun saveQrCodeImage() {
        // The name is the current time in milliseconds plus .png, inside the DCIM camera
        // directory.
        val path = FileUtils2.getDcimCameraDir() + System.currentTimeMillis() + ".png"
        if (FileUtils2.isFileExistsSafely(path)) {
            FileUtils2.deleteFileByPath(path)
        }

        // Only a BitmapDrawable yields a bitmap; if the image hasn't loaded or holds another
        // drawable type, the method returns before the progress dialog appears.
        val bitmap = ((findViewById<ImageView>(R.id.iv_qr_code).drawable) as? BitmapDrawable)?.bitmap
                ?: return
        saveProgressDialog.show()
        // The PNG is encoded on the computation scheduler and the result is handled on the main
        // thread, where UI and broadcast calls are made.
        Observable.fromCallable { BitmapUtils.savePngToFile(File(path), bitmap) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDisposeUtils.autoDispose(activity))
                .subscribe({
                    // On success the progress dialog closes, the file is inserted into MediaStore
                    // under its path, and a media-scanner broadcast is sent for the same file.
                    ToastUtil.getInstance().showToast5("已保存至相册")
                    saveProgressDialog.dismiss()
                    // 把文件插入到系统图库
                    MediaStore.Images.Media.insertImage(context.contentResolver, path, path, null)
                    // 通知图库更新
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(File(path))
                    context.sendBroadcast(intent)
                })
    }
}
