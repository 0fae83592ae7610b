/*
 * Shows one tab of video filters as a grid, and turns a tap on a cell into an applied filter,
 * first downloading, checking and unzipping the filter's package when needed. Category "-1" lists
 * packages already unpacked in the filter directory. Any other category pages through the server
 * list 15 items at a time as the grid is scrolled to its end. After a download, the file's md5 is
 * checked against the md5 embedded in its name, and the package is then unzipped; the fragment's
 * Handler applies the filter on the main thread. Applying goes through the host's FilterCallback,
 * which also decides which filter is current, and RecordSegment events on EventBus keep the
 * current mark in step across pagers with the same videoType. The filters list is shared by the
 * adapter, the download listeners and the Handler, and list positions serve as handles for
 * downloads.
 */
package com.bokecc.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadListener2;
import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadState;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AesCrypto;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.Md5Utils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.task.UnzipTask;
import com.bokecc.dance.views.TDDonutProgress;
import com.bokecc.record.model.RecordSegment;
import com.bokecc.record.model.RecordStub;
import com.bokecc.record.activity.VideoGreenGuideActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FilterListModel;
import com.ixdatia.datasdk.model.FilterModel;
import com.ixdatia.datasdk.model.FilterTabModel;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFilterPagerFragment extends BaseFragment {

	String tag = VideoFilterPagerFragment.class.getSimpleName();

	/**
	 * Next server page to request. It is reset to 1 for the first load, and page 1 replaces the
	 * list instead of appending to it.
	 */
	private int page = 1;

	/**
	 * A response shorter than this many items ends paging through hasMore.
	 */
	private int pageSize = 15;
	/**
	 * Sent with list requests, carried in every RecordSegment posted here, and used to ignore
	 * segments from other video types; local type "5" filters are listed only when it is 8.
	 */
	private int videoType = 0;

	private GridView gridView;

	private TemplateAdapter adapter;//列表适配器

	private boolean isLoading;//是否正在加载数据
	/**
	 * Starts false and becomes true only after a full page arrives, so the local tab is never
	 * reloaded by scrolling.
	 */
	private boolean hasMore;//后台是否还有数据
	/**
	 * Shared by reference with the adapter, so each change needs notifyDataSetChanged; it is set
	 * to null in onDestroy, which the null checks in later callbacks allow for.
	 */
	private List<FilterModel> filters;//滤镜数据
	private FilterTabModel tab;//滤镜标签

	/**
	 * Local paths are built by plain concatenation with this value, and a picture path containing
	 * it is treated as a local file.
	 */
	private String filterDir;//滤镜目录

	/**
	 * The callback is kept in a field, not in the arguments; the caller must also supply the
	 * arguments "tab" and "videoType", which onCreateView reads.
	 */
	public static VideoFilterPagerFragment newInstance(FilterCallback filterCallback) {
		VideoFilterPagerFragment recordFilterPagerFragment = new VideoFilterPagerFragment();
		recordFilterPagerFragment.setCallback(filterCallback);
		return recordFilterPagerFragment;
	}

	/**
	 * May be null; isCurrentFilter then answers false and applyFilter skips it.
	 */
	private FilterCallback filterCallback;

	private TextView greenGuideView;
	private String videoUrl;


	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_filter_pager, container, false);
		gridView = (GridView) view.findViewById(R.id.gridview);
		// The isRegistered check keeps a recreated view from registering twice, which EventBus
		// rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		Bundle arguments = getArguments();
		// The arguments must hold a FilterTabModel under "tab"; videoType falls back to 0 when
		// absent.
		tab = (FilterTabModel) arguments.getSerializable("tab");
		videoType = arguments.getInt("videoType");
		filterDir = FileUtils2.getFilterDir();
		filters = new ArrayList<>();
		adapter = new TemplateAdapter(getContext(), filters);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On any scroll state change with the last cell visible, the next page loads only
				// if the fragment is attached, the network is up, more data exists and no request
				// is running.
				if (gridView.getLastVisiblePosition() >= gridView.getCount() - 1) {
					if (isAdded()) {
						if (NetWorkHelper.isNetworkAvailable(getContext())) {
							if (hasMore && !isLoading) {
								// 加载更多数据
								loadFilters();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
			}
		});
		// The list was just replaced by an empty one, so page 1 loads here unless a request is
		// still marked as running.
		if (filters != null) {
			if (filters.size() == 0 && !isLoading) {
				page = 1;
				loadFilters();
			}
		}
		greenGuideView = view.findViewById(R.id.tv_green_guide);
		videoUrl = tab.getVideourl();
		// An address that is not already an http URL is stored encrypted and is decrypted before
		// use.
		if (!TextFormatUtils.isHttpUrl(videoUrl))
			videoUrl = AesCrypto.decryptDefault(videoUrl);
		// The guide button is shown only when both the address and the button title are non-empty.
		if (tab != null && !TextUtils.isEmpty(videoUrl)
				&& !TextUtils.isEmpty(tab.getButton_title())) {
			greenGuideView.setVisibility(View.VISIBLE);
			greenGuideView.setText(tab.getButton_title());
			greenGuideView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					// After the tap is reported to analytics, the guide page opens with the
					// address as extra "url".
					Intent intent = new Intent(getHostActivity(), VideoGreenGuideActivity.class);
					intent.putExtra("url", videoUrl);
					getHostActivity().startActivity(intent);
				}
			});
		}
		return view;
	}

	private void setCallback(FilterCallback filterCallback) {
		this.filterCallback = filterCallback;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Loading already starts in onCreateView, so this hook does nothing.
	 */
	@Override
	protected void lazyLoad() {
	}

	private void loadFilters() {
		Log.d(tag, "getFilters: --- " + tab.getCategory_name() + "   " + page);
		// Category "-1" reads from disk synchronously; any other id requests the page held in
		// page.
		if ("-1".equals(tab.getCategory_id())) {//本地数据
			loadLocalFilters();
		} else {//远程数据
			isLoading = true;//加载数据中
			//请求滤镜列表
			ApiRequestHelper.getInstance().requestWithCallback((BaseActivity)getHostActivity(), ApiRequestHelper.getBasicService2().getFilterList(tab.getCategory_id(), page + "", pageSize, videoType), new SimpleResponseCallback<FilterListModel>() {
				@Override
				public void onFailure(String msg, int code) throws Exception {
					isLoading = false;
					if (isAdded()) {
						ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onSuccess(FilterListModel filterListModel, ResponseCallback.ResponseInfo responseInfo) throws Exception {
					ArrayList<FilterModel> props_list = new ArrayList<>();
					props_list.addAll(filterListModel.getProps_list());
					if (props_list.size() > 0) {
						for (int i = 0; i < props_list.size(); i++) {
							FilterModel tmp = props_list.get(i);
							// The local name joins props id, type and the last segment of the
							// package path with underscores: id 12, type 3 and ".../abcd.zip" give
							// "12_3_abcd.zip". downloadFilter builds the same name, and the tap
							// handler reads the md5 from its third part.
							String[] split = tmp.getMatter_package().split("/");
							String name = tmp.getProps_id() + "_" + tmp.getType() + "_" + split[split.length - 1];
							String filePath = FileUtils2.getFilterDir() + name;//滤镜文件路径
							tmp.setPath(filePath);
							//下载进度
							if (FileUtils2.exists(filePath)) {
								tmp.setProgress(100);
							} else {
								tmp.setProgress(-1);
							}
							//是否是当前滤镜
							if (isCurrentFilter(tmp)) {
								tmp.setCurrent(true);
							}
						}
						// An empty page leaves the list as it was.
						if (page == 1) {
							filters.clear();
						}
						filters.addAll(props_list);
					}
					adapter.notifyDataSetChanged();
					// The page advances even when the response was empty.
					page++;
					isLoading = false;
					// With pageSize 15, a page of 15 items keeps hasMore true and a page of 9
					// items sets it to false.
					if (props_list.size() < pageSize) {//if response size is lower than page size, next page will no data
						hasMore = false;
					} else {
						hasMore = true;
					}
				}
			});
		}
	}

	/**
	 * 加载本地滤镜
	 */
	private void loadLocalFilters() {
		File filterContainer = new File(filterDir);
		if (!filterContainer.exists()) {
			filterContainer.mkdir();
		}
		// Older zips sharing a prefix are pruned before the directory is listed.
		removeOldVersions();
		// listFiles returns null when the path is not a readable directory, and nothing is shown
		// then.
		File[] files = filterContainer.listFiles();
		if (files == null)
			return;
		ArrayList<File> fileList = new ArrayList<>();
		fileList.addAll(Arrays.asList(files));
		filters.clear();

		for (File f : fileList) {
			// Only directories with an underscore somewhere in their absolute path are considered,
			// and a folder whose zip is gone is deleted instead of listed.
			if (f.isDirectory() && f.getAbsolutePath().contains("_")) {
				// 对应的压缩包不存在时，删掉该文件夹
				if (!FileUtils2.exists(f.getAbsolutePath() + ".zip")) {
					FileUtils2.deleteDir(f.getAbsolutePath());
					continue;
				}
				// A folder named "12_3_abcd" yields props id "12" and type "3".
				String[] f_contents = f.getName().split("_");
				FilterModel f_model = new FilterModel();
				f_model.setProgress(100);
				f_model.setProps_id(f_contents[0]);
				f_model.setType(f_contents[1]);
				f_model.setPath(f.getAbsolutePath());
				// The first png in the folder supplies the icon and the display name without its
				// extension, so a folder with no png is not listed.
				for (File f_ : f.listFiles()) {
					if (f_.getName().contains(".png")) {
						f_model.setPic(f_.getAbsolutePath());
						f_model.setName(f_.getName().substring(0, f_.getName().lastIndexOf(".")));
						AppLogger.info(tag, " getLocalFilters " + f_model.getType());
						if (f_model.getType() != null && f_model.getType().equals("5")) {
							if(videoType == 8) {
								filters.add(f_model);
							}
						} else {
							filters.add(f_model);
						}
						break;
					}
				}
				if (isCurrentFilter(f_model)) {
					f_model.setCurrent(true);
				}
			}
		}
		if (filters.size() > 0) {
			// The directory listing order is reversed before display.
			Collections.reverse(filters);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs keepLatestVersion over every file through a synchronous Observable; the filter's side
	 * effects do the pruning, emitted files are discarded and errors are only printed.
	 */
	private void removeOldVersions() {
		List<File> files = FileUtils2.getFiles(filterDir);
		HashMap<String, File> map = new HashMap<>();
		Observable.fromArray(files.toArray(new File[files.size()])).filter(file -> keepLatestVersion(map, file))
				.subscribe(file -> {}, Throwable::printStackTrace);
	}

	/**
	 * Keys each file by its absolute path up to the first underscore. When a file with a later
	 * modification time arrives for a key already held, the held file and its unzipped folder are
	 * deleted and the newer file is kept: ".../12_3_a.zip" followed by a newer ".../12_3_b.zip"
	 * removes a.zip and the folder ".../12_3_a". An older file seen second stays on disk, and
	 * directories and names without an underscore are skipped.
	 */
	private static boolean keepLatestVersion(HashMap<String, File> map, File file) throws Exception {
		String absolutePath = file.getAbsolutePath();
		if (file.isDirectory() || !absolutePath.contains("_")) {
			return false;
		}
		String[] split = absolutePath.split("_");
		File existing = map.get(split[0]);
		if (existing == null) {
			map.put(split[0], file);
			return true;
		}
		// 保留最新文件
		if (file.lastModified() > map.get(split[0]).lastModified()) {
			FileUtils2.deleteFile(map.get(split[0]));
			// The File object still gives the deleted file's path, from which the folder path is
			// derived by dropping ".zip".
			String absolutePath1 = map.get(split[0]).getAbsolutePath();
			String replace = absolutePath1.replace(".zip", "");
			if (FileUtils2.isDirectory(replace)) {
				if (FileUtils2.exists(replace)) {
					FileUtils2.deleteDir(replace);
				}
			}
			map.put(split[0], file);
			return true;
		}
		return false;
	}

	/**
	 * Renders the fragment's filters list and handles taps; as an inner class it reaches
	 * downloadFilter, applyFilter and videoType directly.
	 */
	public class TemplateAdapter extends BaseAdapter {

		private Context context;
		private final List<FilterModel> items;


		public TemplateAdapter(Context context, List<FilterModel> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View campaignView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so inflation and binding happen
			// once per row view.
			if (campaignView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				campaignView = inflater.inflate(R.layout.item_filter_model, null);
				holder = new ViewHolder(campaignView);
				campaignView.setTag(holder);
			} else {
				holder = (ViewHolder) campaignView.getTag();
			}
			if (items.size() == 0) return campaignView;
			final FilterModel model = items.get(position);
			// 显示滤镜图标
			if (!TextUtils.isEmpty(model.getPic())) {
				if (model.getPic().contains(filterDir))
					GlideUtils.displayUrlWithThumbnail(model.getPic(), holder.mIvPic, 0.3f);
				else
					GlideUtils.displayUrlWithThumbnail(TextFormatUtils.addApiHost(model.getPic()), holder.mIvPic, 0.3f);
			}
			//当前滤镜
			if (model.isCurrent()) {
				holder.mIvCurrent.setVisibility(View.VISIBLE);
			} else {
				holder.mIvCurrent.setVisibility(View.GONE);
			}
			//未下载标记
			if (FileUtils2.exists(model.getPath())) {
				holder.mIvDownload.setVisibility(View.GONE);
			} else {
				holder.mIvDownload.setVisibility(View.VISIBLE);
			}
			//显示下载进度
			if (model.getProgress() != 100 && model.getProgress() != -1) {
				holder.progressbar.setVisibility(View.VISIBLE);
				holder.progressbar.setProgress(model.getProgress());
			} else {
				holder.progressbar.setVisibility(View.GONE);
			}
			//显示滤镜名字
			if (!TextUtils.isEmpty(model.getName())) {
				holder.mTvName.setText(model.getName());
			}
			holder.mRlItem.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					Log.d(tag, "onClick: ----isCurrent: " + isCurrentFilter(model) + "  isFileExit:  " + FileUtils2.exists(model.getPath()) + "   filePath: " + model.getPath());
					// Tapping the current filter clears it: segment id "0" is posted and an empty
					// FilterModel is applied.
					if (isCurrentFilter(model)) {
						EventBus.getDefault().post(new RecordSegment("0",videoType));
						applyFilter(new FilterModel());
					} else {
						EventBus.getDefault().post(new RecordSegment(model.getProps_id(),videoType));
						String filepath = model.getPath();
						if (FileUtils2.exists(filepath)) {
							// For a zip, the file's md5 must equal the md5 in its name; on a
							// mismatch both zip and folder are deleted and the download restarts.
							// A non-empty folder is applied, an empty one triggers a fresh
							// download, and a missing one triggers unzipping.
							if (filepath.contains(".zip")) {//路径带.zip后缀
								String unzipPath = filepath.replace(".zip", "");
								String md5_ = Md5Utils.getInstance().md5OfFile(filepath);//计算下载文件压缩包md5
								File file = new File(filepath);
								String[] split = file.getName().split("_");
								// "12_3_abcd.zip" splits into "12", "3" and "abcd.zip", giving
								// "abcd" to compare with the md5 of the file's contents.
								String md5 = split[2].replace(".zip", "");//文件名中的md5
								if (!md5_.equals(md5)) {//本地压缩包与服务端md5不对应，重新下载压缩包
									FileUtils2.removeFile(filepath);
									FileUtils2.deleteDir(unzipPath);
									downloadFilter(position);
									return;
								}
								if (FileUtils2.exists(unzipPath)) {//解压滤镜文件夹存在
									if (new File(unzipPath).listFiles().length > 0) {//文件夹里有文件
										//滤镜文件夹和压缩包md5一致，直接使用滤镜
										model.setPath(unzipPath);
										applyFilter(model);
									} else {
										FileUtils2.deleteDir(unzipPath);
										FileUtils2.removeFile(filepath);
										downloadFilter(position);
									}
								} else {//滤镜文件不存在,解压文件
									unzipFilter(filepath, unzipPath, position);
								}
							} else {//路径不含.zip，直接使用滤镜
								applyFilter(model);
							}
						} else {//文件不存在
							downloadFilter(position);
						}
					}
				}
			});
			return campaignView;
		}

		/**
		 * The generated binding fills these fields, and the row's tag keeps the holder for reuse.
		 */
		class ViewHolder {

			@BindView(com.ixdatia.fitness.R.id.iv_pic)
			ImageView mIvPic;
			@BindView(R.id.iv_download)
			ImageView mIvDownload;
			@BindView(com.ixdatia.fitness.R.id.progressbar)
			TDDonutProgress progressbar;
			@BindView(com.ixdatia.fitness.R.id.iv_current)
			ImageView mIvCurrent;
			@BindView(com.ixdatia.fitness.R.id.tv_name)
			TextView mTvName;
			@BindView(com.ixdatia.fitness.R.id.rl_item)
			RatioRelativeLayout mRlItem;

			ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
	}

	/**
	 * onFilterSelected receives each applied filter, including an empty model when one is cleared;
	 * isFilterSelected decides which cell carries the current mark.
	 */
	public interface FilterCallback {
		void onFilterSelected(FilterModel filterMode);

		boolean isFilterSelected(FilterModel filterMode);
	}

	private boolean isCurrentFilter(FilterModel filterMode) {
		return filterCallback != null && filterCallback.isFilterSelected(filterMode);
	}

	/**
	 * Notifies the host, saves a thumbnail into the unpacked folder, then posts the model itself
	 * on EventBus.
	 */
	private void applyFilter(FilterModel filterModel) {
		if (filterCallback != null) {
			filterCallback.onFilterSelected(filterModel);
		}
		saveThumbnail(filterModel);
		EventBus.getDefault().post(filterModel);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void checkedItem(RecordSegment segment) {//选中回显
		if(segment.getDuration() != videoType) return;

		for (FilterModel filter : filters) {
			if (filter.getProps_id().equals(segment.getPath())) {
				filter.setCurrent(true);
			} else {
				filter.setCurrent(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateLocalPager(RecordStub recordStub) {
		// Only the local tab reloads; saveThumbnail posts the RecordStub that triggers this.
		if ("-1".equals(tab.getCategory_id()))
			loadLocalFilters();//更新本地资源列表
	}

	/**
	 * Each message first refreshes the grid. what 2 shows a failure toast; what 4 takes arg1 as a
	 * list position, switches that filter from its zip path to the folder path and applies it;
	 * what 0 and 3 only refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			switch (msg.what) {
				case 1://下载完成
					adapter.notifyDataSetChanged();
					break;
				case 2://下载失败
					ToastUtil.getInstance().showToastSafe(getContext(), "下载失败，请检查！");
					break;
				case 3:
					break;
				case 4://解压完成
					int pos = msg.arg1;
					if (filters != null) if (filters.size() > pos) {
						String filepath = filters.get(pos).getPath();
						// ".../12_3_abcd.zip" becomes ".../12_3_abcd", while a path without ".zip"
						// is unchanged, so a non-zip download is applied as it is.
						String unzipPath = filepath.replace(".zip", "");
						filters.get(pos).setPath(unzipPath);
						applyFilter(filters.get(pos));
					}
					break;
			}
		}
	};

	/**
	 * One listener per download task, tied to a list position; creating it sets that filter's
	 * progress to 0.
	 */
	class FilterDownloadListener implements DownloadListener2 {

		private DownloadTask task;
		private String taskName;
		private int position;

		public FilterDownloadListener(DownloadTask task, String name, int pos) {
			this.task = task;
			taskName = name;
			this.position = pos;
			filters.get(pos).setProgress(0);
		}

		@Override
		public void onDownloadFinish(String path) {
			task.setState(DownloadState.FINISHED);
			task.setDownloadedSize(task.getTotalSize());
			task.setProgress(100);
			if (getActivity() == null) return;
			// After a download the md5 is checked as in the tap handler; on a mismatch the task
			// and the file are removed and a retry is posted 300 ms later.
			String md5_ = Md5Utils.getInstance().md5OfFile(path);
			File file = new File(path);
			String[] split = file.getName().split("_");
			String md5 = split[2].replace(".zip", "");//文件名中的md5
			if (md5.equals(md5_)) {
				retryCount = 0;
				// Finish and progress updates move to the UI thread before touching the list,
				// while onDownloadFail updates it directly.
				getActivity().runOnUiThread(() -> finishDownload());
			}else{
				retryCount++;
				DownloadManager.getInstance().removeTask(task);
				FileUtils2.removeFile(path);
				handler.postDelayed(() -> retryDownload(), 300);
			}
		}

		/**
		 * Marks the download as complete and refreshes the grid, then either unzips it or, for a
		 * non-zip name, posts what 4 to apply it straight away; the task is removed afterwards.
		 */
		private void finishDownload() {
			try {
				if (filters != null) if (filters.size() > position) {
					filters.get(position).setProgress(100);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					handler.sendMessage(msg);
					//解压文件
					if (task.getFileName().contains(".zip")) {
						String filepath = (task.getSavePath()) + task.getFileName();
						String unzipath = filepath.replace(".zip", "");
						unzipFilter(filepath, unzipath, position);
					} else {
						Message msg1 = new Message();
						msg1.what = 4;
						msg1.arg1 = position;
						handler.sendMessage(msg1);
					}
				}
				DownloadManager.getInstance().removeTask(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void retryDownload(){
			// retryCount is raised before this check, so with a limit of 2, mismatches one and two
			// retry and mismatch three stops: three attempts in all.
			if (retryCount > maxRetryCount) {
				ToastUtil.getInstance().showToast5("下载失败，请检查网络");
				return;
			}
			ToastUtil.getInstance().showToast5("下载失败，正在重试..." + retryCount);
			downloadFilter(position);
		}

		@Override
		public void onDownloadStart() {
			task.setState(DownloadState.INITIALIZE);
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (filters != null) if (filters.size() > position) {
							filters.get(position).setProgress(0);
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onDownloadPause() {
			task.setState(DownloadState.PAUSE);
		}

		@Override
		public void onDownloadStop() {
			task.setState(DownloadState.PAUSE);

		}

		@Override
		public void onDownloadFail() {
			task.setState(DownloadState.FAILED);
			// The partial file is deleted and progress is set to -1, which hides the ring and
			// shows the download mark again.
			FileUtils2.removeFile((task.getSavePath()) + task.getFileName());
			DownloadManager.getInstance().cancelTask(task);
			try {
				filters.get(position).setProgress(-1);
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadProgress(final long downloaded, final long total, long speed) {
			task.setState(DownloadState.DOWNLOADING);
			task.setDownloadedSize(downloaded);
			task.setTotalSize(total);
			// For example, 300 of 1200 bytes gives 25.
			task.setProgress((int) (downloaded * 100 / total));
			task.setSpeed((int) speed);
			AppLogger.debug(tag, "percent : " + (downloaded * 100 / total));
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					filters.get(position).setProgress((int) (downloaded * 100 / total));
					handler.sendEmptyMessage(3);
				}
			});
		}
	}

	/**
	 * Returns without action for a missing list or position, or an empty package path. A task
	 * already queued for the same URL is removed so a fresh one starts, and the file name is built
	 * as in loadFilters so the md5 part matches.
	 */
	private void downloadFilter(int pos) {
		if (filters == null) return;
		if (filters.size() <= pos) return;
		FilterModel model = filters.get(pos);
		if (TextUtils.isEmpty(model.getMatter_package())) {
			return;
		}
		final String url = TextFormatUtils.addWebHost(model.getMatter_package());
		String[] split = model.getMatter_package().split("/");
		DownloadTask task = DownloadManager.getInstance().getTaskByUrl(url);
		if (task != null)
			DownloadManager.getInstance().removeTask(task);

		String name = model.getProps_id() + "_" + model.getType() + "_" + split[split.length - 1];

		task = new DownloadTask(url, filterDir, name, name, null, "", "");
		if (DownloadManager.getInstance().hasTask(task)) {
			DownloadManager.getInstance().removeTask(task);
		}

		DownloadManager.getInstance().addTask(task, true);
		// The listener is attached after the task is added, with the position it will report back
		// to.
		DownloadManager.getInstance().setTaskListener(task, new FilterDownloadListener(task, name, pos));
	}

	private void unzipFilter(String inputPath, String outputPath, int pos) {
		// Unzipping runs through TaskExecutor. Success with a non-empty folder posts what 4 so the
		// Handler applies the filter on the main thread; any other outcome deletes the zip and
		// downloads it again.
		TaskExecutor.executeTask(new UnzipTask(inputPath, outputPath, new UnzipTask.UnzipCallback() {
			@Override
			public void onUnzipFinished(boolean success) {
				Log.i(tag, "getCallback: 解压文件 成功？  " + success + "    in = " + inputPath + "  out = " + outputPath + "  " + FileUtils2.exists(outputPath));
				if (FileUtils2.exists(outputPath) && new File(outputPath).listFiles().length > 0) {
					//解压文件存在，并且文件夹里有文件
					if (success) {
						Message msg = new Message();
						msg.what = 4;
						msg.arg1 = pos;
						handler.sendMessage(msg);
					} else {
						FileUtils2.removeFile(inputPath);//如果解压失败，删除下载压缩包，重新下载
						downloadFilter(pos);
					}
				} else {//解压文件不存在
					FileUtils2.removeFile(inputPath);//如果解压失败，删除下载压缩包
					downloadFilter(pos);
				}
			}
		}), new Void[]{});
	}

	/**
	 * 保存滤镜缩略图
	 */
	private void saveThumbnail(FilterModel filterModel) {
		// Writes the server picture as "<name>.png" inside the unpacked folder, the file that the
		// local listing reads for icon and name. It skips an empty path, such as the empty model
		// used when clearing, a missing or empty folder, or an existing png, and after saving it
		// posts RecordStub so the local tab relists.
		if (filterModel == null || TextUtils.isEmpty(filterModel.getPath())) return;
		final String filepath = filterModel.getPath().replace(".zip", "");
		if (!FileUtils2.exists(filepath) || new File(filepath).listFiles().length <= 0) return;
		final String thumbPath = filepath + "/" + filterModel.getName() + ".png";
		if (FileUtils2.exists(thumbPath)) return;
		ImageLoader.INSTANCE.loadCenterCrop(getActivity(), TextFormatUtils.addApiHost(filterModel.getPic()))
				.into(new ImageRequestBuilder.ImageLoadCallback() {
					@Override
					public void onResourceReady(Bitmap resource) {
						try {
							FileUtils2.saveBitmapToFile(new File(thumbPath), resource);
							EventBus.getDefault().post(new RecordStub());//保存缩略图后更新本地资源列表
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	/**
	 * The retry limit and count are shared by all downloads of this fragment.
	 */
	private final int maxRetryCount = 2;
	private int retryCount = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Dropping pending messages also cancels retries queued with postDelayed; after
			// onDestroy, filters is null and the null checks in later callbacks skip their work.
			handler.removeCallbacksAndMessages(null);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (filters != null) {
			filters.clear();
			filters = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
