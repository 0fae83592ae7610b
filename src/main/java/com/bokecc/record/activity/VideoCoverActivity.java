package com.bokecc.record.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bokecc.dance.app.BaseActivity;
import com.bokecc.record.widget.VideoEditorCoverView;

/**
 * Picks a cover frame (with an optional title sticker) from the video in "videoPath"; the saved
 * picture goes back to the caller as "coverpath" and "covertitle".
 */
public class VideoCoverActivity extends BaseActivity {
    private VideoEditorCoverView coverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverView = new VideoEditorCoverView(this);
        setContentView(coverView);
        coverView.setCoverCallBack(new VideoEditorCoverView.CoverCallBack() {
            @Override
            public void onCoverHidden() {
                finish();
            }

            @Override
            public void onCoverBitmap(Bitmap coverBitmap) {
            }

            @Override
            public void onCoverConfirmed(String coverPath, String coverTitle, Bitmap coverBitmap) {
                Intent data = new Intent();
                data.putExtra("coverpath", coverPath);
                data.putExtra("covertitle", coverTitle);
                setResult(RESULT_OK, data);
            }
        });
        String configName = getIntent().getStringExtra("configName");
        coverView.setVideoInfo(getIntent().getStringExtra("videoPath"),
                configName != null ? configName : String.valueOf(System.currentTimeMillis()), false);
        coverView.post(new Runnable() {
            @Override
            public void run() {
                coverView.showCover();
            }
        });
    }
}
