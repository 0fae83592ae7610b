/*
 * Shows a pull-to-refresh, paged list of videos for one top list, named by topListId and
 * topListType. fetchData requests the page held in page. handleResult merges the response into
 * videos and marks the end of the list when a page comes back short. topListTitle is read in
 * initViews for the adapter header, so it must be set before the views are built.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.adapter.VideoTutorialAdapter;
import com.bokecc.dance.interfacepack.BaseListFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.TalentVideoinfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class SpecialTopListFragment extends BaseListFragment<TDVideoModel>
		implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Holds the last failure from fetchData for getError. It is never reset here.
	 */
	private Exception error;

	public String topListId = null;
	public String topListType = null;
	public String topListTitle = null;
	
	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		initLoadMoreView();
		// The load-more footer is added before the adapter is set.
		listView.getRefreshableView().addFooterView(loadMoreView);
		adapter = new VideoTutorialAdapter(videos, getActivity());
		((VideoTutorialAdapter) adapter).setHeaderType(0);
		((VideoTutorialAdapter) adapter).setHeaderTitle(topListTitle);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 下拉刷新
		listView.setOnRefreshListener(this);
		initEmptyView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_song_new;
	}

	@Override
	protected void onVideoListReady(ArrayList<TDVideoModel> videos) {

	}

	@Override
	protected void onVideoListUpdated(ArrayList<TDVideoModel> videos) {

	}

	@Override
	protected Exception getError() {
		return error;
	}

	@Override
	protected Object fetchData() {
		TalentVideoinfo.TalentVideoinfoRequestData requestData = null;
		try {
			// The list id and type fill the first two request slots. Index, sort and filter are
			// sent as 0, and the last two arguments as empty strings.
			requestData = RpcHelper.getInstance(GlobalApplication.getAppContext())
					.getTalentVideos(topListId, topListType, 0, page, 0, 0, "", "");
		} catch (ApiException e) {
			error = e;
			e.printStackTrace();
		} catch (RpcException e) {
			error = e;
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			error = e;
			e.printStackTrace();
		}
		return requestData;
	}

	@Override
	protected void handleResult(Object result) {
		TalentVideoinfo.TalentVideoinfoRequestData requestData = (TalentVideoinfo.TalentVideoinfoRequestData) result;
		if (requestData.datas != null && requestData.datas.lists != null) {
			// Page 1 replaces the list, for example after a pull-to-refresh, while later pages
			// append.
			if (page == 1) {
				videos.clear();
				videos.addAll(requestData.datas.lists);
			} else {
				videos.addAll(requestData.datas.lists);
			}
			if (adapter != null)
				adapter.notifyDataSetChanged();
			page++;
			// A short page is the last one. For example, with a pagesize of 20, a page of 12 items
			// sets hasMore to false and hides the loading footer.
			if (requestData.datas.lists.size() < requestData.pagesize) {
				hasMore = false;
				hideLoading();
			}
		} else {
			// Missing data on the first page shows the empty view. On later pages the current list
			// is kept as it is.
			if (page == 1) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected String getEmptyText() {
		return "暂无数据";
	}

	@Override
	public void adjustScroll(final int scrollHeight) {

	}

}
