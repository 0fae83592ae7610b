package com.bokecc.basic;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list replaced by a shorter one: what the adapter notifies adds up to the rows it now has. */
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
}
