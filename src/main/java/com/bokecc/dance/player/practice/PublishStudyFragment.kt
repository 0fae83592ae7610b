/*
 * A bottom sheet where the user answers an exercise with text and, optionally, a video draft, then
 * submits the answer. Arguments from newInstance fill content, uid, eid and vid. EventBus events
 * attach a draft and its cover while the view exists, which is why registration happens in
 * onCreateView. Sending posts the answer first. Only when a draft was attached does success start
 * the upload chain: a policy check, a network check, binding UploadService through the host
 * DancePlayActivity, fetching an upload policy, and finally starting the service with the returned
 * aid. The binder and connection are stored on the host activity, so a later bind reuses them.
 */
package com.bokecc.dance.player.practice

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.dialog.DialogFactory
import com.bokecc.basic.dialog.LoadingDialog
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.rpc.ResponseCallback
import com.bokecc.basic.rpc.SimpleResponseCallback
import com.bokecc.basic.utils.ActivityUtils
import com.bokecc.basic.utils.AppLogger
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.MaxLengthInputFilter
import com.bokecc.basic.utils.RxBus
import com.bokecc.basic.utils.ScreenUtils
import com.bokecc.basic.utils.ScreenUtils2
import com.bokecc.basic.utils.ToastUtil
import com.bokecc.basic.utils.net.NetWorkHelper
import com.bokecc.dance.R
import com.bokecc.dance.analytics.AppLogData
import com.bokecc.dance.app.AppComponents
import com.bokecc.dance.app.AppConstants
import com.bokecc.dance.models.event.EventPublishStudy
import com.bokecc.dance.models.event.EventPublishStudyCover
import com.bokecc.dance.models.rxbusevent.StudyPublishSucessEvent
import com.bokecc.dance.player.DancePlayActivity
import com.bokecc.dance.sdk.TransferInfoStore
import com.bokecc.dance.sdk.UploadInfo
import com.bokecc.dance.sdk.UploadService
import com.bokecc.dance.serverlog.EventLog
import com.bokecc.tinyvideo.model.DraftsVideoConfig
import com.bokecc.upload.PolicyManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper
import com.ixdatia.datasdk.model.AnswerReplyModel
import com.ixdatia.datasdk.model.BaseModel
import com.ixdatia.datasdk.model.PolicyModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import com.ixdatia.recorder.entry.TDMediaInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PublishStudyFragment : BottomSheetDialogFragment() {
    companion object Factory{
        /**
         * The map is stored as a Serializable under "param". parseArguments reads only content,
         * uid, eid and vid, converting each with toString, and ignores any other keys.
         */
        fun newInstance(map: HashMap<String, *>): PublishStudyFragment{
            val pickerFragment = PublishStudyFragment()
            val bundle = Bundle()
            bundle.putSerializable("param", map)
            pickerFragment.arguments = bundle
            return pickerFragment
        }
    }
    /**
     * Built lazily on the first submit, using the activity the fragment is attached to at that
     * moment.
     */
    private val progressDialog: LoadingDialog by lazy {
        LoadingDialog(activity, 1)
    }

    /**
     * Set in the dialog's show listener. While it is still null, collapse does nothing.
     */
    var behavior: BottomSheetBehavior<View>? = null
    var aid: String? = null
    /**
     * Non-null means the answer carries a video. setDraftconfig sets it and the delete button
     * clears it. It decides the send-click log type, whether PolicyManager is consulted before
     * submitting, and the tag that triggers an upload after success.
     */
    var draftsConfig: DraftsVideoConfig? = null
    var configName: String? = null
    var videoPath: String? = null
    private var policyModel: PolicyModel? = null
    private var mediaInfo: TDMediaInfo? = null
    /**
     * Written only from the "vid" argument and stays empty when that key is absent. It is passed
     * as the extra on the event logs.
     */
    var vid: String = ""
        private set
    /**
     * Resolved in onAttach and used for navigation, dialogs and service binding. Features specific
     * to DancePlayActivity run only through as? casts, so they are skipped for any other host.
     */
    private var hostActivity: Activity? = null
    /**
     * Either copied from the host activity or set in onServiceConnected. While it is null,
     * isUploadingTask reports no running upload.
     */
    private var uploadBinder: UploadService.UploadBinder? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = ActivityUtils.getActivity(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Unregistered in onDestroyView, so the @Subscribe handlers, which call requireView, only
        // run while the view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_publish_study_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindContent shows the content parsed here, so parsing must come first.
        parseArguments()
        initListeners(view)
        bindContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private var content = ""

    private var uid = ""

    private var eid = ""

    private fun parseArguments() {
        arguments?.let {
            // newInstance always stores a HashMap under this key. Values missing from the map
            // leave the field defaults (empty strings) untouched.
            val map = it.getSerializable("param") as HashMap<*, *>
            map["content"]?.let { content = it.toString() }
            map["uid"]?.let { uid = it.toString() }
            map["eid"]?.let { eid = it.toString() }
            map["vid"]?.let { vid = it.toString() }
            AppLogger.info("tag---", content)
        }
    }

    /**
     * Each handler looks its views up again with requireView when it runs. The method is called
     * from onViewCreated, where requireView already returns the inflated layout.
     */
    fun initListeners(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            collapse()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_upload_video).setOnClickListener {
            // The running-upload check happens only when the host already holds a service
            // connection. Without one, the recorder opens without checking.
            if ((hostActivity as? DancePlayActivity)?.uploadServiceConnection != null) {
                uploadBinder = (hostActivity as? DancePlayActivity)?.uploadBinder
                if (isUploadingTask()) {
                    ToastUtil.getInstance().showToast5("有上传任务进行中，请稍后再试")
                    return@setOnClickListener
                }
            }
            // 跳转到上传视频页面 设置type为upload limits为限制tinyvideo 和 upload
            EventLog.reportEventWithExtra("e_interactive_exercises_answer_shoot_click", vid)
            // Extras for the recorder: upload type, the allowed sources, a "publish_study" marker
            // and source "8".
            val maps = HashMap<String, Any>()
            maps["type"] = "upload"
            maps["limits"] = "upload,tinyvideo"
            maps["extras"] = "publish_study"
            maps["from"] = "8"
            IntentUtils.openVideoRecord(hostActivity, maps)
        }
        //打开上传协议页面
        requireView().findViewById<TextView>(R.id.tv_upload_protocal).setOnClickListener {
            IntentUtils.openWebViewWithTitle(
                hostActivity,
                null,
                "https://share.example/about/3.html",
                null
            )
        }
        // 限制文本最大长度为300
        requireView().findViewById<EditText>(R.id.edt_answer).filters = arrayOf<InputFilter>(MaxLengthInputFilter(300))
        // 给发表按钮添加点击事件 tv_send
        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // Logged before validation, so every tap is counted, including rejected ones. The type
            // is "2" with a video draft and "1" without.
            EventLog.reportEventWithTypeExtra("e_interactive_exercises_answer_send_click", if (draftsConfig != null) "2" else "1", vid)
            val text = requireView().findViewById<EditText>(R.id.edt_answer).text
            // Checks run in order: empty, then fewer than 5 characters after trim, then the
            // protocol box unchecked. For example, "  ab  " is not empty but trims to 2, so the
            // second toast shows. The unchecked case also reveals the star next to the protocol
            // box.
            if (TextUtils.isEmpty(text.toString())) {
                ToastUtil.getInstance().showToast5("请输入回答的内容")
            } else if (text.toString().trim().length < 5) {
                ToastUtil.getInstance().showToast5("输入文字不能少于5个字哦")
            } else if (!requireView().findViewById<CheckBox>(R.id.chk_protocal).isChecked) {
                requireView().findViewById<TextView>(R.id.tv_protocal_star).visibility = View.VISIBLE
                ToastUtil.getInstance().showToast5("请勾选同意内容上传协议")
            } else {
                // With no draft, the answer is submitted here. With a draft, checkUploadable
                // returning true leaves the submission to the listener passed to it; returning
                // false submits here.
                if (draftsConfig == null ||
                    !PolicyManager.checkUploadable(hostActivity,
                        DialogInterface.OnClickListener { _, _ ->
                            submitAnswer(text.toString())
                        },null)
                ) {
                    submitAnswer(text.toString())
                }
                AppLogger.info(TAG, "initView: --- " + JsonHelper.getInstance().toJson(draftsConfig))
            }
        }


        // Only recolours the send button: grey below 5 trimmed characters, dark at 5 or more. The
        // button stays clickable, and the click handler repeats the length check.
        requireView().findViewById<EditText>(R.id.edt_answer).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (it.toString().trim().length < 5) {
                        requireView().findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#999999"))
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_send).setTextColor(Color.parseColor("#333333"))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Both cover labels open the same screen. showCover decides which one is visible, based on
        // the cover's orientation.
        requireView().findViewById<TextView>(R.id.tv_select_pic_heigh).setOnClickListener {
            openVideoPicker()
        }
        requireView().findViewById<TextView>(R.id.tv_select_pic_width).setOnClickListener {
            openVideoPicker()
        }
        // Resets the sheet to the empty "add video" state and drops the draft, media info and
        // config name. The next send is therefore text-only and no upload follows.
        requireView().findViewById<TextView>(R.id.tv_video_delete).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_cover_width).setImageResource(R.drawable.shape_fff5f5f5_r4)
            requireView().findViewById<ImageView>(R.id.iv_cover_width).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_cover_heigh).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_select_pic_heigh).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_select_pic_width).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_video_delete).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_add_video).visibility = View.VISIBLE
            configName = null
            draftsConfig = null
            mediaInfo = null

            // Files are removed only when the path is inside the hidden drafts directory and
            // exists. The cover and config paths are derived by swapping the extension, e.g. x.mp4
            // becomes x.jpg and x.txt. In any other case videoPath stays set.
            videoPath?.let {
                if (it.contains(FileUtils2.getHiddenDraftsDir())) {
                    if (FileUtils2.isPathExisting(it)) {
                        // 删除草稿目录下的视频及其封面、配置文件
                        FileUtils2.deleteFileByPath(it)
                        FileUtils2.deleteFileByPath(it.replace(".mp4", ".jpg"))
                        FileUtils2.deleteFileByPath(it.replace(".mp4", ".txt"))
                        videoPath = null
                    }
                }
            }
        }
    }

    fun bindContent() {
        requireView().findViewById<TextView>(R.id.tv_content).text = content
    }

    /**
     * Hands the current path, config name and, only when a draft exists, its video type to the
     * cover screen. isFromDraft is always false here.
     */
    fun openVideoPicker() {
        val bundle = Bundle()
        bundle.putString("videoPath", videoPath)
        draftsConfig?.let { bundle.putInt("videoType", it.getVideoType()) }
        bundle.putString("configName", configName)
        bundle.putBoolean("isFromDraft", false)
        IntentUtils.openVideoCover(hostActivity, bundle)
    }

    /**
     * Hides the sheet through its behavior rather than dismissing the fragment. This works because
     * the show listener sets isHideable to true.
     */
    private fun collapse() {
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The bottom sheet view and its behavior exist only once the dialog is shown, so they are
        // configured here. Fixing the height and expanding the sheet shows the whole form at once,
        // and isHideable allows collapse to hide it.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)  //获取到BottomSheet控件
            if (bottomSheet != null) {
                behavior = BottomSheetBehavior.from(bottomSheet)
                adjustSheetHeight(bottomSheet)
                behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                behavior?.isHideable = true
            }
        }
        return dialog
    }

    private fun adjustSheetHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        // For example, a 2000 px screen gives an 1800 px sheet; toInt truncates any fraction.
        layoutParams.height = (ScreenUtils.getScreenHeight(activity) * 0.9).toInt()
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Stops the loading dialog from being shown a second time when submitAnswer runs again before
     * a callback arrives. Both callbacks reset it.
     */
    private var isSubmitting = false

    private fun submitAnswer(text: String) {
        // Disabled to block repeat sends while the request runs. It is re-enabled only on failure,
        // since success hides the sheet.
        requireView().findViewById<TextView>(R.id.tv_send).isEnabled = false
        val map = HashMapReplaceNull<String, Any?>()
        // Captured when the answer is submitted: 1 with a video draft, 0 without. The success
        // callback uses this captured value, not the draft state at response time.
        var tag = if (draftsConfig != null) 1 else 0
        map.put("vid", tag)
        map.put("uid", uid)
        map.put("eid", eid)
        map.put("text", text)
        if (!isSubmitting) {
            progressDialog.show()
        }
        isSubmitting = true
        ApiRequestHelper.getInstance().requestWithLoader(null,
            ApiRequestHelper.getBasicService2().video_exercise_answer(map),
            object : SimpleResponseCallback<AnswerReplyModel>() {

                // For a video answer, stores the returned aid so startUploadService can put it on
                // the intent, then starts the upload chain. The answer is thus published before
                // its video uploads. StudyPublishSucessEvent is posted on RxBus in both cases, and
                // the sheet hides.
                override fun onSuccess(model: AnswerReplyModel?, info: ResponseCallback.ResponseInfo?) {
                    ToastUtil.getInstance().showToast5("发布成功")
                    progressDialog.dismiss()
                    isSubmitting = false
                    //回答为视频的情况，接口返回后上传视频
                    if (tag == 1) {
                        aid = model?.aid
                        uploadVideo()
                    }
                    RxBus.getBusLazy().post(StudyPublishSucessEvent())
                    collapse()

                }

                // Re-enables sending so the user can retry, and shows the server's message as
                // given.
                override fun onFailure(message: String?, code: Int) {
                    requireView().findViewById<TextView>(R.id.tv_send).isEnabled = true
                    ToastUtil.getInstance().showToast5(message)
                    progressDialog.dismiss()
                    isSubmitting = false
                }
            })
    }

    /**
     * Ignored when no draft is attached or the path is empty. Otherwise the path and title go onto
     * the draft, which startUploadService reads later, and the preview is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectCover(cover: EventPublishStudyCover) {
        if (draftsConfig != null) {
            // 判断封面路径是否为空
            if (!cover.coverpath.isNullOrEmpty())  {
                draftsConfig?.coverPath = cover.coverpath
                draftsConfig?.coverTitle = cover.covertitle
                showCover(draftsConfig?.coverPath)
            }
        }

    }

    //判断是否存在上传任务
    private fun isUploadingTask(): Boolean {
        // An upload counts as running only while both the upload and the task report unfinished.
        // If either reports finished, or no binder is known, the result is false.
        uploadBinder ?: return false
        if (!uploadBinder!!.isUploadFinished() && !uploadBinder!!.isTaskFinished()) {
            return true
        }
        return false
    }

    /**
     * As in the send handler, a true result from checkUploadable leaves the continuation to its
     * listener, while false continues here. Either way, the network check comes before the upload.
     */
    fun uploadVideo() {
        val tag = PolicyManager.checkUploadable(hostActivity,
            DialogInterface.OnClickListener { _, _ ->
                checkNetworkType()
            })
        if (!tag) {
            checkNetworkType()
        }


    }

    /**
     * Types "2G", "3G", "4G" and "UNKNOWN" ask for confirmation first; the cancel button uses
     * ClickTrackListener, so cancelling just closes the dialog. Any other reported type uploads at
     * once. With no network, a toast shows and nothing else happens.
     */
    private fun checkNetworkType() {
        if (NetWorkHelper.isNetworkAvailable(hostActivity?.applicationContext)) {
            val networkType: String? = NetWorkHelper.getNetworkType(hostActivity)
            when (networkType) {
                "2G", "3G", "4G", "UNKNOWN" -> {
                    DialogFactory.createGeneralDialog(
                        hostActivity,
                        ClickTrackListener,
                        DialogInterface.OnClickListener { _, _ ->
                            startUpload()
                        },
                        "",
                        "您不在wifi网络下, 确定上传吗?",
                        "取消",
                        "现在上传"
                    )
                }
                else -> {
                    startUpload()
                }
            }
        } else {
            ToastUtil.getInstance().showToastSafe(hostActivity,
                "网络不可用!")
        }
    }

    /**
     * Records acceptance of the upload protocol before binding. The host's upload timer starts
     * right away, whether or not the later policy request succeeds.
     */
    private fun startUpload() {
        AppPrefs.setUploadProtocal(hostActivity, true)
        bindUploadService()
        (hostActivity as? DancePlayActivity)?.apply {
            startUploadTimer()
        }
    }

    /**
     * On success, the loaded policy goes to uploadWithPolicy. On failure, the request details are
     * logged and any message is shown. Both callbacks stop early when the host activity is
     * finishing.
     */
    private fun requestUploadPolicy() {
        val policyManager = PolicyManager()
        policyManager.setPolicyListener(object : PolicyManager.PolicyListener {
            override fun onPolicyLoaded(result: BaseModel<PolicyModel>) {
                if (ScreenUtils2.isActivityFinishing(hostActivity)) {
                    return
                }
                policyModel = result.datas
                uploadWithPolicy(policyModel!!)
            }

            override fun onPolicyFailed(
                ctype: String?,
                mp3id: String?,
                param: Map<String, Any>?,
                message: String?,
            ) {
                val event =
                    AppLogData()
                event.put("ctype", ctype)
                event.put("mp3id", mp3id)
                event.put("param", param)
                event.put("error_message", message)
                AppComponents.log.logMap("video_upload_policy", event.getDurations())
                if (ScreenUtils2.isActivityFinishing(hostActivity)) {
                    return
                }
                if (message != null) {
                    ToastUtil.getInstance().showToast5(message)
                }
            }

            override fun isUploading(): Boolean {
                return isUploadingTask()

            }
        })
        // An anonymous HashMap filled in its init block. Without mediaInfo (no existing video file
        // in setDraftconfig), the map is empty.
        val param = object : java.util.HashMap<String, Any>() {
            init {
                mediaInfo?.let {
                    put("duration", it.vDuration)
                    put("video_bitrate", it.vBitRate)
                    put("video_fbitrate", it.vFrameRate)
                    put("p_width", it.vWidth)
                    put("p_height", it.vHeight)
                    put("rotate", it.vRotateAngle)
                    put("transcode", 2)
                }
            }
        }
        AppLogger.info(
            TAG,
            "getVideoUploadPolicy: videoType = " + draftsConfig?.videoType + " -- " + param.toString() + " --- " + JsonHelper.getInstance().toJson(
                param
            )
        )
        // Maps the draft's video type to the type code sent with the policy request. A null or
        // unlisted type falls back to "10", the same code as type 3; for example, type 2 gives
        // "1".
        val vtype = when (draftsConfig?.videoType) {
            3 -> "10"
            4 -> "12"
            5 -> "15"
            6 -> "16"
            1 -> "8"
            2 -> "1"
            else -> "10"
        }
        policyManager.requestPolicy(vtype, null, param)
    }

    private fun uploadWithPolicy(policy: PolicyModel) {
        // Reads the fragment's videoPath at the moment the policy arrives.
        startUploadService(videoPath!!, policy)
    }

    private fun startUploadService(videoPath: String, policy: PolicyModel) {
        if (TextUtils.isEmpty(videoPath)) {
            return
        }
        // The draft's cover is used if its file exists. Otherwise the path is the drafts directory
        // plus configName plus ".jpg", and any file already there is deleted first.
        val coverPath: String = if (FileUtils2.isFileExistsSafely(draftsConfig?.coverPath)) {
            draftsConfig?.coverPath.toString()
        } else {
            val result: String =
                FileUtils2.getHiddenDraftsDir() + configName + ".jpg"
            if (FileUtils2.isFileExistsSafely(result)) {
                FileUtils2.deleteFileByPath(result)
            }
            result
        }
        var uploadId: String? = null
        try {
            // The id is "U_" followed by the current milliseconds. It is registered in
            // TransferInfoStore before the service starts. An exception here is printed, and
            // uploadId may then stay null.
            uploadId = "U_" + System.currentTimeMillis().toString()
            val uploadInfo = com.bokecc.sdk.mobile.upload.VideoInfo()
            uploadInfo.setTitle("")
            uploadInfo.setPath(videoPath)
            uploadInfo.setCoverPath(coverPath)
            TransferInfoStore.getInstance()
                .addUploadInfo(
                    UploadInfo(uploadId,
                        uploadInfo,
                        100,
                        0,
                        null)
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 开启服务上传
        if (uploadBinder != null) {
            // The service starts only when both binder flags report finished and an id exists;
            // otherwise nothing happens and no message shows. All extras, and startService itself,
            // sit inside the draft's let block, so without a draft nothing starts.
            if (uploadBinder!!.isUploadFinished() &&
                uploadBinder!!.isTaskFinished() && !TextUtils.isEmpty(uploadId)
            ) {
                val intent = Intent(hostActivity!!.applicationContext,
                    UploadService::class.java)
                intent.putExtra("filePath", videoPath)
                intent.putExtra("uploadId", uploadId)
                draftsConfig?.let {
                    // The music tag and music id come from the draft's own fields first and fall
                    // back to its mp3Model.
                    if (!it.mp3name.isNullOrEmpty()) {
                        intent.putExtra("tag", draftsConfig!!.mp3name)
                    } else if (!draftsConfig!!.mp3Model?.name.isNullOrEmpty()) {
                        intent.putExtra("tag", draftsConfig!!.mp3Model.name)
                    }
                    if (!draftsConfig!!.mp3id.isNullOrEmpty()) {
                        intent.putExtra("mp3id", draftsConfig!!.mp3id)
                    } else if (!draftsConfig!!.mp3Model?.id.isNullOrEmpty()) {
                        intent.putExtra("mp3id", draftsConfig!!.mp3Model.id)
                    }

                    if (!draftsConfig!!.effectid.isNullOrEmpty()) {
                        intent.putExtra("props_id", draftsConfig!!.effectid)
                    }
                    intent.putExtra("EXTRA_DANCEINFO_VIDEO_PATH", this.videoPath)
                    intent.putExtra("EXTRA_CAMERA_OPENSPLASH", "-1")
                    intent.putExtra("EXTRA_CAMERA_CURRENTPOSITION", "-1")
                    intent.putExtra("EXTRA_UPLOAD_POLICY", policy)
                    intent.putExtra("videotype", DraftsVideoConfig.getEventVideoPType(draftsConfig))
                    // Type 2 adds the teach and degree extras, and types 3 and 4 add the
                    // tiny-video flag. Other types add neither.
                    when (draftsConfig!!.videoType) {
                        2 -> {
                            intent.putExtra("teach", "1")
                            intent.putExtra("degree", "4")
                        }
                        4,
                        3 -> {
                            // Types 3 and 4 are both sent as tiny videos. Only type 4 also sets
                            // the global liteFlag to "0".
                            if (draftsConfig!!.videoType == 4) {
                                AppConstants.liteFlag = "0"
                            }
                            intent.putExtra("EXTRA_UPLOAD_TINY_VIDEO", true)
                        }
                    }
                    intent.putExtra("coverpath", coverPath)
                    intent.putExtra("aid", aid)
                    hostActivity!!.startService(intent)
                }
            }
        }
    }

    /**
     * If the host already has a connection, its binder is reused: a running upload blocks with a
     * toast, and otherwise the policy is requested right away. Without a connection, the service
     * is bound with BIND_AUTO_CREATE and the policy is requested once onServiceConnected fires.
     * The connection and binder are stored on the host.
     */
    private fun bindUploadService() {
        if ((hostActivity as? DancePlayActivity)?.uploadServiceConnection != null) {
            uploadBinder = (hostActivity as? DancePlayActivity)?.uploadBinder
            if (isUploadingTask()) {
                ToastUtil.getInstance().showToast5("有上传任务进行中，请稍后再试")
                return
            }
            requestUploadPolicy()
        } else {
            val intent = Intent(hostActivity!!.applicationContext, UploadService::class.java)
            val serviceConnection: ServiceConnection = object : ServiceConnection {
                override fun onServiceDisconnected(name: ComponentName) {
                    Log.i(TAG, "service disconnected $name")
                }

                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    Log.i(TAG, "service connected $name")
                    uploadBinder = service as UploadService.UploadBinder
                    (hostActivity as? DancePlayActivity)?.uploadBinder = uploadBinder
                    requestUploadPolicy()
                }
            }
            (hostActivity as? DancePlayActivity)?.uploadServiceConnection = serviceConnection
            hostActivity?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private val TAG = "PublishStudyFragment"

    /**
     * 从外部传入draftsConfig,并显示封面
     * @param study
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setDraftconfig(study: EventPublishStudy) {
        // Replaces the draft, path and config name from the event. A null draft leaves the current
        // preview as it is. When the file exists, TDMediaInfo probes it, and those values feed the
        // policy request parameters.
        draftsConfig = study.draftsVideoConfig
        videoPath = study.videoPath
        configName = study.configName
        draftsConfig?.let { showCover(it.coverPath) }
        // 获取视频信息
        videoPath?.let {
            if (it.isNotEmpty() && FileUtils2.isPathExisting(it)) {
                mediaInfo = TDMediaInfo(it)
                mediaInfo!!.prepare()
            }
        }

    }

    /**
     * A missing or nonexistent cover returns the sheet to the "add video" state.
     */
    private fun showCover(coverPath: String?) {
        if (coverPath.isNullOrEmpty() || !FileUtils2.isFileExistsSafely(coverPath)) {
            requireView().findViewById<ImageView>(R.id.iv_cover_width).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_cover_heigh).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_select_pic_heigh).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_select_pic_width).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_video_delete).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_add_video).visibility = View.VISIBLE

        } else {
            // Wider-than-tall covers use the wide slot; square and tall covers use the tall one.
            // For example, a 1280×720 cover goes to the wide slot and a 720×1280 cover to the tall
            // slot.
            val cover = BitmapFactory.decodeFile(coverPath)
            // 判断视频属于横屏还是竖屏显示
            if (cover.width > cover.height) {
                requireView().findViewById<ImageView>(R.id.iv_cover_width).setImageBitmap(cover)
                requireView().findViewById<ImageView>(R.id.iv_cover_width).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_select_pic_width).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_cover_heigh).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_select_pic_heigh).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_cover_heigh).setImageBitmap(cover)
                requireView().findViewById<ImageView>(R.id.iv_cover_heigh).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_select_pic_heigh).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_cover_width).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_select_pic_width).visibility = View.GONE
            }
            // Once a cover is shown, delete becomes available and the add prompt is hidden,
            // whichever orientation was used.
            requireView().findViewById<TextView>(R.id.tv_video_delete).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_add_video).visibility = View.GONE

        }

    }

}
