package com.bokecc.danceshow.activity;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;

import java.io.IOException;

/**
 * The plain camera page (the fallback of the dance recorder): films with the back camera
 * (Camera + MediaRecorder) and hands the clip to the video editor.
 */
public class VideoCarmeraActivity extends BaseActivity implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private TextView recordButton;
    private Camera camera;
    private MediaRecorder recorder;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        recordButton = new TextView(this);
        recordButton.setText("开始");
        recordButton.setTextSize(20);
        recordButton.setPadding(48, 24, 48, 24);
        recordButton.setBackgroundColor(0x99f00f00);
        recordButton.setTextColor(0xffffffff);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = 96;
        root.addView(recordButton, lp);
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording(true);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            recordButton.setEnabled(false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording(false);
        releaseCamera();
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        videoPath = FileUtils2.getCameraTempDir() + System.currentTimeMillis() + ".mp4";
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
        recorder.setOrientationHint(90);
        recorder.setOutputFile(videoPath);
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
            recordButton.setText("停止");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    private void stopRecording(boolean openEditor) {
        if (recorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written
            recorded = false;
        }
        releaseRecorder();
        recordButton.setText("开始");
        if (recorded && openEditor) {
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", videoPath);
            bundle.putInt("videoType", DraftsVideoConfig.VIDEO_TYPE_DANCESHOW_CAPTURE);
            bundle.putBoolean("isFromDraft", false);
            IntentUtils.openVideoEditor(this, bundle);
            finish();
        } else if (!recorded) {
            FileUtils2.deleteFileByPath(videoPath);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording(false);
    }
}
