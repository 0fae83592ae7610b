/*
 * Turns a deep-link launch into a video-recording session for a dance event. onCreate fills the
 * link fields through parseIntentData, then requestActiveTemplate fetches the event template by
 * pid. The response is copied into the recorder's music and background types, and control passes
 * to one of two recording screens through IntentUtils. Fields written while parsing are read later
 * inside the asynchronous callback, so parsing must finish before the request is sent.
 */
package com.bokecc.dance.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.ixdatia.datasdk.model.BackgroundPic;
import com.ixdatia.datasdk.model.DanceActiveTemplate;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.HashMap;

public class ActiveDanceRecordActivity extends BaseActivity {


    private String type = "0";
    private String pid;
    private String activeId;
    private String activeName;
    private String extras;
    private boolean isViewAction = false;
    /**
     * Server template for this event; it is written only in onSuccess and stays null until a
     * response arrives.
     */
    private DanceActiveTemplate activeTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先获取PID
        if (TextUtils.isEmpty(pid))
            parseIntentData();
        // This runs even when parsing returned early, so pid can still be null here, and the
        // request is sent with that value.
        requestActiveTemplate();
    }

    /**
     * Acts only when the intent's scheme equals the app's own scheme string from resources. It
     * then copies five query parameters into fields, and any parameter missing from the URI
     * becomes null (Uri.getQueryParameter returns null). Any exception is printed and swallowed,
     * so the fields keep whatever they held before.
     */
    protected void parseIntentData() {
        try {
            String scheme = getIntent().getScheme();
            String tangdouscheme = getResources().getString(
                    R.string.tangdouscheme);
            if (!TextUtils.isEmpty(scheme) && scheme.equals(tangdouscheme)) {
                Uri uri = getIntent().getData();
                if (uri == null) {
                    return;
                }
                type = uri.getQueryParameter("type");
                pid = uri.getQueryParameter("pid");
                activeId = uri.getQueryParameter("active_id");
                activeName = uri.getQueryParameter("active_name");
                extras = uri.getQueryParameter("extras");
                // Records that the launch came through a VIEW action, as a link opened from
                // outside does.
                if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                    isViewAction = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestActiveTemplate() {

        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getDanceActiveTemplate(pid),
                new SimpleResponseCallback<DanceActiveTemplate>() {

                    // Runs after the template request returns; it always ends by opening a
                    // recorder and closing this screen, unless the body is null.
                    @Override
                    public void onSuccess(DanceActiveTemplate t, ResponseCallback.ResponseInfo info) throws Exception {
                        activeTemplate = t;
                        // A null body means the event is unknown: a long toast is shown and the
                        // screen closes without opening any recorder.
                        if (null == activeTemplate) {
                            ToastUtil.getInstance().showLongToast("活动信息不存在！");
                            finish();
                            return;
                        }
                        Mp3Rank recommendMp3 = null;
                        if (null != activeTemplate.getMp3()) {
                            recommendMp3 = new Mp3Rank();
                            recommendMp3.id = activeTemplate.getMp3().getId();
                            // Concatenating with empty strings turns a null name into the text
                            // "null" rather than a null reference.
                            recommendMp3.name = "" + activeTemplate.getMp3().getName() + "";
                            recommendMp3.mp3url = activeTemplate.getMp3().getMp3url();
                            recommendMp3.team = activeTemplate.getMp3().getTeam();
                        }
                        BackgroundPic bg = null;
                        // All six theme fields are copied, but only the id is read below, as the
                        // filter id.
                        if (null != activeTemplate.getTheme()) {
                            bg = new BackgroundPic();
                            bg.setId(activeTemplate.getTheme().getId());
                            bg.setPic(activeTemplate.getTheme().getPic());
                            bg.setTheme_url(activeTemplate.getTheme().getTheme_url());
                            bg.setAddtime(activeTemplate.getTheme().getAddtime());
                            bg.setType(activeTemplate.getTheme().getType());
                            bg.setCorner(activeTemplate.getTheme().getCorner());
                        }
                        // A non-empty server title replaces the name taken from the link.
                        if (!TextUtils.isEmpty(t.getTitle())) {
                            activeName = t.getTitle();
                        }
                        HashMap<String, Object> intentMap = new HashMap<>();
                        intentMap.put("EXTRA_ACTIVITY_ID", activeId);
                        intentMap.put("activeName", activeName);
                        intentMap.put("type", "");
                        intentMap.put("from", "7");
                        intentMap.put("extras", extras);
                        // Without template music the plain recorder opens. With music, a
                        // button-show event is logged with source "7", and the theme id and the
                        // music id are added before the other recorder opens.
                        if (recommendMp3 == null) {
                            IntentUtils.openVideoRecord(ActiveDanceRecordActivity.this, intentMap);
                        } else {
                            EventLog.reportEventWithSource("e_show_dance_button", "7");
                            if (bg != null) {
                                intentMap.put("filterid", bg.getId());
                            }
                            intentMap.put("", recommendMp3.id);
                            IntentUtils.startVideoRecordXW(ActiveDanceRecordActivity.this, intentMap);
                        }
                        // Closing after the handoff keeps this screen, which has no UI of its own,
                        // off the back stack.
                        finish();
                    }

                    @Override
                    public void onFailure(String error, int errorCode) throws Exception {
                        ToastUtil.getInstance().showToast5("");
                        HashMap<String, Object> intentMap = new HashMap<>();
                        intentMap.put("EXTRA_ACTIVITY_ID", activeId);
                        intentMap.put("activeName", activeName);
                        intentMap.put("type", "");
                        intentMap.put("from", "6");
                        IntentUtils.openVideoRecord(ActiveDanceRecordActivity.this, intentMap);
                    }
                });

    }
}
