/*
 * Lets the user choose a fifteen-second section of an audio file and passes the cut file on to
 * video recording. The file path, display name and source come from the launching intent, and the
 * file's length is read from its metadata. Once the background strip is laid out, a selection box
 * is sized to stand for fifteen seconds and playback starts. Dragging the marker turns its screen
 * X into a start time, and releasing it replays from that time. A Timer posts one tick a second to
 * a Handler, which replays the section after every fifteen seconds. "Next" runs a background task
 * that cuts fifteen seconds from the chosen start and opens the recorder with the result.
 */
package com.bokecc.dance.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.AudioCutCommand;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MediaTrimHelper;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description -- 选取音乐片段Activity
 */
public class EditMusicActivity extends BaseActivity{

    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvNext;
    private TextView tvMusicStart;//开始拖动跟随片段开始时间一起移动
    private TextView tvMusicEndTime;//音乐总时长
    private TextView tvMusicSelectStart;//选中的片段开始时间
    private TextView tvMusicSelect;//暂时没用
    private ImageView ivMusicMove;//可移动的跟随时间一起的开始标志
    private ImageView ivBgMusic;//音乐片段背景
    private ImageView ivMusicEdit;//选中片段的显示区域
    private ImageView ivMusicEditStart;//选中片段的左边以及跟随时间移动的开始图标
    private String fromSource = "0";//为"0"时来源类型为拍摄，否则为秀舞列表

    private String musicPath;
    private String musicName;
    private String cutDstPath;
    private String tempSrcPath;
    private int touchRawX;
    private int selectStartTime;//选中片段的开始时间（毫秒）
    /**
     * Length of the audio in milliseconds from the file's metadata; it stays 0 if that read fails,
     * which keeps the layout listener from sizing anything.
     */
    private int totalDuration;
    /**
     * On-screen width of the background strip in pixels; it is 0 until the first layout, so the
     * touch handler skips its time math while it is 0.
     */
    private int bgWidth;
    //这四个参数根据从上往下的布局高度而变化
    private int moveTop;
    private int startTop;
    private int editTop;
    private int editStartTop;

    private int startX;//起始点所在坐标轴X点坐标
    private int endX;
    private boolean isLoading;
    private boolean cutDone;
    private ProgressDialog progressDialog;

    private MediaPlayer mediaPlayer;
    private boolean playerReused;
    /**
     * Set when "Next" starts a cut so that repeated taps run only one task; it is cleared on
     * failure or in onResume.
     */
    private boolean isProcessing;
    /**
     * Number of one-second ticks since the last replay; the tick handler restarts playback once it
     * passes 15.
     */
    private int tickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_music);
        StatUtils.countEvent(currentActivity, "EVENT_MUSIC_CUT_SHOW");
        // Order matters: the title bar and initMusicViews bind the views before initFromIntent
        // writes tvMusicEndTime and the layout listener reads ivBgMusic and ivMusicEdit.
        initMusicViews();
        initTitleBar();
        initFromIntent();
        initLayoutListener();
        checkVolume();
        initCachePaths();
    }

    /**
     * Both cache names share one random number built from two values of 0 to 999 joined as text,
     * so 12 and 345 give "12345".
     */
    private void initCachePaths(){
        FileUtils2.makeDirs(FileUtils2.getMusicCacheDir());
        String num = String.valueOf(new Random().nextInt(1000)) + String.valueOf(new Random().nextInt(1000));
        tempSrcPath = FileUtils2.getMusicCacheDir() + num + ".aac";
        cutDstPath = FileUtils2.getMusicCacheDir() + num + "_dst.aac";
    }

    private void initFromIntent() {
        // A null "from" extra later fails the "0".equals check, so the cut is tagged with the
        // show-dance list type.
        fromSource = getIntent().getStringExtra("from");
        musicPath = getIntent().getStringExtra("musicPath");
        musicName = getIntent().getStringExtra("musicName");
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(musicPath);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            AppLogger.debug(tag,"duration:"+duration);
            // If the duration key is missing, Integer.valueOf throws and the catch leaves
            // totalDuration at 0.
            totalDuration = Integer.valueOf(duration);
            tvMusicEndTime.setText(DurationFormatter.formatDuration(totalDuration));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initLayoutListener() {
        ivBgMusic.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // While the duration is unknown the listener stays registered and returns
                        // early, so sizing waits for a later layout pass.
                        if (totalDuration == 0) {
                            return;
                        }
                        ivMusicEdit.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        bgWidth = ivBgMusic.getWidth();
                        //选中区域宽度对应15秒
                        int editWidth = bgWidth * 15 / (totalDuration /1000);
                        ViewGroup.LayoutParams params = ivMusicEdit.getLayoutParams();
                        params.width = editWidth;
                        ivMusicEdit.setLayoutParams(params);
                        int[] location = new int[2];
                        ivBgMusic.getLocationOnScreen(location);
                        //背景左边为起始位置，终点为背景右边减去选中区域宽度
                        startX = location[0];
                        // With the strip at screen X 30, a width of 900 and a box of 75, the
                        // marker may move from 30 to 855, so the box never passes the strip's
                        // right edge.
                        endX = location[0] + bgWidth - editWidth;
                        AppLogger.debug(EditMusicActivity.this.tag,"mStartX:" + startX + ",mEndX:" + endX + " mBgWidth :"
                                + bgWidth + " editW:" + editWidth);
                        // The first playback starts here, from selectStartTime, which is still 0.
                        playAndStopMp3(selectStartTime);
                    }
                });
    }

    /**
     * Created on the main thread, so ticks sent from the Timer thread are handled on the UI
     * thread, where the player is safe to touch.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The Timer fires at once and then each second, so the 16th tick comes about
                    // fifteen seconds after playback starts and replays the section.
                    tickCount++;
                    //计数超过15次后重新播放一次
                    if(tickCount > 15) {
                        tickCount = 0;
                        playAndStopMp3(selectStartTime);
                    }
                    break;
            }
        }
    };

    private void initTitleBar() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvTitle = (TextView) findViewById(R.id.title);
        tvNext = (TextView) findViewById((R.id.tvnext));
        tvBack.setText("");
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText("选取音乐片段");
        tvTitle.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvNext.setVisibility(View.VISIBLE);
        tvNext.setText("下一步");
        tvNext.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The debounce only limits tap rate; this flag also blocks a new cut while one is
                // still running or has just succeeded.
                if (isProcessing) {
                    return;
                }
                isProcessing = true;
                StatUtils.countEvent(currentActivity, "EVENT_MUSIC_CUT_NEXT_START");
                // The single empty string is ignored; CutMusicTask reads its inputs from the
                // activity's fields.
                TaskExecutor.executeTask(new CutMusicTask(), new String[]{""});
            }
        });

    }

    private void initMusicViews() {
        tvMusicEndTime = (TextView) findViewById(R.id.tv_music_endtime);
        tvMusicSelectStart = (TextView) findViewById(R.id.tv_music_select_start);
        // Shows the start label at 0 before any drag, since selectStartTime has not been set yet.
        tvMusicSelectStart.setText(Html.fromHtml("从<b><tt>" + DurationFormatter.formatDuration(selectStartTime) + "</tt></b>开始"));
        tvMusicSelect = (TextView) findViewById(R.id.tv_music_select);
        tvMusicStart = (TextView) findViewById(R.id.tv_music_start);
        ivMusicMove = (ImageView) findViewById(R.id.iv_music_move);
        ivMusicEdit = (ImageView) findViewById(R.id.iv_music_edit);
        ivMusicEditStart = (ImageView) findViewById(R.id.iv_music_edit_start);
        ivBgMusic = (ImageView) findViewById(R.id.iv_bg_music);
        ivMusicMove.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Kept in a field so onActivityResult can put the dragged views back at the last
                // touch position.
                touchRawX = (int) event.getRawX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The four tops are measured at press time, so each move keeps the dragged
                        // views on their own rows.
                        measureViewTops();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Pending ticks are dropped and the count restarts, so the replay timer
                        // counts fresh from this release.
                        resetTick();
                        AppLogger.debug(tag, touchRawX + " -- " + bgWidth);
                        //当前位置减去起始位置，按其在背景总长度中的比例乘以总时长得到开始时间
                        int p = touchRawX - startX;
                        // Maps the press position to time. A duration of 180000 ms, a width of 900
                        // and p = 450 give 90000 ms. The two clamps below keep it between 0 and
                        // the total minus 15 seconds.
                        if (bgWidth == 0)
                            break;
                        selectStartTime = totalDuration * p / bgWidth;
                        //如果当前位置小于初始位置从0开始，大于最大位置从：总长度-15秒开始
                        if (p < 0)
                            selectStartTime = 0;
                        if (selectStartTime > totalDuration - 15000)
                            selectStartTime = Math.max(0, totalDuration - 15000);

                        tvMusicSelectStart
                                .setText(Html.fromHtml("从<b><tt>" + DurationFormatter.formatDuration(selectStartTime) + "</tt></b>开始"));
                        playAndStopMp3(selectStartTime);

                        break;
                    case MotionEvent.ACTION_MOVE://移动后将当前移变的文本也改变
                        layoutViewAt(ivMusicMove, touchRawX, moveTop);
                        layoutViewAt(tvMusicStart, touchRawX, startTop);
                        layoutViewAt(ivMusicEdit, touchRawX, editTop);
                        layoutViewAt(ivMusicEditStart, touchRawX, editStartTop);
                        // Same mapping as on release: with a length of 180000 ms, a strip 900 px
                        // wide and position 300, the label shows 60000 ms.
                        int position = touchRawX - startX;
                        //需要求出跟移动点相对应的时间点，移动的时间点=移动位置在总长中所占的比例*总时间
                        if (bgWidth == 0)
                            break;
                        selectStartTime = totalDuration * position / bgWidth;
                        if (position < 0)
                            selectStartTime = 0;
                        // Past the right edge the label jumps to fifteen seconds before the end.
                        // Moving only updates the label; playback restarts only on release.
                        if (position > bgWidth)
                            selectStartTime = totalDuration - 15000;
                        tvMusicSelectStart
                                .setText(Html.fromHtml("从<b><tt>" + DurationFormatter.formatDuration(selectStartTime) + "</tt></b>开始"));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Only the count and queued messages are cleared; the Timer keeps firing.
     */
    private void resetTick() {
        tickCount = 0;
        tickHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Screen Y from getLocationOnScreen includes the status bar, which is taken off to get the top
     * passed to layoutViewAt.
     */
    private void measureViewTops() {
        int[] location1 = new int[2];
        ivMusicMove.getLocationOnScreen(location1);
        moveTop = location1[1] - CommonUtils.getStatusBarHeight(currentActivity);

        int[] location2 = new int[2];
        tvMusicStart.getLocationOnScreen(location2);
        startTop = location2[1] - CommonUtils.getStatusBarHeight(currentActivity);

        int[] location3 = new int[2];
        ivMusicEdit.getLocationOnScreen(location3);
        editTop = location3[1] - CommonUtils.getStatusBarHeight(currentActivity);

        int[] location = new int[2];
        ivMusicEditStart.getLocationOnScreen(location);
        editStartTop = location[1] - CommonUtils.getStatusBarHeight(currentActivity);
    }

    /**
     * The selection box is placed with its left edge at the touch X, and every other view is
     * centred on it: a 40 px wide icon at X 300 spans 280 to 320.
     */
    private void layoutViewAt(View view, int xPos, int yPos) {
        int l, t, r, b;
        if (view == ivMusicEdit) {
            l = xPos;
            t = yPos;
            r = l + view.getWidth();
            b = t + view.getHeight();
        } else {
            l = xPos - view.getWidth() / 2;
            t = yPos;
            r = l + view.getWidth();
            b = t + view.getHeight();
        }
        //这个地方是移动的可视范围下线
        if (xPos > startX && xPos < endX) {
            view.layout(l, t, r, b);
        }
    }
    private Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so it only posts message 0 and leaves the work to
     * tickHandler.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            tickHandler.sendEmptyMessage(0);
        }
    };
    /**
     * A cancelled Timer cannot schedule again, so a fresh timer and task replace them for the
     * next schedule.
     */
    public void cancelTimer() {
        timer.cancel();
        timerTask.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickHandler.sendEmptyMessage(0);
            }
        };
    }

    /**
     * 开始播放
     */
    public void playAndStopMp3(int seletStartTime) {
        AppLogger.debug(tag, "playAndStopMp3 :" + seletStartTime + "--"
                + DurationFormatter.formatDuration(seletStartTime)
                + "  mTotalDuration : " + totalDuration + "--"
                + DurationFormatter.formatDuration(totalDuration));
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(seletStartTime);
                mediaPlayer.start();
            } else {
                // After reset the player is idle, so the source has to be set and prepared again
                // before seeking.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(seletStartTime);
                mediaPlayer.start();
                playerReused = true;
            }
            // Ticks start at once and repeat every 1000 ms, driving the fifteen-second replay in
            // tickHandler.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If the music stream is muted, a reminder toast appears half a second later.
     */
    private void checkVolume(){
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().showToastSafe(currentActivity,"调大音量才能听到声音哦~");
                }
            },500);
        }
    }

    public void showProgressDialog(final int progress){
        // Once a cut has succeeded no dialog is shown until onResume or onActivityResult clears
        // cutDone.
        if (cutDone){
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(currentActivity, "", "处理中，请稍候");
            // Back can close the dialog, but a tap outside cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setMessage("处理中，请稍候");
            // An existing dialog is shown again only if hidden and the activity is not finishing,
            // since showing it on a finishing activity is not allowed.
            if (!progressDialog.isShowing() && !currentActivity.isFinishing()) {
                progressDialog.show();
            }
        }
    }
    public void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the ticks and frees the player; the next playAndStopMp3 then
        // builds a new player.
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        // The timer is swapped out first so no tick can replay a released player.
        cancelTimer();
        try {
            // Only a playing player is stopped; any player is then released.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null makes playAndStopMp3 create a new player rather than reset
            // a freed one.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen clears both flags, so "Next" can start another cut.
        cutDone = false;
        isProcessing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StatUtils.countEvent(currentActivity, "EVENT_MUSIC_CUT_SHOW");
        // handleResult already released the player before the recorder opened, so the field is
        // only cleared here.
        mediaPlayer = null;
        cutDone = false;
        isLoading = false;
        // After a short delay the dragged views are put back at the last touch position on their
        // measured rows.
        tickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutViewAt(ivMusicMove, touchRawX, moveTop);
                layoutViewAt(tvMusicStart, touchRawX, startTop);
                layoutViewAt(ivMusicEdit, touchRawX, editTop);
                layoutViewAt(ivMusicEditStart, touchRawX, editStartTop);
            }
        },300);
    }

    private class CutMusicTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(0);
        }

        @Override
        protected Integer doInBackground(String... params) {
            return cutAudio(params);
        }

        protected Integer cutAudio(String... params) {
            // The start is rounded to whole seconds, so 60499 ms gives "60" and 60500 ms gives
            // "61". The length is always fifteen seconds, and a result of 0 means success.
            return MediaTrimHelper.processAudio(new AudioCutCommand(), musicPath, cutDstPath
                    ,(selectStartTime + 500) / 1000 + "" , "15");
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            // On success isProcessing stays true until onResume, so "Next" cannot start a second
            // cut before the user returns.
            if (result == 0) {
                if (!isFinishing()) {
                    StatUtils.countEvent(currentActivity, "EVENT_MUSIC_CUT_NEXT_END");
                    cutDone = true;
                    isLoading = false;
                    hideProgressDialog();

                    // Name, path and source type are set on the model, but only its path reaches
                    // the recorder through the parameter map.
                    TinyMp3ItemModel data = new TinyMp3ItemModel();
                    data.setName(musicName);
                    data.setPath(cutDstPath);
                    if("0".equals(fromSource)){
                        data.setFromType("FROM_TYPE_PROFILE_PAISHE");
                    }else{
                        data.setFromType("FROM_TYPE_XIUWU_LIST");
                    }
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("type", "tinyvideo");
                    param.put("mp3path", data.getPath());
                    IntentUtils.openVideoRecord(currentActivity,  param);
                    // Playback stops as the recorder opens, so the preview does not keep sounding
                    // behind it.
                    releasePlayer();
                }

            } else {
                if (!isFinishing()) {
                    hideProgressDialog();
                    ToastUtil.getInstance().showToastSafe(currentActivity, "处理失败，请重试");
                }
                // Cleared on failure whether or not the activity is finishing, so the user can tap
                // "Next" again.
                isProcessing = false;
            }
        }
    }


}
