/*
 * Turns each Umeng push message into a local notification. It parses the body into a UMessage and
 * reads type through PushMessageModel. It reads the param object as a JSONObject and fills a
 * UMessageModel, using defaults for missing keys. It then picks a target activity class from type
 * and passes the model to NotificationUtils along with the current PushUtils.pushVersion.
 * pushVersion is incremented after every message that gets past the first parse, even when a later
 * step fails and is caught.
 */
package com.bokecc.dance.xmpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.active.activity.ActiveTemplateActivity;
import com.bokecc.active.activity.TinyVideoActiveActivity;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.NotificationUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MessageActivity;
import com.bokecc.dance.activity.MoreVideoActivity;
import com.bokecc.dance.activity.MyDownloadActivity;
import com.bokecc.dance.activity.RecommendFollowActivity;
import com.bokecc.dance.activity.SongActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.media.tinyvideo.TinyVideoPlayActivity;
import com.bokecc.dance.media.video.VideoPlayActivity;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.space.activity.UserProfileActivity;
import com.bokecc.fitness.activity.FitnessSchemeActivity;
import com.bokecc.live.LivePlayActivity;
import com.bokecc.topic.activity.TopicInfoActivity;
import com.google.gson.Gson;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UMPushIntentService extends UmengMessageService {
    private final static String logTag = UMPushIntentService.class.getCanonicalName();

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            //取得消息体
            String message = intent.getStringExtra("body");

            // The body is parsed before the checks below, so an empty or malformed body throws
            // here, and the outer catch skips both the notification and the version increment.
            UMessage msg = new UMessage(new JSONObject(message));
            if (message != null) {
                if (message.length() != 0) {
                    try {
                        // Defaults: type 1 opens the main screen, id-like fields fall back to -1
                        // and text fields to empty, so a push with no usable params still shows a
                        // notification.
                        String type = "1";
                        String vid = "";
                        String uid = "";
                        String url = "";
                        String pid = "";
                        String name = "";
                        String pic_type = "1";
                        String job_id = "-1";
                        String effect = "-1";
                        String mp3id = "-1";
                        String tid = "-1";
                        String pic = "";
                        String push_id = "-1";
                        String push_cate = "-1";
                        String push_mode = "-1";
                        String push_api = "-1";
                        // Starts as an empty object so the has() lookups below still work when
                        // parsing the payload fails.
                        JSONObject jsonObj2 = new JSONObject("{}");

                        try {
                            Gson gson = new Gson();
                            // Every [] in custom becomes {}, so "param":[] turns into an empty
                            // object that Gson can map to ParamsModel; [] inside string values is
                            // rewritten too.
                            if (msg.custom.contains("[]")) {
                                msg.custom = msg.custom.replace("[]", "{}");
                            }
                            PushMessageModel pushMessageModel = gson.fromJson(msg.custom, PushMessageModel.class);
                            // Parsed apart from Gson so that param can be read with keys
                            // ParamsModel does not declare, such as name, pic and job_id.
                            JSONObject jsonObj = new JSONObject(msg.custom);
                            if (pushMessageModel.type != null) {
                                type = pushMessageModel.type;
                            }
                            // If parsing fails here, jsonObj2 stays empty and all fields below
                            // take their defaults. A payload with no type keeps the default type.
                            jsonObj2 = new JSONObject(jsonObj.getString("param"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // getString turns non-string values into text, so a numeric vid of 123 is
                        // read as "123".
                        pid = jsonObj2.has("pid") ? jsonObj2.getString("pid") : "";
                        uid = jsonObj2.has("uid") ? jsonObj2.getString("uid") : "";
                        url = jsonObj2.has("url") ? jsonObj2.getString("url") : "";
                        vid = jsonObj2.has("vid") ? jsonObj2.getString("vid") : "";
                        name = jsonObj2.has("name") ? jsonObj2.getString("name") : "";
                        job_id = jsonObj2.has("job_id") ? jsonObj2.getString("job_id") : "-1";
                        effect = jsonObj2.has("effect") ? jsonObj2.getString("effect") : "-1";
                        mp3id = jsonObj2.has("mp3id") ? jsonObj2.getString("mp3id") : "-1";
                        tid = jsonObj2.has("tid") ? jsonObj2.getString("tid") : "-1";
                        if (jsonObj2.has("pic")) {
                            pic = jsonObj2.getString("pic");
                            // pic_type is read only together with pic. A pic without pic_type
                            // keeps the default picture type.
                            pic_type = jsonObj2.has("pic_type") ? jsonObj2.getString("pic_type") : "1";
                        }
                        push_id = jsonObj2.has("push_id") ? jsonObj2.getString("push_id") : "-1";
                        push_cate = jsonObj2.has("push_cate") ? jsonObj2.getString("push_cate") : "-1";
                        push_mode = jsonObj2.has("push_mode") ? jsonObj2.getString("push_mode") : "-1";
                        push_api = jsonObj2.has("push_api") ? jsonObj2.getString("push_api") : "-1";

                        // isnotify is always true for this channel, and the raw body travels along
                        // in umengBody.
                        UMessageModel umessageModel = new UMessageModel();
                        umessageModel.title = msg.title;
                        umessageModel.isnotify = true;
                        umessageModel.job_id = job_id;
                        umessageModel.largeIcon = msg.largeIcon;
                        umessageModel.text = msg.text;
                        umessageModel.type = type;
                        umessageModel.url = url;
                        umessageModel.vid = vid;
                        umessageModel.uid = uid;
                        umessageModel.pid = pid;
                        umessageModel.name = name;
                        umessageModel.mp3id = mp3id;
                        umessageModel.effect = effect;
                        umessageModel.tid = tid;
                        umessageModel.pic = pic;
                        umessageModel.pic_type = pic_type;
                        umessageModel.pushChannel = "umeng";
                        umessageModel.umengBody = message;
                        umessageModel.push_id = push_id;
                        umessageModel.push_cate = push_cate;
                        umessageModel.push_mode = push_mode;
                        umessageModel.push_api = push_api;

                        // Same object as umessageModel, not a copy; the class chosen below is set
                        // on it.
                        UMessageModel transMessageModel = umessageModel;

                        AppLogger.info(logTag, "isOtherLoginOrShare  1 接受到推送 ：" + GlobalApplication.isOtherLoginOrShare);

                        // A switch on a String throws on null, but type cannot be null here
                        // because it keeps its default of 1 unless the payload supplies a non-null
                        // one.
                        switch (transMessageModel.type) {
                            case "1":
                                transMessageModel.cls = MainActivity.class;
                                break;
                            case "2":
                                // Types that carry a target id fall back to MainActivity when that
                                // id is empty; for example, type 2 with no vid opens MainActivity.
                                if (TextUtils.isEmpty(vid)) {
                                    transMessageModel.cls = MainActivity.class;
                                } else {
                                    // With a vid present, the AB switch chooses between the two
                                    // player activities.
                                    if (ABParamManager.isNeverEnabled()) {
                                        transMessageModel.cls = VideoPlayActivity.class;
                                    } else {
                                        transMessageModel.cls = DancePlayActivity.class;
                                    }
                                }
                                break;
                            case "4":
                                if (TextUtils.isEmpty(url)) {
                                    transMessageModel.cls = MainActivity.class;
                                } else {
                                    transMessageModel.cls = WebViewActivity.class;
                                }
                                break;
                            case "5":
                                if (TextUtils.isEmpty(uid)) {
                                    transMessageModel.cls = MainActivity.class;
                                } else {
                                    // 如果是自己，则进入首页
                                    if (AccountUtils.isLoggedIn() && uid.equals(AccountUtils.getUserId())) {
                                        transMessageModel.cls = MainActivity.class;
                                    } else {
                                        transMessageModel.cls = UserProfileActivity.class;
                                    }
                                }
                                break;
                            case "6":
                                if (TextUtils.isEmpty(pid)) {
                                    transMessageModel.cls = MainActivity.class;
                                } else {
                                    transMessageModel.cls = SongVideoActivity.class;
                                }
                                break;
                            // Types 3, 10, 13, 16 to 20, 22 and 24 open their screen without
                            // checking any id here.
                            case "3":
                                transMessageModel.cls = MessageActivity.class;
                                break;
                            case "10":
                                transMessageModel.cls = LivePlayActivity.class;
                                break;
                            case "11":
                                if (TextUtils.isEmpty(vid)) {
                                    transMessageModel.cls = MainActivity.class;
                                } else {
                                    transMessageModel.cls = TinyVideoPlayActivity.class;
                                }
                                break;
                            // Types 12 and 23, like type 1 and any value not listed, open
                            // MainActivity.
                            case "12":
                                transMessageModel.cls = MainActivity.class;
                                break;
                            case "13":
                                transMessageModel.cls = TinyVideoActiveActivity.class;
                                break;
                            case "16":
                                transMessageModel.cls = RecommendFollowActivity.class;
                                break;
                            case "17":
                                transMessageModel.cls = MoreVideoActivity.class;
                                break;
                            case "18":
                                transMessageModel.cls = SongActivity.class;
                                break;
                            case "19":
                                transMessageModel.cls = TopicInfoActivity.class;
                                break;
                            case "20":
                                transMessageModel.cls = ActiveTemplateActivity.class;
                                break;
                            case "22":
                                transMessageModel.cls = MyDownloadActivity.class;
                                break;
                            case "25":
                                transMessageModel.cls = DancePlayActivity.class;
                                // Type 25 reuses DancePlayActivity and marks the model with
                                // practice_flag 1.
                                transMessageModel.practice_flag = 1;
                                break;
                            case "23":
                                transMessageModel.cls = MainActivity.class;
                                break;
                            case "24":
                                transMessageModel.cls = FitnessSchemeActivity.class;
                                break;
                            default:
                                transMessageModel.cls = MainActivity.class;
                        }
                        AppLogger.info(logTag, " umeng push showNotifiComments = " + Thread.currentThread().getName());

                        // The current pushVersion is passed here and incremented only afterwards,
                        // so each message that gets this far uses a value one higher than the
                        // previous one.
                        NotificationUtils.showNotification(context, transMessageModel, PushUtils.pushVersion);
                    } catch (Exception e) {
                        // Errors while reading fields or showing the notification are caught here,
                        // so the log line and the pushVersion increment below still run.
                        e.printStackTrace();
                    }
                }
            }
            Log.i(logTag, "onTextMessage " + message);
            PushUtils.pushVersion++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
