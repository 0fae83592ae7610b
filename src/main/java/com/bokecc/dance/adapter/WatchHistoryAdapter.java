/*
 * Shows watch-history videos one per row, with title, thumbnail, optional watch date, a delete
 * button and, in edit mode, a select icon. The caller owns the list and the mode flags.
 * `showSelect` and `editMode` are read in `getView`, so changes show on the next bind. A delete
 * tap only reports the row position through `OnItemSelectListener`. Any removal or selection
 * change is left to the listener. `selectedModel` is set to each model as it is bound and reset by
 * `clearSelection`.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class WatchHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Controls whether the delete button is shown on each row.
     */
    private boolean showSelect;
    /**
     * Right margin of each row's item layout in dp, converted to pixels on every bind.
     */
    private int marginDp = 10;

    private ArrayList<TDVideoModel> videoList = new ArrayList<>();

    private OnItemSelectListener selectListener;
    private boolean editMode;

    private String keyword;

    /**
     * After binding, holds the most recently bound row's model, not a user choice.
     */
    TDVideoModel selectedModel = null;

    /**
     * Shared field reassigned on every `getView`, so it always refers to the row being bound.
     */
    WatchViewHolder holder = null;
    public WatchHistoryAdapter(ArrayList<TDVideoModel> mess, Context context, boolean showSelect) {
        this.videoList = mess;
        this.context = context;
        this.showSelect = showSelect;
    }

    public void setMarginDp(int marginDp){
        this.marginDp = marginDp;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void clearSelection(){
        selectedModel = null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (videoList != null) {
            return videoList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.videoList != null && this.videoList.size() > position) {
            return this.videoList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before any view work, so `position` must be within the list.
        TDVideoModel model = videoList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_watch_down, null);
            holder = new WatchViewHolder(convertView);
            convertView.setTag(holder);
        } else {

            holder = (WatchViewHolder) convertView.getTag();
        }
        if (showSelect) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind, so a recycled view reports its current position.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (selectListener != null) {
                    selectListener.onSelect(position);
                }
            }
        });
        holder.title.setText(TextFormatUtils.unescapeHtml(model.getTitle()));
        String thumb = model.getPic();
        if (!TextUtils.isEmpty(thumb)) {
            GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(thumb), holder.thumb,
                            R.drawable.defaut_pic, R.drawable.defaut_pic, 240, 135);
        } else {
            holder.thumb.setImageResource(R.drawable.defaut_pic);
        }
        // A non-empty `watchdate` shows the date views, but row 0 never shows `watchView`.
        if (!TextUtils.isEmpty(model.watchdate)) {
            holder.watchTime.setText(model.watchdate);
            showWatchViews(holder);
            if(position == 0){
                holder.watchView.setVisibility(View.GONE);
            }
        } else {
            hideWatchViews(holder);
        }

        // Hidden first, then shown again only in edit mode.
        hideSelectIcon(holder);
        if (position == 0) {
            holder.watchView.setVisibility(View.GONE);
        }
        if (editMode) {
            showSelectIcon(holder);
            // `selecttype` 1 shows the selected icon and 0 the unselected one. Any other value
            // leaves the image the recycled view already had.
            if (model.selecttype == 1) {
                holder.selectIcon.setImageResource(R.drawable.ic_watch_select);
            }else if(model.selecttype == 0){
                holder.selectIcon.setImageResource(R.drawable.ic_watch_n);
            }
        } else {
            hideSelectIcon(holder);
        }
        // The cast needs the item layout's parent to be a `RelativeLayout`. For example,
        // `marginDp` 10 becomes 10 dp in pixels on this device.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        layoutParams.rightMargin = CommonUtils.dpToPx(context, marginDp);
        holder.itemLayout.setLayoutParams(layoutParams);
        selectedModel = model;
        return convertView;
    }

    public void hideWatchViews(WatchViewHolder holder) {
        holder.watchView.setVisibility(View.GONE);
        holder.watchLine.setVisibility(View.GONE);
        holder.watchTime.setVisibility(View.GONE);
    }

    public void showWatchViews(WatchViewHolder holder) {
        holder.watchView.setVisibility(View.VISIBLE);
        holder.watchLine.setVisibility(View.VISIBLE);
        holder.watchTime.setVisibility(View.VISIBLE);
    }

    public void showSelectIcon(WatchViewHolder holder) {
        holder.selectIcon.setVisibility(View.VISIBLE);
    }

    public void hideSelectIcon(WatchViewHolder holder) {
        holder.selectIcon.setVisibility(View.GONE);
    }

    private static class WatchViewHolder {
        View watchView;
        View watchLine;

        TextView watchTime;
        ImageView selectIcon;

        ImageView thumb;

        TextView title;

        TextView deleteView;

        RelativeLayout itemLayout;

        public WatchViewHolder(View v) {
            watchView = v.findViewById(com.ixdatia.fitness.R.id.v_watch);
            watchLine = v.findViewById(com.ixdatia.fitness.R.id.v_watch_line);
            watchTime = (TextView) v.findViewById(com.ixdatia.fitness.R.id.tv_watch_time);
            selectIcon = (ImageView) v.findViewById(com.ixdatia.fitness.R.id.iv_watch_select);

            thumb = (ImageView) v.findViewById(com.ixdatia.fitness.R.id.ivImageView);
            title = (TextView) v.findViewById(com.ixdatia.fitness.R.id.tvtitle);
            itemLayout = (RelativeLayout) v.findViewById(R.id.layout_item);
            deleteView = (TextView) v.findViewById(R.id.tv_delete_fav);
        }
    }

    /**
     * Receives the list position of the row whose delete button was tapped.
     */
    public interface OnItemSelectListener {
        void onSelect(int position);
    }
}
