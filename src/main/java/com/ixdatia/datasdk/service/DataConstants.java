/*
 * Central table of parameter names, each a public static final String holding the literal key to
 * send or read. The class has no state and no methods; callers read the constants directly. Each
 * constant is a compile-time constant, so javac copies its value into every class that uses it,
 * and a changed string here takes effect elsewhere only after those classes are recompiled.
 * Several constants share one key string: DATA_PARAM_AC and DATA_PARAM_ACT both give ac, and
 * DATA_PARAM_LITE and DATA_PARAM_UTM_LITE both give lite. For those, the constant chosen at a call
 * site does not change what is sent.
 */
package com.ixdatia.datasdk.service;

public class DataConstants {
    //AC
    public static final String DATA_PARAM_AC = "ac";
    //MOD
    public static final String DATA_PARAM_MOD = "mod";
    //VID
    public static final String DATA_PARAM_VID = "vid";
    //公共参数
    public static final String DATA_PARAM_MP3ID = "mp3id";
    //公共参数
    public static final String DATA_PARAM_LITE = "lite";
    //公共参数
    public static final String DATA_PARAM_RSOURCE = "rsource";
    //公共参数
    public static final String DATA_PARAM_ACT = "ac";
    //公共参数
    public static final String DATA_PARAM_KEY = "key";
    //公共参数
    public static final String DATA_PARAM_JSON_PARSE = "json_parse";
    //公共参数
    public static final String DATA_PARAM_CPU = "cpu";
    //公共参数
    public static final String DATA_PARAM_AID = "aid";
    //公共参数 手机号码
    public static final String DATA_PARAM_MOBILE = "mobile";
    //公共参数
    public static final String DATA_PARAM_SMSTYPE = "smstype";
    //公共参数
    public static final String DATA_PARAM_PWD = "pwd";
    //公共参数
    public static final String DATA_PARAM_CUID = "cuid";
    //公共参数
    public static final String DATA_PARAM_FRANK = "frank";
    /**
     * The key playid has no underscore. DATA_PARAM_PLAY_ID further down maps to the separate key
     * play_id, so the two cannot be swapped.
     */
    public static final String DATA_PARAM_PLAYID = "playid";
    //公共参数
    public static final String DATA_PARAM_INSTR = "instr";
    //公共参数
    public static final String DATA_PARAM_CREATE_DOWN_TYPE = "down_type";
    //公共参数
    public static final String DATA_PARAM_CREATE_UNLIKE = "unlike";
    //公共参数
    public static final String DATA_PARAM_CREATE_UNFAV = "unfav";
    //公共参数
    public static final String DATA_PARAM_AGE_RANGE = "age_range";
    //公共参数
    public static final String DATA_PARAM_TYPE = "type";
    //公共参数
    public static final String DATA_PARAM_DANCE_NAME = "dance_name";
    //公共参数
    public static final String DATA_PARAM_DANCE_LEVEL = "dance_level";
    //公共参数
    public static final String DATA_PARAM_USER_ROLE = "user_role";
    //公共参数
    public static final String DATA_PARAM_SOURCE = "source";
    //公共参数
    public static final String DATA_PARAM_VIDEO_TYPE = "video_type";
    //公共参数
    public static final String DATA_PARAM_VIDEO_SOURCE = "video_source";
    //公共参数
    public static final String DATA_PARAM_TEACH = "teach";
    //公共参数
    public static final String DATA_PARAM_FPATH = "fpath";
    //公共参数
    public static final String DATA_PARAM_FSIZE = "fsize";
    //公共参数
    public static final String DATA_PARAM_TEAM_ADDRESS = "team_address";
    //公共参数
    public static final String DATA_PARAM_UPLOAD_DATE = "upload_date";
    //公共参数
    public static final String DATA_PARAM_UPLOAD_START_TIME = "upload_start_time";

    //公共参数
    public static final String DATA_PARAM_UPLOAD_STOP_TIME = "upload_stop_time";

    //公共参数
    public static final String DATA_PARAM_UPLOAD_FAIL_TIME = "upload_fail_time";
    //公共参数
    public static final String DATA_PARAM_C_MODULE = "c_module";
    //公共参数
    public static final String DATA_PARAM_C_PAGE = "c_page";
    //公共参数
    public static final String DATA_PARAM_F_MODULE = "f_module";
    //公共参数
    public static final String DATA_PARAM_RECINFO = "recinfo";
    //公共参数
    public static final String DATA_PARAM_ITEM_TYPE = "item_type";
    //公共参数
    public static final String DATA_PARAM_PUSH_CATE = "push_cate";
    //公共参数
    public static final String DATA_PARAM_PUSH_ID = "push_id";
    //公共参数
    public static final String DATA_PARAM_PUSH_PAGE_ID = "page_id";
    //公共参数
    public static final String DATA_PARAM_TAG = "tag";
    //公共参数
    public static final String DATA_PARAM_CONTENT = "content";
    //公共参数
    public static final String DATA_PARAM_UTIME = "utime";
    //公共参数
    public static final String DATA_PARAM_CREATE_TIME = "createtime";
    //公共参数
    public static final String DATA_PARAM_DAY = "day";
    //公共参数
    public static final String DATA_PARAM_IS_ACTIVE_OK = "is_active_ok";

    //公共参数
    public static final String DATA_PARAM_ISNEW_USER = "isnew_user";

    //公共参数
    public static final String DATA_PARAM_NUM = "num";

    //公共参数
    public static final String DATA_PARAM_VUID = "vuid";

    //公共参数
    public static final String DATA_PARAM_PAGE = "page";

    //公共参数
    public static final String DATA_PARAM_CODE = "code";

    //公共参数
    public static final String DATA_PARAM_GID = "gid";

    //公共参数
    public static final String DATA_PARAM_REUID = "reuid";

    //公共参数
    public static final String DATA_PARAM_TID = "tid";

    //公共参数
    public static final String DATA_PARAM_NAME = "name";

    //公共参数
    public static final String DATA_PARAM_PHONES = "phones";

    //公共参数
    public static final String DATA_PARAM_RESULT = "result";

    /**
     * team is its own key, separate from teamid near the end of the class and from team_address
     * above.
     */
    public static final String DATA_PARAM_TEAM = "team";

    public static final String DATA_PARAM_OID = "oid";
    //公共参数
    public static final String DATA_PARAM_FLAG = "flag";

    public static final String DATA_PARAM_ISSUE = "issue";

    /**
     * cameraindex and camera on the next line are independent keys; setting one does not set the
     * other.
     */
    public static final String DATA_PARAM_CAMERAINDEX = "cameraindex";

    /**
     * The key is just camera; the _TYPE suffix exists only in the Java name.
     */
    public static final String DATA_PARAM_CAMERA_TYPE = "camera";

    public static final String DATA_PARAM_VPARA = "vpara";

    /**
     * This begins the utm group. Its constants keep the UTM_ prefix in their names even where the
     * key lacks it, as with job_id and lite below.
     */
    public static final String DATA_PARAM_UTM_TYPE = "utm_type";

    public static final String DATA_PARAM_UTM_SOURCE = "utm_source";

    public static final String DATA_PARAM_UTM_CAMPAIGN = "utm_campaign";

    public static final String DATA_PARAM_UTM_MEDIUM = "utm_medium";

    public static final String DATA_PARAM_UTM_SHARE = "utm_share";

    /**
     * The key job_id has no utm_ prefix, despite the constant's name.
     */
    public static final String DATA_PARAM_UTM_JOB_ID = "job_id";

    /**
     * Same string as DATA_PARAM_LITE near the top, so either constant produces the same parameter.
     */
    public static final String DATA_PARAM_UTM_LITE = "lite";

    public static final String DATA_PARAM_CID = "cid";

    public static final String DATA_PARAM_SHOWRANK = "showrank";


    public static final String DATA_PARAM_PC_UID = "pc_uid";

    public static final String DATA_PARAM_VTYPE = "vtype";

    public static final String DATA_PARAM_SDK_TYPE = "sdk_type";

    /**
     * The key is refreshno, without the underscore the constant name suggests. DATA_PARAM_REFRESH
     * further down is the separate key refresh.
     */
    public static final String DATA_PARAM_REFRESH_NO = "refreshno";

    public static final String DATA_PARAM_POSITION = "position";

    /**
     * push_channel, push_mode and push_api sit beside push_cate and push_id above. The page key
     * there is plain page_id, with no push_ prefix.
     */
    public static final String DATA_PARAM_PUSH_CHANNEL = "push_channel";

    public static final String DATA_PARAM_PUSH_MODE = "push_mode";

    public static final String DATA_PARAM_PUSH_API = "push_api";

    public static final String DATA_PARAM_ENTRY = "entry";

    public static final String DATA_PARAM_VID_GROUP = "vid_group";

    public static final String DATA_PARAM_VID_TYPE = "vid_type";

    /**
     * update_time is a different key from utime and all_utime; all three are separate parameters.
     */
    public static final String DATA_PARAM_UPDATE_TIME = "update_time";

    /**
     * lite_effect and effect on the next line are separate keys, and neither one is the lite key.
     */
    public static final String DATA_PARAM_LITE_EFFECT = "lite_effect";
    public static final String DATA_PARAM_EFFECT = "effect";

    public static final String DATA_PARAM_CDN_SOURCE = "cdn_source";

    /**
     * The key is fduration, spelled differently from the constant name, so search by the key
     * string when tracing where this value is used.
     */
    public static final String DATA_PARAM_VIDEO_FDURTION = "fduration";

    public static final String DATA_PARAM_VIDEO_FRAME = "frame";

    public static final String DATA_PARAM_VIDEO_RESOLUTION = "resolution";
    /**
     * Unlike the other keys in this class it is camelCase, so keep its exact casing.
     */
    public static final String DATA_PARAM_VIDEO_PLAY_SPEED = "videoPlaySpeed";
    /**
     * isteach is a different key from teach near the top; both exist side by side.
     */
    public static final String DATA_PARAM_ISTEACH = "isteach";

    /**
     * isdefault is separate from beauty_isdefault in the beauty group below.
     */
    public static final String DATA_PARAM_ISDEFAULT = "isdefault";

    public static final String DATA_PARAM_ISILLUSTRATE = "isillustrate";

    public static final String DATA_PARAM_HAVE_AD = "have_ad";

    public static final String DATA_PARAM_ALLOW_SHOW = "allow_show";

    public static final String DATA_PARAM_REFRESH = "refresh";

    public static final String DATA_PARAM_NEW_ACTIVITY = "new_activity";

    public static final String DATA_PARAM_OLD_ACTIVITY = "old_activity";

    public static final String DATA_PARAM_ZONE = "zone";

    public static final String DATA_PARAM_VIDEOURL = "videourl";

    /**
     * result_key and error_code differ from the plain result and code keys above.
     */
    public static final String DATA_PARAM_RESULT_KEY = "result_key";

    public static final String DATA_PARAM_ERROR_CODE = "error_code";

    public static final String DATA_PARAM_TEXT = "text";

    /**
     * m_id differs from m_uid near the end of the class.
     */
    public static final String DATA_PARAM_M_ID = "m_id";

    public static final String DATA_PARAM_KEYWORD = "keyword";

    public static final String DATA_PARAM_FROM_SOURCE = "from_source";

    public static final String DATA_PARAM_IS_ATFRIEND = "is_atfriend";

    public static final String DATA_PARAM_U_TYPE = "u_type";

    public static final String DATA_PARAM_BGID = "bgid";

    public static final String DATA_PARAM_TPN = "tpn";


    public static final String DATA_PARAM_TPID = "tpid";

    public static final String DATA_PARAM_TRACEID = "traceid";


    public static final String DATA_PARAM_GOODSID = "goodsid";

    public static final String DATA_PARAM_PLAY_TIME = "playtime";

    public static final String DATA_PARAM_STYPE = "stype";

    public static final String DATA_PARAM_CLICKID = "clickid";

    public static final String DATA_PARAM_POSRANK = "posrank";

    public static final String DATA_PARAM_SID = "sid";

    /**
     * The key pposition starts with a doubled p and is distinct from position above.
     */
    public static final String DATA_PARAM_PPOSITION = "pposition";

    /**
     * rank is distinct from posrank and showrank above. This line starts a run of five r-prefixed
     * keys that are each separate parameters.
     */
    public static final String DATA_PARAM_RANK = "rank";
    public static final String DATA_PARAM_RTOKEN = "rtoken";
    public static final String DATA_PARAM_RUUID = "ruuid";
    public static final String DATA_PARAM_RECSID = "recsid";
    public static final String DATA_PARAM_RMODELID = "rmodelid";

    /**
     * The key is the bare word time; the TIMESTAMP part exists only in the constant name.
     */
    public static final String DATA_PARAM_TIMESTAMP = "time";
    public static final String DATA_PARAM_PREPAYID = "prepayid";


    /**
     * action is a full-word key. It differs from ac, which DATA_PARAM_AC and DATA_PARAM_ACT both
     * map to.
     */
    public static final String DATA_PARAM_ACTION = "action";


    /**
     * activityid has no underscore. DATA_PARAM_ACTIVITY_ID below maps to activity_id, a different
     * key.
     */
    public static final String DATA_PARAM_ACTIVITYID = "activityid";
    public static final String DATA_PARAM_STARTID = "startid";
    public static final String DATA_PARAM_ENDTIME = "endtime";
    public static final String DATA_PARAM_PERCENT = "percent";
    public static final String DATA_PARAM_ENDID = "endid";
    public static final String DATA_PARAM_LEARN_TIME = "learn_time";
    public static final String DATA_PARAM_PER_ACTIVE_ID = "per_active_id";
    public static final String DATA_PARAM_ALL_UTIME = "all_utime";
    public static final String DATA_PARAM_RATE = "rate";
    /**
     * all_startid and all_utime are keys of their own, separate from startid and utime.
     */
    public static final String DATA_PARAM_ALL_STARTID = "all_startid";
    //美颜参数
    public static final String DATA_PARAM_BEAUTY_SKIN = "beauty_skin";
    public static final String DATA_PARAM_BEAUTY_EYE = "beauty_eye";
    public static final String DATA_PARAM_BEAUTY_SMALLFACE = "beauty_smallface";
    public static final String DATA_PARAM_BEAUTY_FITFACE = "beauty_fitface";
    /**
     * beauty_isdefault is separate from the general isdefault key. Every key in this beauty group
     * carries the beauty_ prefix.
     */
    public static final String DATA_PARAM_BEAUTY_ISDEFAULT = "beauty_isdefault";
    public static final String DATA_PARAM_STRATEGY = "strategy";
    /**
     * strategy and strategyid are two separate keys.
     */
    public static final String DATA_PARAM_STRATEGYID = "strategyid";
    /**
     * module is separate from c_module, f_module and client_module.
     */
    public static final String DATA_PARAM_MODULE = "module";
    /**
     * This is the only constant here with the EXTRA_ prefix and with its modifiers written as
     * final static. The modifier order changes nothing, so it is still a compile-time constant.
     */
    public final static String EXTRA_UPLOAD_PROPS_ID = "props_id";
    public static final String DATA_PARAM_THEMEID = "themeid";
    public static final String DATA_PARAM_PHOTO = "photo";
    public static final String DATA_PARAM_STATUS = "status";
    /**
     * teamid is separate from team above.
     */
    public static final String DATA_PARAM_TEAMID = "teamid";
    public static final String DATA_PARAM_PLAY_ID = "play_id";
    /**
     * teach_id uses an underscore, while isteach and teach above do not; all three are separate
     * keys.
     */
    public static final String DATA_PARAM_TEACH_ID = "teach_id";
    public static final String DATA_PARAM_TASKID = "taskid";

    public static final String DATA_PARAM_ACTIVITY_ID = "activity_id";
    public static final String DATA_PARAM_ADID = "adid";
    public static final String DATA_PARAM_C = "c";
    public static final String DATA_PARAM_CLIENT_MODULE = "client_module";
    /**
     * dance_role is separate from user_role and dance_level above.
     */
    public static final String DATA_PARAM_DANCE_ROLE = "dance_role";
    public static final String DATA_PARAM_EID = "eid";
    public static final String DATA_PARAM_JID = "jid";
    public static final String DATA_PARAM_M_UID = "m_uid";
    public static final String DATA_PARAM_PID = "pid";
    public static final String DATA_PARAM_SUID = "suid";
    public static final String DATA_PARAM_TEMPLATE = "template";
    public static final String DATA_PARAM_UNFOLLOW = "unfollow";

}
