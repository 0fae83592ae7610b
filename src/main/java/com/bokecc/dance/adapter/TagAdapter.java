/*
 * Lists tag categories, each row a title above a nested four-column grid of its sub-tags. Each row
 * gets its own TagItemAdapter and grid layout manager once, in initViews. Binding only renames the
 * title and swaps the sub-tag list. One spacing decoration, built in the constructor, is shared by
 * every nested grid.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.BaseAdapterRV;
import com.bokecc.basic.BaseHolderRV;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.TagList;

public class TagAdapter extends BaseAdapterRV<TagList> {
    private Activity activity;

    @Override
    public BaseHolderRV<TagList> createItemHolder(Context context, ViewGroup parent, int viewType) {
        return new TagHolder(context, parent, TagAdapter.this, viewType);
    }

    public TagAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        // Converts 8dp to pixels for this activity's density. It has to be set here because
        // holders attach the decoration when they are created.
        spaceDecoration = new SpaceItemDecoration(CommonUtils.dpToPx(this.activity, 8.0F));
    }


    private class TagHolder extends BaseHolderRV<TagList> {

        public TextView titleView;
        public RecyclerView listView;
        TagItemAdapter itemAdapter;
        private final String tagName = TagHolder.class.getSimpleName();

        public TagHolder(Context context, ViewGroup parent, BaseAdapterRV<TagList> adapter, int viewType) {
            super(context, parent, adapter, viewType, R.layout.item_tag);

        }

        @Override
        public void initViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tvTagTitle);
            listView = (RecyclerView) view.findViewById(com.ixdatia.fitness.R.id.rcv_item_category);
            // Built once per holder, so a recycled row keeps its grid and adapter and only the
            // data changes.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
            listView.setLayoutManager(layoutManager);
            listView.addItemDecoration(spaceDecoration);
            itemAdapter = new TagItemAdapter(activity);
            listView.setAdapter(itemAdapter);
        }

        @Override
        protected void bindData(TagList bean, int position) {
            titleView.setText(bean.name);
            // Passes the category's sub-tags to the nested adapter on every bind, so a recycled
            // row shows the new category's items.
            itemAdapter.replaceItems(bean.subTags);
        }
    }

    /**
     * Final and assigned only in the constructor. The one instance is added to every nested grid.
     */
    private final SpaceItemDecoration spaceDecoration;

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Sets only the bottom offset, so rows of the grid get vertical gaps and columns get
            // no extra horizontal gap.
            outRect.bottom = space;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
