/*
 * Turns a clickable item described by plain string fields into navigation. Its string type code
 * picks a handler, and that handler opens a screen, web page, external app or recorder through
 * IntentUtils. The caller fills id, name, pic, type and schemeUrl, and must set activity and
 * activitype before calling itemOnclick. Most handlers start from activity, and several branch on
 * activitype to choose the label strings sent with the navigation. The same id field is read as a
 * video id, a URL, a tab number or an "appId|path" pair, depending on type. The pushSongClick
 * overloads stand apart: they only send a click log request built from their arguments.
 */
package com.bokecc.dance.models

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.bokecc.basic.login.WeixinShareLogin
import com.bokecc.basic.rpc.ApiRequestHelper
import com.bokecc.basic.utils.AppPrefs
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LoginUtil
import com.bokecc.basic.utils.SchemeUtils
import com.bokecc.basic.utils.TextFormatUtils
import com.bokecc.topic.activity.TopicInfoActivity
import com.ixdatia.datasdk.model.TinyMp3ItemModel
import com.ixdatia.datasdk.utils.HashMapReplaceNull
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Each call to itemOnclick reads the current field values, so one instance can be refilled and
 * clicked again.
 */
class ItemTypeInfoModel {
    /**
     * Meaning depends on type: a content id for most types, the page URL for H5_PAGE and the web
     * fallback of THIRD_DIRECT, "appId|path" for WXMINIPROGRAM, and a one-based tab number for
     * MAIN.
     */
    var id: String? = null
    /**
     * Passed as the title for web views and as the name on TinyMp3ItemModel and song-video
     * navigation; it may stay null.
     */
    var name: String? = null
    /**
     * Only the web view paths read it, as the page image; it is skipped in the extras map when
     * null.
     */
    var pic: String? = null
    var type: String? = null
    /**
     * Only toThirdApp reads this; when it is empty the click falls through to opening id as a web
     * page.
     */
    var schemeUrl: String? = null
    /**
     * Must be assigned before itemOnclick for any type whose handler branches on it, otherwise
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var activitype: ActivityType
    /**
     * Must be assigned before itemOnclick; every handler except toProperty uses it to start
     * navigation.
     */
    lateinit var activity: Activity

    fun itemOnclick() {
        // Matching uses string equality against the companion codes, so "01" or " 1" does not
        // match TINY_VIDEO and falls to the empty else branch. A null type also does nothing.
        when (type) {
            TINY_VIDEO -> checkTinyVideo()
            MP3_LIST -> checkMP3List()
            H5_PAGE -> checkH5()
            USER_PROFILE -> checkUserProfile()
            THEME -> checkTheme()
            WEEKLY_FEATURED -> checkFeatured()
            TINY_VIDEO_RECORD -> checkRecord()
            ACTIVE -> checkXiuWuAlbum()
            WXMINIPROGRAM -> checkWXMiniProgram()
            TOPIC_INFO -> checkTopicInfo()
            LIVE -> checkLive()
            DANCE_PLAY -> dancePlay()
            TAKE_DANCE_VIDEO -> takeDance()
            EXPERT -> toExpert()
            ACTIVE_TEMPLATE -> toXiuwuActive()
            XIUWU_MP3_LIST -> toXiuwuMp3List()
            YOUZAN_BROWSER -> toYouzan()
            SAME_FRAME -> toSameFrame()
            THIRD_DIRECT -> toThirdApp()
            PROPERTY -> toProperty()
            VIDEO_ALBUM -> toAlbum()
            MAIN -> toMain()
            else -> {
            }
        }
    }

    private fun toAlbum() {
        // Only MESSAGE opens the album here; the other four entry points leave the click without
        // effect.
        when (activitype) {
            ActivityType.MESSAGE -> {
                IntentUtils.openVideoAlbum(activity, id, "M053")
            }
            ActivityType.BANNER -> {
            }
            ActivityType.MINE -> {
            }
            ActivityType.PLAY -> {
            }
            ActivityType.PLAY_TAG -> {
            }
        }
    }

    private fun toProperty() {

    }

    /**
     * Tries two scheme openers in order and stops at the first that reports success. When
     * schemeUrl is empty or both return false, it falls back to a web view for id.
     */
    private fun toThirdApp() {
        if (!TextUtils.isEmpty(schemeUrl)) {
            // The non-empty check above guarantees schemeUrl is non-null here, so let runs and the
            // !! sees a Boolean.
            if (schemeUrl?.let { SchemeUtils.openScheme(activity, it) }!!) {
                return
            }
            if (SchemeUtils.openThirdAppScheme(activity, schemeUrl)) {
                return
            }
        }
        toH5NoCommonParams()
    }

    private fun toSameFrame() {
        IntentUtils.openSameFrameInfo(activity, id, "5", false)
    }

    private fun toYouzan() {
        IntentUtils.openYouzan(activity, id)
    }

    private fun toXiuwuMp3List() {
        // Copies only id and name; fromType and showType stay at the model's defaults, unlike in
        // toFeatured.
        val model = TinyMp3ItemModel().apply {
            this.id = this@ItemTypeInfoModel.id
            name = this@ItemTypeInfoModel.name
        }
        when (activitype) {
            ActivityType.MESSAGE -> {
                IntentUtils.openExampleDanceVideo(
                    activity,
                    model,
                    "消息页活动",
                    "扎堆"
                )
            }
            ActivityType.BANNER -> {
                IntentUtils.openExampleDanceVideo(activity, model, "广场舞页", "banner")
            }
            ActivityType.MINE -> {
                IntentUtils.openExampleDanceVideo(
                    activity,
                    model,
                    "我的",
                    "我的活动页"
                )
            }
            ActivityType.PLAY_TAG -> {
                IntentUtils.openExampleDanceVideo(
                    activity,
                    model,
                    "播放页标签",
                    "播放页"
                )
            }
            ActivityType.PLAY -> {
                IntentUtils.openExampleDanceVideo(
                    activity,
                    model,
                    "播放页活动",
                    "播放页"
                )
            }
        }
    }

    private fun toXiuwuActive() {
        IntentUtils.openActiveTemplate(activity, id)
    }

    private fun toExpert() {
        // The body runs only when LoginUtil invokes onLogin, so nothing opens if the user never
        // ends up logged in.
        LoginUtil.checkLogin(activity, object : LoginUtil.LoginCallback {
            override fun onLogin() {
                // A stored preference decides the target: users who have started before go to the
                // detail page, others to the start page.
                if (AppPrefs.isHasStartExpert(activity)) {
                    IntentUtils.openExpertDetail(activity)
                } else {
                    IntentUtils.openExpertStart(activity)
                }
            }
        })
    }

    private fun takeDance() {
        // API 18 and later use the recorder with the "xiuwu" type; older devices get the plain
        // camera intent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val map = hashMapOf<String, Any>().apply {
                put("type", "xiuwu")
            }
            IntentUtils.openVideoRecord(activity, map)
        } else {
            IntentUtils.openVideoCamera(activity)
        }
    }

    private fun dancePlay() {
        // An empty or null id ends the click silently, with no navigation.
        if (!TextUtils.isEmpty(id)) {
            val model = TDVideoModel()
            model.vid = id
            IntentUtils.playVideo(activity, model)
        }
    }

    private fun toMain() {
        try {
            // The inline if keeps toInt from running on null or empty. For example, id "3" gives 3
            // > 0, so tab index 2 opens; "0" or "-2" fail the test and open tab 0.
            if (if (!id.isNullOrEmpty()) id!!.toInt() > 0 else false)
                IntentUtils.openMainTab(activity, Integer.parseInt(id) - 1)
            else
                IntentUtils.openMainTab(activity, 0)
        } catch (e: Exception) {
            // A non-numeric id such as "abc" makes toInt throw NumberFormatException, which lands
            // here and opens tab 0, as the MAIN code's comment says.
            IntentUtils.openMainTab(activity, 0)
        }
    }

    private fun checkLive() {
        // Without an id there is no stream to open, so the click does nothing.
        if (TextUtils.isEmpty(id)) {
            return
        }
        IntentUtils.openLivePlayChecked(
            activity,
            id,
            "发现",
            "banner",
            12
        )
    }

    private fun checkTopicInfo() {
        // Starts TopicInfoActivity directly rather than through IntentUtils, passing id under the
        // "tid" extra even when id is null.
        val intent = Intent(activity, TopicInfoActivity::class.java)
        intent.putExtra("tid", id)
        activity.startActivity(intent)
    }

    private fun checkWXMiniProgram() {
        try {
            // For id "a|pages/x", appId is "a" and path is "pages/x"; segments after the second
            // are ignored.
            val xList = id!!.split("|")
            val appId: String = xList.get(0)
            val path: String = xList.get(1)
            WeixinShareLogin.launchMiniProgram(activity, appId, path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkTinyVideo() {
        // Each entry point sends its own pair of label strings alongside id; only the two
        // play-page cases share the first label.
        when (activitype) {
            ActivityType.MESSAGE -> {
                IntentUtils.openTinyVideoById(
                    activity, id,
                    "消息页活动", "扎堆"
                )
            }
            ActivityType.BANNER -> {
                IntentUtils.openTinyVideoById(
                    activity, id,
                    "广场舞页", "banner"
                )
            }
            ActivityType.MINE -> {
                IntentUtils.openTinyVideoById(
                    activity, id,
                    "我的", "我的活动页"
                )
            }
            ActivityType.PLAY_TAG -> {
                IntentUtils.openTinyVideoById(
                    activity, id,
                    "播放页", "播放页标签"
                )
            }
            ActivityType.PLAY -> {
                IntentUtils.openTinyVideoById(
                    activity, id,
                    "播放页", "播放页活动"
                )
            }
        }
    }

    private fun checkMP3List() {
        // Every branch passes the same fromType and MP3_LIST as showType; only the from and module
        // labels change with the entry point.
        when (activitype) {
            ActivityType.MESSAGE -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED_MP3",
                    MP3_LIST,
                    "扎堆",
                    "消息页活动"
                )
            }
            ActivityType.BANNER -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED_MP3",
                    MP3_LIST,
                    "banner",
                    "广场舞页"
                )
            }
            ActivityType.MINE -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED_MP3",
                    MP3_LIST,
                    "我的活动页",
                    "我的"
                )
            }
            ActivityType.PLAY_TAG -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED_MP3",
                    MP3_LIST,
                    "播放页标签",
                    "播放页"
                )
            }
            ActivityType.PLAY -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED_MP3",
                    MP3_LIST,
                    "播放页活动",
                    "播放页"
                )
            }
        }
    }

    private fun checkH5() {
        // Arguments are (source, title) for toH5, and each entry point gives the page URL its own
        // pair of source labels.
        when (activitype) {
            ActivityType.MESSAGE -> {
                toH5("扎堆", "H5活动页")
            }
            ActivityType.BANNER -> {
                toH5("H5", "广场舞页banner")
            }
            ActivityType.MINE -> {
                toH5("我的活动页", "我的")
            }
            ActivityType.PLAY_TAG -> {
                toH5("播放页标签", "播放页")
            }
            ActivityType.PLAY -> {
                toH5("播放页活动", "播放页")
            }
        }
    }

    private fun checkUserProfile() {
        when (activitype) {
            ActivityType.MESSAGE -> {
                IntentUtils.openUserProfileFrom(activity, id, 26)
            }
            // The banner entry alone uses the splash variant with an extra true flag; MINE,
            // PLAY_TAG and PLAY all pass 0 as the source code.
            ActivityType.BANNER -> {
                IntentUtils.openUserProfileFromSplash(
                    activity,
                    id,
                    29,
                    true
                )
            }
            ActivityType.MINE -> {
                IntentUtils.openUserProfileFrom(activity, id, 0)
            }
            ActivityType.PLAY_TAG -> {
                IntentUtils.openUserProfileFrom(activity, id, 0)
            }
            ActivityType.PLAY -> {
                IntentUtils.openUserProfileFrom(activity, id, 0)
            }
        }
    }

    private fun checkTheme() {

        // Only BANNER passes fromSplash true and its own banner fromType; MINE, PLAY_TAG and PLAY
        // share "FROM_TYPE_MINE_THEME".
        when (activitype) {
            ActivityType.MESSAGE -> {
                toTheme(
                    false,
                    "FROM_TYPE_MESSAGE_FEATURED_THEME",
                    "专题扎堆页",
                    "消息页活动"
                )
            }
            ActivityType.BANNER -> {
                toTheme(
                    true,
                    "FROM_TYPE_MESSAGE_FEATURED_BANNER_THEME",
                    "专题扎堆页",
                    "广场舞页banner"
                )
            }
            ActivityType.MINE -> {
                toTheme(
                    false,
                    "FROM_TYPE_MINE_THEME",
                    "我的活动页",
                    "我的"
                )
            }
            ActivityType.PLAY_TAG -> {
                toTheme(
                    false,
                    "FROM_TYPE_MINE_THEME",
                    "播放页标签",
                    "播放页"
                )
            }
            ActivityType.PLAY -> {
                toTheme(
                    false,
                    "FROM_TYPE_MINE_THEME",
                    "播放页活动",
                    "播放页"
                )
            }
        }
    }

    private fun checkFeatured() {
        // MESSAGE and BANNER each get their own fromType, while the three remaining entry points
        // reuse "FROM_TYPE_MINE_THEME" with WEEKLY_FEATURED as the show type.
        when (activitype) {
            ActivityType.MESSAGE -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED",
                    WEEKLY_FEATURED,
                    "精选页",
                    "消息页活动"
                )
            }
            ActivityType.BANNER -> {
                toFeatured(
                    "FROM_TYPE_MESSAGE_FEATURED_BANNER",
                    WEEKLY_FEATURED,
                    "精选页",
                    "广场舞页banner"
                )
            }
            ActivityType.MINE -> {
                toFeatured(
                    "FROM_TYPE_MINE_THEME",
                    WEEKLY_FEATURED,
                    "我的活动页",
                    "我的"
                )
            }
            ActivityType.PLAY_TAG -> {
                toFeatured(
                    "FROM_TYPE_MINE_THEME",
                    WEEKLY_FEATURED,
                    "播放页标签",
                    "播放页"
                )
            }
            ActivityType.PLAY -> {
                toFeatured(
                    "FROM_TYPE_MINE_THEME",
                    WEEKLY_FEATURED,
                    "播放页活动",
                    "播放页"
                )
            }
        }
    }

    private fun checkRecord() {
        // The from type is fixed whatever activitype holds, and activitype is never read on this
        // path.
        val fromType = "FROM_TYPE_BANNER"
        toTinyRecord(fromType)
    }

    private fun checkXiuWuAlbum() {

        toSongVidoActivity(true)
    }

    /**
     * The parameters come in the order (from, module), but openExampleTinyVideo takes them as
     * (module, from), so the two are swapped at the call below.
     */
    private fun toFeatured(fromType: String, showType: String, from: String, module: String) {
        val model = TinyMp3ItemModel().apply {
            this.id = this@ItemTypeInfoModel.id
            this.name = this@ItemTypeInfoModel.name
            this.fromType = fromType
            this.showType = showType
        }
        IntentUtils.openExampleTinyVideo(activity, model, module, from)
    }

    /**
     * fromSplash goes straight through to the opener, and only checkTheme's banner branch sets it
     * true.
     */
    private fun toTheme(fromSplash: Boolean, fromType: String, from: String, module: String) {
        val model = TinyMp3ItemModel().apply {
            this.id = this@ItemTypeInfoModel.id
            this.name = this@ItemTypeInfoModel.name
            this.fromType = fromType
        }
        // The labels are passed as module then from, the reverse of this method's parameter order.
        IntentUtils.openTinyVideoActiveFromSplash(
            activity, model, module, from,
            fromSplash
        )
    }

    /**
     * The recorder receives only the "tinyvideo" type in its map; fromType goes no further than
     * the local model.
     */
    private fun toTinyRecord(fromType: String) {
        TinyMp3ItemModel().setFromType(fromType)
        val map = hashMapOf<String, Any>().apply {
            put("type", "tinyvideo")
        }
        IntentUtils.openVideoRecord(activity, map)
    }

    /**
     * id is treated as the base URL. The title and source are URL-encoded as UTF-8 before
     * appendSourceParams attaches them.
     */
    private fun toH5(source: String, title: String) {
        val url = id
        var finalUrl: String? = null
        try {
            finalUrl = TextFormatUtils.appendSourceParams(
                url,
                URLEncoder.encode(title, "utf-8"),
                URLEncoder.encode(source, "utf-8")
            )

            // Runs only after appendSourceParams returns, so an encoding failure skips opening the
            // page.
            IntentUtils.openWebViewNoCommon(activity, true, name, finalUrl, pic)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    private fun toH5NoCommonParams() {
        try {
            // The extras map is an anonymous HashMap subclass filled in its init block. The
            // no-common-param flag is always true, while pic and name are added only when
            // non-null.
            IntentUtils.startWebViewWithParams(activity, id, object : HashMap<String, Any>() {
                init {
                    put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true)
                    pic?.let { put("EXTRA_WEBVIEW_PIC", it) }
                    name?.let { put("EXTRA_WEBVIEW_TITLE", it) }
                }
            })
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }


    /**
     * The flag comes from the caller, ACTIVE's handler passes true, and the other arguments are
     * fixed apart from name and id.
     */
    private fun toSongVidoActivity(xiuwuAlbum: Boolean) {
        IntentUtils.openSongVideo(
            activity,
            1.toString(),
            name,
            id,
            null,
            null,
            xiuwuAlbum,
            "",
            4
        )
    }


    /**
     * This overload wraps map building and the request in a try, so any exception is printed
     * instead of reaching the caller.
     */
    fun pushSongClick(oid: String, type: String, vpara: String) {
        try {
            val hmrn = HashMapReplaceNull<String, Any>().apply {
                put("oid", oid)
                put("type", type)
                put("vpara", vpara)
            }
            ApiRequestHelper.getInstance()
                .requestWithLoader(null, ApiRequestHelper.getTDLogService().tinySongClick(hmrn), null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Unlike the three-argument overload, exceptions here reach the caller; cModule is sent under
     * the "c_module" key.
     */
    fun pushSongClick(oid: String, type: String, vpara: String, cModule: String) {
        val hmrn = HashMapReplaceNull<String, Any>().apply {
            put("oid", oid)
            put("type", type)
            put("vpara", vpara)
            put("c_module", cModule)
        }
        ApiRequestHelper.getInstance()
            .requestWithLoader(null, ApiRequestHelper.getTDLogService().tinySongClick(hmrn), null)
    }

    /**
     * The argument order differs from the map keys: vpara is last here, and clientModule is stored
     * as "client_module". Exceptions are not caught.
     */
    fun pushSongClick(oid: String, type: String, source: String, clientModule: String, vpara: String) {
        val hmrn = HashMapReplaceNull<String, Any>().apply {
            put("oid", oid)
            put("type", type)
            put("vpara", vpara)
            put("source", source)
            put("client_module", clientModule)
        }
        ApiRequestHelper.getInstance()
            .requestWithLoader(null, ApiRequestHelper.getTDLogService().tinySongClick(hmrn), null)
    }

    /**
     * Names the screen the item was shown on; the handlers pick their label strings and some
     * target variants from it.
     */
    enum class ActivityType {
        MESSAGE, BANNER, MINE, PLAY, PLAY_TAG
    }

    /**
     * Type codes are decimal strings compared with equality in itemOnclick; a value not listed
     * here makes the click do nothing.
     */
    companion object {
        const val TINY_VIDEO = "1"

        const val MP3_LIST = "2"

        const val H5_PAGE = "3"

        const val USER_PROFILE = "4"

        const val THEME = "5"

        const val WEEKLY_FEATURED = "6"

        const val TINY_VIDEO_RECORD = "7"

        const val ACTIVE = "8"

        const val WXMINIPROGRAM = "9"

        /*
         * 秀舞页面中的模板
         */
        const val ACTIVE_TEMPLATE = "10"

        /*
         * 话题详情
         */
        const val TOPIC_INFO = "11"

        /**
         * 直播
         */
        const val LIVE = "12"

        /**
         * 播放舞蹈视频
         */
        const val DANCE_PLAY = "13"

        /**
         * 拍舞蹈
         */
        const val TAKE_DANCE_VIDEO = "14"

        /**
         * 教舞
         */
        const val EXPERT = "15"

        /**
         * 秀舞歌曲列表
         */
        const val XIUWU_MP3_LIST = "19"

        /**
         * 页面直接打开有赞
         */
        const val YOUZAN_BROWSER = "20"

        /**
         * 同框舞
         */
        const val SAME_FRAME = "21"

        /**
         * 打开第三方App
         */
        const val THIRD_DIRECT = "22"

        /**
         * 特殊权益
         */
        const val PROPERTY = "23"

        /**
         * 打开合集视频视频专辑
         */
        const val VIDEO_ALBUM = "24"

        /**
         * 打开主页，id 大于 0 时打开第 id-1 个tab，否则（包括 id 不是数值）打开第一个tab
         */
        const val MAIN = "25"
    }

}
