/*
 * Bottom sheet for choosing what to download for a video: the video, its music track, or both. The
 * video model and display mode come from the fragment arguments. initViews decides from the model
 * whether a music URL exists and sets up the two toggle rows. The OK button turns the checkbox
 * states into a mode number for DownloadListener2 and then dismisses. If the music is missing, a
 * link reports it to the server through removeMp3Url.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DownVideoDialog extends DownVideoDialogBase {
    /**
     * Values handed to DownloadListener2.onSelected. Zero is used internally to mean nothing was
     * selected.
     */
    public static int MODE_VIDEO = 1;
    public static int MODE_AUDIO = 2;
    public static int MODE_ALL = 3;

    private TextView videoText;
    private TextView audioDownloadedText;
    private TextView provideText;
    private TextView musicLostText;

    private RelativeLayout videoLayout;
    private RelativeLayout audioLayout;
    private CheckBox videoCheck;
    private CheckBox audioCheck;
    private TextView okButton;
    private View windowView;
    private ImageView audioIcon;
    private ImageView videoIcon;

    private RelativeLayout downloadLayout;

    private String mp3Url;

    /**
     * Recomputed from scratch on every OK tap, so a rejected earlier tap leaves nothing behind.
     */
    private int downloadMode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Repeats the base class assignment, so activity is set before onCreateView uses it for
        // colors and strings.
        activity = (Activity) context;
    }

    /**
     * fromType is stored with putSerializable but read with getInt. The boxed Integer reads back
     * as its int value.
     */
    public static DownVideoDialog newInstance(TDVideoModel tdVideoModel, int fromType) {
        DownVideoDialog downVideoDialog = new DownVideoDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoinfo", tdVideoModel);
        bundle.putSerializable("fromType", fromType);
        downVideoDialog.setArguments(bundle);
        return downVideoDialog;
    }

    @Override
    public void setDownloadListener(DownVideoDialogBase.DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view;
        // Any fromType other than 1 uses the standard layout and may change the activity's window
        // flags. A value of 1 uses the immersion layout and leaves the window untouched. Both
        // layouts are forced to 220dp tall.
        if (getArguments().getInt("fromType") != 1) {
            view = inflater.inflate(R.layout.dialog_download_video, container, false);
            updateWindowFlags();
        } else {
            view = inflater.inflate(R.layout.dialog_download_video_immersion, container, false);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils2.dpToPx(220.0f)));
        videoModel = (TDVideoModel) getArguments().getSerializable("videoinfo");
        initViews(view);
        return view;
    }

    /**
     * Runs only if the host activity is full screen. It clears the full-screen and translucent bar
     * flags so the sheet shows with normal system bars.
     */
    public void updateWindowFlags() {
        if (ScreenUtils.isFullScreen(getActivity())) {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // From API 12 to 18 the system UI is made visible. From API 19 the status bar is
            // painted black instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ScreenUtils.setStatusBarColor(getActivity(), android.R.color.black);
            }
        }
    }

    public void initViews(View view) {
        downloadLayout = (RelativeLayout) view.findViewById(R.id.ll_down);
        downloadLayout.setVisibility(View.VISIBLE);

        windowView = view.findViewById(R.id.window);
        // 拦截点击，不做处理
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        videoCheck = (CheckBox) view.findViewById(R.id.chkvideo);
        audioCheck = (CheckBox) view.findViewById(R.id.chkaudio);
        okButton = (TextView) view.findViewById(R.id.tvok);

        videoLayout = (RelativeLayout) view.findViewById(R.id.layoutVideo);
        audioLayout = (RelativeLayout) view.findViewById(R.id.layoutAudio);

        audioIcon = (ImageView) view.findViewById(R.id.iv_down_mp3);
        videoIcon = (ImageView) view.findViewById(R.id.iv_down_video);

        videoIcon.setImageResource(R.drawable.icon_video_selected);
        audioIcon.setImageResource(R.drawable.icon_music_download_selected);

        videoText = (TextView) view.findViewById(R.id.tv_down_video);
        musicLostText = (TextView) view.findViewById(R.id.tv_music_lost);
        provideText = (TextView) view.findViewById(R.id.tv_provide);
        videoText.setTextColor(activity.getResources().getColor(R.color.c_fff05626));

        audioDownloadedText = (TextView) view.findViewById(R.id.tv_audio_downloaded);
        audioDownloadedText.setTextColor(activity.getResources().getColor(R.color.c_fff05626));

        // Both items start selected and the checkboxes ignore direct taps. Selection changes only
        // through the row listeners below, which also swap the icon and text color.
        videoCheck.setChecked(true);
        audioCheck.setChecked(true);

        videoCheck.setClickable(false);
        audioCheck.setClickable(false);

        // The music object's mp3url is used if present. Otherwise the model's own mp3url is used.
        if (videoModel.getMusic() != null && !TextUtils.isEmpty(videoModel.getMusic().mp3url)) {
            mp3Url = videoModel.getMusic().mp3url;
        } else {
            mp3Url = videoModel.getMp3url();
        }

        // With no music URL the audio item is unchecked and its row is hidden. Only the video can
        // then be chosen, and the lost-music link lets the user report the missing track for this
        // vid.
        if (TextUtils.isEmpty(mp3Url)) {
            audioCheck.setChecked(false);
            audioLayout.setVisibility(View.GONE);
            musicLostText.setVisibility(View.VISIBLE);
            musicLostText.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    removeMp3Url(videoModel.getVid());
                }
            });
        } else {
            audioDownloadedText.setText(R.string.dance_music);
            audioCheck.setVisibility(View.VISIBLE);
            audioIcon.setVisibility(View.VISIBLE);
        }

        // Hidden when the model has no name. Otherwise the name fills the format argument of the
        // provide string.
        if (TextUtils.isEmpty(videoModel.getName())) {
            provideText.setVisibility(View.GONE);
        } else {
            String provide = activity.getResources().getString(R.string.txt_dance_provide);
            provideText.setText(String.format(provide, videoModel.getName()));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

                // The three checks are mutually exclusive, so their order does not matter. For
                // example, audio unchecked and video checked gives MODE_VIDEO, which is 1. With
                // both unchecked the mode stays 0.
                downloadMode = 0;
                if (audioCheck.isChecked() && videoCheck.isChecked()) {
                    downloadMode = MODE_ALL;
                }

                if (!audioCheck.isChecked() && videoCheck.isChecked()) {
                    downloadMode = MODE_VIDEO;
                }

                if (audioCheck.isChecked() && !videoCheck.isChecked()) {
                    downloadMode = MODE_AUDIO;
                }

                // Nothing selected: a toast is shown and the sheet stays open so the user can
                // choose.
                if (downloadMode == 0) {
                    ToastUtil.getInstance().showToastRes(activity, R.string.not_selected);
                    return;
                }

                StatUtils.countEvent(activity, "EVENT_A_DOWN_VIDEO_START");
                Log.d("DownVideoDialog", "开始下载--所有");

                // The listener gets the mode before the sheet is dismissed.
                if (downloadListener != null) {
                    downloadListener.onSelected(downloadMode);
                }
                dismiss();
            }
        });

        // Each tap flips the video selection and matches the icon and text color to the new state.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (videoCheck.isChecked()) {
                    videoCheck.setChecked(false);
                    videoIcon.setImageResource(R.drawable.icon_video);
                    videoText.setTextColor(activity.getResources().getColor(R.color.text_myteam));
                } else {
                    videoCheck.setChecked(true);
                    videoIcon.setImageResource(R.drawable.icon_video_selected);
                    videoText.setTextColor(activity.getResources().getColor(R.color.c_fff05626));
                }
            }
        });
        // Same toggle for the audio row. It is only reachable when a music URL exists, because the
        // row is hidden otherwise.
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (audioCheck.isChecked()) {
                    audioCheck.setChecked(false);
                    audioIcon.setImageResource(R.drawable.icon_music_download);
                    audioDownloadedText.setTextColor(activity.getResources().getColor(R.color.text_myteam));
                } else {
                    audioCheck.setChecked(true);
                    audioIcon.setImageResource(R.drawable.icon_music_download_selected);
                    audioDownloadedText.setTextColor(activity.getResources().getColor(R.color.c_fff05626));
                }
            }
        });
    }

    /**
     * An empty vid returns at once, and nothing is sent while offline. Otherwise addNoMp3 is
     * requested for the vid. On success, any message the server returns is shown as a toast.
     * Failures are ignored.
     */
    private void removeMp3Url(String vid) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        if (NetWorkHelper.isConnected((Context) activity)) {
            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null,
                    ApiRequestHelper.getBasicService2().addNoMp3(vid),
                    (SimpleResponseCallback) new SimpleResponseCallback<Object>() {
                        @Override
                        public void onSuccess(Object o, ResponseCallback.ResponseInfo ri) throws Exception {
                            if (ri != null && !TextUtils.isEmpty(ri.getMessage())) {
                                ToastUtil.getInstance().showToastSafe(activity, ri.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String error, int code) throws Exception {
                        }
                    });
        }
    }
}
