/*
 * Connects a GestureView laid over the player's view to a VolumeController, turning volume
 * gestures, seek gestures and gesture start and end into calls on the controller and the player.
 * The constructor builds both objects, so the bind methods can be chained right after
 * construction. Each bind method passes a view on to the controller and returns this. release
 * hands cleanup to the VolumeController.
 */
package com.bokecc.dance.playerfragment.controls;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bokecc.dance.playerfragment.controls.gesture.GestureView;
import com.bokecc.dance.playerfragment.controls.gesture.VolumeController;
import com.bokecc.dance.playerfragment.controls.player.PlayerWrapper;

public class PlayerGestureController {

    private GestureView gestureView;
    private VolumeController volumeController;
    private Activity activity;
    private PlayerWrapper player;

    public PlayerGestureController(Activity activity, PlayerWrapper player) {
        this.activity = activity;
        this.player = player;

        // initGestures must run here, because every bind method and release dereferences
        // volumeController.
        initGestures();
    }

    public PlayerGestureController bindTipView(TextView tv) {
        volumeController.bindTipView(tv);
        return this;
    }

    public PlayerGestureController bindTouchView(View tv) {
        volumeController.bindTouchView(tv);
        return this;
    }

    public PlayerGestureController bindSwipeView(View tv) {
        volumeController.bindSwipeView(tv);
        return this;
    }

    private void initGestures() {
        volumeController = new VolumeController(player, activity);
        gestureView = new GestureView(activity);

        gestureView.bindView(player.getView(), new GestureView.GestureListener() {
            @Override
            public void onVolumeChanged(float offset) {
                Log.d("song_volume", " " + offset);
                // Each change offset is written to the log under the song_volume tag before it is
                // applied.
                volumeController.adjustVolume(offset);
            }

            @Override
            public void onVolumePreview(float offset) {
                volumeController.previewVolume(offset);
            }

            @Override
            public void onTap() {

            }

            @Override
            public void onSeek(float ratio, float offset, boolean tap) {
                // A seek gesture acts only when the controller accepts the ratio and offset. It
                // then restarts playback and fires the player's PlayerCallback through
                // notifyListener, so the owner can refresh.
                if (volumeController.canSeek(ratio, offset)) {
                    volumeController.seekBy(ratio, offset, tap);
                    player.start();
                    player.notifyListener();
                }
            }

            @Override
            public void onGestureStart() {
                // This runs at the start of each gesture: the volume is set to 0 first, then the
                // controller is reset.
                volumeController.setVolume(0);
                volumeController.reset();
            }

            @Override
            public void onGestureEnd() {
                volumeController.endGesture();
            }
        });
    }

    public void release() {
        volumeController.release();
    }
}
