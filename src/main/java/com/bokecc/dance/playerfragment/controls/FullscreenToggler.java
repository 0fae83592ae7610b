/*
 * Switches a player container between a portrait layout and a landscape full-screen layout from
 * one toggle button. The click listener reads the state field to pick enterFullscreen or
 * exitFullscreen. Each of those methods swaps the button icon, applies or clears full-screen mode
 * through ScreenUtils and window flags, requests an orientation and resizes the container. Any
 * exception is caught and printed, which leaves state as it was.
 */
package com.bokecc.dance.playerfragment.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class FullscreenToggler {

    private ImageView toggleButton;
    private static final int STATE_PORTRAINT = 1;
    private static final int STATE_FULLSCREEN = 2;
    /**
     * Starts in portrait, so the first click enters full screen. Each method sets state only as
     * the last step of its try block, so if an earlier step throws, the next click tries the same
     * direction again.
     */
    private int state = STATE_PORTRAINT;
    private View container;
    private Activity activity;

    public FullscreenToggler(Activity activity, ImageView btn, View container) {
        this.activity = activity;
        this.toggleButton = btn;
        this.container = container;
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (state == STATE_PORTRAINT) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });
    }


    @SuppressLint("InlinedApi")
    public void enterFullscreen() {
        try {
            this.toggleButton.setImageResource(R.drawable.icon_minimize);
            ScreenUtils.applyFullscreen(this.activity);
            // SCREEN_ORIENTATION_SENSOR_LANDSCAPE is available from API 9.
            if (Build.VERSION.SDK_INT >= 9) {
                // Sensor landscape lets the device's rotation choose between the two landscape
                // orientations, while the fallback fixes a single landscape orientation.
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The container takes the full screen width and height as ScreenUtils reports them at
            // this moment.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(this.activity), ScreenUtils.getScreenHeight(this.activity));
            container.setLayoutParams(params);
            state = STATE_FULLSCREEN;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void exitFullscreen() {
        try {
            this.toggleButton.setImageResource(R.drawable.icon_maximize);
            ScreenUtils.clearFullscreen(this.activity);
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= 21) {
                // setSystemUiVisibility replaces the decor view's whole flag set, so any other
                // system UI flags are cleared and only the light status bar flag stays.
                this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // The portrait height is 9/16 of the screen width, using integer division: for a width
            // of 1080 this is 1080 * 9 / 16 = 607.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(this.activity), ScreenUtils.getScreenWidth(this.activity) * 9 / 16);
            params.setMargins(0, 0, 0, 0);
            container.setLayoutParams(params);
            state = STATE_PORTRAINT;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
