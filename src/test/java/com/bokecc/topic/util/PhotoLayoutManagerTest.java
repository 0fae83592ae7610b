package com.bokecc.topic.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A photo grid scrolled part way down stays where the user left it when it is laid out again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoLayoutManagerTest {

    @Test
    public void aScrolledGridKeepsItsRowsOnTheNextLayout() {
        Context context = RuntimeEnvironment.getApplication();
        final int item = context.getResources().getDimensionPixelSize(R.dimen.photo_item_width);
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new PhotoLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item));
                return new RecyclerView.ViewHolder(v) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        layout(grid, item);
        grid.scrollBy(0, item * 3 + item / 2); // three and a half rows down
        View shown = grid.getChildAt(0);
        int top = shown.getTop();
        int position = grid.getChildAdapterPosition(shown);

        grid.requestLayout();
        layout(grid, item);

        View again = grid.getLayoutManager().findViewByPosition(position);
        assertEquals(top, again.getTop());
        assertEquals(top, grid.getLayoutManager().findViewByPosition(position + 1).getTop());
    }

    private static void layout(RecyclerView grid, int item) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(item * 4, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(item * 2, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, item * 4, item * 2);
    }
}
