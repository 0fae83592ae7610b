/*
 * Shows one page of gifts in a grid and tracks which gift is selected. The adapter holds the full
 * gift list and shows only the slice given by page and pageSize, turning each grid position into
 * an absolute list index. Each cell shows the gift's name, price or count, icon, label and
 * continuous marker. Tapping a cell clears every selection in the list, marks that gift, refreshes
 * the grid and reports its absolute index to the listener.
 */
package com.bokecc.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.dance.R;
import com.bokecc.live.LiveConfig;
import com.bokecc.live.dialog.GiftDescDialog;
import com.ixdatia.datasdk.model.GiftModel;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

    private List<GiftModel> gifts;
    private Context context;
    private LayoutInflater inflater;
    private GiftSelectListener listener;
    /**
     * page is zero-based; the page starts at absolute index page * pageSize.
     */
    private int page, pageSize;

    public GiftGridAdapter(Context context, List<GiftModel> gifts, int page, int pageSize) {
        this.context = context;
        this.gifts = gifts;
        this.inflater = LayoutInflater.from(context);
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Example: with 10 gifts and pageSize 8, page 0 gets 8 cells, and page 1 gets 10 - 8 = 2
        // because 10 <= 16.
        if (gifts.size() <= (page + 1) * pageSize) {
            return gifts.size() - page * pageSize;
        } else {
            return pageSize;
        }
    }

    @Override
    public Object getItem(int position) {
        // position is relative to the page, so the page offset is added to reach the full list.
        return gifts.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        // Recycled cells reuse the holder stored in their tag, so findViewById runs only once per
        // cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_live_present_gridview, parent, false);
            holder = new GiftViewHolder();
            holder.labelView = (TextView) convertView.findViewById(com.ixdatia.fitness.R.id.tv_label);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_present_name);
            holder.iconView = (ImageView) convertView.findViewById(com.ixdatia.fitness.R.id.iv_present_img);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_present_root);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_present_money);
            holder.unitView = (TextView) convertView.findViewById(R.id.tv_present_unit);
            holder.continuousIcon = (ImageView) convertView.findViewById(R.id.iv_gift_continu);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        final int index = position + page * pageSize;
        final GiftModel gift = gifts.get(index);

        // The continuous marker shows only when getBat() equals "1"; the string comparison also
        // handles null.
        if ("1".equals(gift.getBat())) {
            holder.continuousIcon.setVisibility(View.VISIBLE);
        } else {
            holder.continuousIcon.setVisibility(View.GONE);
        }

        holder.nameView.setText(gift.getName());
        // A non-empty count shows as "x" followed by the count, for example "x3", and hides the
        // unit; otherwise the gold price and its unit are shown.
        if (!TextUtils.isEmpty(gift.getNum())) {
            holder.moneyView.setText("x" + gift.getNum());
            holder.unitView.setVisibility(View.GONE);
        } else {
            holder.moneyView.setText(gift.getGold());
            holder.unitView.setText(gift.getUnit());
            holder.unitView.setVisibility(View.VISIBLE);
        }
        GlideUtils.displayUrl(gift.getPng(), holder.iconView);
        // Selected cells get a partly transparent white background and the rest get a fully
        // transparent one, so a recycled cell never keeps an old highlight.
        if (gift.isSelect()) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#26ffffff"));
        } else {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        if (!TextUtils.isEmpty(gift.getLabel())) {
            holder.labelView.setText(gift.getLabel());
            holder.labelView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(gift.getLabel_color())) {
                // Color.parseColor throws on a string it cannot parse; the error is caught and the
                // label's background is left unchanged.
                try {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(100f);
                    gd.setColor(Color.parseColor(gift.getLabel_color()));
                    holder.labelView.setBackground(gd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the gift that is already selected does nothing and does not notify the
                // listener again.
                if (gift.isSelect()) {
                    return;
                }
                // The red packet description dialog appears once, on the first tap, and the stored
                // flag keeps it from showing again.
                if (gift.isRedPacket() && !LiveConfig.isRedPacketPrompt()) {
                    new GiftDescDialog(context, gift).show();
                    LiveConfig.setRedPacketPrompt(true);
                }
                // Clears every gift in the list, not only the ones on this page, before the tapped
                // gift is marked.
                clearSelection();
                gift.setSelect(true);
                notifyDataSetChanged();
                if (listener != null) {
                    // Passes the absolute index into the full list, not the grid position.
                    listener.onGiftSelected(index, v);
                }
            }
        });
        return convertView;
    }

    public void setOnGiftSelectListener(GiftSelectListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        for (int i = 0; i < gifts.size(); i++) {
            gifts.get(i).setSelect(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Selects index 0 of the full list, which is the first cell of page 0.
     */
    public void selectFirst() {
        clearSelection();
        if (gifts != null && gifts.size() > 0) {
            gifts.get(0).setSelect(true);
        }
        notifyDataSetChanged();
    }

    class GiftViewHolder {
        TextView labelView;
        public TextView nameView;
        public ImageView iconView;
        public LinearLayout rootLayout;
        public TextView moneyView;
        public TextView unitView;
        private ImageView continuousIcon;
    }

    /**
     * pos is an index into the full gift list; location is the tapped cell view.
     */
    public interface GiftSelectListener {
        void onGiftSelected(int pos, View location);
    }


}
