package com.bokecc.basic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list replaced by a shorter one: what the adapter notifies adds up to the rows it now has. A row
 * prepended: the rows already shown report their new index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseAdapterRVTest {

    @Test
    public void replacingTenRowsWithFiveNotifiesFiveRows() {
        final BaseAdapterRV<Integer> adapter = new BaseAdapterRV<Integer>(RuntimeEnvironment.getApplication()) {
            @Override
            public BaseHolderRV<Integer> createItemHolder(Context context, ViewGroup parent, int viewType) {
                return null;
            }
        };
        List<Integer> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) ten.add(i);
        adapter.appendItems(ten);
        final int[] rows = {adapter.getItemCount()}; // the rows a list view knows of, from the notices alone
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { rows[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
        });

        adapter.replaceItems(Arrays.asList(0, 1, 2, 3, 4));

        assertEquals(5, adapter.getItemCount());
        assertEquals(5, rows[0]);
    }

    @Test
    public void rowsShownBeforeAPrependReportTheirNewIndex() {
        Context context = RuntimeEnvironment.getApplication();
        final BaseAdapterRV<Integer> adapter = new BaseAdapterRV<Integer>(context) {
            @Override
            public BaseHolderRV<Integer> createItemHolder(Context context, ViewGroup parent, int viewType) {
                return new BaseHolderRV<Integer>(context, parent, this, 0, android.R.layout.simple_list_item_1) {
                    @Override protected void bindData(Integer item, int position) { }
                    @Override public void initViews(View view) { }
                };
            }
        };
        adapter.appendItems(Arrays.asList(10, 11, 12));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        layout(list);

        adapter.prependItem(9);
        layout(list);

        BaseHolderRV<?> row = (BaseHolderRV<?>) list.findViewHolderForAdapterPosition(1);
        assertEquals(Integer.valueOf(10), row.item);
        assertEquals(1, row.position);
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
