/*
 * Extends VideoActionPresenter for one video page: the like, flower, collect, share, follow and
 * download overrides pass straight to the parent, while this class adds the comment dialog, an
 * options menu and the analytics reports. bindControl builds an options menu from the signed-in
 * user and the shared TDVideoModel, and routes the chosen label to pin/unpin, delete or report.
 * The report methods each fill a HashMapReplaceNull for ClickReporter and, in most cases, an
 * ActionLogger event from the same model and page log parameters. source, module and oid stay null
 * until their setters run, so callers set them before any report that reads them. fillDefaultTypes
 * writes into the shared model, so one report's defaults carry over to later reports on the same
 * model.
 */
package com.bokecc.dance.media.holders;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.DownVideoDialog;
import com.bokecc.basic.dialog.OptionListDialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.log.ActionLogger;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.media.interfaces.PlayerControl;
import com.bokecc.dance.media.interfaces.VideoPageView;
import com.bokecc.dance.media.dialog.TinyCommentDialogFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.ClickReporter;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.space.SpaceVideoTop;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The same model, activity and page view go to the parent and are also kept here, so a change to
 * the model through either path is seen by both.
 */
public class MediaTinyInfoHolder extends VideoActionPresenter {

    /**
     * Shared, mutable model: toggleStick flips is_stick and fillDefaultTypes rewrites item and
     * video types on this object rather than on a copy.
     */
    private TDVideoModel videoModel2;
    private BaseActivity activity;
    /**
     * Supplies the page log parameters and the search log; it may be null, and each report checks
     * it before reading.
     */
    private VideoPageView mediaParams;
    /**
     * Set through reportNoMp3; reportUnlike, reportUnfav and reportDownload copy it into their
     * maps, and it stays null until set.
     */
    private String source;
    /**
     * Sent as both "module" and "client_module" by the unlike, unfav and download reports;
     * reportShare sends only "client_module".
     */
    private String module;
    /**
     * Only reportUnfav and reportDownload send this value.
     */
    private String oid;
    /**
     * Log tag used when a menu option is selected.
     */
    private final String TAG4 = "MediaTinyInfoHolder";
    /**
     * Keys are positions ("0", "1") and values are visible labels. The select listener branches on
     * the label text, not the key. The labels written in buildMenuItems and the ones compared in
     * onSelect must therefore match exactly.
     */
    Map<String, String> menuItems = new HashMap<>();
    /**
     * Null until onGoodStateChanged opens a dialog; each opening replaces the reference with a new
     * fragment.
     */
    private TinyCommentDialogFragment commentDialog;

    public MediaTinyInfoHolder(TDVideoModel videoModel2, BaseActivity activity, VideoPageView mediaParams) {
        super(activity,videoModel2,mediaParams);
        this.videoModel2 = videoModel2;
        this.activity = activity;
        this.mediaParams = mediaParams;
    }

    /**
     * Returns the most recently opened comment dialog, or null if none has been opened yet.
     */
    public TinyCommentDialogFragment restoreDownloadTasks() {
        return commentDialog;
    }

    /**
     * Only stores the value in source; no request is sent here.
     */
    public void reportNoMp3(String source) {
        this.source = source;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * This override and the ones through toggleFollow only forward their arguments unchanged to
     * VideoActionPresenter.
     */
    @Override
    public void updateGoodState(int good,PlayerControl playerControl) {
        super.updateGoodState(good,playerControl);
    }

    @Override
    public void sendFlower(PlayerControl playerControl,int videoType) {
        super.sendFlower( playerControl,videoType);
    }

    @Override
    public void toggleCollect(int state,PlayerControl playerControl) {
        super.toggleCollect(state,playerControl);
    }

    @Override
    public void shareVideo(String sharePos, int shareMode, PlayerControl playerControl) {
        super.shareVideo( sharePos,  shareMode,playerControl);
    }

    @Override
    public void toggleFollow(PlayerControl playerControl) {
        super.toggleFollow( playerControl);
    }

    @Override
    public void onGoodStateChanged(PlayerControl playerControl) {
        // When offline, a toast is shown and the method returns before any dialog is created or
        // any report is sent, so commentDialog keeps its previous value.
        if (!NetWorkHelper.isConnected((Context) activity)) {
            ToastUtil.getInstance().showToast5(
                    activity.getResources().getString(R.string.network_error_please_check));
            return;
        }
        // A new fragment is built on every call; the view is passed to newInstance and set again
        // through setPlayerView before show.
        commentDialog = TinyCommentDialogFragment.newInstance(videoModel2,mediaParams);
        commentDialog.setPlayerView(mediaParams);
        commentDialog.show(activity.getSupportFragmentManager(), "mediaCommentDialogFragment");
        // Sends the comment-click report once the dialog has been shown; the offline path never
        // reaches it.
        showNetworkError();
    }

    /**
     * Only forwards to the parent; nothing is reported here, and callers use reportDownload for
     * that.
     */
    @Override
    public void startDownload(int downloadMode,PlayerControl playerControl) {
        super.startDownload( downloadMode,playerControl);
    }

    @Override
    public void bindControl(PlayerControl playerControl) {
        // Parent binding always runs; the options menu is shown only when the model exists and has
        // a non-empty vid.
        super.bindControl(playerControl);
        if (videoModel2 != null && !TextUtils.isEmpty(videoModel2.getVid())) {
            AppLogger.debug("", "name:" + videoModel2.getName());
            // Rebuilt before every show, so the pin label follows the model's current is_stick,
            // for example after an earlier pin succeeded.
            buildMenuItems();
            OptionListDialog optionListDialog = new OptionListDialog(activity);
            optionListDialog.setItems(menuItems);
            optionListDialog.setOnSelectListener(new OptionListDialog.OnSelectListener() {

                @Override
                public void onSelect(String key) {
                    // key is the map position ("0" or "1"); branching below uses the label stored
                    // under it.
                    AppLogger.error(TAG4, "onSelect: --- " + key + "   " + menuItems.get(key));
                    // Delete is never immediate: the confirm dialog's positive button calls
                    // deleteVideo, and the cancel side has a null listener, so cancelling only
                    // closes the dialog.
                    if ("删除视频".equals(menuItems.get(key))) {
                        DialogFactory.createGeneralDialog(activity,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteVideo(videoModel2.getVid());
                                    }
                                }, null, "", "删除视频可能降低您的达人影响力，确定要删除吗？", "删除", "取消");
                    } else {
                        // Pin and unpin share one path. toggleStick decides the direction
                        // from the model's current is_stick.
                        if ("置顶".equals(menuItems.get(key))
                                || "取消置顶".equals(menuItems.get(key))) {
                            // return keeps the pin choice from falling through to the report
                            // branch below.
                            toggleStick(videoModel2);
                            return;
                        }
                        // Any other label reaches this branch; buildMenuItems only produces "举报"
                        // for non-owners. A logged-out user is sent to login instead of the report
                        // screen, and any exception is printed and ignored.
                        try {
                            if (AccountUtils.isLoggedIn()) {
                                if (videoModel2 != null) {
                                    IntentUtils.openReport(activity, videoModel2.getVid(), 3);
                                }
                            } else {
                                IntentUtils.showLogin((Context) activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            optionListDialog.show();
        }
    }

    private void toggleStick(final TDVideoModel videoModel) {
        // Requests a pin when is_stick is 0 and an unpin for any other value; the model is not
        // changed until the server answers.
        SpaceVideoTop.get().updateTop(activity, videoModel.getIs_stick() == 0 ? true : false, videoModel.getVid(),
            new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object response, ResponseCallback.ResponseInfo info) throws Exception {
                    // Re-reads is_stick on success, toasts and flips it, then posts the model on
                    // the default EventBus for subscribers to refresh. Example: is_stick 0 sends
                    // true, succeeds, shows "置顶成功" and stores 1, so the next menu shows "取消置顶".
                    if (videoModel.getIs_stick() == 0) {
                        ToastUtil.getInstance().showToast5("置顶成功");
                        videoModel.setIs_stick(1);
                    } else {
                        ToastUtil.getInstance().showToast5("取消置顶");
                        videoModel.setIs_stick(0);
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(videoModel);
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    // A failed request leaves is_stick unchanged and shows the server message, or
                    // a fallback text when it is empty, in a confirm dialog.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "异常错误";
                    }
                    SpaceVideoTop.get().showConfirmDialog(activity, msg);
                }
            });
    }

    private void buildMenuItems() {
        // Clearing first matters: without it, key "1" (delete) from an owner build would remain
        // after a rebuild for a non-owner. An empty uid never matches the user id. Example: the
        // owner with is_stick 1 gets {"0":"取消置顶","1":"删除视频"}, and anyone else gets {"0":"举报"}.
        menuItems.clear();
        // the uploader may pin or delete the video, anyone else may only report it
        if (AccountUtils.isLoggedIn() && videoModel2 != null
                && !TextUtils.isEmpty(videoModel2.getUid())
                && videoModel2.getUid().equals(AccountUtils.getUserId())) {
            String topStr = videoModel2.getIs_stick() == 1 ? "取消置顶" : "置顶";
            menuItems.put("0", topStr);
            menuItems.put("1", "删除视频");
            return;
        }
        menuItems.put("0", "举报");
    }

    private void deleteVideo(String vid) {
        // Sends only the vid; requestWithLoader gets a null DisposableManager, so the request is
        // not tied to a disposable owner here.
        Map<String, Object> map = new HashMap<>();
        map.put("vid", vid);
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
            ApiRequestHelper.getBasicService2().deleteVideo(map), new SimpleResponseCallback<Object>() {
                @Override
                public void onSuccess(Object data, ResponseCallback.ResponseInfo info) throws Exception {
                    // result code telling the caller that the video was deleted
                    activity.setResult(1832);
                    // Finishing after setResult hands the result to the activity that started this
                    // page.
                    activity.finish();
                }

                @Override
                public void onFailure(String msg, int code) throws Exception {
                    // On failure the page stays open and the server message is toasted.
                    ToastUtil.getInstance().showToastSafe(activity, msg);
                }
            });
    }

    public void reportUnlike(int unlike,String vtype){
        // Only this report returns early for a logged-out user; the others send regardless of
        // login.
        if (!AccountUtils.isLoggedIn()) return;
        // Two records are sent: this map to ClickReporter.reportLike, then an ActionLogger unlike
        // event built from the same model. For example, unlike 1 is sent as the string "1" in
        // both.
        HashMapReplaceNull<String, Object> mapToServer = new HashMapReplaceNull<>();
        mapToServer.put("vid", videoModel2.getVid());
        mapToServer.put("unlike", Integer.toString(unlike));
        mapToServer.put("source",source);
        mapToServer.put("module",module);
        mapToServer.put("client_module", module);
        mapToServer.put("page", videoModel2.page);
        mapToServer.put("posrank", videoModel2.getPosRank());
        mapToServer.put("showrank", videoModel2.getShowRank());
        mapToServer.put("rtoken", videoModel2.getRtoken());
        mapToServer.put("recinfo", videoModel2.getRecinfo());
        mapToServer.put("template", videoModel2.getTemplate());
        // Page log fields are added only when both the view and its log parameter object exist;
        // otherwise the keys are absent.
        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            mapToServer.put("c_module",mediaParams.getLogNewParam().cModule);
            mapToServer.put("c_page",mediaParams.getLogNewParam().cPage);
            mapToServer.put("f_module",mediaParams.getLogNewParam().fModule);
            mapToServer.put("refreshno",mediaParams.getLogNewParam().refreshNo);
            mapToServer.put("cid",mediaParams.getLogNewParam().cid);
        }
        // Must run before item_type and vid_type are read, so a stored 0 is sent as 1; it also
        // rewrites the shared model.
        fillDefaultTypes(videoModel2);
        mapToServer.put("item_type", videoModel2.getItem_type());
        mapToServer.put("vid_type", videoModel2.getVideo_type());
        mapToServer.put("vtype", vtype);
        mapToServer.put("vuid", videoModel2.getUid());
        mapToServer.put("vid_group", videoModel2.getVid_group());
        if(mediaParams!=null){
            SearchLog searchLog = mediaParams.getSearchLog();
            // The search keyword is added only when a search log exists and its keyword is
            // non-empty.
            if(searchLog!=null&&!TextUtils.isEmpty(searchLog.getKeyword())){
                AppLogger.debug("searchLog:"+searchLog.getKeyword());
                mapToServer.put("key",searchLog.getKeyword());
            }
        }
        // The map is sent before the ActionLogger event is built, so a failure while building the
        // event does not stop the click report.
        ClickReporter.reportLike(mapToServer);

        // vidType here comes from getVid_type, which fillDefaultTypes does not default. The map above
        // uses getVideo_type.
        ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                .vid(videoModel2.getVid())
                .unlike(Integer.toString(unlike))
                .recinfo(videoModel2.getRecinfo())
                .rtoken(videoModel2.getRtoken())
                .vidType(Integer.toString(videoModel2.getVid_type()))
                .vuid(videoModel2.getUid())
                .vidGroup(videoModel2.getVid_group())
                .clientModule(module)
                .itemType(Integer.toString(videoModel2.getItem_type()));

        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            eventBuilder.cid(mediaParams.getLogNewParam().cid)
                    .cPage(mediaParams.getLogNewParam().cPage)
                    .cModule(mediaParams.getLogNewParam().cModule)
                    .fModule(mediaParams.getLogNewParam().fModule)
                    .refreshNo(mediaParams.getLogNewParam().refreshNo);
        }

        if(mediaParams!=null){
            SearchLog searchLog = mediaParams.getSearchLog();
            if(searchLog!=null&&!TextUtils.isEmpty(searchLog.getKeyword())){
                eventBuilder.key(searchLog.getKeyword());
            }
        }
        ActionLogger.LogSender.sendUnlike(eventBuilder);
    }

    public void reportUnfav(int unfav,String vtype){
        // Same shape as reportUnlike, but there is no login check, oid is added, and the record
        // goes to reportFavorite and sendUnfav.
        HashMapReplaceNull<String, Object> mapToServer = new HashMapReplaceNull<>();
        mapToServer.put("vid", videoModel2.getVid());
        mapToServer.put("source",source);
        mapToServer.put("module",module);
        mapToServer.put("client_module", module);
        mapToServer.put("unfav", Integer.toString(unfav));
        mapToServer.put("page", videoModel2.page);
        mapToServer.put("posrank", videoModel2.getPosRank());
        mapToServer.put("showrank", videoModel2.getShowRank());
        mapToServer.put("rtoken", videoModel2.getRtoken());
        mapToServer.put("recinfo", videoModel2.getRecinfo());
        mapToServer.put("template", videoModel2.getTemplate());
        mapToServer.put("oid",oid);
        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            mapToServer.put("c_module",mediaParams.getLogNewParam().cModule);
            mapToServer.put("c_page",mediaParams.getLogNewParam().cPage);
            mapToServer.put("f_module",mediaParams.getLogNewParam().fModule);
            mapToServer.put("refreshno",mediaParams.getLogNewParam().refreshNo);
            mapToServer.put("cid",mediaParams.getLogNewParam().cid);
        }
        // Called before vid_type and item_type are read, so a stored 0 goes out as 1 in both the
        // map and the event's itemType.
        fillDefaultTypes(videoModel2);
        mapToServer.put("vid_type", videoModel2.getVideo_type());
        mapToServer.put("item_type", videoModel2.getItem_type());
        mapToServer.put("vtype", vtype);
        mapToServer.put("vuid", videoModel2.getUid());
        mapToServer.put("vid_group", videoModel2.getVid_group());
        if(mediaParams!=null){
            SearchLog searchLog = mediaParams.getSearchLog();
            if(searchLog!=null&&!TextUtils.isEmpty(searchLog.getKeyword())){
                AppLogger.debug("searchLog:"+searchLog.getKeyword());
                mapToServer.put("key",searchLog.getKeyword());
            }
        }
        ClickReporter.reportFavorite(mapToServer);

        ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                .vid(videoModel2.getVid())
                .unfav(Integer.toString(unfav))
                .recinfo(videoModel2.getRecinfo())
                .rtoken(videoModel2.getRtoken())
                .vidType(Integer.toString(videoModel2.getVid_type()))
                .vuid(videoModel2.getUid())
                .vidGroup(videoModel2.getVid_group())
                .clientModule(module)
                .itemType(Integer.toString(videoModel2.getItem_type()));

        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            eventBuilder.cid(mediaParams.getLogNewParam().cid)
                    .cPage(mediaParams.getLogNewParam().cPage)
                    .cModule(mediaParams.getLogNewParam().cModule)
                    .fModule(mediaParams.getLogNewParam().fModule)
                    .refreshNo(mediaParams.getLogNewParam().refreshNo);
        }

        if(mediaParams!=null){
            SearchLog searchLog = mediaParams.getSearchLog();
            if(searchLog!=null&&!TextUtils.isEmpty(searchLog.getKeyword())){
                eventBuilder.key(searchLog.getKeyword());
            }
        }
        ActionLogger.LogSender.sendUnfav(eventBuilder);
    }

    /** Reports a flower send of num flowers on this video. */
    public void updateFlowerNum(String num) {
        // fillDefaultTypes is not called here, so item_type and video_type go out as stored, which
        // can be 0 unless an earlier report on this model already defaulted them; source, module,
        // oid and vid_group are not sent.
        HashMapReplaceNull<String, Object> mapToServer = new HashMapReplaceNull<>();
        mapToServer.put("vid", videoModel2.getVid());
        mapToServer.put("page", videoModel2.page);
        mapToServer.put("posrank", videoModel2.getPosRank());
        mapToServer.put("showrank", videoModel2.getShowRank());
        mapToServer.put("rtoken", videoModel2.getRtoken());
        mapToServer.put("recinfo", videoModel2.getRecinfo());
        mapToServer.put("template", videoModel2.getTemplate());
        ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                .vid(videoModel2.getVid())
                .setFlowerNum(num)
                .recinfo(videoModel2.getRecinfo())
                .rtoken(videoModel2.getRtoken())
                .vidType(Integer.toString(videoModel2.getVid_type()))
                .vuid(videoModel2.getUid())
                .itemType(Integer.toString(videoModel2.getItem_type()));
        // One null check feeds the page log fields to both the map and the event builder.
        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            mapToServer.put("c_module",mediaParams.getLogNewParam().cModule);
            mapToServer.put("c_page",mediaParams.getLogNewParam().cPage);
            mapToServer.put("f_module",mediaParams.getLogNewParam().fModule);
            mapToServer.put("refreshno",mediaParams.getLogNewParam().refreshNo);
            mapToServer.put("cid",mediaParams.getLogNewParam().cid);
            eventBuilder.cid(mediaParams.getLogNewParam().cid)
                    .cPage(mediaParams.getLogNewParam().cPage)
                    .cModule(mediaParams.getLogNewParam().cModule)
                    .fModule(mediaParams.getLogNewParam().fModule)
                    .refreshNo(mediaParams.getLogNewParam().refreshNo);
        }
        mapToServer.put("vid_type", videoModel2.getVideo_type());
        mapToServer.put("item_type", videoModel2.getItem_type());
        // vtype is fixed at "0" because this method takes no vtype argument.
        mapToServer.put("vtype", "0");
        mapToServer.put("vuid", videoModel2.getUid());
        ClickReporter.reportFlower(mapToServer);
        ActionLogger.LogSender.sendFlowerLog(eventBuilder);
    }

    public void reportShare(String vtype){
        // The map sent to reportShare carries vtype "0" whatever the caller passes; the caller's
        // vtype reaches only the ActionLogger event, through share(vtype).
        HashMapReplaceNull<String, Object> mapToServer = new HashMapReplaceNull<>();
        mapToServer.put("vid", videoModel2.getVid());
        mapToServer.put("page", videoModel2.page);
        mapToServer.put("posrank", videoModel2.getPosRank());
        mapToServer.put("showrank", videoModel2.getShowRank());
        mapToServer.put("rtoken", videoModel2.getRtoken());
        mapToServer.put("recinfo", videoModel2.getRecinfo());
        mapToServer.put("template", videoModel2.getTemplate());
        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            mapToServer.put("c_module",mediaParams.getLogNewParam().cModule);
            mapToServer.put("c_page",mediaParams.getLogNewParam().cPage);
            mapToServer.put("f_module",mediaParams.getLogNewParam().fModule);
            mapToServer.put("refreshno",mediaParams.getLogNewParam().refreshNo);
            mapToServer.put("cid",mediaParams.getLogNewParam().cid);
        }
        // Defaults the types before they are read, as in the other reports.
        fillDefaultTypes(videoModel2);
        mapToServer.put("vid_type", videoModel2.getVideo_type());
        mapToServer.put("item_type", videoModel2.getItem_type());
        mapToServer.put("vtype", "0");
        mapToServer.put("vuid", videoModel2.getUid());
        mapToServer.put("vid_group", videoModel2.getVid_group());
        // Only client_module is sent here; there is no "module", source or oid key.
        mapToServer.put("client_module", module);
        ClickReporter.reportShare(mapToServer);

        ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                .vid(videoModel2.getVid())
                .share(vtype)
                .recinfo(videoModel2.getRecinfo())
                .rtoken(videoModel2.getRtoken())
                .vidType(Integer.toString(videoModel2.getVid_type()))
                .vuid(videoModel2.getUid())
                .vidGroup(videoModel2.getVid_group())
                .itemType(Integer.toString(videoModel2.getItem_type()));

        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            eventBuilder.cid(mediaParams.getLogNewParam().cid)
                    .cPage(mediaParams.getLogNewParam().cPage)
                    .cModule(mediaParams.getLogNewParam().cModule)
                    .fModule(mediaParams.getLogNewParam().fModule)
                    .refreshNo(mediaParams.getLogNewParam().refreshNo);
        }
        ActionLogger.LogSender.sendShare(eventBuilder);
    }

    public void showNetworkError() {
        // Builds the comment-click report that onGoodStateChanged sends after opening the dialog;
        // unlike the other reports it has no "page" key and sends no ActionLogger event.
        HashMapReplaceNull<String, Object> mapToServer = new HashMapReplaceNull<>();
        mapToServer.put("vid", videoModel2.getVid());
        mapToServer.put("posrank", videoModel2.getPosRank());
        mapToServer.put("showrank", videoModel2.getShowRank());
        mapToServer.put("rtoken", videoModel2.getRtoken());
        mapToServer.put("recinfo", videoModel2.getRecinfo());
        mapToServer.put("template", videoModel2.getTemplate());
        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            mapToServer.put("c_module",mediaParams.getLogNewParam().cModule);
            mapToServer.put("c_page",mediaParams.getLogNewParam().cPage);
            mapToServer.put("f_module",mediaParams.getLogNewParam().fModule);
            mapToServer.put("refreshno",mediaParams.getLogNewParam().refreshNo);
            mapToServer.put("cid",mediaParams.getLogNewParam().cid);
        }
        fillDefaultTypes(videoModel2);
        mapToServer.put("vid_type", videoModel2.getVideo_type());
        mapToServer.put("item_type", videoModel2.getItem_type());
        mapToServer.put("vtype", "0");
        mapToServer.put("vuid", videoModel2.getUid());
        ClickReporter.reportComment(mapToServer);
    }

    public void reportDownload(int mode, String vtype) {
        // Returns early only here; the other reports read videoModel2 without a null check.
        if (videoModel2 == null) return;
        String isnew_user = "1";
        // isnew_user is "2" when logged out or when sign is empty, "0" when sign equals "1", and
        // "1" otherwise. For example, a logged-in user with sign "5" gets "1".
        if (!AccountUtils.isLoggedIn() || TextUtils.isEmpty(AccountUtils.getSign())) {
            isnew_user = "2";
        } else if (AccountUtils.getSign().equals("1")) {
            isnew_user = "0";
        }
        HashMapReplaceNull<String, Object> mapToServer = new HashMapReplaceNull<>();
        mapToServer.put("vid", videoModel2.getVid());
        mapToServer.put("isnew_user", isnew_user);
        mapToServer.put("user_role", AccountUtils.getRoleWithFallback());
        // Download mode maps to down_type: MODE_ALL to 0, MODE_AUDIO to 2, and any other mode to
        // 1.
        int downType = 0;
        if(mode ==DownVideoDialog.MODE_ALL){
            downType = 0;
        }else if(mode ==DownVideoDialog.MODE_AUDIO){
            downType=2;
        }else{
            downType=1;
        }
        mapToServer.put("down_type",downType);
        mapToServer.put("source",source);
        // Reads cdn_source from the first sd entry; a null playurl, null list or empty list throws
        // and is caught, which leaves the key out of the map.
        try {
            mapToServer.put("cdn_source", videoModel2.getPlayurl().sd.get(0).cdn_source);
        } catch (Exception e){
            e.printStackTrace();
        }

        mapToServer.put("module",module);
        mapToServer.put("client_module", module);
        mapToServer.put("page", videoModel2.page);
        mapToServer.put("posrank", videoModel2.getPosRank());
        mapToServer.put("showrank", videoModel2.getShowRank());
        mapToServer.put("rtoken", videoModel2.getRtoken());
        mapToServer.put("recinfo", videoModel2.getRecinfo());
        mapToServer.put("template", videoModel2.getTemplate());
        mapToServer.put("oid",oid);
        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            mapToServer.put("c_module",mediaParams.getLogNewParam().cModule);
            mapToServer.put("c_page",mediaParams.getLogNewParam().cPage);
            mapToServer.put("f_module",mediaParams.getLogNewParam().fModule);
            mapToServer.put("refreshno",mediaParams.getLogNewParam().refreshNo);
            mapToServer.put("cid",mediaParams.getLogNewParam().cid);
        }
        // The music id becomes sid for both the map and the event; it is null when the model has
        // no music.
        String sid = (videoModel2 != null && videoModel2.getMusic() != null) ? videoModel2.getMusic().id : null;
        mapToServer.put("sid", sid);
        // Called after the earlier keys and before vid_type and item_type are read, so both
        // default from 0 to 1.
        fillDefaultTypes(videoModel2);
        mapToServer.put("vid_type", videoModel2.getVideo_type());
        mapToServer.put("item_type", videoModel2.getItem_type());
        mapToServer.put("vtype", vtype);
        mapToServer.put("vuid", videoModel2.getUid());
        mapToServer.put("vid_group", videoModel2.getVid_group());
        if(mediaParams!=null){
            SearchLog searchLog = mediaParams.getSearchLog();
            if(searchLog!=null&&!TextUtils.isEmpty(searchLog.getKeyword())){
                AppLogger.debug("searchLog:"+searchLog.getKeyword());
                mapToServer.put("key",searchLog.getKeyword());
            }
        }
        ClickReporter.reportDownload(mapToServer);
        // The event repeats the cdn_source lookup with explicit null and empty checks, so here a
        // missing entry gives null instead of an exception.
        ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                .vid(videoModel2.getVid())
                .sid(sid)
                .downType(Integer.toString(downType))
                .cdnSource(videoModel2.getPlayurl() != null && videoModel2.getPlayurl().sd != null
                        && !videoModel2.getPlayurl().sd.isEmpty() && videoModel2.getPlayurl().sd.get(0) != null
                        ? videoModel2.getPlayurl().sd.get(0).cdn_source : null)
                .recinfo(videoModel2.getRecinfo())
                .rtoken(videoModel2.getRtoken())
                .vidType(Integer.toString(videoModel2.getVid_type()))
                .vuid(videoModel2.getUid())
                .vidGroup(videoModel2.getVid_group())
                .clientModule(module)
                .itemType(Integer.toString(videoModel2.getItem_type()));

        if(mediaParams!=null&&mediaParams.getLogNewParam()!=null){
            eventBuilder.cid(mediaParams.getLogNewParam().cid)
                    .cPage(mediaParams.getLogNewParam().cPage)
                    .cModule(mediaParams.getLogNewParam().cModule)
                    .fModule(mediaParams.getLogNewParam().fModule)
                    .refreshNo(mediaParams.getLogNewParam().refreshNo);
        }

        if(mediaParams!=null){
            SearchLog searchLog = mediaParams.getSearchLog();
            if(searchLog!=null&&!TextUtils.isEmpty(searchLog.getKeyword())){
                eventBuilder.key(searchLog.getKeyword());
            }
        }
        ActionLogger.LogSender.sendDownload(eventBuilder);
    }

    // missing item and video types default to 1 before they are logged
    private void fillDefaultTypes(TDVideoModel videoModel) {
        // A 0 counts as unset and becomes 1; other values are kept. For example, item_type 0 and
        // video_type 3 become 1 and 3. vid_type is not touched, so the events' vidType can still
        // carry 0.
        if (videoModel.getItem_type() == 0) {
            videoModel.setItem_type(1);
        }
        if (videoModel.getVideo_type() == 0) {
            videoModel.setVideo_type(1);
        }
    }
}
