/*
 * Shows a list of message categories in a RecyclerView, with an optional header view at position
 * 0. Each row shows a title, an optional subtitle, an unread count or a red dot, an avatar, and a
 * divider that is hidden on the last row. Tapping a row logs a stat event and opens a screen
 * chosen by the entry's type. It then subtracts that entry's unread count from the badge total
 * stored in AppPrefs, sets the count to zero and redraws the list. When a header is set, every
 * data index is shifted by one, and getDataPosition and getItemCount both account for that shift.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.badger.OppoBadger;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.MessageModel;

import java.util.ArrayList;

public class NewMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "NewMessageAdapter";

    private Activity activity;

    /**
     * The caller's list is kept by reference, not copied, and the click handler writes msg_count
     * back into its elements.
     */
    private ArrayList<MessageModel> messages;

    /**
     * When non-null, this view takes adapter position 0 and pushes each message down one position.
     */
    private View headerView;

    public NewMessageAdapter(Activity activity, ArrayList<MessageModel> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Announces a single insertion at the top, which matches getItemCount growing by one when
        // a header appears.
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header and 1 is a message row; only position 0 can be the header.
        if (headerView != null && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (headerView != null && viewType == 0) {
            // The stored header view itself becomes the holder's itemView, and Holder skips its
            // view lookups for it.
            return new Holder(headerView);
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_new_message_item, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows have no bound data, so binding stops before any Holder field is read; the
        // header Holder's fields stay null.
        if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
            return;
        }

        // Subtracts the header offset: with a header, layout position 3 maps to messages index 2.
        final int viewPosition = getDataPosition(viewHolder);
        final MessageModel model = messages.get(viewPosition);
        if (viewHolder instanceof Holder) {
            Holder holder = (Holder) viewHolder;
            holder.titleView.setText(model.name);
            if (TextUtils.isEmpty(model.subtitle)) {
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setText(model.subtitle);
                holder.subtitleView.setVisibility(View.VISIBLE);
            }

            // A count of 7 shows "7" and 150 shows "99+". Type 4 ignores the number and shows only
            // the dot.
            if (model.msg_count != 0) {
                // 花朵是小红点
                if (model.type == 4) {
                    holder.newCountView.setVisibility(View.GONE);
                    holder.newDotView.setVisibility(View.VISIBLE);
                } else {
                    holder.newCountView.setVisibility(View.VISIBLE);
                    holder.newDotView.setVisibility(View.GONE);
                    if (model.msg_count > 99) {
                        holder.newCountView.setText("99+");
                    } else {
                        holder.newCountView.setText("" + model.msg_count);
                    }
                }
            } else {
                holder.newDotView.setVisibility(View.GONE);
                holder.newCountView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.pic)) {
                GlideUtils.displayUrl(TextFormatUtils.addApiHost(model.pic), holder.picView);
            } else {
                GlideUtils.displayResource(R.drawable.default_round_head, holder.picView);
            }

            // 最后一个消失分割线
            if (viewPosition == messages.size() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on every bind and captures this row's model, so a click
            // acts on the entry bound last.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    switch (model.type) {
                        case 1:
                            StatUtils.countEvent(activity, "Xiaoxi_Tangxiaodou");
                            IntentUtils.openIxdaTiaOfficial(activity);
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(model.path)) {
                                StatUtils.countEvent(activity, "Xiaoxi_Daren");
                                IntentUtils.openWebView(activity, model.path);
                            }
                            break;
                        case 3:
                            StatUtils.countEvent(activity, "Xiaoxi_Team");
                            IntentUtils.openTeamMsgList(activity);
                            DeviceInfo.initialized = false;
                            break;
                        case 4:
                            StatUtils.countEvent(activity, "Xiaoxi_Flower");
                            IntentUtils.openMessageTeam(activity, 3);
                            break;
                        case 5:
                            StatUtils.countEvent(activity, "Xiaoxi_Live");
                            IntentUtils.openLiveMessage(activity);
                            break;
                        default:
                            break;
                    }

                    // Order matters: the badge is reduced by the old count before msg_count is
                    // cleared. Clearing it first would subtract 0.
                    refreshBadgeCount(model.msg_count);
                    model.msg_count = 0;
                    // A full refresh rebinds this row with a zero count, which hides both the
                    // number and the dot.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Uses the layout position, not the adapter position, and removes one slot when a header is
     * present.
     */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        if (headerView != null) {
            return position - 1;
        } else {
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // With a header the count is messages.size() + 1, for example 5 messages give 6 items.
        return (headerView == null) ? (messages != null ? messages.size() : 1) :
                (messages != null ? messages.size() + 1 : 1);
    }

    /**
     * Holder serves both rows and the header. For the header view its fields are never assigned.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public TextView newCountView;
        public TextView newDotView;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView picView;
        public View bottomLine;

        public Holder(View itemView) {
            super(itemView);
            if (itemView == headerView) {

            } else {
                newCountView = (TextView) itemView.findViewById(R.id.tv_message_new);
                newDotView = (TextView) itemView.findViewById(R.id.tv_message_new_red);
                titleView = (TextView) itemView.findViewById(R.id.tv_message_title);
                subtitleView = (TextView) itemView.findViewById(R.id.tv_message_subtitle);
                picView = (ImageView) itemView.findViewById(R.id.iv_message_pic);
                bottomLine = itemView.findViewById(R.id.v_line_bottom);
            }
        }
    }


    /**
     * 刷新角标
     */
    private void refreshBadgeCount(int num) {
        // The stored total is reduced by num and floored at zero. For example, 10 and 3 give 7,
        // while 2 and 5 give 0.
        int total = AppPrefs.getMessageNum(this.activity);
        AppLogger.info(TAG, "更新角标数字 refreshTotalNum total：" + total + " -- num : " + num);
        int total1 = 0;
        if (total > num) {
            total1 = total - num;
        }
        AppPrefs.setMessageNum(this.activity, total1);
        AppLogger.info(TAG, "更新角标数字：" + total1);
        // Passes the same clamped total to OppoBadger.applyBadgeCount after saving it in prefs.
        OppoBadger.applyBadgeCount(this.activity, total1);
    }
}
