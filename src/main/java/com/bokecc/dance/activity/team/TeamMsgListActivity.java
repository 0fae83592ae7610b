/*
 * Shows a paged, pull-to-refresh list of team messages and lets a team admin agree to or refuse
 * join requests. The activity fills in the hooks that BaseListActivity declares: title bar,
 * layout, empty view, list view and page request. It relies on that class's inherited items, page,
 * nextPageKey, listView, adapter and emptyView fields. In MessageAdapter, an admin row with status
 * "0" shows an action button; tapping it sets isPadding on the item, which reveals the agree and
 * refuse buttons on the next redraw. Either button sends the new status to the server, and on
 * success the item is updated in place and redrawn with its final label.
 */
package com.bokecc.dance.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.BaseListActivity;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.fitness.R;

import io.reactivex.Observable;

import java.util.List;

public class TeamMsgListActivity extends BaseListActivity<TeamInfo> {

    private TextView backView;
    private ImageView backIcon;
    private TextView titleView;
    private String tag4 = "TeamMsgListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The title bar has two back controls; only the text one is shown and wired to finish, and the
     * icon one is hidden.
     */
    @Override
    protected void initTitleBar() {
        backView = (TextView) findViewById(R.id.tv_back);
        backIcon = (ImageView) findViewById(R.id.ivback);
        titleView = (TextView) findViewById(butterknife.R.id.title);
        titleView.setText("舞队消息");
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return com.bokecc.dance.R.layout.activity_team_messagelist;
    }

    @Override
    protected void initEmptyView() {
        // Inflating against listView with attachToRoot false gives the view proper layout params
        // without adding it to the list; the base class is left to decide where emptyView goes.
        View view = getLayoutInflater().inflate(com.bokecc.dance.R.layout.empty_team_message_view, listView, false);
        emptyView = view;
    }

    @Override
    protected void initListView() {
        listView = (PullToRefreshListView) findViewById(com.bokecc.dance.R.id.listView);
        // The adapter reads the activity's inherited items list directly, so it needs no data of
        // its own.
        adapter = new MessageAdapter(this);
    }

    @Override
    protected Observable<BaseModel<List<TeamInfo>>> getPageRequest() {
        // page and nextPageKey are the inherited paging state, sent unchanged with each list
        // request.
        return ApiRequestHelper.getBasicService2().getTeamMessageList(page, nextPageKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Instance state is not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Renders the inherited items. Rows are reused through the view's tag, so every branch of
     * getView must reset each view it may have changed on an earlier item.
     */
    class MessageAdapter extends BaseAdapter {

        protected Context context;

        /**
         * These are final Strings set from literals, which makes them compile-time constants; only
         * that lets them serve as case labels in the switch on status below.
         */
        private final String pendingStatus = "0";
        private final String agreedStatus = "1";
        private final String refusedStatus = "2";

        public MessageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            final TeamInfo info = items.get(position);
            String status = info.status;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(com.bokecc.dance.R.layout.item_dancefeedback, parent, false);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            if (!TextUtils.isEmpty(info.name)) {
                holder.nameView.setText(info.name);
            } else {
                holder.nameView.setText("");
            }
            // The default head is set first so a recycled row never keeps the previous item's
            // avatar when this item has none.
            holder.avatarView.setImageResource(com.bokecc.dance.R.drawable.default_round_head);
            if (!TextUtils.isEmpty(info.avatar)) {
                GlideUtils.displayUrlSizedRoundOriginal(TextFormatUtils.addApiHost(info.avatar), holder.avatarView,
                        com.bokecc.dance.R.drawable.default_round_head, com.bokecc.dance.R.drawable.default_round_head);
            }
            // Only rows with is_admin "1" get the join-request text and the agree or refuse
            // controls; every other row takes the plain branch below.
            if ("1".equals(info.is_admin)) {
                holder.contentView.setText("申请加入" + info.team_name);
                // A status other than "0", "1" or "2" falls into default and leaves the button and
                // status label as the recycled row had them.
                switch (status) {
                    case pendingStatus:
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.statusView.setVisibility(View.GONE);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                // isPadding is stored on the model rather than the view, so the
                                // expanded button row survives scrolling and recycling until the
                                // request is handled.
                                info.isPadding = true;
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    case agreedStatus:
                        holder.actionButton.setVisibility(View.GONE);
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText("已同意");
                        holder.statusView.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_148e00));
                        break;
                    case refusedStatus:
                        holder.actionButton.setVisibility(View.GONE);
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText("已拒绝");
                        holder.statusView.setTextColor(getResources().getColor(com.bokecc.dance.R.color.c_ff001f));
                        break;
                    default:
                        break;
                }
                if (info.isPadding) {
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    // Both listeners are rebound on every getView call, so each captures the item
                    // this row shows now and not an earlier one.
                    holder.agreeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            handleRequest(info, agreedStatus);
                        }
                    });
                    holder.refuseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            handleRequest(info, refusedStatus);
                        }
                    });
                } else {
                    holder.buttonLayout.setVisibility(View.GONE);
                }
            } else {
                // Non-admin rows show the verify message and hide all three action areas, undoing
                // anything a recycled admin row left visible.
                holder.contentView.setText(info.verify_message);
                holder.buttonLayout.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }
            String time = RelativeTimeFormatter.formatRelative(info.uptime);
            holder.timeView.setText(time);
            holder.bottomLine.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Sends uid, teamid, the new status and the message id. On success, the model takes the
         * new status and its isPadding flag is cleared, so the redraw swaps the buttons for the
         * "已同意" or "已拒绝" label. On failure, only the server's message is shown and isPadding stays
         * set, so both buttons remain for another try.
         */
        private void handleRequest(final TeamInfo teamInfo, final String newStatus) {

            ApiRequestHelper.getInstance().requestWithCallback(currentActivity, ApiRequestHelper.getBasicService2().teamMessage(teamInfo.uid, teamInfo.teamid, newStatus, teamInfo.id),
                    new SimpleResponseCallback<Object>() {
                        @Override
                        public void onSuccess(Object data, ResponseCallback.ResponseInfo responseInfo)
                                throws Exception {
                            teamInfo.status = newStatus;
                            teamInfo.isPadding = false;
                            notifyDataSetChanged();
                            ToastUtil.getInstance().showToast5("处理成功");
                        }

                        @Override
                        public void onFailure(String s, int e) throws Exception {
                            ToastUtil.getInstance().showToast5(s);
                        }
                    });
        }

        /**
         * Ids come from two R classes, com.bokecc.dance.R and the imported com.ixdatia.fitness.R.
         * Each must resolve to a view in item_dancefeedback, otherwise findViewById leaves that
         * field null.
         */
        public class ViewHolder2 {
            public TextView nameView;
            public TextView contentView;
            public TextView timeView;
            public TextView newBadge;
            public TextView actionButton;
            public TextView statusView;
            public TextView agreeView;
            public TextView refuseView;
            public ImageView avatarView;
            public View bottomLine;
            public RelativeLayout fansLayout;
            public LinearLayout buttonLayout;

            /**
             * Runs once per newly inflated row; after that, getView gets the holder back from the
             * view's tag and skips these lookups.
             */
            public ViewHolder2(View view) {
                nameView = (TextView) view.findViewById(com.bokecc.dance.R.id.tvName);
                contentView = (TextView) view.findViewById(R.id.tvContent);
                timeView = (TextView) view.findViewById(R.id.tvtime);
                newBadge = (TextView) view.findViewById(com.bokecc.dance.R.id.tv_new);
                actionButton = (TextView) view.findViewById(com.bokecc.dance.R.id.tvButton);
                statusView = (TextView) view.findViewById(com.bokecc.dance.R.id.tvStatus);
                agreeView = (TextView) view.findViewById(com.bokecc.dance.R.id.tvAgree);
                refuseView = (TextView) view.findViewById(com.bokecc.dance.R.id.tvRefuse);
                bottomLine = view.findViewById(R.id.line_bottom);
                avatarView = (ImageView) view.findViewById(R.id.avatar);
                fansLayout = (RelativeLayout) view.findViewById(com.bokecc.dance.R.id.layout_fans);
                buttonLayout = (LinearLayout) view.findViewById(com.bokecc.dance.R.id.ll_button);

            }
        }

    }
}
