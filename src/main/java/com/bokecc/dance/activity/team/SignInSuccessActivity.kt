/*
 * Shows a sign-in result card built from a SignInModel passed in the intent, and lets the user
 * share or save an image of that card. onCreate runs initData and then initView: initData reads
 * the extras and starts the team share request, and initView binds the model to the views and
 * wires the buttons. The share button does nothing until that request succeeds and fills
 * mTeamSharedInfo and mShowBean. Saving captures a layout to a PNG in the public DCIM camera
 * folder and then hands the file to a media scanner connection so the new image gets indexed.
 */
package com.bokecc.dance.activity.team

import android.content.ComponentName
import android.content.Context
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.LinearLayout

import com.bokecc.basic.login.WeixinShareLogin
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.BitmapUtils
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.SignInModel
import com.ixdatia.datasdk.model.TeamShareInfo

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_sign_in_success.*

class SignInSuccessActivity : BaseActivity() {
    // Keeps the most recent scanner connection referenced while its scan runs; each save replaces
    // it with a new one.
    private var scanConnection: FileScanConnection? = null

    companion object {
        /**
         * Key for the serialized SignInModel that initData casts without a null check, so the
         * starting intent must supply it.
         */
        val extraKey = "signin"

        /** Result extra key for a TeamInfo, named as the other team pages read it. */
        val teamInfoKey = "teaminfo"
    }

    lateinit var mSignInModel: SignInModel
    lateinit var mTeamSharedInfo: TeamShareInfo
    // Lets the share click test the lateinit field without the
    // UninitializedPropertyAccessException a direct read would throw.
    fun isInitTeamShared() = ::mTeamSharedInfo.isInitialized

    // Assigned in the same success callback as mTeamSharedInfo, so whenever isInitTeamShared() is
    // true this field is set too.
    lateinit var mShowBean: TeamShareInfo.ShareListBean.ShowBean

    lateinit var mTeamId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_success)
        // Must run before initView, which reads mSignInModel straight away.
        initData()
        initView()
    }

    fun initData() {
        mSignInModel = intent.getSerializableExtra(extraKey) as SignInModel
        mTeamId = intent.getStringExtra("teamId")
        initShareInfo()
    }

    fun initShareInfo() {
        // With an empty team id or no logged-in user no request is made, and the share button
        // stays inert for the life of the screen.
        if (!TextUtils.isEmpty(mTeamId) && !TextUtils.isEmpty(AccountUtils.getUserId())) {
            ApiRequestHelper.getInstance()
                    .requestWithLoader(this, ApiRequestHelper.getBasicService2()
                            .getTeamShare(mTeamId), object : SimpleResponseCallback<TeamShareInfo>() {

                        override fun onSuccess(data: TeamShareInfo?, info: ResponseCallback.ResponseInfo?) {
                            // A null body leaves both lateinit fields unset, which keeps sharing
                            // disabled just as a failure does.
                            data?.let {
                                mTeamSharedInfo = it
                                mShowBean = mTeamSharedInfo.share_list.show
                            }
                        }

                        override fun onFailure(data: String?, code: Int) {
                            // Only shows the server message; the share fields stay unset.
                            ToastUtil.getInstance().showToastSafe(applicationContext, data)
                        }
                    })
        }
    }


    fun initView() {
        GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(mSignInModel.avatar), iv_avatar, R.drawable.default_round_head, R.drawable.default_round_head)
        GlideUtils.displayUrl(TextFormatUtils.addApiHost(mSignInModel.qr_code), iv_qr_code)
        tv_name.text = mSignInModel.name
        tv_team_name.text = mSignInModel.team_name
        tv_city_top.text = TextFormatUtils.formatCountLegacy(mSignInModel.city_top)
        tv_team_city.text = mSignInModel.city
        tv_sign_in_num.text = "${TextFormatUtils.formatCountLegacy(mSignInModel.sign_in_num)}天"
        tv_sign_time.text = mSignInModel.sign_time
        val today_top = mSignInModel.today_top
        // Index 2 is where the rank starts because "第 " is two characters; for today_top "12" the
        // text is "第 12 名" and the spans cover indices 2 to 4, which is "12".
        val sb = SpannableString("第 ${today_top} 名")
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.c_ff9800))
        // AbsoluteSizeSpan with an int takes pixels, so 36dp is converted for this screen first.
        val sizeSpan = AbsoluteSizeSpan(CommonUtils.dpToPx(this, 36f))
        val styleBold = StyleSpan(Typeface.BOLD)
        // highlight the rank number that follows the leading "第 "
        sb.setSpan(colorSpan, 2, today_top.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(sizeSpan, 2, today_top.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(styleBold, 2, today_top.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_today_top.text = sb


        iv_close.setOnClickListener { finish() }
        tv_share.setOnClickListener {
            if (isInitTeamShared()) {
                // The layout_share view is captured at click time, so the shared image matches
                // what is on screen.
                WeixinShareLogin.shareMiniProgram(this, "https://share.example/play.php?vid=1000000&utm_campaign=client_share&utm_source=app_android&utm_medium=wx_chat&utm_type=0&share_uid=1000000", mShowBean.share_title, "舞乐,咱百姓的舞台", BitmapUtils.captureView(findViewById<LinearLayout>(R.id.layout_share)), "", mTeamSharedInfo.play_share.meta_name, mTeamSharedInfo.play_share.page)
                StatUtils.countEvent(this, "DANCETEAM_CLOCKON_SHOW_CLICK")
            }
        }

        tv_save.setOnClickListener {
            // getBitmap returns an empty string when the view capture yields nothing, which
            // selects the failure toast below.
            val fileName = getBitmap(findViewById<LinearLayout>(R.id.layout_save_bitmap))
            if (!TextUtils.isEmpty(fileName)) ToastUtil.getInstance().showLongToast("图片保存到${fileName}") else ToastUtil.getInstance().showLongToast("图片保存失败,请重试")
            StatUtils.countEvent(this, "DANCETEAM_CLOCKON_SAVE_PICTURE_CLICK")
        }
    }

    // Returns the full path of the written PNG, or "" when captureView returns null, in which case
    // nothing is written or scanned.
    fun getBitmap(layout_share: View): String {
        val bitmap = BitmapUtils.captureView(layout_share)
        var fileName = ""
        bitmap?.let {
            val instance = Calendar.getInstance()
            // Calendar.MONTH is zero-based, so 1 is added. Year, month, day, hour, minute and
            // second form the name.
            fileName = (FileUtils2.getDcimCameraPublicDir() + "/" + instance.get(Calendar.YEAR) + "_" + (instance.get(Calendar.MONTH) + 1)
                    + "_" + instance.get(Calendar.DAY_OF_MONTH) + "_" + instance.get(Calendar.HOUR_OF_DAY) + "_" + instance.get(Calendar.MINUTE)
                    + "_" + instance.get(Calendar.SECOND) + ".png")
            val picFile = File(fileName)
            // Names only go down to the second, so two saves within the same second produce the
            // same path; the older file is removed before writing.
            if (picFile.exists()) {
                picFile.delete()
            }
            BitmapUtils.savePngToPath(fileName, it)
            // Declared before it is assigned so the client callback can refer to it and disconnect
            // once the scan completes.
            var conn: FileScanConnection? = null
            conn = FileScanConnection(applicationContext, object : MediaScannerConnection.MediaScannerConnectionClient {
                override fun onMediaScannerConnected() {}
                override fun onScanCompleted(path: String?, uri: Uri?) {
                    conn?.disconnect()
                }
            }, fileName)
            scanConnection = conn
            // connect is asynchronous; the scan itself starts in
            // FileScanConnection.onServiceConnected.
            scanConnection?.connect()
        }
        return fileName
    }

    // asks the media scanner to index the saved file once connected
    class FileScanConnection(context: Context, client: MediaScannerConnection.MediaScannerConnectionClient?, private val filePath: String) : MediaScannerConnection(context, client) {
        /**
         * scanFile can only be issued after the service is bound, which is why it is called here
         * and not right after connect.
         */
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            super.onServiceConnected(name, service)
            scanFile(filePath, "image/png")
        }

    }

}
