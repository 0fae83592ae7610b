/*
 * Lists the MP3 files found on the device, lets the user preview one song at a time in a looping
 * MediaPlayer, and passes a chosen song to the recording screen. onCreate binds views, builds the
 * list and starts a background query; its result replaces songList and refreshes the adapter. Row
 * taps go through togglePlay, which sets playingPosition and isPlaying for the row animation and
 * posts a message to mp3Handler. The handler calls playAndStopMp3, which owns the single player
 * and its playingName and playingPath. Stopping the screen releases the player.
 */
package com.bokecc.danceshow.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MediaUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.task.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.List;

public class CameraLocalSongActivity extends BaseActivity implements
        AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {

	/**
	 * Created in the constructor, which runs on the main thread, so messages are handled there. A
	 * message with what 1 carries an Mp3Rank to play or toggle, and one with what -1 carries a
	 * song name and stops playback.
	 */
	public Handler mp3Handler;
	private MediaPlayer mediaPlayer;
	@BindView(R.id.tv_title)
	@Nullable TextView tv_title;
	private Context context;
	/**
	 * The adapter holds this same list object, so clearing and refilling it in LoadSongsTask
	 * changes what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<Mp3Rank> songList = new ArrayList<Mp3Rank>();
	private PullToRefreshListView listView;
	private String activityName, songTitle;
	/**
	 * Index of the row showing the play animation, or -1 for none; togglePlay sets it, and it is
	 * reset whenever playback stops, fails or completes.
	 */
	private int playingPosition = -1;

	/**
	 * Name and source of the song loaded in mediaPlayer. An empty playingName means no player
	 * exists yet, which playAndStopMp3 uses to choose between creating a player and reusing one.
	 */
	private String playingName, playingPath;
	private boolean isPlaying = false; // 当前页面是不在paly状态

	private CameraSongMoreAdapter songAdapter;

	public CameraLocalSongActivity() {
		mp3Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String actionName = "";
				Mp3Rank currentSong = null;
				switch (msg.what) {
				// Stops and releases the player, then clears the row state so every row shows its
				// idle play label again.
				case -1: // 停止播放
					actionName = (String) msg.obj;
					playAndStopMp3(actionName, -1, null);
					isPlaying = false;
					playingPosition = -1;
					songAdapter.notifyDataSetChanged();
					break;
				case 1: // 播放Mp3
					currentSong = (Mp3Rank) msg.obj;
					if (currentSong == null) {
						return;
					}
					// A local copy is preferred; otherwise mp3url is turned into a full address
					// with addWebHost and streamed.
					if (FileUtils2.isFileExistsSafely(currentSong.path)) {
						playAndStopMp3(currentSong.name, 1, currentSong.path);
					} else {
						playAndStopMp3(currentSong.name, 1,
								TextFormatUtils.addWebHost(currentSong.mp3url));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bokecc.dance.R.layout.activity_camera_local_song);
		ButterKnife.bind(this);

		activityName = getIntent().getStringExtra("act");
		songTitle = getIntent().getStringExtra("title");
		context = CameraLocalSongActivity.this;

		initTitle();
		initListView();
		loadSongs();
	}

	private void initTitle() {
		// tv_title is bound as optional, so the layout must contain it or these calls throw.
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(songTitle);
	}

	@OnClick(R.id.tv_back)
	void onbackClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Result code 227 is set whether the screen is left with the system back button or with
		// the header's back view, which calls this method.
		setResult(227);
		super.onBackPressed();
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(com.bokecc.dance.R.id.lv_localMusic);
		songAdapter = new CameraSongMoreAdapter(songList);
		listView.setAdapter(songAdapter);
		listView.setOnScrollListener(this);
		// Pull-to-refresh is disabled, so no pull gesture reaches the registered onRefresh.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(this);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the list for scrolling and clicks; the
				// listener only hides the keyboard.
				CommonUtils.hideKeyboard(CameraLocalSongActivity.this);
				return false;
			}
		});
	}

	/**
	 * isplay selects the action: -1 stops and releases, 0 pauses, and any other value plays path
	 * or toggles. A play request with the same name as playingName toggles pause and resume; a
	 * different name reuses the player through reset. An empty name returns at once, so a stop
	 * call made while playingName is null does nothing.
	 */
	public void playAndStopMp3(String name, int isplay, String path) {

		if (TextUtils.isEmpty(name)) {
			return;
		}
		try {
			if (isplay == -1) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					playingName = null;
					playingPath = null;
					isPlaying = false;
				}
				return;
			} else if (isplay == 0) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
					isPlaying = false;
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			if (TextUtils.isEmpty(path)) {
				return;
			}
			// First play: no name is tracked yet, so a new looping player is built. prepare() is
			// synchronous, so a remote stream blocks the main thread here until it is ready.
			if (TextUtils.isEmpty(playingName)) {
				checkVolume();
				playingName = name;
				playingPath = path;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setLooping(true);
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else if (playingName.equals(name)) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					isPlaying = false;
				} else {
					mediaPlayer.start();
					isPlaying = true;
				}
			} else {
				// Switching songs: reset returns the existing player to its idle state so a new
				// data source can be set without allocating a second player.
				if (mediaPlayer != null) {
					checkVolume();
					playingName = name;
					playingPath = path;
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();
					isPlaying = true;
				}
			}
			// Registered again on every play request; on completion it clears the row animation
			// state.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPlaying = false;
					playingPosition = -1;
					songAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			playingName = null;
			playingPath = null;
			isPlaying = false;
			playingPosition = -1;
			songAdapter.notifyDataSetChanged();
		}
	}

	private void checkVolume() {

		// 在播放之前，先判断音量
		final AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The hint appears only when the music stream is silent; the toast is posted one second
		// later through a new Handler.
		if (currentVolume == 0) {
			// 音量为0，提示用户
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					ToastUtil.getInstance().showToastSafe(currentActivity,
							"调大音量才能听到声音哦~");
				}
			}, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// playingPosition is reset before the stop, so a later redraw shows no row as playing; the
		// player is released whenever the screen stops.
		playingPosition = -1;
		playAndStopMp3(playingName, -1, null);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	/**
	 * Adapter over the activity's songList that reads and writes the outer activity's playback
	 * fields. Rows are recycled through convertView, with a Holder stored in the view's tag.
	 */
	class CameraSongMoreAdapter extends BaseAdapter {
		ArrayList<Mp3Rank> songs = new ArrayList<Mp3Rank>();

		public CameraSongMoreAdapter(ArrayList<Mp3Rank> songs) {
			this.songs = songs;
		}

		public Mp3Rank getSong(int index) {
			return songs.get(index);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return songs == null ? 0 : songs.size();
		}

		@Override
		public Object getItem(int position) {
			return getSong(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only a freshly inflated row gets a new Holder. A recycled row reuses the Holder in
			// its tag, so every state set below must be set for both cases, or a row keeps what it
			// showed for another song.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						com.bokecc.dance.R.layout.item_camera_song, parent, false);
                convertView.setTag(new Holder(convertView));
			}

			Holder holder = (Holder) convertView.getTag();
			final Mp3Rank song = getSong(position);
			if (!TextUtils.isEmpty(song.name)) {
				holder.tv_title.setText(song.name);
			}

			holder.tv_team.setVisibility(View.GONE);

			// Only the playing row shows the animated icon, which runs while isPlaying and is
			// stopped while paused. The iv_play drawable must be an AnimationDrawable, or these
			// casts throw.
			if (playingPosition == position) {
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.tv_play.setVisibility(View.INVISIBLE);
				if (isPlaying) {
					((AnimationDrawable) holder.iv_play.getDrawable()).start();
				} else {
					((AnimationDrawable) holder.iv_play.getDrawable()).stop();
				}
			} else {
				((AnimationDrawable) holder.iv_play.getDrawable()).stop();
				holder.iv_play.setVisibility(View.INVISIBLE);
				holder.tv_play.setVisibility(View.VISIBLE);
			}

			// The first row hides its top divider; the bottom divider is hidden on every row.
			if (position == 0) {
				holder.v_top_line.setVisibility(View.GONE);
			} else {
				holder.v_top_line.setVisibility(View.VISIBLE);
			}

			holder.v_bottom_line.setVisibility(View.GONE);

            // Listeners are set again on every bind, because the captured song and position must
            // match the row's current item. The title click skips the empty-path check used by the
            // other play targets and relies on isSongAvailable alone.
            holder.tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay(song, position);
                }
            });
            holder.tv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(song.path)) {
                        return;
                    }
                    togglePlay(song, position);
                }
            });
            holder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(song.path)) {
                        return;
                    }
                    togglePlay(song, position);
                }
            });
            // The record button does not change playback. After the availability check it logs the
            // selection and opens the recording screen with this song.
            holder.tv_xiuwu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSongAvailable(song)) {
                        return;
                    }
                    StatUtils.countEvent(getApplicationContext(),
                            "EVENT_CAMREA_SELECT_MUSIC");
                    EventLog.reportEventWithSource("e_show_dance_button", "1");
                    IntentUtils.openXiuwuRecord(CameraLocalSongActivity.this,
                            song);
                }
            });
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(song.path)) {
                        return;
                    }
                    togglePlay(song, position);
                }
            });

			return convertView;
		}

        /**
         * Example: tapping row 3 while row 1 plays sets playingPosition to 3 and isPlaying to
         * true. Tapping row 3 again keeps position 3 and sets isPlaying to false. Either way a
         * play message is sent, and playAndStopMp3 chooses resume, pause or switch by comparing
         * song names.
         */
        private void togglePlay(Mp3Rank currentSong, int position) {
            if (!isSongAvailable(currentSong)) {
                return;
            }
            if (playingPosition != position) {
                isPlaying = true;
                playingPosition = position;
            } else {
                isPlaying = false;
            }
            // The playback work is posted, not run here, so notifyDataSetChanged below runs before
            // playAndStopMp3.
            mp3Handler.sendMessage(mp3Handler.obtainMessage(1, currentSong));
            songAdapter.notifyDataSetChanged();
        }

        public class Holder {
            @BindView(R.id.tv_title)
            @Nullable
            TextView tv_title;

            @BindView(R.id.tv_team)
            @Nullable
            TextView tv_team;

            @BindView(R.id.tv_play)
            @Nullable
            TextView tv_play;

            @BindView(R.id.iv_play)
            @Nullable
            ImageView iv_play;

            @BindView(R.id.tv_xiuwu)
            @Nullable
            TextView tv_xiuwu;

            @BindView(com.bokecc.dance.R.id.v_top_line)
            View v_top_line;

            @BindView(R.id.rl_item)
            RelativeLayout rl_item;

            @BindView(com.bokecc.dance.R.id.v_bottom_line)
            View v_bottom_line;

            Holder(View view) {
                ButterKnife.bind(this, view);
            }
        }
	}

	/**
	 * Queries the device's MP3s off the main thread and delivers them in onPostExecute on the main
	 * thread.
	 */
	private class LoadSongsTask extends AsyncTask<String, Long, List<Mp3Rank>> {

		@Override
		protected List<Mp3Rank> doInBackground(String... params) {
			return MediaUtils.queryMp3s(currentActivity);
		}

		@Override
		protected void onPostExecute(List<Mp3Rank> mp3RankList) {
			onSongsLoaded(mp3RankList);
		}

		/**
		 * Replaces the shared list rather than appending to it, so a reload never duplicates rows.
		 */
		protected void onSongsLoaded(List<Mp3Rank> mp3RankList) {
			super.onPostExecute(mp3RankList);
			songList.clear();
			songList.addAll(mp3RankList);
			songAdapter.notifyDataSetChanged();
		}
	}

	private void loadSongs() {
		// The empty string is only the task argument; doInBackground ignores its parameters.
		TaskExecutor.executeTask(new LoadSongsTask(), "");
	}

	/**
	 * Returns true only when path passes both FileUtils2 checks, existence first and then
	 * validity. When path and mp3url are both empty, a missing-path toast is shown and false is
	 * returned.
	 */
	private boolean isSongAvailable(Mp3Rank currentSong) {
		if (TextUtils.isEmpty(currentSong.path)
				&& TextUtils.isEmpty(currentSong.mp3url)) {
			ToastUtil.getInstance().showLongToast("文件路径不存在");
		} else {
			if (!FileUtils2.isFileExistsSafely(currentSong.path)) {
				ToastUtil.getInstance().showLongToast(
						"当前文件不存在：" + currentSong.path);
				return false;
			}
			if (!FileUtils2.isPathValid(currentSong.path)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp3Handler != null ) {
			// Drops pending play and stop messages so none reaches playAndStopMp3 after the
			// activity is destroyed.
			mp3Handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
	}

	public void refresh() {
	}
}
