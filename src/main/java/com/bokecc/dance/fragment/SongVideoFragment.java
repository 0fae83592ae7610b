/*
 * Shows a paged video list for a search keyword, a tag, a channel or a teacher, picked by the
 * fragment arguments, and logs which items the user sees. onCreate reads the arguments. initViews
 * then sets the logging labels, which initExposure copies into the exposure manager, so those two
 * calls must keep their order. The first page loads once the tab is visible. Scrolling near the
 * bottom fetches later pages through one of two AsyncTasks. Both tasks write into the shared
 * videoList, page and position counters, and each result handler clears its task field so the next
 * load can start.
 */
package com.bokecc.dance.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.adapter.VideoTutorialAdapter;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.ixdatia.datasdk.model.TeachInfoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host that swaps tabs drives it through setUserVisibleHint and adjustScroll. The adapter
 * reads page context back through onGet.
 */
public class SongVideoFragment extends ScrollTabHolderFragment implements
		AbsListView.OnScrollListener, ExposureInfoProvider {
	private ListView listView;// 视频列表
	private ArrayList<TDVideoModel> videoList = new ArrayList<TDVideoModel>();
	private VideoListTask videoTask;// 视频加载线程
	private TalentVideoListTask talentTask;// 老师加载相关视频的线程
	/**
	 * The 1-based page the next request asks for. fetchVideos resets it to 1, and it advances
	 * after every response whose datas is non-null, including an empty one.
	 */
	private int page = 1;// 当前页
	/**
	 * Running rank given to items on tabs other than the newest one. It is reset to 1 with each
	 * fresh first page.
	 */
	private int position = 1;// V2排序
	/**
	 * Running rank used instead of position when currentType is 2.
	 */
	private int newPosition = 1;//最新排序
	private String pid;// 老师pid
	private String tagKey;// 视频tag
	public String key = null;// 搜索关键字
	private String source = "搜索";// 页面来源
	private String module;// 唯一标识
	private boolean isPid = false;// 是否为老师
	private int index = 0;
	private View teamHeaderView;// 老师头部
	private boolean hasMore = true;// 是否有更多数据
	private View loadMoreView;// 底部加载更多布局
	private TextView loadMoreText;// 底部加载更多文字
	private ProgressBar loadMoreProgress;// 加载等待动画
	private VideoTutorialAdapter adapter;
	private int spaceType = 0;
	private int sortOrder = 0;
	private int sortFilter = 0;
	private int currentType;//当前分类
	private String mtype;
	private LayoutInflater layoutInflater;
	private View emptyView;
	private View placeholderHeaderView; // 占位headerView
	private int fromKey = -1;
	/**
	 * True until the first load, or after setFilterAndReset. It makes the next visible moment
	 * reload instead of only re-reporting exposure.
	 */
	private boolean needsReload = true;//是否需要刷新
	/**
	 * Sent with every exposure event. It starts at 1 and is bumped each time a load-more task is
	 * started.
	 */
	private int refreshNo = 1;
	private String cPage = "";
	private String cModule = "";
	private String fModule = "";
	private TeamInfoListener teamInfoListener;// 老师信息
	private int position2;
	/**
	 * Implemented by the host activity when it wants the teacher details returned with the first
	 * teacher page.
	 */
	public interface TeamInfoListener{
		public void teaminfoRefresh(TeachInfoModel teamInfo);
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before the view exists, listView is null. The isVisible check comes first, so the call
		// returns false before the list is touched.
		if(isVisibleToUser && isVisible() && listView.getVisibility() == View.VISIBLE) {
			if(needsReload) {
				needsReload = false;
				loadData();
			}else {
			    // Already loaded, so becoming visible again only re-reports the visible rows as a
			    // fresh exposure.
			    trackExposure(true);
            }
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//老师
		if (activity instanceof TeamInfoListener) {
			teamInfoListener = (TeamInfoListener) activity;
		}
		layoutInflater = activity.getLayoutInflater();
	}

	public static Fragment newInstance() {
		return new SongVideoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mtype = getArguments().getString("mtype");
		pid = getArguments().getString("pid");
		index = getArguments().getInt("index");
		fromKey = getArguments().getInt("fromkey");
		position2 = getArguments().getInt("position");
		key = getArguments().getString("key");
		tagKey = getArguments().getString("tagkey");
		isPid = getArguments().getBoolean("isPid");
		currentType = getArguments().getInt("currenttype");
		module = getArguments().getString("module");
		// Converts the tab type into the spaceType the channel request expects. For example,
		// currentType 2 sends 1, and any other value sends 2.
		if(currentType == 2){
			spaceType = 1;
		}else{
			spaceType = 2;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Covers a tab that is already visible when first created. setUserVisibleHint may have run
		// before the view existed and skipped loading.
		if(getUserVisibleHint() && listView.getVisibility() == View.VISIBLE) {
			needsReload = false;
			loadData();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_song_video, container, false);
		initViews(v,inflater);
		initExposure();
		markViewReady();
		return v;
	}

	/**
	 * Set once the view is built. reportPageStat calls made before that are parked in pendingStat
	 * and replayed by markViewReady.
	 */
	private boolean viewReady = false;
	private boolean pendingStat = false;
	private void markViewReady() {
		viewReady = true;
		if (pendingStat) {
			pendingStat = false;
			reportPageStat();
		}
	}

	@Override
	protected void reportPageStat() {
		if (viewReady) {
			if (currentType == 1) { // 最热
				ActionLogger.logSender.logClick("分类结果页-最热");
			} else if (currentType == 2) { // 最新
				ActionLogger.logSender.logClick("分类结果页-最新");
			}
		}
		if  (pendingStat || viewReady) return;
		pendingStat = true;
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		// With no teacher pid, tag or keyword there is nothing to query, so the list stays
		// untouched.
		if(!TextUtils.isEmpty(pid) || !TextUtils.isEmpty(tagKey) || !TextUtils.isEmpty(key)){
			loadOnList(listView);
		}
	}

	public void setFilterAndLoad(int sortFilter, int sortOrder) {
		this.sortFilter = sortFilter;
		this.sortOrder = sortOrder;
		loadData();
	}

	/**
	 * Only stores the filter and flags a reload. The request happens the next time the tab becomes
	 * visible.
	 */
	public void setFilterAndReset(int sortFilter, int sortOrder) {
		this.sortFilter = sortFilter;
		this.sortOrder = sortOrder;
		needsReload = true;
	}

	public void fetchVideos(){
		// Skipped while a teacher request is still running. Teacher tasks are never cancelled
		// here, so starting another would let two results race into the list.
		if (talentTask == null) {
			page = 1;
			if(NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())){
				if(!isPid){
					if (videoTask != null) {
						// The cancelled task is replaced at once. For that reason its handleCancel
						// clears videoTask only if the field still points to itself.
						videoTask.cancel(true);
					}
					videoTask = new VideoListTask();
					TaskExecutor.executeTask(videoTask, "");
				}else{
					talentTask = new TalentVideoListTask();
					TaskExecutor.executeTask(talentTask, "");
				}
			}else{
				// 异步显示
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null)
							ToastUtil.getInstance().showToastSafe(
									getActivity().getApplicationContext(),
									"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}
	}

	@Override
	public void adjustScroll(final int scrollHeight) {
		// A zero offset means the header is collapsed. If the list is already past its first row
		// it is left where it is, so the reader's place is kept.
		if(scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1){
			return;
		}
		// Row 1 is the first row after the header view, placed scrollHeight pixels from the top.
		listView.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(scrollListener != null){
			// Adds position2, this fragment's tab index from the arguments, so the listener knows
			// which tab scrolled.
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount, position2);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Prefetch threshold: getCount includes the header and footer. With 25 rows, for example,
		// reaching row 20 starts the next page.
		if(listView.getLastVisiblePosition() >= listView.getCount()-5){
			if(getActivity() == null){
				return;
			}
			if(NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())){
				if(hasMore){
					showLoadMore();
					if(!isPid){
						// A non-null task means a page is still in flight, so repeated scroll
						// events do not start duplicate requests.
						if(videoTask == null){
							videoTask = new VideoListTask();
							TaskExecutor.executeTask(videoTask, "");
							refreshNo++;
						}
					}else{
						if(talentTask == null){
							talentTask = new TalentVideoListTask();
							TaskExecutor.executeTask(talentTask, "");
							refreshNo++;
						}
					}
				}
			}else{
				// 异步显示
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null)
							ToastUtil.getInstance().showToastSafe(
									getActivity().getApplicationContext(),
									"网络连接失败!请检查网络是否打开");
					}
				}, 500);
			}
		}

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Exposure is measured only when scrolling stops, and is added to what was already
			// reported rather than cleared.
			trackExposure(false);
		}
	}

	/**
	 * 初始化listview
	 */
	private void initViews(View v,LayoutInflater inflater) {
		listView = (ListView) v.findViewById(R.id.listView);
		teamHeaderView = inflater.inflate(R.layout.view_header_placeholder_song_header_video, listView, false);
		placeholderHeaderView = inflater.inflate(R.layout.view_header_placeholder_song_video, listView, false);
		listView.setOnScrollListener(this);
		// Attached only when a first page comes back empty.
		emptyView = getActivity().getLayoutInflater().inflate(R.layout.empty_data_view, listView, false);
		ImageView mIamgeView = (ImageView)emptyView.findViewById(com.ixdatia.fitness.R.id.ivphoto);
		try {
			mIamgeView.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initLoadMoreFooter();//尾部加载视图
		try {
			listView.addFooterView(loadMoreView);
		} catch (Exception e) {
		}
		// The adapter holds videoList itself, so the result handlers change that list in place and
		// then notify.
		adapter = new VideoTutorialAdapter(videoList, getActivity());
		// Maps the entry point to the source and module labels used in logs. Values other than 0,
		// 1, 3, 4, 5 and 6 keep the module from the arguments and the default source. Only case 3,
		// the category page, sets the page and module codes, with M038 for the newest tab and M037
		// otherwise.
		switch (fromKey) {
			case 0:
				module = "标签搜";
				source = "搜索";
				break;
			case 1:
				module = "webview搜";
				source = "搜索";
				break;
			case 3:
				module = "cat";
				source = "搜索";
				fModule = "M003";
				cPage = "P022";//分类结果页
				if(currentType == 2){//最新
					cModule = "M038";
				}else{
					cModule = "M037";//最热
				}
				break;
			case 4:
				//首页banner页
				module = "首页banner页";
				source = "首页";
				break;
			case 5:
				module = "dance";
				source = "搜索";
				break;
			case 6:
				module = "dance";
				source = "搜索";
				break;
			default:
				break;
		}
		adapter.setPageInfo(source, module);
		adapter.setLogProvider(this);
	}

	/**
	 * 加载列表数据
	 */
	public void loadOnList(ListView listView) {
		fetchVideos();
	}

	/**
	 * 首次加载更多
	 */
	private void initLoadMoreFooter() {
		loadMoreView = getActivity().getLayoutInflater().inflate(
				R.layout.com_loadmore, null);
		loadMoreText = (TextView) loadMoreView
				.findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(com.ixdatia.fitness.R.id.progressBar1);
		// Hidden until a load-more starts, so a short list shows no footer.
		loadMoreView.setVisibility(View.GONE);
	}

	/**
	 * 隐藏加载更多
	 */
	private void hideLoadMore() {
		loadMoreView.setVisibility(View.GONE);
	}

	/**
	 * 显示加载更多
	 */
	private void showLoadMore() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(R.string.loading_text);
	}

	/***
	 * 加载列表数据的线程
	 *
	 *
	 */
	public class VideoListTask extends
			AsyncTask<String, Integer, TDVideoModel.VideoinfoRequestData> {

		Exception error = null;

		@Override
		protected TDVideoModel.VideoinfoRequestData doInBackground(String... params) {
			return loadVideos(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(
				TDVideoModel.VideoinfoRequestData requestData) {
			handleCancel(requestData);
		}

		@Override
		protected void onPostExecute(
				TDVideoModel.VideoinfoRequestData requestData) {
			handleResult(requestData);

		}

		protected void handleResult(
				TDVideoModel.VideoinfoRequestData requestData) {
			// Clears videoTask before anything else, even when the response is null, so scrolling
			// can start the next request.
			super.onPostExecute(requestData);
			videoTask = null;
			synchronized (dataLock) {
				if (error == null) {
					if (requestData == null) {
						return;
					}
					if (requestData.datas != null) {
						// A first page that has items replaces the list and restarts both rank
						// counters. An empty first page leaves the old items and shows the empty
						// view.
						if (page==1) {
							if (requestData.datas.size() > 0) {
								videoList.clear();
								position = 1;
								newPosition = 1;
								videoList.addAll(assignPositions(requestData.datas));
								// The header is added only once. Without this guard each reload
								// would stack another placeholder above the list.
								if(listView.getHeaderViewsCount() ==0 ){// 添加头部占位view
									listView.addHeaderView(placeholderHeaderView);
								}
								if(currentType == 2){
				    				adapter.setTabType(0);
				    			}else{
				    				adapter.setTabType(-1);
				    			}
								listView.setAdapter(adapter);
								adapter.setSearchInfo(true, page, key, source, ""+currentType, module);
								adapter.notifyDataSetChanged();
							}else if (emptyView != null) {
								listView.setEmptyView(emptyView);
							}
							// Exposure waits 500 ms, which lets the list lay out the new rows
							// before the visible ones are measured. clear=true starts a fresh
							// exposure set.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									trackExposure(true);
								}
							}, 500);
						}else {
							videoList.addAll(assignPositions(requestData.datas));
							adapter.setSearchInfo(true, page, key, source, ""+currentType, module);
							adapter.notifyDataSetChanged();
						}
						// Runs after assignPositions, so items carry the page they came from. The
						// next request then asks for the following page.
						page++;
						// An empty page while items are shown means the end of the list. The
						// footer is hidden, but hasMore stays unchanged.
						if (requestData.datas.size() == 0 && adapter.getCount() > 0) {
							hideLoadMore();//没有更多数据
						}
					}
				} else {
					ToastUtil.getInstance().showToastSafe(
							GlobalApplication.getAppContext(),
							CommonUtils.getErrorMessage(GlobalApplication.getAppContext(),
									error, R.string.home_select_failed));
				}
			}
		}

		/**
		 * 加载数据结束后的处理
		 */
		@SuppressLint("NewApi")
		protected void handleCancel(
				TDVideoModel.VideoinfoRequestData requestData) {
			super.onCancelled(requestData);
			// fetchVideos may already have stored a newer task here. Clearing it without this
			// check would let a second load start while that one runs.
			if (videoTask == this) {
				videoTask = null;
			}
		}

		/**
		 * 加载列表数据
		 */
		protected TDVideoModel.VideoinfoRequestData loadVideos(String... params) {
			TDVideoModel.VideoinfoRequestData requestData = null;
			try {
				// mtype "1" is search: with no tag it searches by keyword, and with a tag it uses
				// the tag search. mtype "2" is a channel query with filters and sort order. Any
				// other value leaves the result null, and handleResult then does nothing. A null
				// mtype throws inside the try and ends as the error toast.
				if(mtype.equals("1")){//搜索
					if(TextUtils.isEmpty(tagKey)){//key搜索视频
						String mKey = key;
						requestData = RpcHelper.getInstance(GlobalApplication.getAppContext()).getSearchVideosByType(mKey, "vtag_teach", currentType, page, "");
					}else{//stag搜索视频
						String mtagKey = tagKey;
						requestData = RpcHelper.getInstance(GlobalApplication.getAppContext()).searchVideos(mtagKey, currentType+"", page);
					}
				}else if(mtype.equals("2")){//频道
					requestData = RpcHelper.getInstance(GlobalApplication.getAppContext()).getFilteredVideos("space_video", pid, spaceType, sortOrder, sortFilter, page, "", tagKey);
				}
				Log.e("SongVideoFragment", index+"");
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			return requestData;
		}
	}

	/***
	 * 老师相关的视频线程
	 *
	 *
	 */
	public class TalentVideoListTask
			extends
			AsyncTask<String, Integer, TalentVideoinfo.TalentVideoinfoRequestData> {
		/**
		 * Set on the worker thread when the request throws, and read in handleResult to show an
		 * error instead of the data.
		 */
		Exception error = null;

		@Override
		protected TalentVideoinfo.TalentVideoinfoRequestData doInBackground(String... params) {
			return loadTalentVideos(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(
				TalentVideoinfo.TalentVideoinfoRequestData videoinfoRequestData) {
			handleCancel(videoinfoRequestData);
		}

		@Override
		protected void onPostExecute(
				TalentVideoinfo.TalentVideoinfoRequestData videoinfoRequestData) {
			handleResult(videoinfoRequestData);

		}

		protected void handleResult(
				TalentVideoinfo.TalentVideoinfoRequestData videoinfoRequestData) {
			super.onPostExecute(videoinfoRequestData);
			talentTask = null;
			synchronized (dataLock) {
				if (error == null) {
					if (videoinfoRequestData == null) {
						return;
					}
					if (videoinfoRequestData.datas != null) {
						if (page==1) {
							if (videoinfoRequestData.datas.lists.size() > 0) {
								videoList.clear();
								position = 1;
								newPosition = 1;
								videoList.addAll(assignPositions(videoinfoRequestData.datas.lists));
								// Teacher details go to the host only when a picture is present.
								// In that case the teacher header is used. Otherwise the plain
								// placeholder header is used, and it is also added once.
								if(teamInfoListener!=null){
									if(videoinfoRequestData.datas.info!=null && !TextUtils.isEmpty(videoinfoRequestData.datas.info.pic)){
										teamInfoListener.teaminfoRefresh(videoinfoRequestData.datas.info);//返回老师信息
										if(listView.getHeaderViewsCount() ==0 ){// 添加头部占位view
											listView.addHeaderView(teamHeaderView);
										}
									}else{
										if(listView.getHeaderViewsCount() ==0 ){// 添加头部占位view
											listView.addHeaderView(placeholderHeaderView);
										}
									}
								}else{
									if(listView.getHeaderViewsCount() ==0 ){// 添加头部占位view
										listView.addHeaderView(placeholderHeaderView);
									}
								}
								if(currentType == 2){
				    				adapter.setTabType(0);
				    			}else{
				    				adapter.setTabType(-1);
				    			}
								adapter.setSearchInfo(true, page, key, source, ""+currentType, module);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										trackExposure(true);
									}
								}, 500);
							} else if (emptyView != null) {
								listView.setEmptyView(emptyView);
								adapter.notifyDataSetChanged();
							}
						}else{
							videoList.addAll(assignPositions(videoinfoRequestData.datas.lists));
							adapter.setSearchInfo(true, page, key, source, ""+currentType, module);
							adapter.notifyDataSetChanged();
						}
						page++;
						if (videoinfoRequestData.datas.lists.size() == 0 && adapter.getCount() > 0) {
							hideLoadMore();//没有更多数据
						}
					}
				} else {
					ToastUtil.getInstance().showToastSafe(
							GlobalApplication.getAppContext(),
							CommonUtils.getErrorMessage(GlobalApplication.getAppContext(),
									error, R.string.home_select_failed));
				}
			}
		}

		/**
		 * 加载数据结束后的处理
		 */
		@SuppressLint("NewApi")
		protected void handleCancel(
				TalentVideoinfo.TalentVideoinfoRequestData videoinfoRequestData) {
			super.onCancelled(videoinfoRequestData);
			// Cleared unconditionally, because fetchVideos never cancels and replaces a teacher
			// task.
			talentTask = null;
		}

		/**
		 * 加载数据
		 */
		protected TalentVideoinfo.TalentVideoinfoRequestData loadTalentVideos(String... params) {
			TalentVideoinfo.TalentVideoinfoRequestData requestData = null;
			try {
				requestData = RpcHelper.getInstance(GlobalApplication.getAppContext())
						.getTalentVideos("bypid", pid, index+1, page, sortOrder, sortFilter, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			}
			return requestData;
		}
	}


	/**
	 * Stamps each item, in place, with the page it belongs to and a running 1-based rank across
	 * pages. For example, page 1 with 3 items gives ranks 1, 2 and 3. Page 2 with 2 items then
	 * gives ranks 4 and 5 with page "2". The newest tab counts with newPosition, and the others
	 * count with position.
	 */
	private ArrayList<TDVideoModel> assignPositions(ArrayList<TDVideoModel> videos) {
		if (videos != null && videos.size() > 0) {
			for (int i = 0; i < videos.size(); i++) {
				videos.get(i).page = page + "";
				if(currentType == 2){
					videos.get(i).position = newPosition + "";
					newPosition++;
				}else{
					videos.get(i).position = position + "";
					position++;
				}
			}
		}
		return videos;
	}


	private void initExposure() {
        exposureHelper = new ExposureManager();
        // These labels are copied once, so they are the ones initViews set for fromKey. The key
        // falls back from tagKey to the search keyword.
        exposureHelper.putParam("source", source).putParam("client_module", module).putParam("c_page", cPage).putParam
                ("c_module", cModule).putParam("f_module", fModule).putParam("key", !TextUtils.isEmpty(tagKey) ? tagKey :
                key).putParam("type", Integer.toString(currentType));
        exposureHelper.setParamsListener(new ExposureManager.ParamsListener() {
            @Override
            public void applyParams(HashMap<String, Object> params) {
                // Added at send time, so every event carries the current refreshNo and not the
                // value from setup.
                params.put("refreshno", Integer.toString(refreshNo));
            }
        });
        exposureHelper.setVideoSendListener((ExposureItem data) -> {
            reportExposure(data);
        });
	}

    private void reportExposure(ExposureItem item) {
        // Items of other types are ignored. Only video items become track events.
        if (item instanceof VideoModel) {
            VideoModel videoModel = (VideoModel) item;
            ActionLogger.TrackEventBuilder trackEventBuilder = new ActionLogger.TrackEventBuilder()
                    .setFModule(fModule)
                    .setCPage(cPage)
                    .setCModule(cModule)
                    .setRefreshNo(Integer.toString(refreshNo))
                    .setVid(videoModel.getVid())
                    .setRecinfo(videoModel.getRecinfo())
                    .setRtoken(videoModel.getRtoken())
                    .setShowRank(videoModel.getShowRank())
                    .setPosrank(videoModel.getPosrank())
                    .setPosition(videoModel.getPosition())
                    .setPage(videoModel.getPage())
                    .setVidType(Integer.toString(videoModel.getVid_type()))
                    .setUid(videoModel.getUid())
                    .setType(Integer.toString(currentType))
                    .setKey(!TextUtils.isEmpty(tagKey) ? tagKey : key)
                    .setItemType(Integer.toString(videoModel.getItem_type()));
            ActionLogger.logSender.sendTrackEvent(trackEventBuilder);
        }
    }
    
    

	private void trackExposure(boolean clear) {
        // Null until onCreateView has run initExposure, so early visibility calls report nothing.
        if (exposureHelper != null) {
            exposureHelper.exposeListView(listView, videoList, clear, true);
        }
	}

	/**
	 * ExposureInfoProvider
	 */
    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder().setCModule(cModule).setCPage(cPage).setRefreshNo(Integer
                .toString(refreshNo)).setFModule(fModule).build();
    }

	/**
	 * Shared by both result handlers around their changes to videoList and the page and rank
	 * counters.
	 */
	private final Object dataLock = new Object();
}
