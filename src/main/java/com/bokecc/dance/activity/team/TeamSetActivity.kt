/*
 * Shows a team's settings screen and hands the edited team back to whoever opened it. onCreate
 * reads a TeamInfo, and a TeamShareInfo if one is present, from the launching intent and fills the
 * rows. Taps are routed to editors, sharing, ranking or a dissolve/leave dialog, and the is_admin
 * flag decides which rows respond. Results from other screens come back through onActivityResult.
 * Name and address changes are written into mTeamInfo, and a cropped image path starts a
 * compress-then-upload chain (uploadPhotoFile, then addTeamPhotos) whose response updates the
 * avatar and mTeamInfo.photo. finishWithResult returns the mutated mTeamInfo to the caller.
 */
package com.bokecc.dance.activity.team

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.login.ShareToFriendUtil
import com.bokecc.basic.permission.PermissionHelper
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ImageCompressor
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.AccountUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.CommonUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.GlideUtils
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.StatUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.image.ImageLoader
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.bokecc.dance.player.PlayerShareHelper
import com.ixdatia.datasdk.client.ProgressRequestBody
import com.ixdatia.datasdk.model.TeamInfo
import com.ixdatia.datasdk.model.TeamShareInfo
import com.ixdatia.datasdk.utils.FilePercent
import java.io.File

/**
 * Acts as its own click listener for every row registered in initView, and the fields below are
 * only meaningful after onCreate has run.
 */
class TeamSetActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "TeamSetActivity"
    /**
     * Comes from the required "teaminfo" extra and is mutated in place by name, address and photo
     * updates before being returned by finishWithResult.
     */
    lateinit var mTeamInfo: TeamInfo
    /**
     * Set only when the "shareinfo" extra exists, so shareTeam checks isInitialized before reading
     * it and otherwise falls back to the generic invite share.
     */
    lateinit var mTeamSharedInfo: TeamShareInfo
    lateinit var tvTitle: TextView
    /**
     * The temp file created by showImageChooser and handed to the photo source dialog, and read
     * back when the 200 result arrives.
     */
    private var cameraFile: File? = null
    /**
     * Set before asking for storage permission from the avatar row, so onRequestPermissionsResult
     * reopens the image chooser instead of updating location.
     */
    private var needUpdateLocation: Boolean = false
    /**
     * True only when is_admin is exactly the string "1", and it controls labels, arrow icons,
     * which rows react and which quit dialog appears.
     */
    private var isAdmin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_set)
        // Must be read before initHeaderView and initView because both use mTeamInfo, and isAdmin
        // is derived from it on the next line.
        mTeamInfo = intent.extras!!.get("teaminfo") as TeamInfo
        isAdmin = "1" == mTeamInfo.is_admin
        if (intent.getSerializableExtra("shareinfo") != null)
            mTeamSharedInfo = intent.getSerializableExtra("shareinfo") as TeamShareInfo
        initHeaderView()
        initView()
    }

    /**
     * Shows the back text instead of the arrow image, and that text returns the team info through
     * finishWithResult rather than a plain finish.
     */
    fun initHeaderView() {
        tvTitle = findViewById<View>(R.id.title) as TextView
        tvTitle.text = "更多"
        (findViewById<View>(R.id.tv_back) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.ivback) as ImageView).visibility = View.GONE
        findViewById<View>(R.id.tv_back).setOnClickListener {
            finishWithResult()
        }
    }

    /**
     * Admins get the dissolve label and arrows on the editable rows, while others get the leave
     * label and no arrows. Listeners are attached for everyone, and onClick then ignores non-admin
     * taps on the edit rows.
     */
    fun initView() {
        if (isAdmin) {
            (findViewById<View>(R.id.tv_dissolve_team) as TextView).text = "解散舞队"
            (findViewById<View>(R.id.iv_more_1) as ImageView).visibility = View.VISIBLE
            (findViewById<View>(R.id.iv_more_2) as ImageView).visibility = View.VISIBLE
            (findViewById<View>(R.id.iv_more_3) as ImageView).visibility = View.VISIBLE
        } else {
            (findViewById<View>(R.id.tv_dissolve_team) as TextView).text = "退出舞队"
            (findViewById<View>(R.id.iv_more_1) as ImageView).visibility = View.GONE
            (findViewById<View>(R.id.iv_more_2) as ImageView).visibility = View.GONE
            (findViewById<View>(R.id.iv_more_3) as ImageView).visibility = View.GONE
        }

        // The photo path is prefixed with the API host, and the same camera drawable serves as
        // both placeholder and error image.
        GlideUtils.displayUrlSizedRoundOriginal(TextFormatUtils.addApiHost(mTeamInfo.photo),
            findViewById<View>(R.id.avatar) as ImageView, R.drawable.xiangji_wodewudui, R.drawable.xiangji_wodewudui)
        (findViewById<View>(R.id.tvname) as TextView).text = mTeamInfo.name
        // An empty or null address shows the not-set label instead.
        if (TextUtils.isEmpty(mTeamInfo.address))
            (findViewById<View>(R.id.tv_team_site) as TextView).text = "未设置"
        else
            (findViewById<View>(R.id.tv_team_site) as TextView).text = mTeamInfo.address

        findViewById<View>(R.id.tv_dissolve_team).setOnClickListener(this)
        findViewById<View>(R.id.layout_team_nickname).setOnClickListener(this)
        findViewById<View>(R.id.layout_team_site).setOnClickListener(this)
        findViewById<View>(R.id.layout_avatar).setOnClickListener(this)
        findViewById<View>(R.id.layout_team_hot).setOnClickListener(this)
        findViewById<View>(R.id.tv_invite_team).setOnClickListener(this)
    }

    /**
     * The avatar and name rows check admin, then login, then a bound mobile number, in that order.
     * A user who is not logged in is sent to login, and one with no number gets a toast naming the
     * action and then the phone binding screen. The site row checks only admin, and the ranking,
     * quit and invite rows work for every user.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_avatar -> {
                if (!isAdmin)
                    return
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(applicationContext)
                } else if (TextUtils.isEmpty(AppPrefs.getMobileNo(applicationContext))) {
                    ToastUtil.getInstance().showToastSafe(currentActivity,
                        resources.getString(R.string.txt_bandphone1, "修改头像"))
                    IntentUtils.openBindPhoneNew(currentActivity, false, -1)
                } else {
                    // On API 23 and above without storage permission, the chooser waits for the
                    // permission result. Older versions, or a permission already granted, open it
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasStoragePermission(applicationContext)) {
                        needUpdateLocation = true
                        PermissionHelper.requestStoragePermission(currentActivity)
                    } else {
                        showImageChooser(R.string.prof_modify_avatar)
                    }
                }
            }
            R.id.layout_team_nickname -> {
                if (!isAdmin)
                    return
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin(applicationContext)
                } else if (TextUtils.isEmpty(AppPrefs.getMobileNo(applicationContext))) {
                    ToastUtil.getInstance().showToastSafe(currentActivity,
                        resources.getString(R.string.txt_bandphone1, "修改名称"))
                    IntentUtils.openBindPhoneNew(currentActivity, false, -1)
                } else {
                    IntentUtils.openEditNickName(currentActivity, mTeamInfo, false)
                }
            }
            R.id.layout_team_site -> {
                if (!isAdmin)
                    return
                IntentUtils.openAddressChange(currentActivity, mTeamInfo)
            }
            R.id.layout_team_hot -> {
                IntentUtils.openTeamRanking(currentActivity, mTeamInfo.teamid)
            }
            R.id.tv_dissolve_team -> {
                showQuitDialog()
            }
            R.id.tv_invite_team -> {
                shareTeam()
            }
        }
    }

    /**
     * A no-op negative button listener for the dissolve dialog, so that button only dismisses.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Admins confirm a dialog that calls dissolveTeam, and members confirm one that calls
     * removeMember for the current user id. On success both set RESULT_OK with no intent and
     * finish, and on failure they only toast the error message.
     */
    private fun showQuitDialog() {
        if (isAdmin) {
            DialogFactory.createListDialog(currentActivity, { dialog, which ->
                ApiRequestHelper.getInstance()
                    .requestWithLoader(currentActivity,
                        ApiRequestHelper.getBasicService2().dissolveTeam(mTeamInfo.teamid),
                        object : SimpleResponseCallback<Any>() {
                            override fun onSuccess(
                                data: Any?,
                                responseInfo: ResponseCallback.ResponseInfo?,
                            ) {
                                setResult(RESULT_OK)
                                finish()
                            }

                            override fun onFailure(errorMessage: String?, code: Int) {
                                ToastUtil.getInstance().showToast5(errorMessage)
                            }
                        })
            }, CancelClickListener, "请确认", "确定要解散舞队吗，舞队信息、上传的照片等也将一并删除，谨慎！", "忍痛解散",
                "取消", true, null)
        } else {
            DialogFactory.createGeneralDialog(currentActivity, { dialog, which ->
                ApiRequestHelper.getInstance()
                    .requestWithLoader(currentActivity,
                        ApiRequestHelper.getBasicService2()
                            .removeMember(mTeamInfo.teamid, AccountUtils.getUserId()),
                        object : SimpleResponseCallback<Any>() {
                            override fun onSuccess(
                                data: Any?,
                                responseInfo: ResponseCallback.ResponseInfo?,
                            ) {
                                ToastUtil.getInstance().showToast5(responseInfo!!.message)
                                setResult(RESULT_OK)
                                finish()
                            }

                            override fun onFailure(errorMessage: String?, code: Int) {
                                ToastUtil.getInstance().showToast5(errorMessage)
                            }
                        })
            }, null, "", "确定要退出舞队？", "确定", "取消")
        }
    }

    /**
     * With share info, it builds a ShareToFriendUtil from the share title text and picture, loads
     * a 100x100 center-cropped thumbnail and passes it, with meta and page, to the share callback.
     * Without share info, it shares the team photo with fixed invite texts through
     * IntentUtils.shareVideo. The invite event is counted in both cases.
     */
    private fun shareTeam() {
        if (this::mTeamSharedInfo.isInitialized) {
            val text = mTeamSharedInfo.share_list.team.share_title//分享的文字
            val share_title = "糖豆,咱百姓的舞台"//分享标题
            // The link is the team's share_url with the team id appended as a query, for example
            // share_url X and teamid 12 give X?teamid=12.
            var url = mTeamInfo.share_url + "?teamid=" + mTeamInfo.teamid//分享地址

            val image = TextFormatUtils.addApiHost(mTeamSharedInfo.share_list.team.share_pic)//分享pic
            val page = mTeamSharedInfo.play_share.page
            val meta = mTeamSharedInfo.play_share.meta_name
            // When the team share picture is empty, the app-wide share image from AppPrefs is used
            // instead.
            val imgUrl = if (TextUtils.isEmpty(image)) TextFormatUtils.addApiHost(AppPrefs.getShareImageUrl(this)) else image
            val shareUtil = ShareToFriendUtil(this@TeamSetActivity, null, 1, "4")
            shareUtil.setLiteParam("1")
            shareUtil.setVideoModel(null)
            shareUtil.setTrackInfo(null)
            shareUtil.setCropThumb(false)
            shareUtil.setShareInfoWithExtra(share_title, url, text, "", null)
            // The small-image URL is loaded with the host added, but it is passed to the callback
            // without that prefix.
            val smallImgUrl = TextFormatUtils.toSmallImageUrl(imgUrl)
            val thumbUrl = TextFormatUtils.addApiHost(smallImgUrl)
            ImageLoader.loadCenterCrop(this@TeamSetActivity, thumbUrl!!)
                .intoSizedCallback(PlayerShareHelper.ShareWithDataCallback(shareUtil, smallImgUrl,
                    meta, page), 100, 100)
        } else {
            IntentUtils.shareVideo(currentActivity, TextFormatUtils.addApiHost(mTeamInfo.photo),
                mTeamInfo.share_url + "?teamid=" + mTeamInfo.teamid, "加入舞队，一起学舞更方便！", "",
                "邀请您加入我的舞队[" + mTeamInfo.name + "]，一起享受舞蹈的快乐吧！", "邀请队员", 3, "4")
        }
        StatUtils.countEvent(this, "EVENT_GCW_WDINVITE")
    }

    /**
     * Stops with a toast if external storage is not mounted, and does nothing if no temp file can
     * be created. Otherwise the file is stored in cameraFile before the source dialog opens, so a
     * later camera result can find it.
     */
    private fun showImageChooser(title: Int) {
        if (!FileUtils2.isExternalStorageMounted()) {
            ToastUtil.getInstance().showToastRes(applicationContext, R.string.sdcard_not_available_image)
            return
        }
        val photoFile = FileUtils2.createTempImageFile()
        if (photoFile != null) {
            cameraFile = photoFile
            DialogFactory.showPhotoSourceDialog(currentActivity, cameraFile, title)
        }
    }

    /**
     * Only the first grant result is checked and requestCode is not looked at. Any granted request
     * either opens the chooser (flag set) or asks the application to update location.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (needUpdateLocation) {
                showImageChooser(R.string.prof_modify_avatar)
            } else {
                GlobalApplication.getGlobalApp().updateLocation()
            }
        }
    }

    /**
     * Branches match on request code and on data being present. The 201 and 200 branches both open
     * the crop screen with the image path, and the 207 branch uploads the path found in
     * EXTRA_CROP_IMAGE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == 201 && data != null -> {
                val uri = data.data
                if (uri != null) {
                    try {
                        var picPath: String?
                        if (!TextUtils.isEmpty(uri.authority)) {
                            val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA),
                                null, null, null) ?: return

                            // use closes the cursor whether or not a path is found.
                            picPath = cursor.use {
                                val column = it.getColumnIndex(MediaStore.Images.Media.DATA)
                                if (it.moveToFirst() && column >= 0) it.getString(column) else null
                            } ?: return
                        } else {
                            picPath = uri.path
                        }
                        CommonUtils.logDebug("gallery photo is $picPath")
                        IntentUtils.openCropImage(currentActivity, picPath, 1)
                    } catch (e: Exception) {
                        CommonUtils.logError(e)
                    }
                }
            }
            // This branch runs only when the camera returns RESULT_OK. It relies on cameraFile having
            // been set in showImageChooser.
            requestCode == 200 && resultCode == RESULT_OK -> {
                // If cameraFile is null, an empty path is logged and null is passed on to the crop
                // screen.
                val picPath: String = cameraFile?.absolutePath ?: ""
                CommonUtils.logDebug("camera photo is $picPath")
                IntentUtils.openCropImage(currentActivity, cameraFile?.absolutePath, 1)
            }
            requestCode == 207 && data != null -> {
                val imgPath = data.getStringExtra("EXTRA_CROP_IMAGE")
                // A missing or empty crop path skips the upload entirely.
                if (!TextUtils.isEmpty(imgPath)) {
                    CommonUtils.logDebug("updatePicture photo is $imgPath")
                    uploadPhotoFile(File(imgPath!!))
                }
            }
            requestCode == 214 && data != null -> {
                val teamname = data.getStringExtra("teamname")
                // An empty name, or one that isFans-id-shaped by isIxdatiaFansId, shows a prompt
                // and leaves mTeamInfo.name unchanged.
                if (TextUtils.isEmpty(teamname)) {
                    (findViewById<View>(R.id.tvname) as TextView).text = "请填写舞队名称"
                } else if (TextFormatUtils.isIxdatiaFansId(teamname)) {
                    (findViewById<View>(R.id.tvname) as TextView).text = "请填写舞队名称"
                } else {
                    (findViewById<View>(R.id.tvname) as TextView).text = teamname
                    mTeamInfo.name = teamname
                }
            }
            requestCode == 216 && data != null -> {
                val address = data.getStringExtra("address")
                Log.i("NEWHTTP", address)
                // An empty address shows a prompt and keeps the previous mTeamInfo.address.
                if (TextUtils.isEmpty(address)) {
                    (findViewById<View>(R.id.tv_team_site) as TextView).text = "请填写舞队场地"
                } else {
                    (findViewById<View>(R.id.tv_team_site) as TextView).text = address
                    mTeamInfo.address = address
                }
            }
        }
        // Called after local handling so the base class also sees every result, including the
        // handled ones.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Holds upload progress state. mTempPercent is the summed share of finished files,
     * mTotalProgress the latest overall percent, mFilePercents the files with their shares, and
     * lastFileIndex the last index that advanced mTempPercent.
     */
    internal var mTempPercent = 0f
    internal var mTotalProgress = 0
    internal var mFilePercents: MutableList<FilePercent> = ArrayList()
    private var lastFileIndex = -1
    /**
     * Resets the progress state and uploads one file carrying the whole share (1f), so overall
     * progress equals that file's own percent: p = 45 gives (0 + 1 * 45 / 100) * 100 = 45. The
     * file first goes through ImageCompressor with 2600000 as its second argument. A progress
     * dialog is shown between onStart and onFinished, and an empty result list skips the upload.
     */
    private fun uploadPhotoFile(photoFile: File) {
        if (TextUtils.isEmpty(photoFile.absolutePath)) return
        val filePercent = FilePercent()
        filePercent.mFile = photoFile
        filePercent.mPercent = 1f
        mFilePercents.clear()
        mTempPercent = 0f
        lastFileIndex = -1
        mFilePercents.add(filePercent)
        val imageCompressor = ImageCompressor(currentActivity, 2600000)
        imageCompressor.compress(mFilePercents, object : ImageCompressor.CompressCallback {
            override fun onStart() {
                progressDialogShow("处理中")
            }

            override fun onFinished(files: List<FilePercent>) {
                progressDialogHide()
                if (files.isNotEmpty()) {
                    addTeamPhotos(files)
                }
            }
        })

    }

    /**
     * Builds upload parts from the compressed files, with progress callbacks feeding
     * calculateTotalProgress, and sends them with addTeamPhoto for this team. On success the
     * returned pic is shown and stored as mTeamInfo.photo, which finishWithResult later returns.
     */
    private fun addTeamPhotos(files: List<FilePercent>) {
        ApiRequestHelper.getInstance().requestWithLoader(this,
            ApiRequestHelper.getBasicService2()
                .addTeamPhoto(
                    mTeamInfo.teamid, ApiRequestHelper.buildUploadParts(
                        files, object : ProgressRequestBody.UploadCallbacks {
                            override fun onProgressUpdate(percentage: Int, index: Int) {
                                mTotalProgress = calculateTotalProgress(percentage, index)
                                AppLogger.info(TAG, "  p :$mTempPercent--index :$index -- onProgressUpdate:$percentage-- mTotalProgress : $mTotalProgress")
                            }

                            override fun onUploadError() {
                                AppLogger.info(TAG, "onUploadError")
                            }

                            override fun onUploadFinish(index: Int) {
                                // Only the finish of the last file in the list is logged.
                                if (index == files.size - 1) {
                                    AppLogger.info(TAG, "onUploadFinish")
                                }
                            }
                        })
                ),
            object : SimpleResponseCallback<TeamInfo>() {
                override fun onSuccess(data: TeamInfo?, responseInfo: ResponseCallback.ResponseInfo?) {
                    updateTeamPhoto(data, responseInfo)
                }

                private fun updateTeamPhoto(
                    data: TeamInfo?,
                    responseInfo: ResponseCallback.ResponseInfo?,
                ) {
                    // The avatar is redrawn only for a non-empty pic, but mTeamInfo.photo is
                    // overwritten with whatever pic holds.
                    if (!TextUtils.isEmpty(data!!.pic)) {
                        GlideUtils.displayUrlSizedRoundOriginal(TextFormatUtils.addApiHost(data.pic),
                            findViewById<View>(R.id.avatar) as ImageView,
                            R.drawable.xiangji_wodewudui,
                            R.drawable.xiangji_wodewudui)
                    }
                    mTeamInfo.photo = data.pic
                }

                override fun onFailure(errorMessage: String?, code: Int) {
                    ToastUtil.getInstance().showToast5(errorMessage)
                }
            })
    }

    private fun calculateTotalProgress(p: Int, index: Int): Int {
        // The percentage is computed from mTempPercent after this call adds the
        // previous file's share. Example: mTempPercent 0.5, current file share 0.5, p = 60 gives
        // (0.5 + 0.5 * 60 / 100) * 100 = 80.
        // once a new file starts uploading, the previous file counts as complete
        if (lastFileIndex != index && index != 0) {
            lastFileIndex = index
            mTempPercent += mFilePercents[index - 1].mPercent
        }
        return ((mTempPercent + filePercentOf(index) * p / 100f) * 100).toInt()
    }

    /**
     * The index from the upload callback must be within mFilePercents and follow the order of the
     * list passed to buildUploadParts, otherwise the lookup throws.
     */
    private fun filePercentOf(index: Int): Float = mFilePercents[index].mPercent

    /**
     * Also routes through finishWithResult, which sets the team info result with code 222 on this
     * path too.
     */
    override fun onDestroy() {
        super.onDestroy()
        finishWithResult()
    }

    /**
     * Sets the team info result before the default back handling runs.
     */
    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    /**
     * Returns the possibly edited mTeamInfo under "teaminfo" with result code 222, then finishes.
     */
    private fun finishWithResult() {
        val intent1 = Intent()
        intent1.putExtra("teaminfo", mTeamInfo)
        setResult(222, intent1)
        finish()
    }
}
