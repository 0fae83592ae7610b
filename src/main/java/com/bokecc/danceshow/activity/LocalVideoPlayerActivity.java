/*
 * Previews a recorded dance video on a SurfaceView and lets the user shift its separately recorded
 * audio against the picture in 50 ms steps, then saves or publishes the result. On the adjust
 * path, loadAudioFile decodes the audio into a SoundFile on a worker thread and wraps it in a
 * PcmPlayer. It also strips the sound from the drafts video and plays that silent copy, with
 * audioOffset deciding when the PcmPlayer starts. On save or publish with a nonzero offset,
 * saveRingtone writes the trimmed audio to an m4a file and posts MSG_MERGE_VIDEO to mainHandler;
 * mergeVideoAndAudio then runs VideoMergeTask, which muxes audio and video back over the drafts
 * file before opening the drafts or release screen. Lifecycle callbacks and the surface callbacks
 * share mediaPlayer, isPrepared, pendingPrepare and savedPosition, so the player can be torn down
 * and rebuilt without losing its position.
 */
package com.bokecc.danceshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.DiscardDialog;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AudioFocusUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.WeakPhoneStateListener;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.danceshow.utils.AudioFileHelper;
import com.bokecc.danceshow.soundfile.PcmPlayer;
import com.bokecc.danceshow.soundfile.SoundFile;
import com.bokecc.danceshow.soundfile.SoundFileInfo;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.ixdatia.datasdk.model.DanceChallengeModel;
import com.ixdatia.recorder.entry.TDMediaInfo;
import com.ixdatia.recorder.entry.TDVideoEditor;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the player, surface, click and animation callbacks itself, so this one instance is
 * registered directly with the MediaPlayer, the SurfaceHolder, the buttons and all four fade
 * animations.
 */
public class LocalVideoPlayerActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		SurfaceHolder.Callback,
		View.OnClickListener, Animation.AnimationListener {

	public static String TAG = "LocalVideoPlayerActivity";
	/**
	 * A single Timer is kept for the activity's life; each onResume schedules a freshly built
	 * progressTask on it.
	 */
	private Timer timer = new Timer();
	private String videoPath;
	private String mp3Id;
	private String mp3Name;
	private String mp3Path;
	/**
	 * This default and the one for fromTemplate are overwritten in onCreate by getStringExtra,
	 * which yields null when the extra is absent.
	 */
	private String imageId = "-1";
	private String cameraIndex;
	private String fromTemplate = "-1";
	private int backgroundNum = 0;
	private PowerManager.WakeLock wakeLock;
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private TextView titleView;
	private TextView currentTimeView;
	private ImageView playButton;
	private TextView lastTimeView;
	private TextView draftsButton;
	private TextView sendButton;
	private TextView infoView;
	private TextView infoTitleView;
	private TextView addButton;
	private TextView lessButton;
	private TextView changeAudioView;
	
	private RelativeLayout changeAudioLayout;
	private RelativeLayout upControlsLayout;
	private RelativeLayout bottomControlsLayout;
	private LinearLayout changeTextInfoLayout;
	private ImageView backButton;
	private SeekBar progressBar;
	/**
	 * True only from onPrepared until startPlayback or surfaceDestroyed clears it; the progress
	 * task, play/pause and audio resync all do nothing while it is false.
	 */
	private boolean isPrepared;
	/**
	 * A Boolean rather than a boolean so that null means no call has rung while the player was
	 * prepared; CallStateListener sets it on ringing.
	 */
	private Boolean wasPlayingBeforeCall;
	private CallStateListener phoneListener;
	/**
	 * Playback position in milliseconds, captured in onStop and surfaceDestroyed and sought back
	 * to in startPlayback and onPrepared.
	 */
	private int savedPosition;
	private Dialog dialog;
	private Handler progressHandler;
	private TimerTask progressTask;
	private Animation fadeInControls;
	private Animation fadeOutControls;
	private Animation fadeInControlsLayout;
	private Animation fadeOutControlsLayout;
	/**
	 * Set when a call rings before the player is prepared; onPrepared then skips starting
	 * playback, and the idle call state clears the flag and starts both players.
	 */
	private boolean isFreeze;
	/**
	 * Set by surfaceDestroyed; surfaceCreated then calls prepareAsync and clears it, and
	 * startPlayback builds a new player while it holds.
	 */
	private boolean pendingPrepare = false;
	/**
	 * Static reference set in onCreate and cleared in onDestroy.
	 */
	public static LocalVideoPlayerActivity mLocalVideoPlayerActivity;
	TDVideoEditor videoEditor = null;

	private boolean hasRecordFinished;
	/**
	 * Returned to SoundFile by both progress listeners; loadFromFile sets it true, and only strips
	 * and replays the video afterwards while it is still true.
	 */
	private boolean loadingKeepGoing;
	/**
	 * Decoded audio; secondsToFrames and saveRingtone read it, so they need a load that has
	 * already succeeded.
	 */
	private SoundFile soundFile;
	/**
	 * Plays soundFile alongside the muted video; stays null until loadFromFile has decoded the
	 * audio.
	 */
	private PcmPlayer audioPlayer;
	/**
	 * Time of the last progress message, used to send at most one progress update every 100 ms.
	 */
	private long lastProgressReport;
	private Thread loadThread;
	private boolean savingFlag;
	private ProgressDialog progressDialog;
	private String songTitle;
	private String songArtist;
	private File audioFile;
	private String audioPath;
	private Thread saveThread;
	private String draftsPath;
	/**
	 * Audio shift in milliseconds, changed by 50 per tap. Positive values start the audio ahead
	 * (seeked forward past the video position); negative values start it |offset| ms late. For
	 * +150, saving trims the first 0.15 s of audio.
	 */
	private int audioOffset;
	private boolean fromDrafts = false;
	/**
	 * Temp path built from mp3Name; mergeVideoAndAudio deletes any file there before merging,
	 * while VideoMergeTask writes to its own output path.
	 */
	private String outputVideoPath;
	/**
	 * Set on the save thread to the m4a written by saveRingtone and read by mergeVideoAndAudio on
	 * the main thread.
	 */
	private String mergedAudioPath;
	/**
	 * True once the audio has been loaded for adjustment; save, publish and back re-encode only
	 * when this holds and audioOffset is nonzero.
	 */
	private boolean isVideoMerged = false;
	private String adjustShoushen = "-1";
	private String adjustMeibai = "-1";
	private String openSplash = "-1";
	private String currentPositionExtra = "-1";
	private String activityId;
	private String suid;
	private String fromSource = "0";
	private String videoType = "1";
	private DanceChallengeModel danceChallengeModel = null;
	private String durationText = "";
	/**
	 * Separator used by deleteRecordingAndFinish to derive the companion audio path from
	 * draftsPath.
	 */
	public static final String KEY = "--";
	/**
	 * Chooses where onMergeFinished goes: false opens the drafts list, true opens the release
	 * screen with the merged file.
	 */
	private boolean saveAfterMerge;
	private final int seekStep = 100;
	/**
	 * Set in VideoMergeTask.onPreExecute and cleared in onMergeFinished, so mergeVideoAndAudio
	 * starts no second task while one runs.
	 */
	private boolean isMerging;
	/**
	 * Passed to AudioFocusUtils on resume and on stop; its callback body is empty, so focus
	 * changes do not pause playback.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	/**
	 * Set when the audio adjust panel is opened; only adds an extra stat event on save or publish.
	 */
	private boolean hasAdjusted;
	/**
	 * Preview mode hides drafts, send and adjust controls, plays videoPath directly on resume, and
	 * makes back finish without a dialog.
	 */
	private boolean isPreview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		mLocalVideoPlayerActivity = this;
		// Reads every launch parameter; a missing string extra becomes null and replaces the field
		// default, except videoType, which falls back to "1".
		videoPath = getIntent().getStringExtra(
				"EXTRA_DANCEINFO_VIDEO_PATH");
		audioPath = getIntent().getStringExtra(
				"EXTRA_DANCEINFO_AUDIO_PATH");
		
		mp3Name = getIntent().getStringExtra("EXTRA_DOWNMP3_NAME");
		mp3Path = getIntent().getStringExtra("EXTRA_DOWNMP3_PATH");
		mp3Id = getIntent().getStringExtra("mp3id");
		fromTemplate = getIntent().getStringExtra("EXTRA_FROM_TEMPLATE");
		imageId = getIntent().getStringExtra("EXTRA_IMG_ID");
		cameraIndex = getIntent().getStringExtra("EXTRA_CAMERA_INDEX");
		draftsPath = getIntent().getStringExtra("EXTRA_CAMERA_DRAFTS_PATH");
		backgroundNum = getIntent().getIntExtra("EXTRA_BACKGROUND_NUM", 0);
		hasRecordFinished = getIntent().getBooleanExtra("EXTRA_CAMERA_HASRECORDFINISH", false);
		fromDrafts = getIntent().getBooleanExtra("EXTRA_FROM_DRAFTS", false);
		adjustMeibai = getIntent().getStringExtra("EXTRA_CAMERA_ADJUSTMEIBAI");
		adjustShoushen = getIntent().getStringExtra("EXTRA_CAMERA_ADJUSTSHOUSHEN");
		openSplash = getIntent().getStringExtra("EXTRA_CAMERA_OPENSPLASH");
		currentPositionExtra = getIntent().getStringExtra("EXTRA_CAMERA_CURRENTPOSITION");
		activityId = getIntent().getStringExtra("EXTRA_ACTIVITY_ID");

		suid = getIntent().getStringExtra("suid");
		fromSource = getIntent().getStringExtra("from");

		videoType = TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_VIDEO_TYPE")) ? "1" : getIntent().getStringExtra("EXTRA_VIDEO_TYPE");
		// Must follow the read of videoPath, since it takes the orientation from that file's
		// metadata.
		adjustOrientation();

		isPreview = getIntent().getBooleanExtra("video_preview", false);

		FileUtils2.getMediaCopyright(videoPath);
		FileUtils2.getMediaCopyright(draftsPath);
		// The challenge model is only read for video type "2".
		if(!TextUtils.isEmpty(videoType) && "2".equals(videoType)){
			danceChallengeModel = (DanceChallengeModel) getIntent().getSerializableExtra("EXTRA_DANCE_CHALLENGE_MODEL");
		}

		EventLog.reportEvent2("e_show_preview");
		StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_PREVIEW_ACTIVITY_NEW" );
		// initViews must run before setListeners, which attaches listeners to the views it looks
		// up; the animations are loaded last, before any tap can toggle the controls.
		initViews();
		createPhoneListener();
		setListeners();
		loadAnimations();
		// When a drafts path is given but no file exists there, the audio is marked merged and
		// loaded at once; when it exists, onResume plays the drafts file instead.
		if (!TextUtils.isEmpty(draftsPath)) {
			if (!FileUtils2.isFileExistsSafely(draftsPath)) {
				isVideoMerged = true;
				loadAudioFile();
			}
		}
		outputVideoPath = FileUtils2.getCameraTempDir() + mp3Name + ".mp4";

		// Keeps the screen on for the whole activity, independent of the wake lock taken while
		// playing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setSwipeEnable(false);
		surfaceView = (SurfaceView) findViewById(R.id.playerSurfaceView);
		surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Places the video surface as a media overlay, above other surfaces in the window.
		surfaceView.setZOrderMediaOverlay(true);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		// Sizes the surface to a 16:9 box from the screen height, centred; for a 1080 px tall
		// screen the width becomes 1920 px.
		layoutParams.width = (int) (16 / 9f * ScreenUtils.getScreenHeight(this));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(layoutParams);
		backButton = (ImageView) findViewById(com.ixdatia.fitness.R.id.iv_player_back);
		currentTimeView = (TextView) findViewById(R.id.tv_player_time);
		playButton = (ImageView) findViewById(R.id.iv_player);
		lastTimeView = (TextView) findViewById(R.id.tv_player_lasttime);
		draftsButton = (TextView) findViewById(R.id.tv_player_drafts);
		sendButton = (TextView) findViewById(R.id.tv_player_send);
		infoView = (TextView) findViewById(R.id.tv_info);
		infoTitleView = (TextView) findViewById(R.id.tv_info_title);
		changeTextInfoLayout = (LinearLayout) findViewById(R.id.ll_change_text_info);
		progressBar = (SeekBar) findViewById(com.ixdatia.fitness.R.id.skbProgress);
		upControlsLayout = (RelativeLayout) findViewById(R.id.rl_up_op);
		bottomControlsLayout = (RelativeLayout) findViewById(R.id.rl_bottom_op);

		addButton = (TextView) findViewById(R.id.btn_add);
		lessButton = (TextView) findViewById(R.id.btn_less);
		changeAudioView = (TextView) findViewById(R.id.tv_change_audio);
		changeAudioLayout = (RelativeLayout) findViewById(R.id.rl_change_audio);

		progressBar.setOnSeekBarChangeListener(seekBarListener);

		titleView = (TextView) findViewById(R.id.tv_player_title);
		titleView.setText(mp3Name);

		currentTimeView.setText(DurationFormatter.formatDuration(0));
		lastTimeView.setText(DurationFormatter.formatDuration(0));
		sendButton.setVisibility(android.view.View.VISIBLE);

		changeAudioView.setVisibility(android.view.View.VISIBLE);

		// The audio-adjust button is shown only for video type "1" on API 18 and up, which
		// overrides the VISIBLE set just above.
		if ("1".equals(videoType) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			changeAudioView.setVisibility(android.view.View.VISIBLE);
		} else {
			changeAudioView.setVisibility(android.view.View.GONE);
		}
		// After 5 s SHOW_CONTROLS toggles the control bars, which fades them out if they are
		// showing.
		mainHandler.sendEmptyMessageDelayed(SHOW_CONTROLS, 5 * 1000);

		// Preview hides the editing buttons after the type check above, so it wins over that
		// check.
		if (isPreview) {
			draftsButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			changeAudioView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置点击监听
	 */
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				EventLog.reportEvent2("e_show_preview_close");
				onBackPressed();
			}
		});

		// A touch first closes the adjust panel if it is open, otherwise it toggles the control
		// bars; returning false leaves the event unconsumed.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(changeAudioLayout.getVisibility() == View.VISIBLE){
					changeAudioLayout.setVisibility(View.GONE);
				}else{
					toggleControls();
				}
				return false;
			}
		});
		// Registering a listener makes the panel clickable, so taps on it are consumed rather than
		// reaching the surface's touch handling beneath.
		changeAudioLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

			}
		});
		// Each tap moves the audio 50 ms forward, shows the new value and restarts the audio in
		// sync; from 0, two taps give 100, shown as 0.1.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				audioOffset = audioOffset + 50;
				showAudioOffset(audioOffset);
				resetAudioSync(audioOffset);
			}
		});
		// Highlights the button text while it has focus and restores white when focus leaves.
		addButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					addButton.setTextColor(getResources().getColor(R.color.c_f8e71c));
				} else {
					addButton.setTextColor(getResources().getColor(R.color.c_ffffff));
				}
			}
		});

		// Each tap moves the audio 50 ms back; from 0, one tap gives -50, shown with the backward
		// label as 0.05.
		lessButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				audioOffset = audioOffset - 50;
				showAudioOffset(audioOffset);
				resetAudioSync(audioOffset);
			}
		});

		// Opening the adjust panel needs the audio file on disk. The first time, it stops the
		// video and loads the audio, which later strips the video's sound and replays it; each tap
		// then toggles the panel.
		changeAudioView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Log.d(TAG, "onClick: ---音频不合拍 - mFilename = " + FileUtils2.isFileExistsSafely(audioPath) + "   " + audioPath + "    " + isVideoMerged);
				if(TextUtils.isEmpty(audioPath) || !FileUtils2.isFileExistsSafely(audioPath)){
					ToastUtil.getInstance().showLongToast("音频文件丢失~");
					return;
				}

				if (!isVideoMerged) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
					loadAudioFile();
				}
				if(changeAudioLayout.getVisibility() == View.VISIBLE){
					changeAudioLayout.setVisibility(View.GONE);
				}else{
					changeAudioLayout.setVisibility(View.VISIBLE);
				}
				hasAdjusted = true;
				if (fromDrafts) {
					StatUtils.countEvent(currentActivity, "EVENT_CAMREA_DRAFT_ADJUST_STEP");
				}else{
					StatUtils.countEvent(currentActivity, "EVENT_CAMREA_ADJUST_STEP");
				}
			}
		});

		// Clearing the listeners on the bars leaves button taps to the buttons registered below.
		bottomControlsLayout.setOnClickListener(null);
		upControlsLayout.setOnClickListener(null);
		playButton.setOnClickListener(this);
		draftsButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// The editor is shared by loadFromFile (stripping audio) and the merge task.
		videoEditor = new TDVideoEditor();

	}

	/**
	 * Shows the offset label and hides it 1 s after the latest change, because any pending hide is
	 * cancelled before a new one is queued.
	 */
	private void showTextInfo() {
		changeTextInfoLayout.setVisibility(View.VISIBLE);
		hideInfoHandler.removeMessages(1);
		hideInfoHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Runs on the main thread and hides the offset label for any message.
	 */
	private Handler hideInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			changeTextInfoLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Resyncs only when both players exist, the video is prepared and the audio is playing; it
	 * rewinds the video to 0 and restarts the audio relative to the video's position.
	 */
	private void resetAudioSync(int audioOffset) {
		if (audioPlayer == null) return;
		if (mediaPlayer == null) return;
		if (!isPrepared) return;
		if (audioPlayer.isPlaying()) {
			mediaPlayer.seekTo(0);
			if (audioPlayer != null){
				playAudioWithDelay(audioOffset);
			}
		}
	}

	/**
	 * Converts milliseconds to seconds for display. A positive offset uses the forward label; zero
	 * and negative values use the backward label with the absolute value, so -150 shows 0.15.
	 */
	private void showAudioOffset(int audioOffset) {
		double audioOffset_s = (double) audioOffset / 1000;
		if (audioOffset > 0) {
			infoTitleView.setText(R.string.change_audio_fw);
			infoView.setText(audioOffset_s + "");
		} else {
			infoTitleView.setText(R.string.change_audio_bw);
			infoView.setText(Math.abs(audioOffset_s) + "");
		}
		showTextInfo();

	}

	/**
	 * Monotonic milliseconds from nanoTime, used only for differences between calls, not as a
	 * wall-clock time.
	 */
	private long currentTimeMillis() {
		return System.nanoTime() / 1000000;
	}

	/**
	 * Creates one progress dialog lazily and afterwards only updates its text and reshows it;
	 * callers on worker threads go through mainHandler.
	 */
	public void showProgressDialog(String txt) {
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(this, "", txt);
		}else{
			progressDialog.setMessage(txt);
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}

	/**
	 * Dismisses after 100 ms through a Handler bound to the calling thread's Looper, so it must be
	 * called from the main thread; any exception from dismiss is swallowed.
	 */
	public void hideProgressDialog() {
		if(progressDialog != null){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);
		}
	}

	/**
	 * A non-null error picks the failure title and sets RESULT_CANCELED; null picks the success
	 * title. The OK button only closes the dialog.
	 */
	private void showResultDialog(Exception err, CharSequence message) {
		CharSequence title;
		if (err != null) {
			Log.e("Ringdroid", "Error: " + message);
			title = getResources().getText(R.string.alert_title_failure);
			setResult(RESULT_CANCELED, new Intent());
		} else {
			Log.v("Ringdroid", "Success: " + message);
			title = getResources().getText(R.string.alert_title_success);
		}
		new AlertDialog.Builder(LocalVideoPlayerActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Stops both players and derives the audio window from the video duration. With a 10000 ms
	 * video, offset +300 gives 0.3 s to 10.0 s; offset -300 gives 0 s to 9.7 s. Needs mediaPlayer
	 * and soundFile to be non-null.
	 */
	private void saveRingtone() {
		Log.i(TAG, "saveRingtone: 开始音频合成");
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		int duration = mediaPlayer.getDuration();
		double endTime = duration;
		if (audioOffset < 0) {
			endTime = duration + audioOffset;
		}
		double startTime = (double) Math.max(audioOffset, 0) / 1000;
		endTime = endTime / 1000;
		Log.i(TAG, "saveRingtone: startTime " + startTime + " endTime " + endTime);
		// An empty window returns before any dialog is shown or thread started.
		if (endTime < startTime) return;

		// Both bounds are converted to frames here, on the calling thread, before the worker uses
		// them.
		final int startFrame = secondsToFrames(startTime);
		final int endFrame = secondsToFrames(endTime);

		showProgressDialog(getResources().getString(R.string.save_audio_file));

		// Reports progress to the main thread at most every 100 ms and returns loadingKeepGoing to
		// SoundFile.
		final SoundFile.ProgressListener listener =
				new SoundFile.ProgressListener() {
						public boolean onProgress(double fractionComplete) {
							long now = currentTimeMillis();
							if (now - lastProgressReport > 100) {
								int percent = (int) (fractionComplete * 100);
								Log.i(TAG, "reportProgress: " + percent);
								final String progress = percent + "% " + getResources().getString(R.string.save_audio_file);
								mainHandler.sendMessage( mainHandler.obtainMessage(MSG_ON_PROGRESS, progress));
								lastProgressReport = now;
							}
							return loadingKeepGoing;
						}

					@Override public void onComplete(String message) {

					}
				};

		// Writes the chosen frames to an m4a in the camera temp dir on a worker thread; all UI
		// work is posted to mainHandler.
		saveThread = new Thread() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void run() {
				mergedAudioPath = FileUtils2.getCameraTempDir() + mp3Name + ".m4a";
				if (TextUtils.isEmpty(mergedAudioPath)) {
					Runnable runnable = new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.create_audio_error,
									Toast.LENGTH_SHORT).show();
						}
					};
					mainHandler.post(runnable);
					return;
				}

				File outFile = new File(mergedAudioPath);
				Boolean fallbackToWAV = false;
				try {
					soundFile.writeFile(outFile, startFrame,
							endFrame - startFrame,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
					// A partly written file is removed so the merge step cannot pick it up.
					if (outFile.exists()) {
						outFile.delete();
					}

					CharSequence errorMessage;
					// A failure whose message reads "No space left on device" gets the no-space
					// text and a null error; any other failure gets the generic write-error text.
					if (e.getMessage() != null
							&& e.getMessage().equals("No space left on device")) {
						e = null;
						errorMessage = getResources().getText(R.string.no_space_error);
					} else {
						errorMessage = getResources().getText(R.string.write_error);
					}
					final Exception finalException = e;
					final CharSequence finalErrorMessage = errorMessage;
					Runnable runnable = new Runnable() {
						public void run() {
							showResultDialog(finalException, finalErrorMessage);
							Log.i(TAG, "run: " + String.valueOf(finalErrorMessage));
							mainHandler.sendMessage(
									mainHandler.obtainMessage(MSG_DISMISS_DIALOG, null));
							// After a failure the audio is loaded again and the offset reset to 0,
							// so adjustment restarts from the unshifted audio.
							loadAudioFile();
							audioOffset = 0;
						}
					};
					mainHandler.post(runnable);
					return;
				}
				// On success the dialog is dismissed and MSG_MERGE_VIDEO makes mainHandler call
				// mergeVideoAndAudio on the main thread.
				mainHandler.sendMessage(
						mainHandler.obtainMessage(MSG_DISMISS_DIALOG, null));
				Log.i(TAG, "saveRingtone: 合成音频数据完成");
				mainHandler.sendEmptyMessage(MSG_MERGE_VIDEO);
			}
		};
		saveThread.start();
	}

	/**
	 * Needs both the source video and the merged audio on disk; either one missing shows a toast
	 * and stops here.
	 */
	private void mergeVideoAndAudio() {
		if (FileUtils2.isFileExistsSafely(outputVideoPath)) {
			FileUtils2.deleteFileByPath(outputVideoPath);
		}

		if (!FileUtils2.isFileExistsSafely(videoPath)) {
			Toast.makeText(getApplicationContext(), R.string.megre_video_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!FileUtils2.isFileExistsSafely(mergedAudioPath)) {
			Toast.makeText(getApplicationContext(), R.string.megre_audio_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isMerging) {
			videoEditor.setOnProgessListener(
					new TDVideoEditor.onVideoEditorProgressListener() {
						// Progress callbacks are routed through runOnUiThread before updating the
						// dialog.
						@Override public void onProgress(TDVideoEditor v, final int percent) {
							runOnUiThread(new java.lang.Runnable() {
								@Override
								public void run() {
									showProgressDialog("正在合成视频..." + String.valueOf(percent) + "%");
								}
							});
						}

						@Override
						public void onFailed(TDVideoEditor v, String cmd) {

						}
					});
			// The task's constructor picks a new output path in the output dir; isMerging becomes
			// true only when the task's onPreExecute runs.
			VideoMergeTask task = new VideoMergeTask(mergedAudioPath, videoPath);
			task.execute();
		}
	}

	/**
	 * Rounds seconds to the nearest frame: seconds times sample rate divided by samples per frame,
	 * plus 0.5, truncated. If the rate were 44100 Hz and a frame held 1024 samples, 0.3 s would
	 * give 12.92 + 0.5, so frame 13.
	 */
	public int secondsToFrames(double seconds) {
		return (int) (1.0 * seconds * soundFile.getSampleRate() / soundFile.getSamplesPerFrame() + 0.5);
	}

	/**
	 * Returns -1 when the video's media info can't be prepared, otherwise the editor's result
	 * code, which callers treat as success only when it is 0.
	 */
	private int mergeVideoWithAudio(TDVideoEditor editor, String audioPath, String videoPath, String outputPath) {
		int code = -1;
		TDMediaInfo mediaInfo = new TDMediaInfo(videoPath,false);
		if (mediaInfo.prepare()) {
			Log.i(TAG, "VideoMergeAudio: info.isHaveAudio() " + mediaInfo.isHaveAudio());

			// 视频自带音轨时先去掉原音轨
			String tempVideo = null;
			// When the video still carries an audio track, it is first stripped into a temp file
			// so the output holds only the new audio; that temp file is deleted after the merge.
			if (mediaInfo.isHaveAudio()){
				tempVideo = AudioFileHelper.createFilePath(FileUtils2.getCameraTempDir(), mediaInfo.fileSuffix);
				editor.videoDeleteAudio(videoPath, tempVideo);
				videoPath = tempVideo;
			}

			code = editor.videoMergeAudio(videoPath, audioPath, outputPath);
			AudioFileHelper.deleteFile(tempVideo);
		}
		return code;
	}

	/**
	 * Writes a copy of the video without its audio track and returns the editor's code;
	 * loadFromFile switches to that copy only on 0.
	 */
	public int deleteAudio(TDVideoEditor editor, String videoPath, String outputPath) {
		return editor.videoDeleteAudio(videoPath, outputPath);
	}

	/**
	 * initProgressUpdater must run before startPlayback. onPause cancels progressTask, and java.util.Timer
	 * refuses a cancelled task, so a fresh TimerTask (and its handler) is built on every resume
	 * before scheduling.
	 */
	@Override protected void onResume() {
		super.onResume();
		AudioFocusUtils.requestAudioFocus(audioFocusListener);
		initProgressUpdater();
		startPlayback();
		// Three cases: with merged audio, the audio is reloaded, which strips and replays the
		// video; otherwise an existing drafts file, or videoPath in preview, is played after 500
		// ms; else nothing is played here.
		if (isVideoMerged) {
			if (!TextUtils.isEmpty(videoPath)) {
				if (FileUtils2.isFileExistsSafely(videoPath)) {
					loadAudioFile();
				}
			}
		} else if ((!TextUtils.isEmpty(draftsPath) && FileUtils2.isFileExistsSafely(draftsPath)) || isPreview) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isPreview){
						playVideo(videoPath);
					}else{
						playVideo(draftsPath);
					}
				}
			}, 500);
		}
	}

	@Override protected void onPause() {
		super.onPause();
		// Cancelling stops the progress ticks; the Timer itself stays alive for the next resume.
		progressTask.cancel();
	}

	/**
	 * Ticks at once and then every second. Clearing isPrepared keeps the progress task idle until
	 * onPrepared, and with an existing player the 200 ms delayed start below is the branch taken.
	 */
	private void startPlayback() {
		timer.schedule(progressTask, 0, 1000);
		isPrepared = false;
		// After surfaceDestroyed the reset player is replaced by a new one, which surfaceCreated
		// then binds to the surface.
		if (pendingPrepare) {
			createMediaPlayer();
		} else {
			if (mediaPlayer == null) {
				createMediaPlayer();
			} else {
				if (savedPosition > 0) {
					mediaPlayer.seekTo(savedPosition);
				}
				if (isPrepared) {
					mediaPlayer.start();
					if (isPaused) {
						mediaPlayer.pause();
					}
				} else {
					// The null check is needed because onStop may release and null the player
					// during the 200 ms delay.
					mainHandler.postDelayed(new Runnable() {
						@Override public void run() {
							if (mediaPlayer == null) {
								return;
							}
							mediaPlayer.start();
							if (isPaused) {
								mediaPlayer.pause();
							}
						}
					}, 200);
				}
			}
		}
	}

	/**
	 * Sets only the error and size listeners; playVideo and surfaceCreated add the display, stream
	 * type, buffering and prepared listeners.
	 */
	private void createMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
		// On a size change the duration labels are refreshed, but only while the video is playing.
		mediaPlayer.setOnVideoSizeChangedListener(
				new MediaPlayer.OnVideoSizeChangedListener() {
					public void onVideoSizeChanged(MediaPlayer mp, int width,
					                               int height) {
						try {
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								lastTimeView.setText(DurationFormatter.formatDuration(mediaPlayer.getDuration()));
								durationText = DurationFormatter.formatDuration(mediaPlayer.getDuration());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initProgressUpdater() {
		// Runs on the main thread, because the TimerTask below runs on the Timer's thread and
		// views may only be touched on the main thread.
		progressHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// 更新现在播放的进度
					int currentPosition = mediaPlayer.getCurrentPosition();
					AppLogger.info(TAG, "handleMessage: " + mediaPlayer.getCurrentPosition());
					int totalDuration = mediaPlayer.getDuration();
					if (totalDuration > 0) {
						// Scales position to the bar range: with max 100, 4500 ms of 9000 ms gives
						// 50. The product is computed in int before it is widened to long.
						long pos = progressBar.getMax() * currentPosition / totalDuration;
						currentTimeView.setText(DurationFormatter.formatDuration(mediaPlayer.getCurrentPosition()));
						progressBar.setProgress((int) pos);
					}
				}
			}
		};
		progressTask = new TimerTask() {
			@Override public void run() {
				// Ticks before the player is prepared are dropped, so getCurrentPosition is never
				// asked of an unprepared player.
				if (!isPrepared) {
					return;
				}
				progressHandler.sendEmptyMessage(0);
			}
		};
	}

	/**
	 * The player is released and nulled here, so startPlayback on the next resume builds a new one and
	 * the saved position can be restored.
	 */
	@Override protected void onStop() {
		super.onStop();
		AudioFocusUtils.abandonAudioFocus(audioFocusListener);
		if (mediaPlayer != null) {
			if (isPrepared) {
				// The position is only read when prepared, since the player has no valid position
				// before that.
				savedPosition = mediaPlayer.getCurrentPosition();
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The audio player is stopped but kept, so a later resume can restart it.
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
	}

	/**
	 * Does nothing for an empty path or when no player exists (for example after onStop).
	 * Otherwise it replaces the player and prepares the file asynchronously; onPrepared then
	 * starts it.
	 */
	private void playVideo(String path) {
		Log.d(TAG, "playVideo: -- path = " + path);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			createMediaPlayer();
			try {
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				Log.e("player error", e.getMessage());
			} catch (SecurityException e) {
				Log.e("player error", e.getMessage());
			} catch (IllegalStateException e) {
				Log.e("player error", e + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ignored until prepared. isPaused is stored so that onPrepared and startPlayback can keep a
	 * paused state across re-preparation.
	 */
	private void togglePlayPause() {
		if (!isPrepared) {
			return;
		}
		if (!mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				Log.e("player error", e.getMessage());
			} catch (SecurityException e) {
				Log.e("player error", e.getMessage());
			} catch (IllegalStateException e) {
				Log.e("player error", e + "");
			}
		}
		// Pausing pauses both players. Resuming restarts the audio aligned to the video's current
		// position by audioOffset and takes the wake lock.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			if (audioPlayer != null) {
				audioPlayer.pause();
			}
			isPaused = true;
			playButton.setImageResource(R.drawable.icon_player_start);
		} else {
			mediaPlayer.start();
			if (audioPlayer != null){
				playAudioWithDelay(audioOffset);
			}
			acquireWakeLock();
			isPaused = false;
			playButton.setImageResource(R.drawable.icon_player_pause);
		}
	}

	/**
	 * Four separate instances, so the top and bottom bars can run their own fades; only
	 * fadeOutControls and fadeInControls change visibility when they end.
	 */
	private void loadAnimations() {
		fadeInControls = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in);
		fadeInControls.setAnimationListener(this);

		fadeOutControls = AnimationUtils.loadAnimation(this, R.anim.slow_fade_out);
		fadeOutControls.setAnimationListener(this);

		fadeInControlsLayout = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in);
		fadeInControlsLayout.setAnimationListener(this);

		fadeOutControlsLayout = AnimationUtils.loadAnimation(this, R.anim.slow_fade_out);
		fadeOutControlsLayout.setAnimationListener(this);
	}

	/**
	 * Cancels any queued auto-toggle. Hiding plays the fade-outs; showing plays the fade-ins and
	 * queues an auto-hide 5 s later.
	 */
	private void toggleControls() {
		mainHandler.removeMessages(SHOW_CONTROLS);
		if (upControlsLayout.getVisibility() == View.VISIBLE) {
			upControlsLayout.startAnimation(fadeOutControlsLayout);
			bottomControlsLayout.startAnimation(fadeOutControls);
		} else {
			bottomControlsLayout.startAnimation(fadeInControlsLayout);
			upControlsLayout.startAnimation(fadeInControls);
			mainHandler.sendEmptyMessageDelayed(SHOW_CONTROLS, 5 * 1000);
		}

	}

	/**
	 * Binds the current player to the new surface; after surfaceDestroyed set pendingPrepare, the
	 * player is prepared again here. Exceptions are logged and the flag is still cleared only on
	 * success.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			if (pendingPrepare) {
				// try to prepareAsync after surface created
				mediaPlayer.prepareAsync();
			}
			pendingPrepare = false;
		} catch (Exception e) {
			Log.e(TAG, "error", e);
		}
		Log.i(TAG, "surface created");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	                           int height) {
		// Fixes the surface buffer to the size the holder reports.
		holder.setFixedSize(width, height);
	}

	/**
	 * Saves the position while prepared, marks the player unprepared and pending re-preparation,
	 * stops both players, releases the wake lock, resets the video player and releases the audio
	 * player.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed:");
		if (mediaPlayer == null) {
			return;
		}
		if (isPrepared) {
			savedPosition = mediaPlayer.getCurrentPosition();
		}
		isPrepared = false;
		pendingPrepare = true;

		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		releaseWakeLock();
		mediaPlayer.reset();
		if (audioPlayer != null) {
			audioPlayer.release();
		}
	}

	/**
	 * Holds at most one lock, tagged with the class name; it keeps the screen bright while
	 * playing, and ON_AFTER_RELEASE keeps it on a little longer after release.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			try {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
				wakeLock.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Nulls the field after release, so the next acquire builds a new lock.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * inner class for play completion
	 */
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		/**
		 * Loops playback: stops the audio, restarts the video from 0 and restarts the audio
		 * aligned by audioOffset.
		 */
		@Override public void onCompletion(MediaPlayer mp) {
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}

			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
			if (audioPlayer != null && !audioPlayer.isPlaying()) {
				playAudioWithDelay(audioOffset);
			}
		}

	}

	/**
	 * The buffered percentage becomes the bar's secondary progress.
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		AppLogger.info(TAG, "onBufferingUpdate: " + percent);
		progressBar.setSecondaryProgress(percent);
	}

	/**
	 * Forwards the error code to audioHandler, which onDestroy nulls. Returning false lets
	 * MediaPlayer go on to call its completion listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Message msg = new Message();
		msg.what = what;
		if (null != audioHandler) {
			audioHandler.sendMessage(msg);
		}
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		Log.d(TAG, "onPrepared: ---- isFreeze = " + isFreeze);
		// When no call froze playback, the video starts and the audio starts at once for offset 0
		// or more, or |offset| ms later otherwise; -200 starts the audio 200 ms after the video.
		if (!isFreeze) {
			mediaPlayer.start();
			acquireWakeLock();
			if (audioPlayer != null) {
				if (audioOffset >= 0) {
					audioPlayer.play();
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (audioPlayer != null) {
								audioPlayer.play();
							}
						}
					}, Math.abs(audioOffset));
				}
			}
			// The looping completion listener is attached only here, after a real start.
			mediaPlayer.setOnCompletionListener(new CompletionListener());
		}
		// Pauses both players again when a call found the video stopped or the user had paused, so
		// re-preparation does not resume on its own.
		if ((wasPlayingBeforeCall != null && !wasPlayingBeforeCall) || isPaused) {
			mediaPlayer.pause();
			if (audioPlayer != null) {
				audioPlayer.pause();
			}
		}
		// Restores the position saved by onStop or surfaceDestroyed.
		if (savedPosition > 0) {
			mediaPlayer.seekTo(savedPosition);
		}
		lastTimeView.setText(DurationFormatter.formatDuration(mediaPlayer.getDuration()));
		durationText = DurationFormatter.formatDuration(mediaPlayer.getDuration());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.iv_player:
				togglePlayPause();
				break;
			case R.id.tv_player_drafts:
				Log.d(TAG, "onClick: ---保存草稿箱");
				// Disables the button for 800 ms to block repeated taps.
				v.setEnabled(false);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 800);
				EventLog.reportEvent2("e_show_preview_savedraft");
				StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_PREVIEW_SAVE_DRAFTS_NEW");
				if (hasAdjusted) {
					StatUtils.countEvent(getApplicationContext(), "EVENT_CAMREA_ADJUST_STEP_FINISH");
				}
				// A shifted offset on merged audio goes through re-encoding and merging, and
				// onMergeFinished opens the drafts. Otherwise the drafts list opens (unless
				// already coming from it), videoPath is deleted and the activity finishes.
				if (isVideoMerged && audioOffset != 0) {
					saveAfterMerge = false;
					saveRingtone();
				} else {

					if (!fromDrafts) IntentUtils.openDrafts(this);

					deleteVideoFile();
					finish();
				}
				break;
			case R.id.tv_player_send:
				Log.d(TAG, "onClick: -----发布作品");
				// Publishing needs a valid drafts path; otherwise the tap is ignored.
				if(!FileUtils2.isPathValid(draftsPath)){
					return;
				}

				EventLog.reportEvent2("e_show_preview_release");
				StatUtils.countEvent(getApplicationContext(), "EVENT_CARMERA_PREVIEW_SEND_NEW");
				if (hasAdjusted) {
					StatUtils.countEvent(getApplicationContext(), "EVENT_CAMREA_ADJUST_STEP_FINISH");
				}
				// Disabled for 2 s so the release screen can't be opened twice.
				v.setEnabled(false);
				v.postDelayed(new Runnable() {
					@Override public void run() {
						v.setEnabled(true);
					}
				}, 2000);

				// A shifted offset is merged first, and onMergeFinished opens the release screen
				// with the merged file; otherwise the drafts file is released as is.
				if (isVideoMerged && audioOffset != 0) {
					saveAfterMerge = true;
					saveRingtone();
				} else {
					IntentUtils.openReleases2Video(this, draftsPath, mp3Id, mp3Name, imageId, backgroundNum, fromTemplate, cameraIndex ,adjustMeibai + "", adjustShoushen + "",openSplash,currentPositionExtra,activityId,videoType,danceChallengeModel,suid,fromSource);
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 删除没用的视频文件
	 */
	private void deleteVideoFile() {
		// Errors while deleting are logged and ignored.
		try {
			FileUtils2.deleteFileByPath(videoPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// The bottom bar plays fadeOutControls and the top bar plays fadeInControls, so each of
		// these two end events sets both bars at once.
		if (arg0 == fadeOutControls) {
			bottomControlsLayout.setVisibility(View.GONE);
			upControlsLayout.setVisibility(View.GONE);
		} else if (arg0 == fadeInControls) {
			bottomControlsLayout.setVisibility(View.VISIBLE);
			upControlsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onAnimationRepeat(Animation arg0) {

	}

	@Override public void onAnimationStart(Animation arg0) {

	}

	/**
	 * Holds the activity through WeakPhoneStateListener; when getReference returns null, the call
	 * event is not handled.
	 */
	private static class CallStateListener extends WeakPhoneStateListener<LocalVideoPlayerActivity> {
		public CallStateListener(LocalVideoPlayerActivity ref) {
			super(ref);
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i(TAG, "[Listener]电话号码:" + incomingNumber);
			LocalVideoPlayerActivity ref = getReference();
			if (ref == null) {
				return;
			}
			switch (state) {
				// On hang-up, frozen playback is cleared and started if prepared; otherwise
				// playback resumes only if the video was playing when the call rang.
				case TelephonyManager.CALL_STATE_IDLE:
					Log.i(TAG, "[Listener]电话挂断:" + incomingNumber);
					try {
						if (ref.isFreeze){
							ref.isFreeze = false;
							if (ref.isPrepared) {
								ref.mediaPlayer.start();
								if (ref.audioPlayer != null) {
									ref.audioPlayer.play();
								}
								ref.acquireWakeLock();
							}
						} else if (ref.wasPlayingBeforeCall != null && ref.wasPlayingBeforeCall && ref.isPrepared) {
							ref.mediaPlayer.start();
							if (ref.audioPlayer != null) {
								ref.audioPlayer.play();
							}
							ref.acquireWakeLock();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i(TAG, "[Listener]通话中:" + incomingNumber);
					break;
				// On ringing, a prepared player records whether it was playing and pauses along
				// with the audio; an unprepared one is frozen, so onPrepared won't start it.
				case TelephonyManager.CALL_STATE_RINGING:
					Log.i(TAG, "[Listener]等待接电话:" + incomingNumber);
					try {
						if (ref.isPrepared) {
							ref.wasPlayingBeforeCall = ref.mediaPlayer.isPlaying();
							ref.mediaPlayer.pause();
							if (ref.audioPlayer != null) {
								ref.audioPlayer.pause();
							}
						} else ref.isFreeze = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Registers for call-state changes; canclePhoneListener unregisters it in onDestroy with
	 * LISTEN_NONE.
	 */
	public void createPhoneListener() {
		try {
			phoneListener = new CallStateListener(this);
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void canclePhoneListener() {
		if (phoneListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Deletes the video, the drafts file and the companion audio, then finishes even if a delete
	 * fails.
	 */
	private void deleteRecordingAndFinish() {
		try {
			if (!TextUtils.isEmpty(videoPath)) {
				File file = new File(videoPath);
				file.delete();
				file = new File(draftsPath);
				file.delete();

				if (!TextUtils.isEmpty(draftsPath)) {
					// The audio path is the first two parts of draftsPath rejoined with KEY plus
					// ".m4a"; "a--b--c.mp4" gives "a--b.m4a".
					String[] paths = draftsPath.split(KEY);
					if (paths.length > 1) {
						String audioPath = paths[0] + KEY + paths[1] + ".m4a";
						if (FileUtils2.isFileExistsSafely(audioPath)) {
							FileUtils2.deleteFileByPath(audioPath);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// From drafts with an unsaved offset, the dialog either finishes without saving or runs
		// saveRingtone, which keeps the current saveAfterMerge.
		if (fromDrafts) {
			if (isVideoMerged && audioOffset != 0) {
				DialogFactory.createGeneralDialogFromRes(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						saveRingtone();
					}
				}, 0, R.string.edit_draft_save_or_not, R.string.abandon, R.string.save);
			} else
				finish();
		} else {

			if (isPreview) {
				finish();
				return;
			}

			// Outside preview, the first listener does nothing; the second deletes the recording,
			// behind a discard dialog when recording had finished, and pauses the video while that
			// dialog shows.
			DialogFactory.createGeneralDialogFromRes(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (hasRecordFinished) {
						DiscardDialog dialog = new DiscardDialog(currentActivity);
						dialog.setCallback(new DiscardDialog.DiscardCallback() {
							@Override
							public void onDismissed() {
								deleteRecordingAndFinish();
							}
						});
						dialog.show();
						togglePlayPause();
					} else {
						deleteRecordingAndFinish();
					}
				}
			}, 0, R.string.record_save_or_not, R.string.no, R.string.yes);
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels the tick and clears every handler so no queued message or runnable touches the
		// players after release; audioHandler is nulled, which onError checks.
		progressTask.cancel();
		audioHandler.removeCallbacksAndMessages(null);
		audioHandler = null;
		if (hideInfoHandler != null) {
			hideInfoHandler.removeCallbacksAndMessages(null);
		}
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
		if (seekHandler != null) {
			seekHandler.removeCallbacksAndMessages(null);
		}
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		if(dialog!=null){
			dialog.dismiss();
		}
		releaseWakeLock();
		canclePhoneListener();
		if (mLocalVideoPlayerActivity != null) {
			mLocalVideoPlayerActivity = null;
		}
		super.onDestroy();
	}


	/**
	 * 载入音频文件
	 */
	private void loadAudioFile() {
		// An empty path returns silently; a missing file shows a toast instead of starting a load.
		if (TextUtils.isEmpty(audioPath)) return;
		if (!FileUtils2.isFileExistsSafely(audioPath)) {
			ToastUtil.getInstance().showLongToast("音频文件丢失~");
			return;
		}
		audioFile = new File(audioPath);

		loadFromFile();
	}

	/**
	 * Uses the file's title and artist as the window title, resets the progress throttle and
	 * flags, then decodes on a worker thread.
	 */
	private void loadFromFile() {
		SoundFileInfo info = new SoundFileInfo(this, audioPath);
		songTitle = info.title;
		songArtist = info.artist;
		String title = songTitle;
		if (songArtist != null && songArtist.length() > 0) {
			title = title + " - " + songArtist;
		}
		setTitle(title);

		lastProgressReport = currentTimeMillis();
		loadingKeepGoing = true;
		savingFlag = false;

		showProgressDialog(getResources().getString(R.string.load_audio_file));
		final SoundFile.ProgressListener listener =
				new SoundFile.ProgressListener() {
					public boolean onProgress(double fractionComplete) {
						long now = currentTimeMillis();
						if (now - lastProgressReport > 100) {
							int percent = (int) (fractionComplete * 100);
							final String msg = percent + "% " + getResources().getString(R.string.load_audio_file);
							mainHandler.sendMessage(
									mainHandler.obtainMessage(MSG_ON_PROGRESS, msg));
							lastProgressReport = now;
							Log.d(TAG, "reportProgress: ----- mLoadingKeepGoing = " + loadingKeepGoing + "  " + msg);
						}
						return loadingKeepGoing;
					}

					@Override public void onComplete(String message) {

					}
				};

		loadThread = new Thread() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void run() {
				try {
					soundFile = SoundFile.create(audioFile.getAbsolutePath(), listener);
					if (soundFile == null) {
						mainHandler.sendMessage(
								mainHandler.obtainMessage(MSG_DISMISS_DIALOG, null));
						Runnable runnable = new Runnable() {
							public void run() {
								hideProgressDialog();
							}
						};
						mainHandler.post(runnable);
						// A file that can't be decoded is blamed on its extension: "song.xyz"
						// gives the bad-extension text plus "xyz", and "song" gives the
						// no-extension text.
						String name = audioFile.getName().toLowerCase();
						String[] components = name.split("\\.");
						String err;
						if (components.length < 2) {
							err = getResources().getString(R.string.no_extension_error);
						} else {
							err = getResources().getString(R.string.bad_extension_error) + " " +
									components[components.length - 1];
						}
						final String finalErr = err;
						Runnable runnable2 = new Runnable() {
							public void run() {
								showResultDialog(new Exception(), finalErr);
							}
						};
						mainHandler.post(runnable2);
						return;
					}
					// Created only after a successful decode, so audioPlayer is non-null only with
					// a loaded soundFile.
					audioPlayer = new PcmPlayer(soundFile);
				} catch (final Exception e) {
					mainHandler.sendMessage(
							mainHandler.obtainMessage(MSG_DISMISS_DIALOG, null));
					e.printStackTrace();

					runOnUiThread(new Runnable() {
						@Override public void run() {

						}
					});

					Runnable runnable3 = new Runnable() {
						public void run() {
							showResultDialog(e, getResources().getText(R.string.read_error));
						}
					};
					mainHandler.post(runnable3);

					return;
				}
				mainHandler.sendMessage(
						mainHandler.obtainMessage(MSG_DISMISS_DIALOG, null));
				// Strips the audio from the drafts video into a new temp mp4. On the main thread
				// it marks the audio merged and plays the stripped copy when the code is 0, or the
				// current videoPath otherwise.
				if (loadingKeepGoing) {
					final String ringdroidOutPath = AudioFileHelper.createFilePath(FileUtils2.getCameraTempDir(),".mp4");
					final int code = deleteAudio(videoEditor, draftsPath, ringdroidOutPath);
					Runnable runnable4 = new Runnable() {
						public void run() {
							isVideoMerged = true;
							hideProgressDialog();
							if (code == 0) {
								videoPath = ringdroidOutPath;
							}
							playVideo(videoPath);
						}
					};
					mainHandler.post(runnable4);
				}
			}
		};
		loadThread.start();
	}

	/**
	 * Muxes the new audio into the silent video, copies the result over draftsPath and routes to
	 * the next screen.
	 */
	public class VideoMergeTask extends AsyncTask {

		private String audioPath;
		private String videoPath;
		private String outputPath;

		public VideoMergeTask(String audioPath, String videoPath) {
			this.audioPath = audioPath;
			this.videoPath = videoPath;
			outputPath = AudioFileHelper.createFilePath(FileUtils2.getOutputDir(),".mp4");
		}

		@Override protected void onPreExecute() {
			Log.i(TAG, "onPreExecute: 开始合成音视频");
			isMerging = true;
			super.onPreExecute();
		}

		@Override protected Object doInBackground(final Object[] params) {
			synchronized (VideoMergeTask.this) {
				try {
					if (FileUtils2.isFileExistsSafely(outputPath)) {
						FileUtils2.deleteFileByPath(outputPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				int code = mergeVideoWithAudio(videoEditor, audioPath, videoPath, outputPath);
				// The copy over draftsPath is checked by file length; a mismatch turns success
				// into -1.
				if (code == 0) {
					FileUtils2.copyFileSilently(outputPath, draftsPath);
					if (new File(draftsPath).length() != new File(outputPath).length()) {
						code = -1;
					}
				}
				// On success the stripped video, the temp output and the merged audio are deleted,
				// and outputPath points at draftsPath for the existence check and the release
				// screen.
				if (code == 0) {
					try {
						FileUtils2.deleteFileByPath(videoPath);
						FileUtils2.deleteFileByPath(outputPath);
						FileUtils2.deleteFileByPath(audioPath);
					} catch (Exception e) {
						e.printStackTrace();
					}

					outputPath = draftsPath;
				}
				return Integer.valueOf(code);
			}

		}



		@Override protected void onPostExecute(Object o) {
			onMergeFinished((Integer) o);
		}

		protected void onMergeFinished(Integer result) {
			super.onPostExecute(result);
			Log.i(TAG, "onPreExecute: 合成音视频文件结束  " + result + "   outputPath = " + outputPath + "   mDrafts_path = " + draftsPath);
			hideProgressDialog();
			isMerging = false;

			// A missing output or a nonzero code shows a toast with the code and leaves the
			// activity open.
			if (!FileUtils2.isFileExistsSafely(outputPath) || result.intValue() != 0) {
				Toast.makeText(getApplicationContext(), "保存草稿箱失败！" + result,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// From drafts with saveAfterMerge false, no new screen opens; the activity just
			// finishes.
			if (!saveAfterMerge) {
				if (!fromDrafts) IntentUtils.openDrafts(LocalVideoPlayerActivity.this);
			} else {
				IntentUtils.openReleases2Video(LocalVideoPlayerActivity.this, outputPath, mp3Id, mp3Name, imageId, backgroundNum, fromTemplate, cameraIndex ,adjustMeibai, adjustShoushen,openSplash,currentPositionExtra,activityId,videoType,danceChallengeModel,suid,"0");
			}
			finish();
		}
	}

	/**
	 * Reads size and rotation from videoPath; a missing or bad value throws inside the try, and
	 * the orientation is left unchanged.
	 */
	private void adjustOrientation() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(videoPath);
			String width,height, r;
			height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			r = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			// A wider-than-tall frame rotated 90 or 270 degrees has its sides swapped, so 1280x720
			// at 90 becomes 720 wide and 1280 tall.
			if (Integer.parseInt(width) > Integer.parseInt(height)) {
				if (TextUtils.equals("90", r) || TextUtils.equals("270", r)) {
					width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				}
			}
			// w holds the height and h the width, so isLandscape is true for portrait content.
			// 720x1280 gives 1.78 and portrait orientation; 1280x720 gives 0.56 and sensor
			// landscape; ratios between 0.8 and 1.2 stay portrait.
			float w = Float.valueOf(height);
			float h = Float.valueOf(width);
			boolean isLandscape = w > h;
			float scale = w /h;
			boolean isSquareScreen = (scale > 0.8f && scale < 1.2f);
			if (isLandscape || isSquareScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restarts the audio relative to the video. For a delay of 0 or more it seeks to video
	 * position plus delay and plays at once; for -200 at video position 3000 it plays from 3000
	 * after 200 ms, so the audio trails by 200 ms.
	 */
	private void playAudioWithDelay(int delay) {
		if (audioPlayer == null) return;
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		Log.i(TAG, "playMp3Data: delayTime " + delay);
		if (delay >= 0) {
			try {
				audioPlayer.seekTo(mediaPlayer.getCurrentPosition() + delay);
				audioPlayer.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			final int position = mediaPlayer.getCurrentPosition();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					if (audioPlayer != null) {
						audioPlayer.seekTo(position);
						audioPlayer.play();
					}
				}
			}, Math.abs(delay));
		}
	}

	/**
	 * Message codes for mainHandler; SHOW_CONTROLS uses 100 to stay apart from the 0 to 2 codes.
	 */
	private final static int SHOW_CONTROLS = 100;
	private final static int MSG_DISMISS_DIALOG = 2;
	private final static int MSG_ON_PROGRESS = 1;
	private final static int MSG_MERGE_VIDEO = 0;
	/**
	 * Main-thread target for the worker threads' progress, dismiss and merge messages and for the
	 * controls auto-toggle.
	 */
	private Handler mainHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_CONTROLS:
					toggleControls();
					break;
				case MSG_MERGE_VIDEO:
					hideProgressDialog();
					mergeVideoAndAudio();
					break;
				case MSG_ON_PROGRESS:
					if (msg.obj != null) {
						showProgressDialog(msg.obj.toString());
					}
					break;
				case MSG_DISMISS_DIALOG:
					hideProgressDialog();
					break;
			}
		}

	};

	private Handler audioHandler = new Handler() {
		private AlertDialog.Builder builder;

		@Override public void handleMessage(Message msg) {
			String errorMessage = "";
			boolean isShowError = true;
			// The three matched codes set isShowError to false, and that is when the dialog
			// appears; any other code shows nothing.
			if (ErrorCode.INVALID_REQUEST.Value() == msg.what) {
				errorMessage = "无法播放此视频，请检查视频状态";
				isShowError = false;

			} else if (ErrorCode.NETWORK_ERROR.Value() == msg.what) {
				errorMessage = "无法播放此视频，请检查网络状态";
				isShowError = false;

			} else if (ErrorCode.PROCESS_FAIL.Value() == msg.what) {
				errorMessage = "无法播放此视频，请检查帐户信息";
				isShowError = false;
			}
			if (!isShowError) {
				builder = new AlertDialog.Builder(LocalVideoPlayerActivity.this);
				// The dialog is stored in the activity field so onDestroy can dismiss it.
				dialog = builder.setTitle("提示")
						.setMessage(errorMessage)
						.setPositiveButton("OK", positiveListener)
						.setCancelable(false).show();
			}
			super.handleMessage(msg);
		}

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};
	};

	/**
	 * Restarts the audio at the current offset; the seek bar sends it 500 ms after a drag so the
	 * video's seek can settle first.
	 */
	private Handler seekHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			playAudioWithDelay(audioOffset);
		}
	};

	/**
	 * Set by togglePlayPause and read when playback is started or re-prepared.
	 */
	private boolean isPaused;

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		int targetPosition = 0;
		int lastPosition = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
		                              boolean fromUser) {
			// Converts bar progress to milliseconds: 30 of 100 on a 60000 ms video gives 18000.
			if (mediaPlayer != null) targetPosition = progress * mediaPlayer.getDuration() / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The seek applies only while the video plays, and the audio is resynced only if it
			// was playing too.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(targetPosition);
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					seekHandler.sendEmptyMessageDelayed(0, 500);
				}
			}
		}
	};

}
