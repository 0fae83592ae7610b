/*
 * Runs the edit step for a photo-template video. A tab bar switches between a music fragment and a
 * cover fragment, and the finish button merges the chosen music into the source video, writes a
 * draft config, then either returns the results to the caller or opens publishing. onCreate reads
 * the intent extras, builds a default track from the template, and adds the music fragment before
 * the cover fragment, so index 0 is music and is shown first. MergeAudioTask writes mDstVideoPath
 * in the background, and showPublishActivity reads it after the task ends; the merging flag stops
 * a second task from starting while one runs.
 */
package com.bokecc.photovideo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseCameraActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.event.EventSaveDraft;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.photovideo.fragment.PhotoCoverFragment;
import com.bokecc.photovideo.fragment.PhotoMusicFragment;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.interfacelistener.OnStopPreviewListener;
import com.bokecc.tinyvideo.model.DraftsVideoConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.PhotoTemplateModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.recorder.entry.TDVideoEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * tag, currentActivity, matchNotchScreen, setSwipeEnable, progressDialogShow and
 * progressDialogHide are not declared here, so they come from BaseCameraActivity.
 */
public class PhotoVideoEditorActivity extends BaseCameraActivity {

    @BindView(com.ixdatia.fitness.R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.layout_radiogroup)
    RadioGroup mLayoutRadiogroup;
    @BindView(com.ixdatia.fitness.R.id.tvfinish)
    TextView mTvfinish;

    @BindView(R.id.radio_cover)
    RadioButton mRadioCover;
    @BindView(R.id.radio_music)
    RadioButton mRadioMusic;
    @BindView(R.id.tv_edit_tips)
    TextView mTvEditTips;
    /**
     * Starts as an empty placeholder that is never added, so isAdded() checks on it return false
     * and the first transaction has something to hide until a real tab replaces it.
     */
    public Fragment currentFragment = new Fragment();
    /**
     * List order fixes the indexes that currentIndex refers to: music is added first at 0 and
     * cover second at 1.
     */
    public List<Fragment> mFragments = new ArrayList<>();

    private FragmentManager fragmentManager;
    private PhotoCoverFragment coverFragment;
    private PhotoMusicFragment musicFragment;


    /**
     * Index 0 selects the music fragment, so music is the first tab shown.
     */
    private int currentIndex = 0;

    public String mSrcVideoPath;
    public String mDstVideoPath;
    /**
     * The track that gets merged. It is set here from mOldMp3Model in onCreate, and mergeAudio and
     * showPublishActivity read its path, id and name when finish is pressed.
     */
    public TinyMp3ItemModel mTinyMp3ItemModel;
    /**
     * Built from the template's mp3 id and url; mOldMp3Model falls back to it when the intent
     * carries no "mp3Model".
     */
    public TinyMp3ItemModel mDefaultMp3Model;
    public TinyMp3ItemModel mOldMp3Model;
    /**
     * Decides whether the merged video overwrites the source, whether results go back through
     * setResult, and whether discarding deletes the source file.
     */
    private boolean fromDrafts = false;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static PhotoVideoEditorActivity mPhotoVideoEditorActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //获取是否是全面屏
        matchNotchScreen();
        setContentView(R.layout.activity_photo_video_editor);
        ButterKnife.bind(this);
        mPhotoVideoEditorActivity = this;
        // The launching intent must carry extras, because getExtras() returns null otherwise. The
        // "model" template must also be present, since its mp3 id and url are read a few lines
        // below.
        active = (ActiveModel.Active) getIntent().getExtras().getSerializable("active");
        templateModel = (PhotoTemplateModel) getIntent().getSerializableExtra("model");
        mOldMp3Model = (TinyMp3ItemModel) getIntent().getSerializableExtra("mp3Model");
        mSrcVideoPath = getIntent().getStringExtra("videoPath");
        fromDrafts = getIntent().getBooleanExtra("fromdrafts", false);
        extras = getIntent().getStringExtra("extras");
        Log.e(tag, "onCreate: ------ mSrcVideoPath：" + mSrcVideoPath);
        fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", mSrcVideoPath);
        // The default track gets the template's mp3 id and url and a fixed display name.
        TinyMp3ItemModel defalut = new TinyMp3ItemModel();
        defalut.setId(templateModel.getMp3id());
        defalut.setMp3url(templateModel.getMp3url());
        defalut.setName("默认");
        mDefaultMp3Model = defalut;
        if(mOldMp3Model == null)
            mOldMp3Model = defalut;
        mTinyMp3ItemModel = mOldMp3Model;

            // Music is added before cover, and that order is what puts it at index 0.
            musicFragment = PhotoMusicFragment.newInstance();
            musicFragment.setArguments(bundle);
            mFragments.add(musicFragment);
        mRadioMusic.setVisibility(View.VISIBLE);

            coverFragment = new PhotoCoverFragment();
            coverFragment.setArguments(bundle);
            mFragments.add(coverFragment);
        mRadioCover.setVisibility(View.VISIBLE);

        // The tip's slide distance is 28sp converted to pixels and is used in both directions of
        // startTipsAnim.
        editTipsOffset = CommonUtils.spToPx(currentActivity, 28);

        // Must run before initTabs so currentFragment is already the music fragment when initTabs
        // picks the radio button to check. check() is called before the listener is attached, so
        // it does not trigger a switch.
        showCurrentFragment();
        initTabs();
        setSwipeEnable(false);
        EventLog.reportEvent2("e_album_edit_page");
        // Listens for EventSaveDraft; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 228 with RESULT_OK, the returned "tinymp3" track is passed to the music
        // fragment, but only while the music tab is the current one.
        if (requestCode == 228) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TinyMp3ItemModel model = (TinyMp3ItemModel) data.getSerializableExtra("tinymp3");
                AppLogger.debug(tag, "onActivityResult :" + (model != null ? model.getName() : null));
                if (model != null) {
                    if (currentFragment instanceof PhotoMusicFragment && musicFragment != null ) {
                        musicFragment.playMusic(model);
                    }
                }
            }
        }
    }

    private void initTabs() {
        if (currentFragment instanceof PhotoMusicFragment)
            mLayoutRadiogroup.check(R.id.radio_music);
        else if (currentFragment instanceof PhotoCoverFragment)
            mLayoutRadiogroup.check(R.id.radio_cover);
        mLayoutRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                switch (checkedId) {
                    case R.id.radio_cover:
                        // Tapping the tab that is already shown returns early, so the preview is
                        // not stopped and the fragment is not re-shown.
                        if (currentIndex == mFragments.indexOf(coverFragment))
                            return;
                        currentIndex = mFragments.indexOf(coverFragment);
                        break;
                    case R.id.radio_music:
                        if (currentIndex == mFragments.indexOf(musicFragment))
                            return;
                        currentIndex = mFragments.indexOf(musicFragment);
                        break;
                }
                // Both fragments are cast to OnStopPreviewListener here, so each must implement
                // it. The outgoing fragment gets STOP_AND_NEXT before the switch.
                if (currentFragment.isAdded()) {
                    ((OnStopPreviewListener) currentFragment).onStopPreview(OnStopPreviewListener.Signal.STOP_AND_NEXT);
                }
                showCurrentFragment();
            }
        });
    }

    /**
     * The first display of a tab adds it to layout_container with its index as the tag, for
     * example "1" for cover. Later displays only hide and show, and showing the music fragment
     * again restarts its video through playVideo().
     */
    private void showCurrentFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mFragments.get(currentIndex).isAdded()) {
            fragmentTransaction.hide(currentFragment).show(mFragments.get(currentIndex));
            if (mFragments.get(currentIndex) instanceof PhotoMusicFragment)
                musicFragment.playVideo();
            else if (mFragments.get(currentIndex) instanceof PhotoCoverFragment){
            }

            Log.d(tag, "showFragment: -- isAdded- currentIndex = " + currentIndex);
        } else {//首次显示时添加
            fragmentTransaction.hide(currentFragment).add(com.ixdatia.fitness.R.id.layout_container, mFragments.get(currentIndex), "" + currentIndex);
            Log.d(tag, "showFragment: ---not Add  currentIndex = " + currentIndex);
        }
        // currentFragment is updated before commit so the next call hides the fragment that is now
        // visible.
        currentFragment = mFragments.get(currentIndex);
        // commitAllowingStateLoss commits even after the activity state has been saved, but such a
        // change can be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private String extras;

    @OnClick({com.ixdatia.fitness.R.id.tv_back, com.ixdatia.fitness.R.id.tvfinish, R.id.layout_music, R.id.layout_cover})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.ixdatia.fitness.R.id.tv_back:
                onBackPressed();
                break;
            case com.ixdatia.fitness.R.id.tvfinish:
                // Finish needs the cover fragment to have been added and its cover ready. If the
                // cover fragment was never added, the cover tab is checked instead, which fires
                // the listener that adds it, and the tip slides in.
                if (isCoverFragmentAdded()) {
                    if (!coverFragment.isCoverReady()) {
                        ToastUtil.getInstance().showToast5("正在准备封面，请稍后...");
                    } else {
                        // The preview is stopped with STOP, not STOP_AND_NEXT, because no other
                        // tab follows.
                        if (currentFragment.isAdded()) {
                            ((OnStopPreviewListener) currentFragment).onStopPreview(OnStopPreviewListener.Signal.STOP);
                        }
                        mergeAudio();
                        break;

                    }

                } else {
                    mLayoutRadiogroup.check(R.id.radio_cover);
                    startTipsAnim();
                }
                break;
        }
    }

    /**
     * True only once the cover fragment exists and is attached; before the cover tab is first
     * opened it is not added.
     */
    private boolean isCoverFragmentAdded() {
        if (coverFragment != null && coverFragment.isAdded())
            return true;
        return false;
    }

    private int editTipsOffset;

    /**
     * Slides the tip down from -editTipsOffset to its place over 300 ms and makes it visible at
     * the start. After 5000 ms it slides back up over 300 ms and hides when done.
     */
    public void startTipsAnim() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -editTipsOffset, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTvEditTips.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTvEditTips.startAnimation(translateAnimation);

        // The Handler is created on the calling thread, which is the main thread when this is
        // called from the click handler, so the delayed slide runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -editTipsOffset);
                translateAnimation.setDuration(300);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Skips hiding the tip if the activity is already finishing when the
                        // slide-out ends.
                        if (!isFinishing())
                            mTvEditTips.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mTvEditTips.startAnimation(translateAnimation);
            }
        }, 5000);
    }

    /**
     * The selected track must have a non-empty path to an existing file. Otherwise a toast asks
     * the user to retry and nothing is merged.
     */
    private void mergeAudio() {
        String mMp3Path = mTinyMp3ItemModel.getPath();
        String msg = "mergeAudio: ----- " + ((!TextUtils.isEmpty(mMp3Path) && FileUtils2.isFileExistsSafely(mMp3Path)));
        Log.d(tag, msg + "  mSrcVideoPath = " + mSrcVideoPath + "  mCurMp3Id: " + mTinyMp3ItemModel.getId() + "   default mp3Id: " + mDefaultMp3Model.getId() + "  mMp3Path " + mMp3Path);
        if (!TextUtils.isEmpty(mMp3Path) && FileUtils2.isFileExistsSafely(mMp3Path)) {
            mergeAudioAndVideo(mMp3Path,mSrcVideoPath);
        } else {
            ToastUtil.getInstance().showToast5("音乐文件不存在，请重试");
        }
    }

    /**
     * Both files are checked again, each with its own error toast. The merging flag keeps a second
     * task from starting while the first one runs.
     */
    protected void mergeAudioAndVideo(String mp3Path,String srcPath) {
        if (!FileUtils2.isFileExistsSafely(srcPath)) {
            Toast.makeText(this, R.string.megre_video_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!FileUtils2.isFileExistsSafely(mp3Path)) {
            Toast.makeText(this, R.string.megre_audio_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!merging)
            new MergeAudioTask(mp3Path, srcPath).execute();
    }

    /**
     * Picks the merged video only when both the mp3 and mDstVideoPath exist, and otherwise falls
     * back to the source path. It then saves the cover and draft config under one name and either
     * returns them or opens publishing.
     */
    public void showPublishActivity() {
        progressDialogHide();
        String mSrcPath = mSrcVideoPath;
        String id = mTinyMp3ItemModel.getId();
        String name = mTinyMp3ItemModel.getName();
        String mp3Path = mTinyMp3ItemModel != null ? mTinyMp3ItemModel.getPath() : "";
        String dstPath = (!TextUtils.isEmpty(mp3Path) && FileUtils2.isFileExistsSafely(mp3Path) &&
                !TextUtils.isEmpty(mDstVideoPath) && FileUtils2.isFileExistsSafely(mDstVideoPath)) ? mDstVideoPath : mSrcPath;

        String videoName;
        // A path inside the hidden drafts dir reuses its file name without the extension, so
        // "<drafts>/abc.mp4" gives "abc". Any other path gets a fresh draft name.
        if (dstPath.contains(FileUtils2.getHiddenDraftsDir())) {
            videoName = dstPath.substring(dstPath.lastIndexOf("/") + 1, dstPath.lastIndexOf("."));
        } else {
            videoName = DraftsVideoConfig.getNewDraftFileName();
        }
        // The cover is saved under videoName, so the video, cover and ".txt" config share one base
        // name.
        String coverPath = coverFragment.saveCoverBitmap(videoName);
        int width = coverFragment.getCoverWidth();
        int height = coverFragment.getCoverHeight();
        String title = coverFragment.getCoverText();
        DraftsVideoConfig configModel = null;
        Log.d(tag, "showPublishActivity: --- dstPath = " + dstPath + "   " + FileUtils2.isFileExistsSafely(dstPath) + "  mp3Path =" + mp3Path + "  " + FileUtils2.isFileExistsSafely(mp3Path));
        String configPath = FileUtils2.getHiddenDraftsDir() + videoName + ".txt";
        try {
            // An existing config is loaded first so its other fields survive, and then the fields
            // below overwrite it. On IOException the trace is printed and flow continues; if the
            // read failed, configModel is still null when passed on.
            if (FileUtils2.isFileExistsSafely(configPath)) {
                configModel = DraftsVideoConfig.fromJson(FileUtils2.readFileToString(new File(configPath)));
            } else {
                configModel = new DraftsVideoConfig();
            }
            configModel.setCoverPath(coverPath);
            configModel.setCoverTitle(title);
            configModel.setMp3id(id);
            configModel.setMp3name(name);
            configModel.setPhotoTemplateModel(templateModel);
            configModel.setVideoType(6);
            configModel.setExtras(extras);
            if(active != null && !TextUtils.isEmpty(active.id))
                configModel.setActiveId(active.id);
            FileUtils2.writeStringToFile(new File(configPath), DraftsVideoConfig.toJsonString(configModel));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // From drafts, the cover, its size (as strings), the video path, the track and the title
        // go back to the caller, and this screen finishes.
        if (fromDrafts) {
            Intent data = new Intent();
            data.putExtra("srccoverpath", coverPath);
            data.putExtra("srccoverpathwidth", width + "");
            data.putExtra("srccoverpathheigh", height + "");
            data.putExtra("videopath", dstPath);
            data.putExtra("mp3id", id);
            data.putExtra("mp3name", name);
            data.putExtra("coverTitle", title);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Otherwise the publish screen opens with the chosen path, the draft name and the
            // config written above.
            IntentUtils.openVideoPublish(this, dstPath, videoName, fromDrafts,false, configModel, false);
        }
    }

    /**
     * Back always asks for confirmation. "No" only records the click, while "Yes" deletes the
     * source video (unless it came from drafts) and finishes.
     */
    @Override
    public void onBackPressed() {
        DialogFactory.createGeneralDialog(PhotoVideoEditorActivity.this, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                deleteSourceVideo();
                finish();
            }
        }, "", "是否将当前作品舍弃？", "否", "是");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPhotoVideoEditorActivity = null;
        // Clears the shared image cache when the editor goes away.
        ImageCacheManager.getInstance().clearCache();

        EventBus.getDefault().unregister(this);
    }

    private void deleteSourceVideo() {
        // A video opened from drafts keeps its file; only a fresh source is deleted on discard.
        if (AudioFileHelper.isFileExists(mSrcVideoPath) && !fromDrafts)
            AudioFileHelper.deleteFile(mSrcVideoPath);
    }

    /**
     * Closes this editor on the main thread whenever an EventSaveDraft is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAfterSaveDraft(EventSaveDraft event) {
        finish();
    }

    /**
     * Set true in onPreExecute and false in onMergeResult, and both run on the main thread.
     */
    private boolean merging = false;
    PhotoTemplateModel templateModel;
    private ActiveModel.Active active;

    /**
     * Uses a raw AsyncTask, so the Integer result travels as Object and is cast back in
     * onPostExecute.
     */
    public class MergeAudioTask extends AsyncTask {

        private String audioPath;
        private String videoPath;
        private String outputPath;
        private long startTime = 0;

        public MergeAudioTask(String audioPath, String videoPath) {
            // Collapses doubled slashes: "a//b.mp3" becomes "a/b.mp3", while "a///b" becomes
            // "a//b".
            this.audioPath = audioPath.replace("//", "/");
            this.videoPath =  videoPath.replace("//", "/");
            // Each task gets its own output file in the final-video dir, and it is created when
            // the task is built, not when it runs.
            outputPath = AudioFileHelper.createFilePath(FileUtils2.getTinyVideoFinalDir(), ".mp4");
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            Log.i(tag, "onPreExecute:   开始合成音视频   " + Thread.currentThread().getName());
            merging = true;
            // onPreExecute already runs on the main thread, so runOnUiThread shows the dialog
            // right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialogShow("正在合成音效...");
                }
            });
            super.onPreExecute();
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return mergeInBackground(objects);

        }

        /**
         * Works in two steps: it muxes the audio into a temporary file, then applies the fade with
         * 2.0f from that file into outputPath. A failed merge returns its negative code at once,
         * and a failed fade sets mDstVideoPath to the source and returns the fade's code.
         */
        protected synchronized Integer mergeInBackground(Object[] objects) {
            // Removes any stale file at outputPath before the editor writes there.
            if (FileUtils2.isFileExistsSafely(outputPath)) {
                FileUtils2.deleteFileByPath(outputPath);
            }
            Log.d(tag, "doInBackground: ---音乐合成 =  video - " + videoPath + "  audio - " + audioPath);


            TDVideoEditor videoEditor = new TDVideoEditor();
            videoEditor.setOnProgessListener(new TDVideoEditor.onVideoEditorProgressListener() {
                @Override
                public void onProgress(TDVideoEditor editor, int percent) {
                    Log.d(tag, "onProgress: ---- " + percent);
                }

                @Override
                public void onFailed(TDVideoEditor editor, String msg) {
                    Log.e(tag, "onFailed: ---- " + msg);
                    ToastUtil.getInstance().showToast5("音乐合成失败 - " + msg);
                }
            });

            // The intermediate file that the fade step reads from; it is deleted once both steps
            // succeed.
            String fadeAudioVideo = AudioFileHelper.createFilePath(FileUtils2.getTinyVideoFinalDir(), ".mp4");
            int retMerge = videoEditor.videoMergeAudio2(videoPath, audioPath, fadeAudioVideo, 0);
            Log.d(tag, "doInBackground: -------- retMerge : " + retMerge + "  fadeAudioVideo:  " + fadeAudioVideo);

            // This early return leaves mDstVideoPath as it was, so showPublishActivity falls back
            // as its own checks decide.
            if (retMerge < 0) {
                Log.e(tag, "doInBackground: --ERROR---videoEditor.fadeInOutAudio !!! " + retMerge);
                return retMerge;
            }
            //给合成的视频添加淡入淡出效果
            int retAudio = videoEditor.fadeInOutAudio(fadeAudioVideo, outputPath, 2.0f);

            if (retAudio >= 0 && retMerge >= 0) {

                if (retMerge >= 0 && retAudio >= 0) {
                    FileUtils2.deleteFileByPath(fadeAudioVideo);
                }

                // Deletes the result of an earlier finish before writing the new one, so repeated
                // merges do not pile up files.
                if (!TextUtils.isEmpty(mDstVideoPath) && FileUtils2.isFileExistsSafely(mDstVideoPath))
                    FileUtils2.deleteFileByPath(mDstVideoPath);

                // From drafts, the merged video replaces the source file in place, so the draft
                // keeps its path. Otherwise it is copied into the drafts dir, reusing the old name
                // when there is one: "<drafts>/abc.mp4" yields "abc" and is written back to the
                // same path.
                if(fromDrafts){
                    FileUtils2.deleteFileByPath(videoPath);
                    FileUtils2.copyFileSilently(outputPath, videoPath);
                    mDstVideoPath = videoPath;
                }else {
                    String videoName = TextUtils.isEmpty(mDstVideoPath) ?
                            DraftsVideoConfig.getNewDraftFileName() : mDstVideoPath.substring(mDstVideoPath.lastIndexOf("/") + 1, mDstVideoPath.lastIndexOf("."));
                    String targetPath = FileUtils2.getHiddenDraftsDir() + videoName + ".mp4";
                     FileUtils2.copyFileSilently(outputPath, targetPath);
                    mDstVideoPath = targetPath;
                }

            } else {
                Log.e(tag, "doInBackground: --- retMerge:" + retMerge + "  retAudio:" + retAudio);
                // After a failed fade the source video becomes the destination, so publishing
                // proceeds with the unmerged video.
                mDstVideoPath = videoPath;
                return retAudio;
            }
            return retMerge;
        }

        @Override
        protected void onPostExecute(Object o) {
           onMergeResult((Integer) o);
        }

        /**
         * Always goes on to showPublishActivity, whatever the result. The analytics event records
         * p_ms as -1 on failure, or otherwise the milliseconds since the task was constructed.
         */
        protected void onMergeResult(Integer result) {
            super.onPostExecute(result);

            Log.i(tag, "onPostExecute: 合成音视频文件结束" + result + "   outputPath = " + outputPath + "   out.exist = " + FileUtils2.isFileExistsSafely(outputPath) + "  mDstVideoPath: " + mDstVideoPath);
            HashMapReplaceNull<String, Object> map = new HashMapReplaceNull<>();
            map.put("event_id", "e_album_music_merge");
            if (result < 0)
                map.put("p_ms", -1);
            else
                map.put("p_ms", System.currentTimeMillis() - this.startTime);
            EventLog.sendEvent(map);
            progressDialogHide();
            // Cleared before showPublishActivity, so a later finish press can start a new merge.
            merging = false;
            showPublishActivity();
        }
    }
}
