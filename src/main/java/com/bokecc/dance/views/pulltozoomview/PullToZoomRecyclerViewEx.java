package com.bokecc.dance.views.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * PullToZoomBase over a RecyclerView. The layout gives the zoom view and the header view as the
 * first and second child of this view; both go into one header frame that becomes the adapter's
 * first header row (type 0). Pulling the list down makes the frame taller and scales the zoom
 * image (setIv_zoom) up with it.
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {
    private final FrameLayout headerContainer;
    private int headerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int headerHeight;
    private ImageView ivZoom;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setId(View.generateViewId());
        return recyclerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout, after the list added in the constructor: zoom view, then header view.
        View zoom = getChildCount() > 1 ? getChildAt(1) : null;
        View header = getChildCount() > 2 ? getChildAt(2) : null;
        if (zoom != null) {
            removeView(zoom);
            zoomView = zoom;
            headerContainer.addView(zoom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (header != null) {
            removeView(header);
            headerView = header;
            headerContainer.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** The picture that grows while the list is pulled. */
    public void setIv_zoom(ImageView ivZoom) {
        this.ivZoom = ivZoom;
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        setHeaderSize(layoutParams.width, layoutParams.height);
    }

    public void setHeaderSize(int width, int height) {
        headerWidth = width;
        headerHeight = height;
        // once the frame sits in the list's row, its parent's kind of params is kept
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    /** Puts the layout manager and the adapter on the list, with the header frame as its first header row. */
    public void setAdapterWithLayout(RecyclerViewHeaderAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        rootView.setLayoutManager(layoutManager);
        adapter.addHeader(new RecyclerViewHeaderAdapter.HeaderHolder<RecyclerView.ViewHolder>(0, new RecyclerView.ViewHolder(headerContainer) {
        }));
        rootView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullStart() {
        RecyclerView.LayoutManager lm = rootView.getLayoutManager();
        if (lm == null || lm.getItemCount() == 0) {
            return true;
        }
        int first;
        if (lm instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) lm).findFirstCompletelyVisibleItemPositions(null);
            first = positions.length > 0 ? positions[0] : -1;
        } else {
            first = rootView.canScrollVertically(-1) ? -1 : 0;
        }
        return first == 0;
    }

    @Override
    protected void pullHeaderToZoom(int offset) {
        if (headerHeight <= 0) {
            headerHeight = headerContainer.getHeight();
        }
        if (headerHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(headerWidth, headerHeight);
        }
        lp.height = headerHeight + offset;
        headerContainer.setLayoutParams(lp);
        if (ivZoom != null) {
            float scale = (headerHeight + offset) / (float) headerHeight;
            ivZoom.setPivotY(0);
            ivZoom.setScaleX(scale);
            ivZoom.setScaleY(scale);
        }
    }
}
