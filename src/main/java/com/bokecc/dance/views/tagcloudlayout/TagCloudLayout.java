package com.bokecc.dance.views.tagcloudlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays out the views of a BaseAdapter as tags, left to right, wrapping into new lines, at most
 * maxLinesCount lines (the rest are not shown). A tap on a tag reports its position; after each
 * measure the line change listener hears how many lines all tags would need and the width left
 * free in the last shown line.
 */
public class TagCloudLayout extends ViewGroup {
    public interface TagClickListener {
        void onItemClick(int position);
    }

    public interface LineChangeListener {
        void onLineChange(int lineCount, int freeWidth);
    }

    private final int tagSpacing;
    private final int lineSpacing;
    private BaseAdapter adapter;
    private TagClickListener itemClickListener;
    private LineChangeListener lineChangeListener;
    private int maxLinesCount = Integer.MAX_VALUE;
    private int noLimitLineCount;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindViews();
        }

        @Override
        public void onInvalidated() {
            bindViews();
        }
    };

    public TagCloudLayout(Context context) {
        this(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        tagSpacing = (int) (8 * density);
        lineSpacing = (int) (8 * density);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindViews();
    }

    public void setItemClickListener(TagClickListener listener) {
        itemClickListener = listener;
    }

    public void setLineChangeListener(LineChangeListener listener) {
        lineChangeListener = listener;
    }

    public void setMaxLinesCount(int maxLinesCount) {
        this.maxLinesCount = maxLinesCount;
        requestLayout();
    }

    public int getMaxLinesCount() {
        return maxLinesCount;
    }

    /** The lines all tags took at the last measure, before the line cap. */
    public int getNoLimitLineCount() {
        return noLimitLineCount;
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public void clearTags() {
        removeAllViews();
    }

    /** Drops the tags and the adapter. */
    public void reset() {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
        }
        removeAllViews();
    }

    private void bindViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, null, this);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int freeWidth = available;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (lines == 0 || x + w > available) {
                lines++;
                height += lineHeight;
                if (lines <= maxLinesCount) {
                    height += lines > 1 ? lineSpacing : 0;
                }
                x = 0;
                lineHeight = 0;
            }
            x += w + tagSpacing;
            if (lines <= maxLinesCount) {
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
                freeWidth = available - x + tagSpacing;
            }
        }
        if (lines > 0) {
            height += lineHeight;
        }
        noLimitLineCount = lines;
        if (lineChangeListener != null) {
            lineChangeListener.onLineChange(lines, Math.max(freeWidth, 0));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int line = 0;
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (line == 0 || x + w > available) {
                line++;
                if (line > 1) {
                    y += lineHeight + lineSpacing;
                }
                x = 0;
                lineHeight = 0;
            }
            if (line > maxLinesCount) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + tagSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
