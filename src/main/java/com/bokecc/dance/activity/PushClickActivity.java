/*
 * Handles a tap on a Umeng push notification: onMessage reads the "body" extra, parses its custom
 * JSON for a type and a nested "param" object, and copies the fields into a UMessageModel.
 * buildActivityIntent maps that type, with checks on vid, url, uid and pid, to a target screen and
 * loads the fields as extras. onMessage then starts that screen on top of its parent stack through
 * TaskStackBuilder, stores job id and channel in GlobalApplication, reports the click with
 * PushUtils.sendServer and finishes. If a LivePushActivity is in front, the tap is dropped
 * instead.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.bokecc.active.activity.ActiveTemplateActivity;
import com.bokecc.active.activity.TinyVideoActiveActivity;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.RomUtils;
import com.bokecc.basic.utils.SystemUtils2;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayActivity;
import com.bokecc.dance.media.video.VideoPlayActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.space.activity.UserProfileActivity;
import com.bokecc.dance.xmpush.PushMessageModel;
import com.bokecc.dance.xmpush.PushUtils;
import com.bokecc.dance.xmpush.UMessageModel;
import com.bokecc.fitness.activity.FitnessSchemeActivity;
import com.bokecc.live.LivePlayActivity;
import com.bokecc.live.LivePushActivity;
import com.bokecc.topic.activity.TopicInfoActivity;
import com.google.gson.Gson;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

// 友盟U-push
public class PushClickActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("PushClickActivity", " onCreate push");
    }

    /**
     * Chooses the target Activity from msg.type and returns an explicit intent carrying every
     * message field as an extra. Types that need an id fall back to MainActivity when it is empty:
     * type "2" with an empty vid opens MainActivity, otherwise VideoPlayActivity or
     * DancePlayActivity depending on ABParamManager.isNeverEnabled(). Unknown types reach the
     * default branch and also open MainActivity.
     */
    private Intent buildActivityIntent(Context mContext, UMessageModel msg) {
        Intent intent = new Intent();
        Class<?> c_home = null;
        AppLogger.info("PushClickActivity", " getActivityClass msg.type " + msg.type);
        // A switch on a null String throws NullPointerException, which propagates to the catch in
        // onMessage that opens the main screen instead.
        switch (msg.type) {
            case "1":
                c_home = MainActivity.class;
                break;
            case "2":
                if (TextUtils.isEmpty(msg.vid)) {
                    c_home = MainActivity.class;
                } else {
                    if (ABParamManager.isNeverEnabled()) {
                        c_home = VideoPlayActivity.class;
                    } else {
                        c_home = DancePlayActivity.class;
                    }
                }
                break;
            // Type "25" opens the dance player in practice mode without checking vid.
            case "25":
                c_home = DancePlayActivity.class;
                intent.putExtra("practice_flag", 1);
                break;
            case "3":
                c_home = MessageActivity.class;
                break;
            case "4":
                if (TextUtils.isEmpty(msg.url)) {
                    c_home = MainActivity.class;
                } else {
                    c_home = WebViewActivity.class;
                }
                break;
            case "5":
                if (TextUtils.isEmpty(msg.uid)) {
                    c_home = MainActivity.class;
                } else {//忽略自己个人主页
                    // A logged-out user, or a uid that is not the current account's, opens that
                    // profile; the user's own uid goes to MainActivity instead.
                    if (!AccountUtils.isLoggedIn() || !msg.uid.equals(AccountUtils.getUserId())) {
                        c_home = UserProfileActivity.class;
                    } else {
                        c_home = MainActivity.class;
                    }

                }
                break;
            case "6":
                if (TextUtils.isEmpty(msg.pid)) {
                    c_home = MainActivity.class;
                } else {
                    c_home = SongVideoActivity.class;
                }
                break;
            case "10":
                // Live pushes carry from=1 and have no id check.
                c_home = LivePlayActivity.class;
                intent.putExtra("from", 1);
                break;
            case "11":
                if (TextUtils.isEmpty(msg.vid)) {
                    c_home = MainActivity.class;
                } else {
                    c_home = TinyVideoPlayActivity.class;
                }
                break;
            case "12":
                c_home = MainActivity.class;
                break;
            case "13":
                c_home = TinyVideoActiveActivity.class;
                break;
            case "16":
                c_home = RecommendFollowActivity.class;
                break;
            case "17":
                c_home = MoreVideoActivity.class;
                break;
            case "18":
                c_home = SongActivity.class;
                break;
            case "19":
                c_home = TopicInfoActivity.class;
                break;
            case "20"://本期活动推荐
                c_home = ActiveTemplateActivity.class;
                break;
            case "22":
                c_home = MyDownloadActivity.class;
                break;
            case "24":
                c_home = FitnessSchemeActivity.class;
                break;
            case "23":
                c_home = MainActivity.class;
                break;
            default:
                c_home = MainActivity.class;
                break;
        }
        // c_home cannot be null here because every branch, including default, assigns it.
        AppLogger.info("PushClickActivity", "" + c_home.getName());
        intent.setClass(mContext, c_home);
        intent.setClassName(mContext, c_home.getName());

        intent.putExtra("", msg.vid);
        intent.putExtra("notification", true);
        intent.putExtra("", msg.url);
        intent.putExtra("", msg.title);
        intent.putExtra("", msg.type);
        intent.putExtra("job_id", msg.job_id);
        intent.putExtra("pid", msg.pid);
        // The same uid is passed under both the EXTRA_PULLID and uid keys.
        intent.putExtra("EXTRA_PULLID", msg.uid);
        intent.putExtra("uid", msg.uid);
        intent.putExtra("name", msg.name);
        intent.putExtra("", msg.mp3id);
        intent.putExtra("filterid", msg.effect);
        // space_type 3 is added only for profile pushes (type "5").
        if (msg.type.equals("5")) {
            intent.putExtra("space_type", 3);
        }
        intent.putExtra("", msg.tid);
        AppLogger.info("PushClickActivity", " getActivityClass msg.type " + msg.type + " msg.url " + msg.url);
        // For type "23" the url field holds a 1-based tab number that becomes a 0-based "tab"
        // extra: url "3" gives tab 2. Url "1", an empty url or a non-number adds no tab, and the
        // NumberFormatException is swallowed.
        try {
            if (!TextUtils.isEmpty(msg.type) && msg.type.equals("23") &&
                    !TextUtils.isEmpty(msg.url) && Integer.parseInt(msg.url) > 1) {
                intent.putExtra("tab", Integer.parseInt(msg.url) - 1);
            }
        } catch (Exception e) {
        }

        return intent;
    }

    /**
     * 处理推送点击，跳转到对应页面
     */
    @Override
    public void onMessage(Intent intent) {
        AppLogger.info("PushClickActivity", " onMessage push");
        // A null intent returns at once, without reporting the click or finishing.
        if (intent != null) {
            super.onMessage(intent);
        } else {
            return;
        }

        // 推流拦截逻辑
        if (ActivityUtils.getCurrentActivity() instanceof LivePushActivity) {
            // While the user is streaming, the tap only closes this activity and no click is
            // reported.
            AppLogger.debug("正在直播拦截推送");
            finish();
            return;
        }

        String channel = getSystemUChannel();
        // These defaults are what sendServer receives when parsing fails partway through.
        String type = "";
        String vid = "";
        String url = "";
        String mp3id = "";
        String tid = "";
        String effect = "";
        String push_id = "";
        String push_mode = "";
        String push_cate = "";
        String push_api = "";
        String uid = "";
        String pid = "";
        String name = "";
        String job_id = "";
        String pt_user = "";

        try {
            String body = intent.getStringExtra("body");
            AppLogger.info("PushClickActivity", " customContent：" + body);
            // A null or malformed body makes this constructor throw; the outer catch then opens
            // the main screen and reports push_api "-1".
            UMessage umsg = new UMessage(new JSONObject(body));
            if (body != null && body.length() != 0) {

                try {
                    // j starts as an empty object, so if the param parse below fails every field
                    // keeps its default and routing still runs.
                    JSONObject j = new JSONObject("{}");
                    // 解析失败时继续使用空参数
                    try {
                        Gson gson = new Gson();
                        // An empty JSON array is rewritten as an empty object so that Gson can
                        // bind the custom payload, e.g. "param":[] becomes "param":{}.
                        if (umsg.custom.contains("[]")) {
                            umsg.custom = umsg.custom.replace("[]", "{}");
                        }

                        PushMessageModel message = gson.fromJson(umsg.custom, PushMessageModel.class);
                        JSONObject jo = new JSONObject(umsg.custom);
                        type = message.type;

                        // param is itself a JSON string inside custom and is parsed a second time;
                        // getString throws when the key is absent, which leaves j empty.
                        String param = jo.getString("param");
                        j = new JSONObject(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pid = j.has("pid") ? j.getString("pid") : "";
                    uid = j.has("uid") ? j.getString("uid") : "";
                    url = j.has("url") ? j.getString("url") : "";
                    vid = j.has("") ? j.getString("") : "";
                    name = j.has("name") ? j.getString("name") : "";
                    job_id = j.has("job_id") ? j.getString("job_id") : "";
                    // effect, mp3id and tid default to "-1" when missing, the other fields to an
                    // empty string.
                    effect = j.has("effect") ? j.getString("effect") : "-1";
                    mp3id = j.has("") ? j.getString("") : "-1";
                    tid = j.has("") ? j.getString("") : "-1";
                    push_id = j.has("push_id") ? j.getString("push_id") : "";
                    push_cate = j.has("push_cate") ? j.getString("push_cate") : "";
                    push_mode = j.has("push_mode") ? j.getString("push_mode") : "";
                    push_api = j.has("push_api") ? j.getString("push_api") : "";

                    UMessageModel msg = new UMessageModel();
                    msg.title = umsg.title;
                    msg.isnotify = true;
                    msg.job_id = job_id;
                    msg.largeIcon = umsg.largeIcon;
                    msg.text = umsg.text;
                    msg.type = type;
                    msg.url = url;
                    msg.vid = vid;
                    msg.uid = uid;
                    msg.pid = pid;
                    msg.name = name;
                    msg.pic_type = "1";
                    msg.mp3id = mp3id;
                    msg.effect = effect;
                    msg.tid = tid;
                    msg.pushChannel = channel;
                    msg.push_id = push_id;
                    msg.push_cate = push_cate;
                    msg.push_mode = push_mode;
                    msg.push_api = push_api;

                    //处理点击
                    pt_user = "";
                    Intent aIntent;
                    AppLogger.info("PushClickActivity", " onMessage is miui/emui system push");
                    aIntent = buildActivityIntent(PushClickActivity.this, msg);
                    aIntent.putExtra("push_channel", msg.pushChannel);
                    // addParentStack adds the target's declared parent Activities beneath it, so
                    // Back returns through them instead of leaving the app.
                    TaskStackBuilder builder = TaskStackBuilder.create(PushClickActivity.this);
                    try {
                        // If the class lookup fails, the parent stack is skipped but the target
                        // intent is still added and started.
                        AppLogger.info("PushClickActivity", " onMessage class=" + Class.forName(aIntent.getComponent().getClassName()));
                        builder.addParentStack(Class.forName(aIntent.getComponent().getClassName()));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    builder.addNextIntent(aIntent);
                    builder.startActivities();
                    // These globals are set only after the activities start successfully;
                    // open_scene "1" marks the app as opened from a push.
                    GlobalApplication.pushJobId = job_id;
                    GlobalApplication.pushChannel = channel;
                    GlobalApplication.open_scene = "1";

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building or starting the target falls back to opening the
                    // main screen.
                    IntentUtils.openMainWithScheme(PushClickActivity.this, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            IntentUtils.openMainWithScheme(PushClickActivity.this, false);
            push_api = "-1";
        }
        // Reached on every path except a null intent and the live-stream interception, so failed
        // parses are reported too.
        PushUtils.sendServer(type, vid, job_id, pt_user, channel, push_id, push_cate, push_mode, push_api, url);
        // Finishes so that this activity does not stay in the back stack after it has routed the
        // tap.
        finish();
    }

    /**
     * Checks the vendor ROM in a fixed order, MIUI, EMUI, Flyme, then Oppo and Vivo, and returns
     * the channel for the first match, or "u_umeng" when none match.
     */
    public static String getSystemUChannel() {
        String channel;
        if (RomUtils.isMiui()) {
            channel = "";
        } else if (RomUtils.isEmui()) {
            channel = "";
        } else if (RomUtils.isFlyme()) {
            channel = "";
        } else if (SystemUtils2.isOppo()) {
            channel = "u_oppo";
        } else if (SystemUtils2.isVivo()) {
            channel = "u_vivo";
        } else {
            channel = "u_umeng";
        }
        return channel;
    }

}
