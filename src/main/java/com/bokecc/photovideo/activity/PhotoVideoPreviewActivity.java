package com.bokecc.photovideo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.Image;
import com.bokecc.photovideo.adapter.PhotoVideoPreviewAdapter;
import com.ixdatia.datasdk.model.PhotoTemplateModel;
import com.ixdatia.recorder.api.MagicAlbumListener;
import com.ixdatia.recorder.api.TDIMagicAlbum;
import com.ixdatia.recorder.api.TDIMagicAlbumDisplay;
import com.ixdatia.recorder.entry.TDMagicAlbumDisplayCreator;
import com.ixdatia.recorder.entry.TDMagicAlbumProcCreator;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * Photo video step 2: choose the photos for the template, watch them played in it (on the GL
 * surface, with the template's music) and make the video, which then opens in the editor.
 */
public class PhotoVideoPreviewActivity extends BaseActivity {
    private static final int REQUEST_PHOTOS = 211;

    TextView mTvBack;
    TextView mTitle;
    TextView mTvfinish;
    RelativeLayout mRlHeader;
    RecyclerView mRecyclerView;
    GLSurfaceView mSurfaceview;
    ImageView mFrameBg;
    ImageView mIvSurfaceOverlay;
    ImageView mIvFrame;
    ImageView mIvAdd;
    TextView mTvPreview;
    RelativeLayout mRlContainer;
    TextView mTvAddPhotos;

    private PhotoTemplateModel model;
    private String activeId;
    private String activeName;
    private String extras;
    private int minNum;
    private int maxNum;
    private final ArrayList<Image> images = new ArrayList<>();
    private PhotoVideoPreviewAdapter adapter;
    private TDIMagicAlbumDisplay display;
    private TDIMagicAlbum album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_video_preview);
        ButterKnife.bind(this);
        model = (PhotoTemplateModel) getIntent().getSerializableExtra("model");
        activeId = getIntent().getStringExtra("activity_id");
        activeName = getIntent().getStringExtra("activity_name");
        extras = getIntent().getStringExtra("extras");
        minNum = parseCount(model.getMin_num(), 1);
        maxNum = parseCount(model.getMax_num(), 5);
        mTitle.setText(model.getTitle());
        if (!TextUtils.isEmpty(model.getPicture())) {
            GlideUtils.displayUrl(model.getPicture(), mIvSurfaceOverlay);
        }
        adapter = new PhotoVideoPreviewAdapter(this, images);
        adapter.setListener(new PhotoVideoPreviewAdapter.OnPreviewActionListener() {
            @Override
            public void onImageClick(int position) {
                IntentUtils.openPhotoSelect(PhotoVideoPreviewActivity.this, images, maxNum);
            }

            @Override
            public void onDeleteClick(int position) {
                if (position < 0 || position >= images.size()) {
                    return;
                }
                images.remove(position);
                adapter.notifyDataSetChanged();
                updatePhotos();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(adapter);
        mTvfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeVideo();
            }
        });
        updateViews();
        IntentUtils.openPhotoSelect(this, images, maxNum);
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.iv_add || id == R.id.tv_add_photos) {
            IntentUtils.openPhotoSelect(this, images, maxNum);
        } else if (id == R.id.tv_preview) {
            if (display != null) {
                display.audioSeekTo(0);
                display.play();
                display.audioPlay();
            } else {
                startPreview();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> photos = data.getParcelableArrayListExtra("photos");
            images.clear();
            if (photos != null) {
                images.addAll(photos);
            }
            adapter.notifyDataSetChanged();
            updatePhotos();
        }
    }

    private void updatePhotos() {
        updateViews();
        if (images.size() < minNum) {
            return;
        }
        if (display == null) {
            startPreview();
        } else {
            display.setInputImageList(photoPaths());
            display.updateImage();
        }
    }

    private void updateViews() {
        boolean empty = images.isEmpty();
        mTvAddPhotos.setVisibility(empty ? View.VISIBLE : View.GONE);
        mIvAdd.setVisibility(images.size() < maxNum ? View.VISIBLE : View.GONE);
        mIvSurfaceOverlay.setVisibility(display == null ? View.VISIBLE : View.GONE);
    }

    private ArrayList<String> photoPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Image image : images) {
            paths.add(image.getPath());
        }
        return paths;
    }

    private void startPreview() {
        if (images.size() < minNum) {
            ToastUtil.getInstance().showToast5("请至少选择" + minNum + "张照片");
            return;
        }
        display = TDMagicAlbumDisplayCreator.getInstance(this);
        display.setSurfaceView(mSurfaceview);
        display.setTemplate(model.getMask(), model.getVideo());
        display.setJsonPath(model.getJson());
        display.setAudioPath(model.getAudio());
        display.setInputImageList(photoPaths());
        display.setAuthorBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_28));
        int[] color = model.getBgcolor();
        display.setDefaultFillColor(color[0], color[1], color[2]);
        display.setListener(new AlbumListener() {
            @Override
            public void onDrawReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIvSurfaceOverlay.setVisibility(View.GONE);
                    }
                });
            }
        });
        display.init();
        display.execute();
    }

    private void makeVideo() {
        if (images.size() < minNum) {
            ToastUtil.getInstance().showToast5("请至少选择" + minNum + "张照片");
            return;
        }
        if (display != null) {
            display.pause();
            display.audioPause();
        }
        progressDialogShow("视频生成中...");
        final String videoPath = FileUtils2.getTinyVideoVideoDir() + System.currentTimeMillis() + ".mp4";
        album = TDMagicAlbumProcCreator.getInstance(this);
        album.setTemplate(model.getMask(), model.getVideo());
        album.setJsonPath(model.getJson());
        album.setAudioPath(model.getAudio());
        album.setInputImageList(photoPaths());
        album.setAuthorBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_28));
        int[] color = model.getBgcolor();
        album.setDefaultFillColor(color[0], color[1], color[2]);
        album.setDstVideoPath(videoPath);
        album.setListener(new AlbumListener() {
            @Override
            public void onComplete(String tmp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        releaseAlbum();
                        progressDialogHide();
                        openEditor(videoPath);
                    }
                });
            }

            @Override
            public void onFailed(final String tmp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        releaseAlbum();
                        progressDialogHide();
                        ToastUtil.getInstance().showToast5("视频生成失败");
                    }
                });
            }
        });
        album.init();
        if (album != null) { // a failed init has reported and released it already
            album.execute();
        }
    }

    private void releaseAlbum() {
        if (album != null) {
            album = null;
            TDMagicAlbumProcCreator.destroyInstance();
        }
    }

    private void openEditor(String videoPath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putString("videoPath", videoPath);
        if (!TextUtils.isEmpty(activeId)) {
            ActiveModel.Active active = new ActiveModel.Active();
            active.id = activeId;
            active.name = activeName;
            bundle.putSerializable("active", active);
        }
        bundle.putString("extras", extras);
        bundle.putBoolean("fromdrafts", false);
        IntentUtils.openPhotoVideoEditor(this, bundle);
    }

    private static int parseCount(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (display != null) {
            display.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (display != null) {
            display.audioPause();
            display.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (display != null) {
            display.audioStop();
            display = null;
            TDMagicAlbumDisplayCreator.destroyInstance();
        }
        releaseAlbum();
    }

    /** Listens to the album; only the callbacks overridden act. */
    private static class AlbumListener implements MagicAlbumListener {
        @Override
        public void onInit(String tmp) {
        }

        @Override
        public void onProgress(float modal, String tmp) {
        }

        @Override
        public void onComplete(String tmp) {
        }

        @Override
        public void onStop(String tmp) {
        }

        @Override
        public void onFailed(String tmp) {
        }

        @Override
        public void onDestroy(String tmp) {
        }

        @Override
        public void onDrawReady() {
        }

        @Override
        public boolean onAudioError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }

        @Override
        public void onAudioPrepared(MediaPlayer mediaPlayer) {
        }

        @Override
        public void onAudioSeekCompleteListener(MediaPlayer mediaPlayer) {
        }
    }
}
