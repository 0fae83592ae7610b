package com.bokecc.dance.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.views.TDDonutProgress;

/**
 * One row of the old download list (DownloadAdapter): a video half and a music half, each with
 * its uploader, progress ring and buttons. The adapter reaches the parts through these fields.
 */
public class DownloadView extends LinearLayout {

    public ImageView videoCheckIcon;
    public ImageView musicCheckIcon;

    public RelativeLayout videoLayout;
    public ImageView videoCover;
    public TextView videoTitle;
    public TextView videoStatusText;
    public TextView videoInfoText;
    public View videoProgressLayout;
    public TDDonutProgress videoProgress;
    public ImageView videoStateIcon;
    public ImageView videoPlayIcon;
    public ImageView pauseIcon;
    public TextView videoSendButton;
    public View shareButton;
    public View shareTip;
    public View videoUserLayout;
    public ImageView videoUserAvatar;
    public TextView videoUserName;
    public View videoLiveRing;
    public View videoLiveAnim;
    public TextView videoLiveLabel;

    public RelativeLayout musicLayout;
    public TextView musicTitle;
    public TextView musicVidText;
    public TextView musicStatusText;
    public TextView musicTimeText;
    public TDDonutProgress musicProgress;
    public ImageView musicPlayIcon;
    public View playingRipple;
    public View musicDownloadButton;
    public TextView musicSendButton;
    public TextView recordButton;
    public View musicUserLayout;
    public ImageView musicUserAvatar;
    public TextView musicUserName;
    public View musicLiveRing;
    public View musicLiveAnim;
    public TextView musicLiveLabel;

    public View bottomLayout;

    public DownloadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_download_item, this, true);
        videoCheckIcon = findViewById(R.id.iv_video_check);
        musicCheckIcon = findViewById(R.id.iv_music_check);
        videoLayout = findViewById(R.id.rl_video);
        videoCover = findViewById(R.id.iv_video_cover);
        videoTitle = findViewById(R.id.tv_video_title);
        videoStatusText = findViewById(R.id.tv_video_status);
        videoInfoText = findViewById(R.id.tv_video_info);
        videoProgressLayout = findViewById(R.id.layout_mask);
        videoProgress = findViewById(R.id.pb_video);
        videoStateIcon = findViewById(R.id.iv_video_state);
        videoPlayIcon = findViewById(R.id.iv_video_play);
        pauseIcon = findViewById(R.id.iv_pause);
        videoSendButton = findViewById(R.id.tv_video_send);
        shareButton = findViewById(R.id.fl_video_share);
        shareTip = findViewById(R.id.iv_share_tip);
        videoUserLayout = findViewById(R.id.ll_video_user);
        videoUserAvatar = findViewById(R.id.iv_video_avatar);
        videoUserName = findViewById(R.id.tv_video_user);
        videoLiveRing = findViewById(R.id.iv_video_live_ring);
        videoLiveAnim = findViewById(R.id.iv_video_live_anim);
        videoLiveLabel = findViewById(R.id.tv_video_live);
        musicLayout = findViewById(R.id.rl_music);
        musicTitle = findViewById(R.id.tv_music_title);
        musicVidText = findViewById(R.id.tv_music_vid);
        musicStatusText = findViewById(R.id.tv_music_status);
        musicTimeText = findViewById(R.id.tv_music_time);
        musicProgress = findViewById(R.id.pb_music);
        musicPlayIcon = findViewById(R.id.iv_music_play);
        playingRipple = findViewById(R.id.v_music_ripple);
        musicDownloadButton = findViewById(R.id.iv_music_download);
        musicSendButton = findViewById(R.id.tv_music_send);
        recordButton = findViewById(R.id.tv_music_record);
        musicUserLayout = findViewById(R.id.ll_music_user);
        musicUserAvatar = findViewById(R.id.iv_music_avatar);
        musicUserName = findViewById(R.id.tv_music_user);
        musicLiveRing = findViewById(R.id.iv_music_live_ring);
        musicLiveAnim = findViewById(R.id.iv_music_live_anim);
        musicLiveLabel = findViewById(R.id.tv_music_live);
        bottomLayout = findViewById(R.id.ll_download_bottom);
    }

    /** Select mode shows the check icons of both halves. */
    public void showSelectMode() {
        videoCheckIcon.setVisibility(View.VISIBLE);
        musicCheckIcon.setVisibility(View.VISIBLE);
    }

    public void hideSelectMode() {
        videoCheckIcon.setVisibility(View.GONE);
        musicCheckIcon.setVisibility(View.GONE);
    }
}
