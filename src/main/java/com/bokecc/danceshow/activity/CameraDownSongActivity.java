/*
 * Shows the user's downloaded songs as a paged list. A row can be previewed with a looping
 * MediaPlayer or opened for recording, and in edit mode rows can be selected for deletion. When an
 * "act" extra is present, onCreate fills songs from download-center tasks and then local tasks,
 * sorts and deduplicates them, and copies the first page into pageItems, which the adapter shows.
 * Row clicks reach playAndStopMp3 through mp3Handler and set playingPosition and isPlaying, which
 * getView reads to animate the playing row. Deletion runs on a worker thread, then resets the
 * selection and reloads the list on the UI thread.
 */
package com.bokecc.danceshow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.activity.MusicMissActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.bokecc.tinyvideo.activity.TinyVideoCoverUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.fitness.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the list's scroll listener so it can load more pages and report the visible rows. The
 * refresh callback is empty because initListView disables pull-to-refresh.
 */
public class CameraDownSongActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener {
	@BindView(R.id.edt_search)
	@Nullable
	ClearableSearchSongEditText edtSearch;
	@BindView(R.id.tv_title)
	@Nullable
	TextView tv_title;
	@BindView(R.id.tv_all_select)
	@Nullable
	TextView tv_all_select;
	@BindView(R.id.tv_delete)
	@Nullable
	TextView tv_delete;
	@BindView(com.bokecc.dance.R.id.tv_edit)
	@Nullable
	TextView tv_edit;
	@BindView(com.bokecc.dance.R.id.tvCancel)
	@Nullable
	TextView tvCancel;
	@BindView(R.id.ll_top)
	@Nullable
	LinearLayout ll_top;
	@BindView(com.bokecc.dance.R.id.ll_bottom)
	@Nullable
	LinearLayout ll_bottom;
	@BindView(R.id.ll_delete)
	LinearLayout ll_delete;
	@BindView(com.bokecc.dance.R.id.v_delete)
	View v_delete;
	/**
	 * Holds the "act" intent extra. When it is empty, onCreate loads no songs and the list stays
	 * empty.
	 */
	private String actType;
	/**
	 * Counts the pages already copied into pageItems. reloadSongsDelayed resets it to 0 before
	 * paging starts again.
	 */
	private int pageIndex = 0;
	/**
	 * Set by onDeleteClick when a selected song came from the download center; in that case
	 * deletion asks for confirmation first.
	 */
	private boolean hasDownloadCenterSong = false;
	/**
	 * Clears songs and allSongs, then turns each download-center task that passes the file-name
	 * filter into an Mp3Rank with isDownload and inDownloadCenter set. Sorting, deduplication and
	 * filling allSongs happen in loadLocalSongs, which must run right after this. If an exception
	 * occurs, it is printed and the songs gathered so far are kept.
	 */
	private void loadDownloadedSongs() {
		songs.clear();
		allSongs.clear();
			try {
				final java.util.List<DownloadTask> tasks = DownloadManager.getInstance(getApplicationContext())
						.getDownloadCenterTasks();

					for (int i = 0; i < tasks.size(); i++) {
						final DownloadTask task = tasks.get(i);
						final String filename = task.getFileName();
						if(!TextUtils.isEmpty(filename) && (filename.contains("") || filename.contains(""))) {
							final Mp3Rank singleBean = new Mp3Rank();
							singleBean.id = task.getMusicId();
							singleBean.team = task.getMusicTeam();
							singleBean.mp3url = task.getUrl();
							// If the task has no music name, the task title is used as the display
							// name.
							if (TextUtils.isEmpty(task.getMusicName())) {
								singleBean.name = task.getTitle();
							} else {
								singleBean.name = task.getMusicName();
							}
							singleBean.creatTime = task.getCreateTime();
							// Joins the save directory and file name with a "/", whereas
							// loadLocalSongs puts them together with no separator.
							singleBean.path = task.getSavePath() + "/" + task.getFileName();
							singleBean.customType = 1;
							singleBean.isDownload = true;
							singleBean.inDownloadCenter = true;
							singleBean.ument_action = "";
							// Tasks whose file no longer exists on disk are left out of the list.
							if (FileUtils2.isFileExistsSafely(singleBean.path)) {
								songs.add(singleBean);
							}
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Set by loadNextPage. Once it is true, onScrollStateChanged stops asking for more pages.
	 */
	private boolean noMoreData;
	/**
	 * A sorted, deduplicated copy of every song. sendDisplay indexes it by list position to log
	 * the visible rows.
	 */
	private ArrayList<Mp3Rank> allSongs = new ArrayList<Mp3Rank>();

	private final int pageSize = 20;
	/**
	 * The adapter's backing list, passed to it by reference in initListView. It grows one page at
	 * a time from songs.
	 */
	private ArrayList<Mp3Rank> pageItems = new ArrayList<Mp3Rank>();

	private CameraSongMoreAdapter songAdapter;
	private PullToRefreshListView listView;
	private View emptyView;
	private boolean pageEnabled = true;
	private boolean editMode = false;// 编辑的标识
	/**
	 * Kept in step with selectedSongs by toggleSelect, selectAll and deselectAll.
	 * deleteSelectedSongs uses a value of 0 as "nothing to delete".
	 */
	private int selectedCount;// 选中数目
	private Context context;
	/**
	 * The adapter position of the row being previewed, or -1 when no row is previewed.
	 */
	private int playingPosition=-1;
	private MediaPlayer mediaPlayer;
	private String playingName;
	private String playingPath;
	private boolean isPlaying=false;
	private String pageTitle;
	/**
	 * Adds local download tasks to songs, skipping TINY_VIDEO tasks. It then sorts and
	 * deduplicates songs, copies them into allSongs, redraws the list, and 300 ms later reports
	 * the visible rows. An exception partway through is printed, and the steps after it do not
	 * run.
	 */
	private void loadLocalSongs() {
			try {
				ArrayList<DownloadTask> loadings = DownloadManager
						.getInstance(getApplicationContext()).getLocalTasks();
				for (int i = 0; i < loadings.size(); i++) {
					Mp3Rank singleBean = new Mp3Rank();
					DownloadTask task = loadings.get(i);
					final String filename = task.getFileName();
					final String type = task.getType();
					if(!TextUtils.isEmpty(type) && type.equals("TINY_VIDEO")){
						continue;
					}
					if(filename.contains("") || filename.contains("")) {
						// Strips the extension, then picks a name out of the file name. For
						// example, "a_Song_b.mp3" becomes "a_Song_b", which splits into 3 parts,
						// so the name is "Song". "Song.mp3" has no underscore and keeps "Song". A
						// file name with no dot throws here, and the catch ends the loop.
						String tmpName = filename.substring(0, filename.lastIndexOf("."));
						if (tmpName.contains("_") && (tmpName.split("_").length == 3 || tmpName.split("_").length == 4)) {
							singleBean.name = tmpName.split("_")[1];
						} else {
							singleBean.name = tmpName;
						}
						singleBean.team = task.getTeam();
						singleBean.path = task.getSavePath() + task.getFileName();
						singleBean.customType = 1;
						singleBean.id = task.getId();
						singleBean.mp3url = task.getUrl();
						singleBean.creatTime = task.getCreateTime();
						singleBean.isDownload = true;
						singleBean.inDownloadCenter = false;
						singleBean.ument_action = "";

						if (FileUtils2.isFileExistsSafely(singleBean.path)) {
							songs.add(singleBean);
						}
					}
				}
				// The sort order comes from Mp3Rank's own compareTo.
				Collections.sort(songs);
				for (int j=0;j<songs.size();j++){
					Log.d(tag,"  ["+j+"]   "+songs.get(j).creatTime+"  "+songs.get(j).name+"   ");
				}
				// Deduplication runs before the copy into allSongs, so allSongs matches the list
				// that paging reads from.
				removeDuplicateSongs();
				allSongs.addAll(songs);
				songAdapter.notifyDataSetChanged();
				// The visible positions are read later because the list updates its layout
				// asynchronously after notifyDataSetChanged. The runnable is posted on mp3Handler,
				// so onDestroy drops it if it is still pending.
				mp3Handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendDisplay(listView.getRefreshableView());
					}
				},300);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Songs are loaded before initListView creates the adapter. loadNextPage checks for a null
	 * adapter, and the new adapter then receives the already-filled pageItems. exitEditMode runs
	 * last to hide the delete bar and clear any selection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bokecc.dance.R.layout.activity_camera_song_more);
		ButterKnife.bind(this);
		actType = getIntent().getStringExtra("act");
		pageTitle = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(actType)) {
			loadDownloadedSongs();
			loadLocalSongs();
			loadNextPage();
		}

		context = this;
		initTitle();

		initListView();
		exitEditMode();

	}

	/**
	 * Copies up to pageSize items from songs, starting at pageIndex * pageSize, into pageItems,
	 * then moves pageIndex on. With 45 songs, calls at pageIndex 0, 1 and 2 copy 20, 20 and 5
	 * items. noMoreData is set when pageIndex equals 45 / 20 + 1 = 3, which happens on the fourth
	 * call, and that call copies nothing.
	 */
	private void loadNextPage() {
		if(pageIndex == songs.size() / pageSize + 1) {
			noMoreData = true;
		}

		for (int i = 0; i < pageSize; i++) {
			// This bounds check stops the last, partial page at the end of songs.
			if(songs.size() > pageIndex * pageSize + i) {
				pageItems.add(songs.get(pageIndex * pageSize + i));
			}
		}
		pageIndex++;

		if (songAdapter != null) {
			songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the edit button and the page title from the intent, and hides the search box.
	 */
	private void initTitle(){
		tv_edit.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(pageTitle);
		edtSearch.setVisibility(View.GONE);
	}
	@OnClick(R.id.iv_back)
	void onbackClick(){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Result code 227 is set on every back navigation, including the back icon handled just
		// above.
		setResult(227);
		super.onBackPressed();
	}

	/**
	 * Asks for confirmation only when a selected song belongs to the download center. The first
	 * dialog listener deletes and the second does nothing. Otherwise it deletes at once.
	 */
	@OnClick(R.id.tv_delete)
	void onDeleteClick() {
		if(selectedSongs.size()>0){
			// The flag is worked out again only when something is selected; with an empty
			// selection it keeps its previous value.
			hasDownloadCenterSong = false;
			for (int i=0;i<selectedSongs.size();i++){
				if(selectedSongs.get(i) != null && selectedSongs.get(i).inDownloadCenter){
					hasDownloadCenterSong = true;
					break;
				}
			}
		}
		if (hasDownloadCenterSong){
			DialogFactory.createGeneralDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSelectedSongs();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, "", "舞曲删除的同时，下载中心的舞曲也会删除", "","");		}else {
			deleteSelectedSongs();
		}
	}

	/**
	 * After 100 ms, rebuilds songs and allSongs from the download tasks and restarts paging at
	 * page 0. pageItems is cleared first so that deleted rows do not stay in the adapter. It is
	 * called from the UI thread, so the Handler posts to the main looper.
	 */
	private void reloadSongsDelayed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDownloadedSongs();
				loadLocalSongs();
				pageIndex = 0;
				pageItems.clear();
				loadNextPage();
				songAdapter.notifyDataSetChanged();
			}
		}, 100);
	}
	/**
	 * Message 1 carries an Mp3Rank to play or toggle. Message -1 carries a song name whose
	 * playback is stopped and released.
	 */
	public Handler mp3Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Mp3Rank mp3Rank = (Mp3Rank) msg.obj;
				if(mp3Rank == null) return;
				// A file that exists on disk is played from its path; otherwise mp3url is streamed
				// after addWebHost is applied.
				if (FileUtils2.isFileExistsSafely(mp3Rank.path)) {
					playAndStopMp3(mp3Rank.name,1,mp3Rank.path);
				} else {
					playAndStopMp3(mp3Rank.name,1,TextFormatUtils.addWebHost(mp3Rank.mp3url));
				}

				break;
			case -1:
				playAndStopMp3((String) msg.obj,-1,null);
				break;
			}
		}
	};
	/**
	 * With nothing selected, this only resets the selection and leaves edit mode. Otherwise it
	 * stops playback, shows a progress dialog, and removes the download tasks and records of each
	 * selected song on a worker thread. When that work is done, it moves back to the UI thread to
	 * dismiss the dialog, leave edit mode and schedule a reload.
	 */
	private void deleteSelectedSongs() {
		if(selectedCount == 0) {
			resetSelection();
			exitEditMode();
			return;
		}
		if (mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
    	final ProgressDialog progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage("正在删除请稍候…");
    	progressDialog.show();
    	
        new Thread(new Runnable() {
			
			public void run() {
				if(selectedSongs != null && selectedSongs.size() >0){
					for (int i=0;i<selectedSongs.size();i++){
						Mp3Rank mp3Rank = selectedSongs.get(i);
						String mp3url = mp3Rank.mp3url;
						String path = mp3Rank.path;
						// Selected songs without an mp3url are skipped, so their records and files
						// are not touched.
						if (!TextUtils.isEmpty(mp3url)) {
                        	DownloadTask task = DownloadManager.getInstance(getApplicationContext()).getTaskByUrl(mp3url);
							DownloadManager.getInstance(CameraDownSongActivity.this).stopTask(task);
							DownloadManager.getInstance(CameraDownSongActivity.this).removeTask(task);
                        	DownloadManager.getInstance(CameraDownSongActivity.this).deleteByUrl(mp3url);
                        	DownloadManager.getInstance(CameraDownSongActivity.this).deleteByPath(path);
							// A media-scan broadcast on the path lets the media store notice that
							// the file has been removed.
							scanFile(currentActivity, path);
                        }
					}
				}

				// The dialog and the views may only be touched on the main thread, so the
				// follow-up work is posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						resetSelection();
						exitEditMode();
						ToastUtil.getInstance().showToastSafe(CameraDownSongActivity.this,"");
						reloadSongsDelayed();
					}

				});
			}

		}).start();
	}

	/**
	 * Sends the MEDIA_SCANNER_SCAN_FILE broadcast with a file URI built from the path. The context
	 * must not be null.
	 */
	public void scanFile(Context context, String path) {
		Intent scanner_intent = new Intent(
				"android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		scanner_intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(scanner_intent);
	}
	/**
	 * playingPosition is reset and any preview is stopped and released, so no row is playing while
	 * rows are being selected. The list itself is redrawn by onEditClick.
	 */
	private void enterEditMode() {

		editMode = true;
		playingPosition=-1;
		playAndStopMp3(playingName,-1,null);
		v_delete.setVisibility(View.VISIBLE);
			ll_delete.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears every selection mark and selectedSongs, then hides the delete bar. The adapter check
	 * covers calls made before initListView has created it.
	 */
	private void exitEditMode() {

		deselectAll();
		editMode = false;
		ll_delete.setVisibility(View.GONE);
		v_delete.setVisibility(View.GONE);

		if (songAdapter != null) {

			songAdapter.notifyDataSetChanged();
		}
	}


	@OnClick(com.bokecc.dance.R.id.ll_bottom)
	void on_ll_bottom_Click() {
		// Both the top bar and the bottom bar open the missing-music screen, passing the trimmed
		// search text.
		IntentUtils.openMusicMiss(currentActivity, edtSearch.getText().toString().trim(),MusicMissActivity.FLAG_FROM_SHOW);
	}


	@OnClick(R.id.ll_top)
	void on_ll_top_Click() {
		IntentUtils.openMusicMiss(currentActivity, edtSearch.getText().toString().trim(),MusicMissActivity.FLAG_FROM_SHOW);
	}


	/**
	 * Switches edit mode on or off. The check below ignores the tap when the list is empty.
	 */
	@OnClick(com.bokecc.dance.R.id.tv_edit)
	void onEditClick() {
		//总数目为0，不让编辑
		if(songs.size() == 0) return;
		if (!editMode) {
			tv_edit.setText("");
			enterEditMode();

		} else {
			tv_edit.setText("");
			resetSelection();
			exitEditMode();

		}

		if (songAdapter != null)
			songAdapter.notifyDataSetChanged();
	}

	private ArrayList<Mp3Rank> songs = new ArrayList<Mp3Rank>();
	private ArrayList<Mp3Rank> selectedSongs = new ArrayList<Mp3Rank>();


	/**
	 * allSelected decides whether this tap selects every song or clears the selection. The delete
	 * label and the rows are then refreshed.
	 */
	@OnClick(R.id.tv_all_select)
	void onAll_select_Click() {
			if (allSelected) {
				deselectAll();
			} else {
				selectAll();
			}
			updateSelectedCount();
			songAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * Loads the next page once the last visible position is within 5 of the count. For example,
	 * with a count of 20, a last visible position of 15 triggers a load. When scrolling stops, the
	 * now-visible rows are reported.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 接近列表底部时加载下一页
		if (listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView().getCount() - 5 && !noMoreData) {
			loadNextPage();
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			sendDisplay(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The adapter shares pageItems by reference, so items appended by loadNextPage show up on the
	 * next notify. The touch listener hides the keyboard and returns false, so scrolling and
	 * clicks still reach the list.
	 */
	private void initListView() {
		listView = (PullToRefreshListView) findViewById(com.bokecc.dance.R.id.listView);
		songAdapter = new CameraSongMoreAdapter(this, pageItems);
		listView.setAdapter(songAdapter);
		listView.setOnScrollListener(this);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(this);
		emptyView = getLayoutInflater().inflate(com.bokecc.dance.R.layout.empty_view, listView, false);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtils.hideKeyboard(CameraDownSongActivity.this);
				return false;
			}
		});
	}
	
	/**
	 * Mirrors whether select-all is in effect. toggleSelect, selectAll and deselectAll keep it in
	 * step.
	 */
	private boolean allSelected = false;

	/**
	 * Draws Mp3Rank rows. For each row it reads the activity's editMode, playingPosition and
	 * isPlaying, and it binds click listeners for every row.
	 */
	class CameraSongMoreAdapter extends BaseAdapter {
		ArrayList<Mp3Rank> items = new ArrayList<Mp3Rank>();

		@Override
		public Object getItem(int position) {
			return getRank(position);
		}

		/**
		 * Keeps the given list itself rather than a copy.
		 */
		public CameraSongMoreAdapter(Context context, ArrayList<Mp3Rank> items) {
			this.items = items;
		}

		public Mp3Rank getRank(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses a recycled row view through the Holder stored in its tag, so ButterKnife binding
		 * runs only for newly inflated rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(com.bokecc.dance.R.layout.item_camera_song, parent, false);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Mp3Rank rank = getRank(position);

				if(!TextUtils.isEmpty(rank.name)){
					holder.tv_title.setText(rank.name);
				}
			if(!TextUtils.isEmpty(rank.team)){
				holder.tv_team.setVisibility(View.VISIBLE);
				holder.tv_team.setText(rank.team);
			}else{
				holder.tv_team.setVisibility(View.GONE);
			}
			// Only the playing row shows the animated icon, and its animation runs only while
			// isPlaying is true. Other rows stop the animation because a recycled view may still
			// be animating from a previous row.
			if(playingPosition==position ) {
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.tv_play.setVisibility(View.GONE);
				if(isPlaying){
					((AnimationDrawable) holder.iv_play.getDrawable()).start();
				}else {
					((AnimationDrawable) holder.iv_play.getDrawable()).stop();
				}

			}else {
				((AnimationDrawable) holder.iv_play.getDrawable()).stop();
				holder.iv_play.setVisibility(View.GONE);
				holder.tv_play.setVisibility(View.VISIBLE);
			}
			// Downloaded songs hide the play label, overriding the visibility set just above.
			if(rank.isDownload) {
				holder.tv_play.setVisibility(View.GONE);
			} else if(rank.isDownload) {
				holder.tv_play.setVisibility(View.GONE);
			} else {
				holder.tv_play.setVisibility(View.VISIBLE);
			}
			// The first row hides its top divider.
			if (position == 0) {
				holder.v_top_line.setVisibility(View.GONE);
			} else {
				holder.v_top_line.setVisibility(View.VISIBLE);
			}
			
			//显示选中
			if (editMode) {
				// The selection mark is shown only in edit mode.
				holder.iv_song_select.setVisibility(View.VISIBLE);
			} else {
				holder.iv_song_select.setVisibility(View.GONE);
			}

				// Listeners are attached only outside edit mode, so in edit mode a recycled row
				// keeps the listeners it already had. That is why each listener checks editMode
				// again and shows a toast.
				if(!editMode ){
			holder.tv_title.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(editMode){
							ToastUtil.getInstance().showToast5("编辑状态不可点击");
							return;
						}
							onItemClick(rank, position);
					}
				});
				holder.tv_team.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(editMode){
							ToastUtil.getInstance().showToast5("编辑状态不可点击");
							return;
						}
						onItemClick(rank, position);
					}
				});
				holder.tv_play.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(editMode){
							ToastUtil.getInstance().showToast5("编辑状态不可点击");
							return;
						}
						if (TextUtils.isEmpty(rank.path)&&TextUtils.isEmpty(rank.mp3url)) {
							return;
						}
						onItemClick(rank, position);
					}
				});
				holder.iv_play.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(editMode){
							ToastUtil.getInstance().showToast5("编辑状态不可点击");
							return;
						}
						if (TextUtils.isEmpty(rank.path)&&TextUtils.isEmpty(rank.mp3url)) {
							return;
						}
						onItemClick(rank, position);
					}
				});
				holder.tv_xiuwu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(editMode){
							ToastUtil.getInstance().showToast5("编辑状态不可点击");
							return;
						}
						// Reports the event and the statistic, then opens the recording screen for
						// this song.
						EventLog.reportEventWithSource("e_show_dance_button", "0");
						StatUtils.countEvent(getApplicationContext(), "EVENT_CAMREA_SELECT_MUSIC");
						IntentUtils.openXiuwuRecord(CameraDownSongActivity.this, rank);
					}
				});
			}
			// A selecttype of 1 means the song is selected and shows the checked icon.
			if(editMode){
				if (rank.selecttype == 1) {
					holder.iv_song_select.setImageResource(com.bokecc.dance.R.drawable.ic_watch_select);
				} else {
					holder.iv_song_select.setImageResource(com.bokecc.dance.R.drawable.ic_watch_n);
				}
			}

			// In edit mode, a row tap toggles its selection; otherwise it goes to the playback
			// path.
			if(editMode) {
				holder.rl_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggleSelect(position);
					}
				});
			} else {
				holder.rl_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (TextUtils.isEmpty(rank.path)&&TextUtils.isEmpty(rank.mp3url)) {
							return;
						}
						onItemClick(rank,position);
					}
				});
			}
		
			return convertView;
		}


		/**
		 * Ignores rows with neither a path nor a URL, and rows marked isDownload. Tapping a new
		 * row makes it the playing row with isPlaying true. Tapping the playing row again sets
		 * isPlaying false, and playAndStopMp3 then pauses it because the name matches.
		 */
		private void onItemClick(Mp3Rank rank, int position) {
			if (TextUtils.isEmpty(rank.path)&&TextUtils.isEmpty(rank.mp3url)) {
				return;
			}
			if (rank.isDownload) {
				return;
			}
			if (playingPosition!=position){
				isPlaying = true;
				playingPosition=position;
			}else {
				isPlaying = false;
			}

			mp3Handler.sendMessage(mp3Handler.obtainMessage(1, rank));
			songAdapter.notifyDataSetChanged();
		}


		public class Holder{
			@BindView(R.id.rl_item)
			RelativeLayout rl_item;
			@BindView(R.id.tv_title)
			@Nullable
			TextView tv_title;
			@BindView(R.id.tv_team)
			@Nullable
			TextView tv_team;
			@BindView(com.bokecc.dance.R.id.ll_tiny_video)
			@Nullable
			LinearLayout ll_tiny_video;
			@BindView(R.id.tv_play)
			@Nullable
			TextView tv_play;
			@BindView(R.id.iv_play)
			@Nullable
			ImageView iv_play;
			@BindView(com.bokecc.dance.R.id.iv_song_select)
			ImageView iv_song_select;
			@BindView(R.id.tv_xiuwu)
			@Nullable
			TextView tv_xiuwu;
			@BindView(com.bokecc.dance.R.id.v_top_line)
			View v_top_line;
			Holder(View view){
				ButterKnife.bind(this,view);
			}
		}
	}
	
	/**
	 * Flips the selection of songs[position] and keeps selectedSongs and selectedCount in step.
	 * With 3 songs, selecting the third after the other two makes the count 3, which equals the
	 * song count, so allSelected becomes true.
	 */
	private void toggleSelect(int position) {
		if (songs!=null && songs.size()-1>=position) {
			if (songs.get(position).selecttype == 0) {
				songs.get(position).selecttype = 1;
				selectedSongs.add(songs.get(position));
				selectedCount++;
			} else {
				songs.get(position).selecttype = 0;
				selectedSongs.remove(songs.get(position));
				selectedCount--;
			}
			
			if (selectedCount == songs.size()) {
				tv_all_select.setText("");
				allSelected = true;
			} else {
				tv_all_select.setText("");
				allSelected = false;
			}
			
			updateSelectedCount();
			songAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 清空选中数目并隐藏底部删除栏
	 */
	private void resetSelection() {
		// This does not clear the songs' selecttype or selectedSongs. Callers run exitEditMode
		// right after, and its deselectAll clears them.
		selectedCount = 0;
		updateSelectedCount();
		v_delete.setVisibility(View.GONE);
		ll_delete.setVisibility(View.GONE);
		tv_edit.setText("");
		allSelected = false;
		tv_all_select.setText("");
		songAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the current selection count into the delete label.
	 */
	private void updateSelectedCount() {
		tv_delete.setText("" + selectedCount + "");
	}
	
	/**
	 * Starts the count at 0 and then counts only songs with a non-empty name. Unnamed songs stay
	 * unselected, so selectedCount can end up below the song count.
	 */
	private void selectAll() {
		selectedCount = 0;
		for (int i = 0; i < songs.size(); i++) {
			if (!TextUtils.isEmpty(songs.get(i).name)) {

				songs.get(i).selecttype = 1;
				selectedSongs.add(songs.get(i));
				selectedCount++;
			}
		}
		tv_all_select.setText("");
		allSelected = true;
	}

	/**
	 * Songs with an empty name keep their selecttype, but selectedSongs is cleared completely.
	 */
	private void deselectAll() {
		selectedCount = 0;
		for (int i = 0; i < songs.size(); i++) {
			if (!TextUtils.isEmpty(songs.get(i).name)) {
				songs.get(i).selecttype = 0;

			}
		}
		tv_all_select.setText("");
		allSelected = false;
		selectedSongs.clear();
	}

	/**
	 * An empty songName makes this do nothing. Flag -1 stops and releases the player and clears
	 * the playing state; flag 0 pauses it. Any other flag plays mp3Url. If nothing is playing it
	 * creates a looping player. The same name toggles between pause and resume, and a different
	 * name resets and reuses the existing player. If playback fails, the player is released and
	 * all playing state is cleared, so the next call starts fresh.
	 */
	public void playAndStopMp3(String songName, int flag, String mp3Url) {
		if(TextUtils.isEmpty(songName)) return;
		try{
			switch (flag){
				case -1:
					if(mediaPlayer != null){
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						playingName = null;
						playingPath = null;
						isPlaying=false;
					}
					return;
				case 0:
					if (mediaPlayer!=null){
						mediaPlayer.pause();
						isPlaying=false;
					}
					return;
			}
		}catch (Exception e){
			e.printStackTrace();
			return;
		}
		try {
			if(TextUtils.isEmpty(mp3Url)){
				return;
			}
			// This branch leaves isPlaying as the caller set it; onItemClick sets it before
			// sending message 1.
			if (TextUtils.isEmpty(playingName) ) {
				showVolumeHint();
				playingName=songName;
				playingPath=mp3Url;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setLooping(true);
				mediaPlayer.setDataSource(mp3Url);
				mediaPlayer.prepare();
				mediaPlayer.start();

			} else if (playingName.equals(songName)) {
				if (mediaPlayer != null &&mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					isPlaying=false;
				}else {
					mediaPlayer.start();
					isPlaying=true;
				}

			} else if (mediaPlayer != null) {
				showVolumeHint();
				playingName=songName;
				playingPath=mp3Url;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mp3Url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying=true;
			}

			// When playback completes, the row stops showing as playing and the list is redrawn.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					isPlaying=false;
					playingPosition=-1;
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
			if (songAdapter != null) songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * If the music stream's volume is 0, a toast asking the user to raise the volume appears one
	 * second later.
	 */
	private void showVolumeHint() {
		if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC)==0){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtil.getInstance().showToastSafe(currentActivity,"调大音量才能听到声音哦~");
				}
			},1000);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the preview and releases the player.
		playingPosition=-1;
		playAndStopMp3(playingName,-1,null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending messages and runnables from mp3Handler so that none of them runs after
		// the activity is destroyed.
		if(mp3Handler != null) {
			mp3Handler.removeCallbacksAndMessages(null);
		}
	}

    /**
     * Builds comma-separated song ids for the visible positions, indexing allSongs, and builds
     * matching flags. A flag is "0" when tinyVideoID is set and not "-1", and "1" otherwise. An
     * empty id is replaced by "0" in place. For example, positions 2..4 with ids "7", "" and "9",
     * where only position 3 has tinyVideoID "12", give "7,0,9" and "1,0,1". An error stops the
     * loop, and what was collected so far is still logged.
     */
    public void sendDisplay(AbsListView abslistview) {
        int i = abslistview.getFirstVisiblePosition();
        int j = abslistview.getLastVisiblePosition();
        StringBuffer sb = new StringBuffer();
        StringBuffer webFlags = new StringBuffer();
    	while (i <j+1) {
            try {
    		    AppLogger.debug(tag,""+i+""+allSongs.get(i).id+"  "+"mid:"+this.allSongs.get(i).tinyVideoID);
                if(allSongs.get(i) != null) {
                    if (TextUtils.isEmpty(allSongs.get(i).id)) {
                        allSongs.get(i).id = "0";
                    }
                    boolean isWebVideo = false;
                    if(!TextUtils.isEmpty(allSongs.get(i).tinyVideoID) && !"-1".equals(allSongs.get(i).tinyVideoID)) {
                        isWebVideo = true;
                    }
                    if(i == j) {
                        sb.append(allSongs.get(i).id);
                        if (isWebVideo) {
                            webFlags.append("0");
                        } else {
                            webFlags.append("1");
                        }
                    } else {
                        sb.append(allSongs.get(i).id+",");
                        if (isWebVideo) {
                            webFlags.append("0,");
                        } else {
                            webFlags.append("1,");
                        }
                    }
                }
                i++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        TinyVideoCoverUtils.appendLog(sb,"",webFlags.toString());
    }
	/**
	 * 　移除重复歌曲
	 */

	private void removeDuplicateSongs(){
		// Rebuilds songs in its current order. Subject to the path-suffix check, it leaves out an
		// entry whose non-empty id matches another entry's id. Entries with an empty id are kept.
		if(songs != null && songs.size()>0){
			ArrayList<Mp3Rank> tmpAdapterDate = new ArrayList<>();
			tmpAdapterDate.addAll(songs);
			songs.clear();
			for(int i=0;i<tmpAdapterDate.size();i++) {
				if (tmpAdapterDate.get(i).path.endsWith("")) {
					boolean isExist = false;
					for (int j = 0; j < tmpAdapterDate.size(); j++) {
						if (TextUtils.isEmpty(tmpAdapterDate.get(i).id)) continue;
						if (i != j && tmpAdapterDate.get(i).id.equals(tmpAdapterDate.get(j).id)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						songs.add(tmpAdapterDate.get(i));
					}
				}else {
					songs.add(tmpAdapterDate.get(i));
				}
			}
		}

	}
}
