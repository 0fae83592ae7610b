/*
 * Gives the flower-sending widget its video-specific actions: opening the rank page, sending a
 * single flower, and opening the bulk-send screen. A single send posts one flower for the video; a
 * response with ling equal to 1 shows a dialog linking to the returned URL, and any other response
 * refreshes the flower display. The sending flag and the inherited muchFlowerPending flag hold
 * back that dialog while the bulk-send screen is being opened. hideRankDialog closes any open
 * dialog on the UI thread.
 */
package com.bokecc.dance.player.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.Nullable;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.DancePlayActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FlowerRankModel;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class FlowerGiftView extends SendFlowerView {

    /**
     * A null video makes the rank, send and bulk-send actions return without doing anything.
     */
    private TDVideoModel video;
    private General2Dialog rankDialog;
    private boolean flowerRankPending = false;

    private TeachInfoModel teachInfo;

    /**
     * True from the moment the bulk-send screen is opened until 800 ms later; during that window a
     * send response shows no dialog.
     */
    private boolean sending = false;
    private Activity activity;

    public FlowerGiftView(Activity activity, TDVideoModel video, View view) {
        super(activity, view);
        this.video = video;
        this.activity = activity;
    }

    /**
     * Acts only when the inherited rank list is non-empty and a video is set; the context must be
     * a BaseActivity.
     */
    @Override
    public void onRankClicked() {
        if (flowerRankList != null && flowerRankList.size() > 0) {
            if (video == null) {
                return;
            }
            IntentUtils.openFlowerRankVideo((BaseActivity) context, video.getVid(), "", video.getTitle(), video.getName());
        }
    }

    @Override
    public void onSendAction() {
        if (video == null) {
            return;
        }
        // Posts a count of "1" for this video; on failure the server's description is shown as a
        // toast.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getBasicService2().sendFlower2Video(video.getVid(), "1"), new SimpleResponseCallback<VideoFlowerRankModel>() {
            @Override
            public void onSuccess(@Nullable VideoFlowerRankModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleFlowerResponse(data, responseInfo);
            }

            @Override
            public void onFailure(@Nullable String description, int e) throws Exception {
                ToastUtil.getInstance().showToast5(description);
            }
        });
    }

    /**
     * For ling 1 no second dialog is built while one is showing. muchFlowerPending is consumed
     * once: it is cleared and this response shows nothing, so a later one can. Any other response,
     * including a null data object, goes to refreshFlower.
     */
    private void handleFlowerResponse(@Nullable VideoFlowerRankModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
        if (data != null && data.getLing() == 1) {
            if (rankDialog == null || !rankDialog.isShowing()) {
                if (sending) {
                    return;
                }
                if (muchFlowerPending) {
                    muchFlowerPending = false;
                    return;
                }
                rankDialog = DialogFactory.createIndexedGeneral2Dialog(context, new DialogInterface.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        try {
                            // Playback is paused when the host is the player activity, before the
                            // web page opens over it.
                            if (context != null && context instanceof DancePlayActivity) {
                                ((DancePlayActivity) context).pauseplay();
                            }
                            String title = URLEncoder.encode("", "utf-8");
                            String text = URLEncoder.encode("", "utf-8");
                            String url = data.getUrl();
                            // Source parameters are appended to the server-provided URL before it
                            // is opened.
                            url = TextFormatUtils.appendSourceParams(url, title, text);
                            IntentUtils.openWebViewNoCommon((BaseActivity) context, true, "", url, "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, null, responseInfo.getMessage(), "", "", "", true, 0, true);
            }
        } else {
            refreshFlower(data);
        }
    }

    @Override
    public void updateRankList(List<FlowerRankModel> flowerRankList, String tagLog) {
        super.updateRankList(flowerRankList, tagLog);
        if (flowerRankPending) {
            startPulseAnimation();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopPulseAnimation();
                        }
                    });
                }
            }, 30000);
        }
    }

    @Override
    public void setSendVisibility(int visible) {
        // Only the send layout's visibility changes.
        layoutSendFlower.setVisibility(visible);
    }

    /**
     * Item type 3 takes its title and picture from teachInfo and returns if that is null; other
     * types use the video's title and avatar.
     */
    @Override
    public void onSendMuchFlower() {
        if (video == null) {
            return;
        }
        String title;
        String picUrl;
        if (video.getItem_type() == 3) {
            if (teachInfo == null) {
                return;
            }
            title = teachInfo.activity_des;
            picUrl = teachInfo.pic;
        } else {
            title = video.getTitle();
            picUrl = video.getAvatar();
        }
        // Set before the screen opens so a send response arriving meanwhile shows no dialog.
        sending = true;
        SendMuchFlowerModel model = new SendMuchFlowerModel();
        model.setTitle(title);
        model.setAvatar(picUrl);
        model.setVid(video.getVid());
        IntentUtils.openSendFlower((Activity) context, model);
        // The dialog is hidden now and again after 800 ms, catching one that opens during the
        // delay.
        hideRankDialog();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                sending = false;
                hideRankDialog();
            }
        }, 800);
    }

    /**
     * Dismisses only a showing dialog, posted to the UI thread; the context must be an Activity.
     */
    private void hideRankDialog() {
        if (rankDialog != null && rankDialog.isShowing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rankDialog.dismiss();
                }
            });
        }
    }

}
