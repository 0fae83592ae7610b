/*
 * Opens the share flow for a video model and picks a path by item type: 3 goes to tiny video, 2 to
 * live, and 0 or any other value to normal video. The normal and tiny-video paths build a default
 * URL, picture, title and subtitle, then request share settings from the server. The response can
 * override each value, and the share launches in both the success and failure callbacks. The live
 * path builds everything locally and shares at once. The context is cast to Activity, and for the
 * request paths also to BaseActivity.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.datasdk.model.WXShareModel;

/**
 * 视频分享
 */
public class VideoShare {

    private Context context;
    /**
     * Set only by a successful share-settings response; the normal-video failure path passes
     * whatever an earlier share on this instance left, or null on a fresh one.
     */
    private String metaName;
    private String page;

    public VideoShare(Context context) {
        this.context = context;
    }

    public void share(TDVideoModel video) {
        if (video.getItem_type() == 0) {
            shareNormalVideo(video);
        } else if (video.getItem_type() == 3) {
            shareTinyVideo(video);
        } else if (video.getItem_type() == 2) {
            shareLive(video);
        } else {
            shareNormalVideo(video);
        }
    }


    /**
     * 分享普通视频
     *
     * @param video 视频
     */
    private void shareNormalVideo(TDVideoModel video) {
        if (video == null)
            return;

        // Single-element arrays let the anonymous callback overwrite these values, since captured
        // locals must be effectively final.
        final String[] shareUrl = {TextFormatUtils.buildPlayUrl(video.getTitle(), video.getVid(), video.getSiteid(), "client_share", "demoapp_android")};
        final String[] picUrl = {video.getPic()};
        final String[] shareTitle = {"给您分享一个好看的视频，" + video.getTitle()};
        final String[] subTitle = {context.getResources().getString(R.string.share_sub_title)};

        // Both callbacks end in a share, so a network failure still shares, using the defaults
        // built above.
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getBasicService2().getWeixinShare(video.getVid()), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleShareInfo((WXShareModel) o, responseInfo);
            }

            @Override
            public void onFailure(String errorMsg, int errorNo) throws Exception {
                IntentUtils.shareVideoWithLite((Activity) context, TextFormatUtils.addApiHost(picUrl[0]), shareUrl[0], subTitle[0], video.getVid(), shareTitle[0], "分享到", 1, "0", metaName, page);
            }

            public void handleShareInfo(WXShareModel wxShareModel, ResponseCallback.ResponseInfo info) throws Exception {
                // A null model skips every override but still shares with the defaults.
                if (wxShareModel != null) {
                    if (!TextUtils.isEmpty(wxShareModel.getShare_pic()))
                        picUrl[0] = wxShareModel.getShare_pic();
                    if (!TextUtils.isEmpty(wxShareModel.getShare_title()))
                        shareTitle[0] = wxShareModel.getShare_title();
                    if (!TextUtils.isEmpty(wxShareModel.getShare_sub_title()))
                        subTitle[0] = wxShareModel.getShare_sub_title();
                    // Reset first, so values from an earlier response do not carry into this share
                    // when play_share is missing.
                    metaName = "";
                    page = "";
                    if (wxShareModel.getPlay_share() != null) {
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getMeta_name())) {
                            metaName = wxShareModel.getPlay_share().getMeta_name();
                        }
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getPage())) {
                            page = wxShareModel.getPlay_share().getPage();
                        }
                    }
                    if (!TextUtils.isEmpty(wxShareModel.getShare_h5_url())) {
                        // The server's H5 link replaces the locally built play URL, with the video
                        // id and share source parameters appended.
                        shareUrl[0] = TextFormatUtils.appendPlayParams(wxShareModel.getShare_h5_url(), video.getVid(), "client_share", "demoapp_android");
                    }
                }
                IntentUtils.shareVideoWithLite((Activity) context, TextFormatUtils.addApiHost(picUrl[0]), shareUrl[0], subTitle[0], video.getVid(), shareTitle[0], "分享到", 1, "0", metaName, page);
            }
        });
    }

    /**
     * 分享微视频
     *
     * @param video 视频
     */
    private void shareTinyVideo(TDVideoModel video) {
        final String[] shareUrl = {TextFormatUtils.buildSplayUrl(video.getVid())};
        // shareTitle starts empty, so both isEmpty checks below pass and the title depends only on
        // whether the current user owns the video.
        final String[] picUrl = {""};
        final String[] shareTitle = {""};
        final String[] subTitle = {context.getResources().getString(R.string.share_sub_title)};
        // The model's own share text, when present, replaces the default subtitle.
        if (video != null && !TextUtils.isEmpty(video.getShare_content())) {
            subTitle[0] = video.getShare_content();
        }
        if (video.getUid() != null && video.getUid().equals(AccountUtils.getUserId())) {
            if (TextUtils.isEmpty(shareTitle[0])) {
                shareTitle[0] = context.getString(R.string.sharetitle_tiny_video_owner);
            }
        } else if (TextUtils.isEmpty(shareTitle[0])) {
            shareTitle[0] = context.getResources().getString(R.string.sharetitle_tiny_video, video.getName());
        }

        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getBasicService2().getWeixinShare(video.getVid()), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleShareInfo((WXShareModel) o, responseInfo);
            }

            @Override
            public void onFailure(String errorMsg, int errorNo) throws Exception {
                // This fallback passes fixed trailing arguments rather than metaName and page.
                IntentUtils.shareVideoWithLite((Activity) context, TextFormatUtils.addApiHost(picUrl[0]), shareUrl[0], subTitle[0], video.getVid(), shareTitle[0], "分享到", 1, "7", "0", "");
            }

            public void handleShareInfo(WXShareModel wxShareModel, ResponseCallback.ResponseInfo info) throws Exception {
                if (wxShareModel != null) {
                    if (!TextUtils.isEmpty(wxShareModel.getShare_pic()))
                        picUrl[0] = wxShareModel.getShare_pic();
                    if (!TextUtils.isEmpty(wxShareModel.getShare_title()))
                        shareTitle[0] = wxShareModel.getShare_title();
                    if (!TextUtils.isEmpty(wxShareModel.getShare_sub_title()))
                        subTitle[0] = wxShareModel.getShare_sub_title();
                    metaName = "";
                    page = "";
                    if (wxShareModel.getPlay_share() != null) {
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getMeta_name())) {
                            metaName = wxShareModel.getPlay_share().getMeta_name();
                        }
                        if (!TextUtils.isEmpty(wxShareModel.getPlay_share().getPage())) {
                            page = wxShareModel.getPlay_share().getPage();
                        }
                    }
                    if (!TextUtils.isEmpty(wxShareModel.getShare_h5_url())) {
                        shareUrl[0] = TextFormatUtils.appendPlayParams(wxShareModel.getShare_h5_url(), video.getVid(), "client_share", "demoapp_android");
                    }
                }
                // The success path calls shareVideo, not shareVideoWithLite, and passes the
                // server's metaName and page.
                IntentUtils.shareVideo((Activity) context, TextFormatUtils.addApiHost(picUrl[0]), shareUrl[0], subTitle[0], video.getVid(), shareTitle[0], "分享到", 1, "7", "0", "", metaName, page, null);
            }
        });
    }

    private void shareLive(TDVideoModel video) {
        // The live path makes no request; the host's name fills the content template.
        String content = String.format(context.getResources().getString(R.string.text_live_share_content), video.getName());
        String title = context.getResources().getString(R.string.text_live_share_title);
        String img = TextFormatUtils.addApiHost(video.getAvatar());
        // The share link carries the host's uid as the suid query parameter.
        String url = String.format("http://live.demoapp.example:88/html/share.php?suid=%s", video.getUid());
        // img has already been through addApiHost and is passed through it a second time here.
        IntentUtils.shareVideo((Activity) context, TextFormatUtils.addApiHost(img), url, content, video.getVid(), title, "分享到", 1, "7");
    }
}
