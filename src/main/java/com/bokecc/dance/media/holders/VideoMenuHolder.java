/*
 * Builds the per-video action menu and runs the server calls behind it. bindControl picks the menu
 * by ownership: the uploader gets pin/unpin, add or edit goods, and delete; anyone else gets a
 * report dialog. Menu choices lead to setVideoStick, deleteVideo or a web page, and each of them
 * reads and updates the shared videoModel inherited from VideoActionPresenter.
 * onFollowStateChanged switches the team "in_dance" flag through add and remove requests.
 * Download, collect, share, flower, like and follow handling come straight from the parent.
 */
package com.bokecc.dance.media.holders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.ActionCallback;
import com.bokecc.dance.interfacepack.ErrorCallback;
import com.bokecc.dance.media.interfaces.PlayerControl;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.space.SpaceVideoTop;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class VideoMenuHolder extends VideoActionPresenter {

    private static final String TAG3 = "a";
    private BaseActivity activity;

    private VideoPageView playerCallback;

    /**
     * Besides passing everything to the parent, keeps its own typed references to the activity and
     * page callback for dialogs, toasts and finishing the page.
     */
    public VideoMenuHolder(final BaseActivity context,
                           TDVideoModel videoModel, VideoPageView playerCallback) {
        super(context, videoModel, playerCallback);
        this.activity = context;
        this.playerCallback = playerCallback;
    }

    /**
     * Like the other plain overrides here, it only calls the parent, so the behavior lives in
     * VideoActionPresenter.
     */
    @Override
    public void updateGoodState(int position, PlayerControl playerControl) {
        super.updateGoodState(position, playerControl);
    }

    @Override
    public void sendFlower(PlayerControl playerControl, int giftPayType) {
        super.sendFlower(playerControl, giftPayType);
    }

    @Override
    public void startDownload(int position, PlayerControl playerControl) {
        super.startDownload(position, playerControl);
    }

    @Override
    public void toggleCollect(int position, PlayerControl playerControl) {
        super.toggleCollect(position, playerControl);
    }

    @Override
    public void shareVideo(String from, int sharePlace, PlayerControl playerControl) {
        super.shareVideo(from, sharePlace, playerControl);
    }

    @Override
    public void bindControl(PlayerControl playerControl) {
        // With no model there is nothing to act on, so no dialog is shown at all.
        if (videoModel == null)
            return;

        // Ownership decides which of the two dialogs opens; isOwner compares the video uid with
        // the logged-in user id.
        if (isOwner()) {
            // The label follows the current pin flag: is_stick 1 shows the unpin text and any
            // other value shows the pin text.
            String settop = videoModel.getIs_stick() == 1 ? "取消置顶" : "置顶";
            String[] actionObject = new String[]{settop,
                    "删除视频"};
            // The goods entry is only offered when a goods URL exists and is absolute, and it goes
            // between pin and delete; its text says edit when a goods object is already attached,
            // otherwise add.
            if (!TextUtils.isEmpty(videoModel.getGoods_url()) && TextFormatUtils.isAbsoluteUrl(videoModel.getGoods_url())) {
                actionObject = new String[]{settop,
                        videoModel.getGoods() != null ? "修改商品" : "添加商品",
                        "删除视频"};
            }
            DialogFactory.showSingleChooseDialog(activity, new ErrorCallback() {
                @Override
                public void onError(int options, String label) {
                    // Choices are matched by label text, not index, because the array length
                    // changes with the goods entry; these strings must match the ones put into
                    // actionObject.
                    if ("修改商品".equals(label) || "添加商品".equals(label)) {
                        IntentUtils.openWebViewWithTitle((Activity) activity, null, videoModel.getGoods_url(), null);
                    } else if ("置顶".equals(label) || "取消置顶".equals(label)) {
                        // The new pin state is the opposite of the current one: is_stick 0 asks to
                        // pin (true), is_stick 1 asks to unpin (false).
                        setVideoStick(videoModel.getIs_stick() == 0);
                    } else if ("删除视频".equals(label)) {
                        // Deleting needs a second confirmation; only the positive button has a
                        // listener, so cancel just closes the dialog.
                        DialogFactory.createGeneralDialog(activity,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        deleteVideo(videoModel.getVid());
                                    }
                                }, null, "", "删除视频可能降低您的达人影响力，确定要删除吗？",
                                "删除", "取消");
                    }
                }
            }, actionObject);
        } else {
            DialogFactory.showVideoReportDialog(activity, new ActionCallback() {
                @Override
                public void onCancel() {
                    // The onCancel branch of the report dialog is the one that starts a report;
                    // onConfirm does nothing.
                    try {
                        if (AccountUtils.isLoggedIn()) {
                            if (videoModel != null)
                                IntentUtils.openReport(activity, videoModel.getVid(), 3);

                        } else {
                            // A guest is only sent to login; the login callback is empty, so the
                            // report is not opened afterwards and the user has to choose it again.
                            LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                                @Override
                                public void onLogin() {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfirm() {

                }
            });
        }
    }

    @Override
    public void toggleFollow(PlayerControl playerControl) {
        super.toggleFollow(playerControl);
    }

    @Override
    public void onFollowStateChanged(final PlayerControl playerControl) {
        // The network check comes before the model check, so offline users always get the error
        // toast.
        if (!NetWorkHelper.isNetworkAvailable((Context) activity)) {
            ToastUtil.getInstance().showToast5(activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        if (videoModel == null) {
            return;
        }
        // 点击前关注状态
        if (TextFormatUtils.parseIntSafe(videoModel.getTeam().in_dance) == 0) {
            // 加入关注
            ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2()
                    .teamAddVideo(videoModel.getVid()), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object o, ResponseInfo responseInfo) throws Exception {
                    StatUtils.countEvent(activity, "EVENT_XB_PLAY_ADDWD");
                    // The local flag is set only after the server agrees, so a failed request
                    // leaves it unchanged and just shows the server message.
                    videoModel.getTeam().in_dance = "1";
                    if (playerControl != null)
                        playerControl.setLoading(true);
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    ToastUtil.getInstance().showToast5(msg);
                }
            });
        } else {
            // 取消关注
            ApiRequestHelper.getInstance().requestWithCallback(activity, ApiRequestHelper.getBasicService2()
                    .teamDelVideo(videoModel.getVid()), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object o, ResponseInfo responseInfo) throws Exception {
                    // Mirror of the add case: the flag goes back to "0" and the player control, if
                    // present, is set not loading.
                    videoModel.getTeam().in_dance = "0";
                    if (playerControl != null)
                        playerControl.setLoading(false);
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    ToastUtil.getInstance().showToast5(msg);
                }
            });
        }
    }

    /**
     * 删除视频
     */
    private void deleteVideo(String vid) {
        // The vid goes in a map that passes through MapUtils.removeEmptyValues before it is sent
        // to deleteVideo.
        Map<String, Object> map = new HashMap<>();
        map.put("vid", vid);
        MapUtils.removeEmptyValues(map);
        // No DisposableManager is given, so the request is not tied to one.
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getBasicService2().deleteVideo(map), new SimpleResponseCallback<Object>() {

            @Override
            public void onSuccess(Object o, ResponseInfo responseInfo) throws Exception {
                // On success the page sets result code 1832 and closes, so the calling screen can
                // react to the deletion in its result handling.
                activity.setResult(1832);
                activity.finish();
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtil.getInstance().showToastSafe(activity, msg);
            }
        });
    }

    /**
     * Public so other code can check ownership too; a null model is never owned.
     */
    public boolean isOwner() {
        if (videoModel != null) {
            // Prefixing with an empty string turns the uid into text of any type for the
            // comparison; a null user id just makes equals false.
            return ("" + videoModel.getUid()).equals(AccountUtils.getUserId());
        }
        return false;
    }

    // 是否置顶
    private void setVideoStick(final boolean isStick) {
        // SpaceVideoTop sends the pin or unpin request for this vid.
        SpaceVideoTop.get().updateTop(activity, isStick, videoModel.getVid(), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResponseInfo responseInfo) throws Exception {
                ToastUtil.getInstance().showToast5(isStick ? "置顶成功" : "取消置顶");
                // The model is updated only on success and then posted on the default EventBus, so
                // subscribers to TDVideoModel can redraw the new pin state.
                videoModel.setIs_stick(isStick ? 1 : 0);
                EventBus.getDefault().post(videoModel);
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // On failure the server message is shown in SpaceVideoTop's confirm dialog instead
                // of a toast.
                SpaceVideoTop.get().showConfirmDialog(activity, msg);
            }
        });
    }
}
