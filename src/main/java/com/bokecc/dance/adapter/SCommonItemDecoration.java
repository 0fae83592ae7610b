/*
 * Sets per-item spacing for a RecyclerView, choosing a SpacingConfig by the item's view type;
 * types with no config, and a null config array, get no offsets. For GridLayoutManager and
 * StaggeredGridLayoutManager it reads span index, span size, span count and orientation. Any other
 * layout manager is treated as one vertical column. An optional header at position 0 gets no
 * offsets and shifts later positions down by one. Neighbour positions and their types decide
 * whether the item is in a first or last row. Spacing across the scroll axis is split between
 * spans, and spacing along it is applied per row.
 */
package com.bokecc.dance.adapter;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 普通rv Item Decoration
 */

public class SCommonItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Keyed by adapter view type, so different item kinds in one list can get different spacing.
     */
    private SparseArray<SCommonItemDecoration.SpacingConfig> spacingConfigs;
    /**
     * When true, adapter position 0 is excluded from spacing and from the item count used for
     * neighbours.
     */
    private boolean hasHeader = false;
    public SCommonItemDecoration(SparseArray<SCommonItemDecoration.SpacingConfig> spacingConfigs) {
        this.spacingConfigs = spacingConfigs;
    }

    public SCommonItemDecoration(SparseArray<SCommonItemDecoration.SpacingConfig> spacingConfigs,
                                 boolean hasHeader) {
        this.spacingConfigs = spacingConfigs;
        this.hasHeader = hasHeader;
    }

    /**
     * Spacing values are in pixels; the two flags decide whether the outer edges get spacing as
     * well as the gaps between items.
     */
    public static class SpacingConfig {
        private int verticalSpacing;          // px
        private int horizontalSpacing;        // px
        private boolean includeVerticalEdge;  // 包含 top bottom
        private boolean includeHorizontalEdge;// 包含 left right

        /**
         * The constructor takes vertical spacing first, then horizontal, then the vertical-edge
         * flag, then the horizontal-edge flag.
         */
        public SpacingConfig(int verticalSpacing, int horizontalSpacing, boolean includeVerticalEdge, boolean includeHorizontalEdge) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.includeVerticalEdge = includeVerticalEdge;
            this.includeHorizontalEdge = includeHorizontalEdge;
        }

        public int getVerticalSpacing() {
            return verticalSpacing;
        }

        public int getHorizontalSpacing() {
            return horizontalSpacing;
        }

        public boolean isIncludeVerticalEdge() {
            return includeVerticalEdge;
        }

        public boolean isIncludeHorizontalEdge() {
            return includeHorizontalEdge;
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The type is read with the raw adapter position, before any header shift.
        int type = adapter.getItemViewType(position);
        if (spacingConfigs != null) {
            SCommonItemDecoration.SpacingConfig spacingConfig = spacingConfigs.get(type);
            //某个类型不包含margin
            if (spacingConfig == null)
                return;
            // The header gets no offsets; after the shift, the first item after the header counts
            // as position 0.
            if (hasHeader) {
                if (position == 0) {
                    return;
                }
                position = position - 1;
            }

            // These defaults apply to layout managers other than the two grids: one span of size
            // one, laid out vertically.
            int spanIndex = 0;
            int spanSize = 1;
            int spanCount = 1;
            int orientation = LinearLayoutManager.VERTICAL;
            if(parent.getLayoutManager() instanceof GridLayoutManager){
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                spanIndex = layoutParams.getSpanIndex();
                spanSize = layoutParams.getSpanSize();

                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                spanCount = layoutManager.getSpanCount();
                orientation = layoutManager.getOrientation();
            } else if(parent.getLayoutManager() instanceof StaggeredGridLayoutManager){
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                spanIndex = layoutParams.getSpanIndex();

                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
                spanCount = layoutManager.getSpanCount();

                // A full-span staggered item counts as covering every span, so its right-side
                // formulas see it reaching the last column.
                if(layoutParams.isFullSpan()){
                    spanSize = spanCount;
                }
                orientation = layoutManager.getOrientation();
            }
            // offset is added back to relative positions when the adapter is asked for a
            // neighbour's type.
            int itemCount = hasHeader ? adapter.getItemCount() - 1 : adapter.getItemCount();
            int offset = hasHeader ? 1 : 0;
            int top = -1, right = -1, left = -1, bottom = -1;
            // Traced with 3 spans and spacing of one span per item: position 4 at spanIndex 1 gets
            // left 3, right 5, top 4-(1+1)=2 (the last item of the row above) and bottom 4+(3-1)=6
            // (the first item of the next row), provided 6 is less than itemCount; an item is in a
            // first or last row when any such neighbour is missing or has a different view type.
            int topPosition = -1, rightPosition = -1, leftPosition = -1, bottomPosition = -1;

            /** 获取相对关系 */

            //左相对关系
            leftPosition = position > 0 ? position - 1 : -1;

            //右相对关系
            rightPosition = position < itemCount - 1 ? position + 1 : -1;

            //上相对关系
            topPosition = position > spanIndex
                    ? (position - (spanIndex + 1)) : -1;

            //下相对关系
            bottomPosition = position < (itemCount - (spanCount - spanIndex))
                    ? position + (spanCount - spanIndex) : -1;

            //第一行的topPadding 不需要
            boolean isFirstRow = position == 0 || leftPosition == -1 || type != adapter.getItemViewType(leftPosition + offset)
                    || topPosition == -1 || type != adapter.getItemViewType(topPosition + offset);
            //最后一行的底部Padding不需要
            boolean isLastRow = position == itemCount - 1 || rightPosition == -1 || type != adapter.getItemViewType(rightPosition + offset)
                    || bottomPosition == -1 || type != adapter.getItemViewType(bottomPosition + offset);

            //如果是垂直
            if (orientation == LinearLayoutManager.VERTICAL) {
                // With horizontal spacing 30 and 3 single-span columns, edges included gives
                // left/right of 30/10, 20/20 and 10/30, so every gap and edge is 30. Edges
                // excluded gives 0/20, 10/10 and 20/0. Integer division truncates, so spacing 10
                // over 3 spans gives 10*2/3 = 6.
                if (spacingConfig.isIncludeHorizontalEdge()) {
                    //左间距  上右下同理
                    left = spacingConfig.getHorizontalSpacing() * (spanCount - spanIndex * 1) / spanCount;
                    //右间距
                    right = spacingConfig.getHorizontalSpacing() * ((spanIndex + (spanSize - 1)) + 1) / spanCount;
                } else {
                    //左间距  右间距与之对应
                    left = spacingConfig.getHorizontalSpacing()
                            * spanIndex / spanCount;
                    //右间距
                    right = spacingConfig.getHorizontalSpacing()
                            * (spanCount - (spanIndex + (spanSize - 1)) - 1) / spanCount;
                }
                // Top spacing goes only on a first row, and only when vertical edges are included.
                // Every row gets bottom spacing except a last row when vertical edges are
                // excluded, so each row gap equals one vertical spacing.
                top = isFirstRow && spacingConfig.isIncludeVerticalEdge() ? spacingConfig.getVerticalSpacing() : 0;
                bottom = isLastRow
                        && !spacingConfig.isIncludeVerticalEdge() ? 0 : spacingConfig.getVerticalSpacing();

            } else {
                // For horizontal scrolling the same split is applied on the vertical axis, with
                // spans stacked top to bottom.
                if (spacingConfig.isIncludeVerticalEdge()) {
                    top = spacingConfig.getVerticalSpacing()
                            * (spanCount - spanIndex*1)     / spanCount;
                    bottom = spacingConfig.getVerticalSpacing()
                            * ((spanIndex + (spanSize - 1)) + 1) / spanCount;
                } else {
                    top = spacingConfig.getVerticalSpacing()
                            * (spanIndex) / spanCount;
                    bottom = spacingConfig.getVerticalSpacing()
                            * (spanCount - (spanIndex + (spanSize - 1)) - 1) / spanCount;
                }
                // Left and right follow the first-row and last-row rule here, using the horizontal
                // spacing and the horizontal-edge flag.
                left = isFirstRow && spacingConfig.isIncludeHorizontalEdge() ? spacingConfig.getHorizontalSpacing() : 0;
                right = isLastRow
                        && !spacingConfig.isIncludeHorizontalEdge() ? 0 : spacingConfig.getHorizontalSpacing();
            }

            // Sets all four offsets at once; an item of a type without a config returns earlier
            // and keeps its offsets as they are.
            outRect.set(left, top, right, bottom);
        }
    }
}
