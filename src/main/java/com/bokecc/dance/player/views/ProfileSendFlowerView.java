/*
 * Specializes the flower-sending widget for a user profile page, where a tap either sends flowers
 * to the profile owner or, on one's own profile, gives one flower to every follower once a week.
 * bindProfile must run first: it stores the profile and derives isSelf, and the overridden
 * updateRankList reads both to choose the button's icon or text. Taps routed from the base class
 * reach onSendAction, which either confirms and posts the weekly feedback request or sends one
 * flower. The send response either offers a free-flower claim dialog or hands the new ranking to
 * the base class's refreshFlower. Bulk sending and the ranking page open as separate screens built
 * from the profile's id, name and avatar.
 */
package com.bokecc.dance.player.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FlowerRankModel;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ProfileSendFlowerView extends SendFlowerView {

    /**
     * Null until bindProfile runs; the action handlers return early or skip work while it is null.
     */
    private Profileinfo profileInfo;
    /**
     * True only when a user is logged in and the profile id, as text, equals the logged-in user
     * id; it is fixed at bind time, so a later login or logout needs another bindProfile to take
     * effect.
     */
    private boolean isSelf = false;
    /**
     * The claim dialog last created, kept so that a response arriving while it is still showing
     * does not open a second one.
     */
    private General2Dialog sendDialog;
    /**
     * While true, the claim dialog is not created, and that response is dropped without refreshing
     * the count.
     */
    private boolean dialogBlocked = false;

    public ProfileSendFlowerView(Context context, View view) {
        super(context, view);
    }

    public void bindProfile(Profileinfo profileinfo) {
        this.profileInfo = profileinfo;
        // Concatenating with an empty string turns the numeric id into text so it can be compared
        // with the stored user id string.
        this.isSelf = AccountUtils.isLoggedIn() && ("" + this.profileInfo.id).equals(AccountUtils.getUserId());
        updateRankList(profileinfo.flower_user_list, profileinfo.receive_flower_num + "");
    }

    @Override
    public void onRankClicked() {
        // The ranking page opens only when at least one sender is in the list; with an empty list
        // the tap does nothing.
        if(flowerRankList != null && flowerRankList.size() > 0) {
            IntentUtils.openFlowerRankSpace((Activity) context, profileInfo.id + "", profileInfo.name, profileInfo.avatar);
        }
    }

    @Override
    public void updateRankList(List<FlowerRankModel> list, String sum) {
        // The base call fills the list and the count first; the rest only decides how the send
        // button looks.
        super.updateRankList(list, sum);
        // Own profile with a weekly-feedback flag: the image button replaces the text. Value "1"
        // means the giveaway is still available this week; any other non-empty value shows the
        // next-week icon.
        if (isSelf && profileInfo != null && !TextUtils.isEmpty(profileInfo.flower_week_feed)) {
            sendFlowerImage.setVisibility(View.VISIBLE);
            sendFlowerText.setVisibility(View.GONE);
            if ("1".equals(profileInfo.flower_week_feed)) {
                sendFlowerImage.setImageResource(R.drawable.icon_send_flower_feedback);
                // The tip is shown 500 ms later and is not auto-closed; showTip places it from the
                // button's height at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTip("高级达人特权，不消耗您的鲜花，给每位粉丝送一朵花", false);
                    }
                }, 500);
                startPulseAnimation();
            } else {
                sendFlowerImage.setImageResource(R.drawable.icon_send_flower_nextweek);
            }
        } else if (isSelf) {
            sendFlowerImage.setVisibility(View.GONE);
            sendFlowerText.setVisibility(View.VISIBLE);
        } else {
            // Someone else's profile: the regular send-flower icon.
            sendFlowerImage.setVisibility(View.VISIBLE);
            sendFlowerText.setVisibility(View.GONE);
            sendFlowerImage.setImageResource(R.drawable.bg_icon_player_send_flower);
        }
    }

    @Override
    public void onSendMuchFlower() {
        // Bulk sending is never offered on one's own profile.
        if (isSelf) {
            return;
        }
        if (profileInfo != null) {
            SendMuchFlowerModel sendMuchFlowerModel = new SendMuchFlowerModel();
            sendMuchFlowerModel.setAvatar(profileInfo.avatar);
            sendMuchFlowerModel.setTitle(profileInfo.name);
            sendMuchFlowerModel.setUid(profileInfo.id + "");
            // Opens the bulk-send screen addressed to the profile owner, identified by the id as
            // text.
            IntentUtils.openSendFlower((Activity) context, sendMuchFlowerModel);
        }
    }

    @Override
    public void onSendAction() {
        if (profileInfo == null) {
            return;
        }

        // On one's own profile a tap never sends to anyone: flag "1" asks for confirmation before
        // the weekly giveaway, flag "0" only reminds that it is used up, and an empty or other
        // flag does nothing.
        if (isSelf) {
            if (!TextUtils.isEmpty(profileInfo.flower_week_feed) && "1".equals(profileInfo.flower_week_feed)) {
                // 发送鲜花
                DialogFactory.createGeneral3Dialog(context, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        sendWeekFeedback();
                    }
                }, "给每名粉丝赠送一朵鲜花", "此为舞乐高级达人特权，不消耗你的鲜花", "一键赠送", true);
            } else if (!TextUtils.isEmpty(profileInfo.flower_week_feed) && "0".equals(profileInfo.flower_week_feed)) {
                ToastUtil.getInstance().showLongToast("本周已回馈,下周再来吧！");
            }
        } else {
            // 送花给他
            sendFlowerToUser();
        }
    }

    private void sendFlowerToUser() {
        // Sends one flower (the "1" argument) to the profile owner; on failure the server message
        // is shown as a toast.
        ApiRequestHelper.getInstance().requestWithCallback(
                (BaseActivity) context,
                ApiRequestHelper.getBasicService2().sendFlower2User(profileInfo.id + "", "1"),
                new SimpleResponseCallback<VideoFlowerRankModel>() {

                    @Override
                    public void onSuccess(VideoFlowerRankModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        handleRankResponse(data, responseInfo);
                    }

                    @Override
                    public void onFailure(@Nullable String message, int code) throws Exception {
                        ToastUtil.getInstance().showToast5(message);
                    }

                    public void handleRankResponse(VideoFlowerRankModel data, ResponseCallback.ResponseInfo responseInfo)  throws Exception{
                        // When getLing is 1, the claim-dialog path is taken and refreshFlower is
                        // not called. Any other value, or null data, goes to refreshFlower, which
                        // still plays its count animation before returning on null data.
                        if(data != null && data.getLing() == 1){
                            // A dialog already on screen suppresses a new one, and the response is
                            // then ignored.
                            if (sendDialog == null || !sendDialog.isShowing()) {
                                if (dialogBlocked) {
                                    return;
                                }
                                // If a bulk send is pending, this response clears the flag and
                                // shows nothing; the next such response can show the dialog again.
                                if (muchFlowerPending) {
                                    muchFlowerPending = false;
                                    return;
                                }
                                sendDialog = DialogFactory.createIndexedGeneral2Dialog(context, new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        try {
                                            // The title and referer are URL-encoded as UTF-8
                                            // before being appended as source parameters to the
                                            // server-supplied URL; UTF-8 is a standard charset, so
                                            // the catch only logs.
                                            String title = URLEncoder.encode("领取鲜花", "utf-8");
                                            String referer = URLEncoder.encode("空间页", "utf-8");
                                            String url = TextFormatUtils.appendSourceParams(data.getUrl(), title, referer);

                                            IntentUtils.openWebViewNoCommon((BaseActivity) context, true, "领鲜花", url, "");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, null, responseInfo.getMessage(), "", "免费领取", "关闭", true, 0, true);

                            }
                        }else {
                            // 刷新鲜花
                            refreshFlower(data);
                        }
                    }
                });
    }

    private void sendWeekFeedback() {
        ApiRequestHelper.getInstance().requestWithCallback(
                (BaseActivity) context,
                ApiRequestHelper.getBasicService2().sendFlowerWeekFeedback(),
                new SimpleResponseCallback<Object>() {

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                        ToastUtil.getInstance().showLongToast(message);
                    }

                    @Override
                    public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                        // Setting the flag to "0" locally makes the next tap show the already-used
                        // toast without rebinding the profile; the icon and the stopped pulse
                        // match that state.
                        profileInfo.flower_week_feed = "0";
                        ToastUtil.getInstance().showLongToast("已给每名粉丝赠送了1朵鲜花");
                        sendFlowerImage.setImageResource(R.drawable.icon_send_flower_nextweek);
                        stopPulseAnimation();
                    }
                });
    }

}
