/*
 * Drives a playback status overlay from an integer state. States 0 and 3 show a loading animation
 * on an opaque or translucent background, 1 shows a load-failure message with a reload button, and
 * 2 shows a mobile-data warning with a continue button. Any other value hides the overlay and
 * stops the animation. Views come from rootView, or from the activity when rootView is null.
 * Loading states can be postponed through a task handler, and the retry button reports to the
 * listener according to the current state.
 */
package com.bokecc.dance.media.controller;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.common.handler.TaskHandler;

public class PlayStateController {

    private View rootView;
    private Activity activity;
    private TextView tvError;
    private TextView tvReload;
    private RelativeLayout rlLoadingWrapper;
    private ImageView ivLoading;
    private TaskHandler timer = new TaskHandler();
    /**
     * Passed to timer.postDelayed for states 0 and 3; zero or negative shows loading at once.
     */
    private int delay = 0;

    /**
     * Starts at -1, which matches no case. onRetryClick acts only for 1 and 2, so a click before
     * setState does nothing.
     */
    private int state = -1;

    private PlayStateListener listener;


    public PlayStateController(Activity activity, View rootView, PlayStateListener listener){
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
        bindViews();
    }

    private void showOpaqueBackground(){
        rlLoadingWrapper.setBackgroundColor(activity.getResources().getColor(R.color.c_000000));
        showLoading();
    }

    private void showTranslucentBackground(){
        rlLoadingWrapper.setBackgroundColor(activity.getResources().getColor(R.color.c_000000_33));
        showLoading();
    }

    public void setDelay(int delay){
        this.delay = delay;
    }

    public int getState() {
        return state;
    }

    /**
     * The state is stored before switching, so onRetryClick sees the value the overlay was drawn
     * for.
     */
    public void setState(int state){
        this.state = state;
        switchState(state);
    }

    private void bindViews(){
        if (rootView != null){
            tvError = rootView.findViewById(R.id.tv_play_error);
            tvReload = rootView.findViewById(R.id.tv_play_reload);
            ivLoading = rootView.findViewById(R.id.iv_loading_media);
            rlLoadingWrapper = rootView.findViewById(R.id.rl_loading_wrapper);
        }else{
            tvError = activity.findViewById(R.id.tv_play_error);
            tvReload = activity.findViewById(R.id.tv_play_reload);
            ivLoading = activity.findViewById(R.id.iv_loading_media);
            rlLoadingWrapper = activity.findViewById(R.id.rl_loading_wrapper);
        }

        tvReload.setOnClickListener(this::onRetryClick);
    }

    @SensorsDataInstrumented
    private void onRetryClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (state == 1){
            listener.onReload();
        }else if (state == 2){
            listener.onContinuePlay();
        }
    }

    public TextView getReloadView() {
        return tvReload;
    }

    private void switchState(int state){
        AppLogger.debug("switchState:" + state);
        // Both loading tasks are cancelled before each switch. Without this, setState(0) with a
        // delay of 500 followed by setState(-1) would still bring up the loading screen 500 later.
        timer.removeCallbacks(opaqueTask);
        timer.removeCallbacks(translucentTask);
        switch (state){
            case 0:
                // loading on an opaque background
                if (delay <= 0){
                    opaqueTask.run();
                }else{
                    timer.postDelayed(opaqueTask, delay);
                }
                break;
            case 3:
                // loading on a translucent background
                if (delay <= 0){
                    translucentTask.run();
                }else{
                    timer.postDelayed(translucentTask, delay);
                }
                break;
            case 1:
                tvError.setText("加载失败，请检查网络连接");
                CommonUtils.setLeftDrawable(tvError, R.drawable.icon_play_warning, activity);
                tvReload.setText("重新加载");
                tvReload.setVisibility(View.VISIBLE);
                rlLoadingWrapper.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);
                break;
            case 2:
                tvError.setText("您处于非WIFI网络，播放视频会耗费流量");
                CommonUtils.setLeftDrawable(tvError, R.drawable.icon_play_wifi, activity);
                tvReload.setText("继续播放");
                tvReload.setVisibility(View.VISIBLE);
                rlLoadingWrapper.setVisibility(View.VISIBLE);
                ivLoading.setVisibility(View.GONE);
                break;
            // Stopping assumes the loading image's drawable is an AnimationDrawable, the same cast
            // showLoading uses to start it.
            default:
                rlLoadingWrapper.setVisibility(View.GONE);
                ((AnimationDrawable) ivLoading.getDrawable()).stop();
                break;
        }
    }

    /**
     * Shared by both loading tasks, which differ only in the background color set just before it.
     */
    private void showLoading(){
        tvError.setText("加载中，请稍候");
        CommonUtils.setLeftDrawable(tvError, R.drawable.icon_play_load, activity);
        tvReload.setVisibility(View.GONE);
        rlLoadingWrapper.setVisibility(View.VISIBLE);
        ivLoading.setVisibility(View.VISIBLE);
        ((AnimationDrawable) ivLoading.getDrawable()).start();
    }

    /**
     * Field initializers run before the constructor body, so both tasks exist before setState can
     * run or post them.
     */
    private Runnable opaqueTask = () -> showOpaqueBackground();
    private Runnable translucentTask = () -> showTranslucentBackground();

    public interface PlayStateListener {
        void onReload();
        void onContinuePlay();
    }
}
