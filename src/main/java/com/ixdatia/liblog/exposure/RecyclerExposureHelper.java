/*
 * Works out which data positions of a RecyclerView became visible since the previous call.
 * getExposurePositions reads the first and last visible layout positions, subtracts a header
 * count, and trims edge items showing a third of their height or less. It then returns only the
 * indices that were not in the range stored by the previous call. Each successful call replaces
 * the stored range, so one instance tracks one list.
 */
package com.ixdatia.liblog.exposure;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public class RecyclerExposureHelper {
    /**
     * Inclusive range of data indices found visible by the last successful call; the next call
     * removes these from its result.
     */
    private ArrayList<Integer> mExposedPositions = new ArrayList<Integer>();
    public RecyclerExposureHelper() {
        mExposedPositions.clear();
    }

    /**
     * 获取新曝光的区域
     */
    public ArrayList<Integer> getExposurePositions(RecyclerView recyclerView, int mStartPosition, int lastId) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null) {
            return null;
        }

        int first, last;
        int[] firstArr, lastArr;
        int spanCount = -1;
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            firstArr = new int[spanCount];
            lastArr = new int[spanCount];
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstArr);
            ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastArr);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            firstArr = new int[1];
            lastArr = new int[1];
            firstArr[0] = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            lastArr[0] = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        } else {
            Log.e("ExposureViewHelper"," RecyclerView LayoutManager is illegal");
            return null;
        }

        if (firstArr.length > 1) {
            first = firstArr[0] > firstArr[1] ? firstArr[1] : firstArr[0];
            if (spanCount == 1) {  // 在单行就用左边的值
                first = firstArr[0];
            }
        } else {
            first = firstArr[0];
        }

        last = lastArr.length > 1 ? (lastArr[0] > lastArr[1] ? lastArr[0] : lastArr[1]) : lastArr[0];

        // Here size counts data items only, so size + mStartPosition equals the adapter's item
        // count.
        int size = recyclerView.getAdapter().getItemCount() - mStartPosition;
        int subFirst = first - mStartPosition;
        int subLast = last - mStartPosition;

        if (!isItemVisible(recyclerView.getLayoutManager().findViewByPosition(first), lastId)) {
            subFirst++;
        }
        if (last < size + mStartPosition  && !isItemVisible(recyclerView.getLayoutManager().findViewByPosition(last), lastId)) {//最后显示的一个不需要显示就-1
            subLast--;
        }

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            if (!isItemVisible(recyclerView.getLayoutManager().findViewByPosition(first + 1), lastId)) {
                subFirst++;
            }
            //后面的列的尾部没有显示全不需要曝光
            subLast = trimInvisibleTail(recyclerView.getLayoutManager(), mStartPosition, first, last, size, subLast, lastId);
        }

        if (subFirst < 0) {
            subFirst = 0;
        }

        if (subLast >= size) {
            subLast = size - 1;
        }
        Log.d("ExposureViewHelper","first = " + subFirst + "  last = " + subLast);

        ArrayList<Integer> mAllExposedPositions = new ArrayList<Integer>();
        // An inverted range after trimming leaves both lists empty, so nothing is returned and the
        // stored range is cleared.
        for (int i = subFirst; i <= subLast; i++) {
            mAllExposedPositions.add(i);
        }

        mAllExposedPositions.removeAll(mExposedPositions);
        mExposedPositions.clear();
        for (int i = subFirst; i <= subLast; i++) {
            mExposedPositions.add(i);
        }

        return mAllExposedPositions;
    }

    /**
     * 从尾部向前，遇到显示的位置为止，每个未显示的位置使末尾减一
     */
    private int trimInvisibleTail(RecyclerView.LayoutManager layoutManager, int mStartPosition, int first, int last, int size, int subLast, int id) {
        int end = size + mStartPosition;
        if (last >= end) {
            last = end - 1;
        }
        while (true) {
            int position = last - 1;
            if (position < first || subLast < 0 || isItemVisible(layoutManager.findViewByPosition(position), id)) {
                return subLast;
            }
            subLast--;
            last--;
        }
    }

    /**
     * With an id above -1, the named child must exist and its global on-screen height must exceed
     * a third of its own height. Otherwise the item view's local visible height is compared the
     * same way. Example: a 150 px child needs more than 50 px shown.
     */
    private boolean isItemVisible(View view, int id) {
        boolean isVisible = true;
        if (view == null) {
            isVisible = false;
            return isVisible;
        }
        if (id > - 1) {
            View subView = view.findViewById(id);
            if (subView == null) {
                isVisible = false;
                return isVisible;
            }
            float visibleHei;
            visibleHei = (float)subView.getHeight() / 3;
            Rect rect = new Rect();
            if (!subView.getGlobalVisibleRect(rect)) {
                isVisible = false;
                return isVisible;
            }
            int h = rect.bottom - rect.top;
            if (h <= visibleHei) {
                isVisible = false;
            }

        }  else {
            float visibleHei;
            visibleHei = (float)view.getHeight() / 3;
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            int h = rect.bottom - rect.top;
            if (h <= visibleHei) {
                isVisible = false;
            }
        }
        return isVisible;
    }

}
