/*
 * Works out which items of a RecyclerView or ListView list are on screen and hands that slice of
 * the data list to an ExposureReporter. After register supplies a RecyclerView and its
 * ExposureAdapter, two events lead to computeVisibleRange: the scroll state becoming idle, and
 * position 0 attaching after the first data item has changed. computeVisibleRange turns layout
 * positions into data indices by subtracting the adapter's header count, and it drops edge items
 * that show a third of their height or less. sendExposure then picks a reporter method by the
 * ExposureUIType given at construction. The ListView and explicit-list methods need no register
 * call, and every send path uses extraParams.
 */
package com.ixdatia.liblog.exposure;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixdatia.liblog.exposure.listener.ExposureHolder;
import com.ixdatia.liblog.exposure.listener.ExposureListener;
import com.ixdatia.liblog.request.LogHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExposureManager {

	private static final String TAG  = "d";

	private RecyclerView recyclerView;
	private ExposureAdapter adapter;
	/**
	 * Single reporter instance that receives every send from this manager.
	 */
	private ExposureReporter exposureCache = new ExposureReporter();

	/**
	 * Handed to the reporter on the scroll, refresh and ListView paths. refreshDisplay and a true
	 * refreshPage empty it before reporting, and exposeList passes null instead.
	 */
	private List<ExposureItem> previousDataList  = new ArrayList<>();
	/**
	 * Snapshot of the adapter's data list, taken on each attach event that passes the checks. Its
	 * first element is compared with the adapter's first element to detect a changed list.
	 */
	private List<ExposureItem> currentDataList  = new ArrayList<>();


	private List<? extends ExposureItem> latestDataList = null;

	private ExposureHolder pendingRequest;
	private ExposureListener requestConfig;

	/**
	 * Receives the inclusive data-index range each time a non-empty range is computed on the
	 * RecyclerView paths.
	 */
	public interface RangeListener {
		void onRangeChanged(int start, int end);
	}

	public interface VideoSendListener {
		void onVideoSend(ExposureItem video);
	}

	/**
	 * Called before each send with extraParams itself, so any change it makes stays in the map.
	 */
	public interface ParamsListener {
		void applyParams(HashMap<String, Object> params);
	}

	private VideoSendListener videoSendListener;
	private ParamsListener paramsListener;
	private SendGuard sendGuard;
	private boolean sendOnScroll = true;
	private boolean attachListenerEnabled = true;
	private boolean horizontalMode = false;
	/**
	 * Screen y bound in global coordinates. A positive value makes isViewVisible also require that
	 * a third of the view's height lies above the bound, and zero or less turns this check off.
	 */
	private int maxVisibleBottom;
	/**
	 * Consumed by the next qualifying attach event: that event is ignored and the flag resets to
	 * false.
	 */
	private boolean skipNextAttach = false;
	/**
	 * Extra parameters sent with every report. ParamsListener receives this same instance, so
	 * entries it adds are also present in later sends.
	 */
	private LogHashMap<String, Object> extraParams = new LogHashMap<>();
	private ExposureUIType uiType = ExposureUIType.FEED_PAGE;

	private RangeListener rangeListener;
	/**
	 * Positions collected by addPosition. createRequest builds a holder only while this list is
	 * non-empty and an ExposureListener is set.
	 */
	private List<Integer> pendingPositions = new ArrayList<>();

	public ExposureManager(ExposureUIType type){
		this.uiType = type;
	}

	public ExposureManager(){
		this(ExposureUIType.FEED_PAGE);
	}
	
	public ExposureManager putParam(String key, Object value) {
		extraParams.put(key, value);
		return this;
	}

	public void addPosition(int position) {
		pendingPositions.add(position);
	}

	public void setSkipNextAttach(boolean skipNextAttach) {
		this.skipNextAttach = skipNextAttach;
	}

	public void setListener(ExposureListener requestConfig){
		this.requestConfig = requestConfig;
	}

	public void setParamsListener(ParamsListener listener) {
		this.paramsListener = listener;
	}

	public void setVideoSendListener(VideoSendListener listener) {
		this.videoSendListener = listener;
	}

	public void setSendGuard(SendGuard guard) {
		this.sendGuard = guard;
	}

	public void setHorizontalMode(boolean horizontal) {
		this.horizontalMode = horizontal;
	}

	public void setMaxVisibleBottom(int bottom) {
		this.maxVisibleBottom = bottom;
	}

	public void setAttachListenerEnabled(boolean enable) {
		this.attachListenerEnabled = enable;
	}

	/**
	 * Returns null when no positions were added or no listener is set, so the reporter then
	 * receives a null holder.
	 */
	private ExposureHolder createRequest(){
		if(pendingPositions == null || pendingPositions.size() <= 0 || requestConfig == null)
			return null;
		ExposureHolder holder = new ExposureHolder();
		holder.setIds(pendingPositions);
		holder.setListener(requestConfig);
		return holder;
	}

	/**
	 * 监听RecyclerView的item从屏幕内一显示时触发
	 */
	private void addListeners() {
		// Attach events trigger a full refresh after the data changes. When the first adapter row
		// attaches and the adapter's first item no longer equals the snapshot's first item,
		// refreshDisplay is posted.
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				if (!attachListenerEnabled) {
					return;
				}
				if (recyclerView == null || adapter == null || adapter.getDataList().isEmpty()) {
					return;
				}
				if (skipNextAttach) {
					skipNextAttach = false;
					return;
				}
				Log.d(TAG,"onChildViewAttachedToWindow: " + recyclerView.getLayoutManager().getPosition(view));
				if (recyclerView.getLayoutManager().getPosition(view) == 0){
					if (currentDataList.isEmpty() || !currentDataList.get(0).equals(adapter.getDataList().get(0))) {
						// A set guard that reports canSend true cancels the delayed refresh for
						// this event.
						if (sendGuard != null && sendGuard.canSend()) {
							return;
						}
						// refreshDisplay runs on the view's thread 200 ms later, so the measuring
						// happens after this attach callback has returned.
						recyclerView.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshDisplay();
							}
						}, 200);
					}
				}
				// Refreshed on every attach that passes the checks above, including one whose
				// refresh the guard cancelled, so the position-0 test compares against the list
				// seen at the previous attach.
				currentDataList.clear();
				currentDataList.addAll(adapter.getDataList());
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {

			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Only the idle state reports, so scrolling produces one report when it stops
				// rather than one per onScrolled call.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int[] range = computeVisibleRange();
					// {0, -1}, like any inverted range, means nothing to report, so neither the
					// range listener nor the reporter is called.
					if (range[1] < range[0]) {
						return;
					}
					if (rangeListener != null && range.length > 1) {
						rangeListener.onRangeChanged(range[0], range[1]);
					}
					if (sendOnScroll) {
						sendExposure(range);
					}
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	public void refreshDisplay() {
		Log.d(TAG, "refreshDisplay 刷新曝光 mPreviousDataList.size:"+previousDataList.size());
		// Emptying the previous list first means the reporter receives the visible slice with no
		// prior slice to compare against.
		previousDataList.clear();
		reportVisible();
	}

	/**
	 * Runs the same steps as the scroll-idle handler, so after register the current slice can be
	 * reported without waiting for a scroll.
	 */
	public void reportVisible() {
		int[] range = computeVisibleRange();
		if (range[1] < range[0]) {
			return;
		}
		if (rangeListener != null && range.length > 1) {
			rangeListener.onRangeChanged(range[0], range[1]);
		}
		if (sendOnScroll) {
			sendExposure(range);
		}
	}

	/**
	 * Returns {start, end}, inclusive indices into adapter.getDataList(), or {0, -1} when nothing
	 * can be measured. Example with a LinearLayoutManager, one header row and 10 items: visible
	 * positions 3 to 8 give indices 2 to 7. If the row at 3 shows a third of its height or less,
	 * the start becomes 3, and since 8 < 10 + 1 the row at 8 is checked the same way.
	 */
	private int[] computeVisibleRange() {
		if (recyclerView == null || adapter == null) {
			Log.e(TAG, "libTDLog module please call register method first");
			return new int[]{0, -1};
		}
		if (adapter.getDataList() == null || adapter.getDataList().isEmpty()) {
			return new int[]{0, -1};
		}
		// Header row count; subtracting it from a layout position gives the data index.
		int mStartPosition = adapter.refreshHeader();
		int first,last;
		int[] firstArr, lastArr;
		int spanCount = -1;
		// Staggered grids report one first and one last position per span, and only spans 0 and 1
		// are read below.
		if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			firstArr = new int[((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount()];
			lastArr = new int[firstArr.length];
			((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstArr);
			((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastArr);
			spanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
		} else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			firstArr = ensureArray(null);
			lastArr = ensureArray(null);
			firstArr[0] = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			lastArr[0] = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
		} else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			firstArr = ensureArray(null);
			lastArr = ensureArray(null);
			firstArr[0] = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			lastArr[0] = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
		} else {
			Log.e(TAG," RecyclerView LayoutManager is illegal");
			return new int[]{0, -1};
		}

		// The start is the smaller of the first two spans' first positions.
		if (firstArr.length > 1) {
			first = firstArr[0] > firstArr[1] ? firstArr[1] : firstArr[0];
			if (spanCount == 1) {  // 在单行就用左边的值
				first = firstArr[0];
			}
		} else {
			first = firstArr[0];
		}

		// The end is the larger of the first two spans' last positions, or the only value when
		// there is one span.
		last = lastArr.length > 1 ? (lastArr[0] > lastArr[1] ? lastArr[0] : lastArr[1]) : lastArr[0];

		int size = adapter.getDataList().size();
		int subFirst = first - mStartPosition;
		int subLast = last - mStartPosition;

		// findViewByPosition returns null for a position with no laid-out view, and isViewVisible
		// treats null as hidden, so the start also moves forward in that case.
		if (!isViewVisible(recyclerView.getLayoutManager().findViewByPosition(first))) {
			subFirst++;
		}
		// A last position at or past size + header count lies beyond the data items, so its
		// visibility is not checked.
		if (last < size + mStartPosition  && !isViewVisible(recyclerView.getLayoutManager().findViewByPosition(last))) {//最后显示的一个不需要显示就-1
			subLast--;
		}

		if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			// The row at first + 1 is also checked and can move the start forward once more.
			if (!isViewVisible(recyclerView.getLayoutManager().findViewByPosition(first + 1))) {
				subFirst++;
			}
			//后面的列的尾部没有显示全不需要曝光
			subLast = trimInvisibleTail(mStartPosition, first, last, size, subLast);
		}

		// Clamping keeps the range inside the data list: a negative start becomes 0 and an end
		// past the list becomes size - 1.
		if (subFirst < 0) {
			subFirst = 0;
		}

		if (subLast >= size) {
			subLast = size - 1;
		}
		Log.d(TAG,"first = " + subFirst + "  last = " + subLast);
		return new int[]{subFirst, subLast};
	}

	/**
	 * 从尾部向前，遇到显示的位置为止，每个未显示的位置使末尾减一
	 */
	private int trimInvisibleTail(int mStartPosition, int first, int last, int size, int subLast) {
		// Walks back from last - 1 one position at a time and lowers subLast once per hidden view.
		// Example with first 10, last 14, one header, size 20 and subLast 13: if the view at 13 is
		// hidden, subLast becomes 12 and last becomes 13; if the view at 12 is visible, 12 is
		// returned.
		int end = size + mStartPosition;
		// Caps last at the final data position so that the walk starts inside the data.
		if (last >= end) {
			last = end - 1;
		}
		while (true) {
			int position = last - 1;
			// Stops at the first visible view, at first, or once subLast turns negative, so the
			// loop always ends.
			if (position < first || subLast < 0 || isViewVisible(recyclerView.getLayoutManager().findViewByPosition(position))) {
				return subLast;
			}
			subLast--;
			last--;
		}
	}

	private void sendExposure(int[] range) {
		if (adapter == null) return;
		pendingRequest = createRequest();
		latestDataList = adapter.getDataList();
		if (paramsListener != null) {
			// applyParams receives extraParams itself, so whatever it puts in is sent here and on
			// later calls.
			LogHashMap<String, Object> params = extraParams;
			paramsListener.applyParams(params);
		}
		// Both multi-column types use the nested send and differ only in the last flag, which is
		// true for the single-page type.
		switch (uiType){
			case FEED_PAGE:
				exposureCache.sendDisplay(latestDataList, previousDataList, range, extraParams, pendingRequest, videoSendListener);
				break;
			case MULTIPLE_COLUMNS_PAGE:
				exposureCache.sendNestedDisplay(latestDataList, previousDataList, range, extraParams, pendingRequest, videoSendListener,false);
				break;
			case MULTIPLE_COLUMNS_SINGLE_PAGE:
				exposureCache.sendNestedDisplay(latestDataList, previousDataList, range, extraParams, pendingRequest, videoSendListener,true);
				break;
		}
	}

	/**
	 * Every call here passes null, so each call yields a new one-element array for a single first
	 * or last position.
	 */
	private int[] ensureArray(int[] value) {
		return value != null ? value : new int[1];
	}

	/**
	 * A view counts as visible when more than a third of its height shows: a 300 px row needs over
	 * 100 px, and exactly 100 px fails. A null view is always treated as hidden.
	 */
	private boolean isViewVisible(View subView) {
		if (subView == null) {
			return false;
		}
		if (horizontalMode) {
			return isViewHorizontallyVisible(subView);
		}
		float visibleHei = (float)subView.getHeight() / 3;
		// Example with height 300 and bound 1000: a top at 950 leaves 50 px, which is under 100,
		// so the view fails. A top at 880 leaves 120 px, and the view goes on to the local check.
		if (maxVisibleBottom > 0) {
			Rect rect = new Rect();
			if (!subView.getGlobalVisibleRect(rect)) {
				return false;
			}
			if (rect.top > maxVisibleBottom || (maxVisibleBottom - rect.top) < visibleHei) {
				return false;
			}
		}
		Rect rect = new Rect();
		subView.getLocalVisibleRect(rect);
		int h = rect.bottom - rect.top;
		return h > visibleHei;
	}

	/**
	 * Applies the same rule to width: a 240 px wide item needs more than 80 px visible.
	 */
	private boolean isViewHorizontallyVisible(View subView) {
		float visibleWid = (float) subView.getWidth() / 3;
		Rect rect = new Rect();
		subView.getLocalVisibleRect(rect);
		int w = rect.right - rect.left;
		return w > visibleWid;
	}

	private boolean isRecyclerViewNull(RecyclerView recyclerView) {
		if(recyclerView == null){
			Log.e(TAG,"libTDLog module TDExposureManager class register method RecyclerView is null");
			return true;
		}else{
			return false;
		}
	}

	private boolean isAdapterNull(ExposureAdapter adapter) {
		if(adapter == null){
			Log.e(TAG,"libTDLog module TDExposureManager class register method TDExposureAdapter is null");
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Both arguments must be non-null, otherwise nothing is stored and no listeners are added.
	 * Until a call succeeds, the RecyclerView paths log an error and report nothing. Each
	 * successful call adds another pair of listeners to the given RecyclerView.
	 */
	public void register(RecyclerView recyclerView,ExposureAdapter adapter){
		if(isRecyclerViewNull(recyclerView)) return ;
		if(isAdapterNull(adapter)) return ;
		this.recyclerView = recyclerView;
		this.adapter = adapter;
		addListeners();
	}

	/**
	 * 手动传递特定数据源列表上报
	 */
	public void exposeList(final int start,final List<ExposureItem> exposureItems) {
		if (exposureItems == null || exposureItems.size() == 0) {
			return;
		}
		if (paramsListener != null) {
			LogHashMap<String, Object> params = extraParams;
			paramsListener.applyParams(params);
		}
		exposureCache.sendDisplay(exposureItems, null, new int[]{0, exposureItems.size() - 1}, extraParams, null, videoSendListener);
	}

	/**
	 * 为了列表ListView而写的数据上报方案
	 */
	public void exposeListView(final ListView listView, final List<? extends ExposureItem> exposureItems, boolean refreshPage, boolean isInnerPage) {
		if (listView == null || exposureItems == null || exposureItems.size() == 0) {
			return;
		}
		if (refreshPage) {
			previousDataList.clear();
		}
		if (paramsListener != null) {
			LogHashMap<String, Object> params = extraParams;
			paramsListener.applyParams(params);
		}
		int[] range = computeListRange(listView, exposureItems);
		if (range[1] < range[0]) {
			return;
		}
		if (isInnerPage) {
			exposureCache.sendPairedDisplay(exposureItems, previousDataList, range, extraParams, videoSendListener);
			return;
		}
		exposureCache.sendDisplay(exposureItems, previousDataList, range, extraParams, null, videoSendListener);
	}


	/**
	 * 手动传递特定数据源列表区间上报
	 */
	public void exposeListViewRange(final ListView listView, final List<? extends ExposureItem> exposureItems, int start, int last, boolean refreshPage, boolean isInnerPage) {
		if (exposureItems == null || exposureItems.size() == 0) {
			return;
		}
		if (refreshPage) {
			previousDataList.clear();
		}
		if (paramsListener != null) {
			LogHashMap<String, Object> params = extraParams;
			paramsListener.applyParams(params);
		}
		int[] range = adjustListRange(listView,new int[]{start, last}, exposureItems);
		if (range[1] < range[0]) {
			return;
		}
		if(isInnerPage){
			exposureCache.sendPairedDisplay(exposureItems, previousDataList, range, extraParams, videoSendListener);
			return;
		}
		exposureCache.sendDisplay(exposureItems, previousDataList, range, extraParams, createRequest(), videoSendListener);
	}

	/**
	 * Turns ListView positions into list indices and writes them back into rangeVal. Example with
	 * one header, positions 5 to 9 and 20 items: indices 4 to 8. Child 0 is the row at 5 and child
	 * 4 is the row at 9, and each hidden edge row shrinks the range by one.
	 */
	private int[] adjustListRange(ListView listView, int[] rangeVal, List<? extends ExposureItem> exposureItems) {
		int first = rangeVal[0];
		int last = rangeVal[1];
		int mStartPosition = listView.getHeaderViewsCount();
		int size = exposureItems.size();
		int subFirst = first - mStartPosition;
		int subLast = last - mStartPosition;
		View firstView = listView.getChildAt(0);
		// getChildAt counts only on-screen children, starting from the first visible row, so when
		// first is the first visible position, last - first picks the row at last.
		View lastView = listView.getChildAt(last - first );

		if(!isViewVisible(firstView)){subFirst++;}
		if(last < size + mStartPosition  && !isViewVisible(lastView)){subLast--;}

		if (subFirst < 0) subFirst = 0;

		// A negative end becomes -1, so an empty list section reports nothing.
		if (subLast < 0) subLast = -1;
		if (subLast >= size) subLast = size - 1;
		Log.d(TAG,"sendVideoDisplay: listView start:" + subFirst +",last:" + subLast);
		// An inverted range becomes {0, -1}, which marks it empty.
		if(subLast < subFirst){
			return new int[]{0, -1};
		}

		rangeVal[0] = subFirst;
		rangeVal[1] = subLast;
		return rangeVal;
	}

	/**
	 * Measures the range the ListView currently shows.
	 */
	private int[] computeListRange(ListView listView, List<? extends ExposureItem> exposureItems) {
		return adjustListRange(listView, new int[]{listView.getFirstVisiblePosition(), listView.getLastVisiblePosition()}, exposureItems);
	}

	/**
	 * Consulted only when position 0 attaches with changed data; returning true cancels the
	 * delayed refresh.
	 */
	public interface SendGuard {
		boolean canSend();
	}
}
