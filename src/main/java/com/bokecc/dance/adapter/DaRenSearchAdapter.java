/*
 * Shows user search results in a load-more RecyclerView, each row with a follow button. Rows bind
 * from the items list, showing name, description and avatar; tapping a row opens that user's
 * profile, and tapping the button goes through toggleFollow. toggleFollow requires login, then
 * builds a FollowHelper whose success callback flips the item's is_follow flag through
 * markFollowed or markUnfollowed. Those methods post an EventDarenFollow on EventBus. Unfollowing
 * asks for confirmation first; following does not.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.models.event.EventDarenFollow;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.DaRenSearchModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DaRenSearchAdapter extends RecyclerViewLoadMoreAdapter {
    /**
     * setItems replaces this reference with the caller's list, so later addItems calls and follow
     * toggles change that same list.
     */
    private ArrayList<DaRenSearchModel> items = new ArrayList<>();
    private final int headerViewType;
    private Activity activity;
    /**
     * Controls the header offset: when non-null, adapter position 0 belongs to it and the data
     * index is position minus one.
     */
    private View headerView;
    /**
     * Holds the helper from the most recent toggleFollow. The confirm-dialog click reads this
     * field at the moment it fires, not a local copy.
     */
    private FollowHelper followTask;

    public DaRenSearchAdapter(Activity activity) {
        headerViewType = 100;
        this.activity = activity;
    }

    public void setItems(ArrayList<DaRenSearchModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<DaRenSearchModel> list) {
        // Insertion starts after the existing rows, plus the header if there is one. With 5 items
        // and no header, adding 3 notifies positions 5 to 7; with a header, 6 to 8.
        int n = headerView != null ? items.size() + 1 : items.size();
        items.addAll(list);
        notifyItemRangeInserted(n, list.size());
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new DaRenItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daren_search, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Converts the adapter position to a data index when a header occupies position 0.
        if (headerView != null) {
            position--;
        }
        bindItem(holder, items.get(position), position);
    }

    private void bindItem(RecyclerView.ViewHolder h, final DaRenSearchModel daRenModel, final int i) {
        DaRenItemHolder daRenItemHolder = (DaRenItemHolder) h;

        daRenItemHolder.mNickName.setText(daRenModel.getName());

        // For the user's own entry the button becomes INVISIBLE, so it keeps its layout space.
        // getUid() must be non-null here, or equals throws.
        if (daRenModel.getUid().equals(AccountUtils.getUserId())) {
            daRenItemHolder.mTvFollow.setVisibility(View.INVISIBLE);
        } else {
            daRenItemHolder.mTvFollow.setVisibility(View.VISIBLE);

            // is_follow 0 shows the follow label and background; any other value shows the
            // followed state.
            if (daRenModel.getIs_follow() == 0) {
                daRenItemHolder.mTvFollow.setText("+关注");
                daRenItemHolder.mTvFollow.setBackgroundResource(R.drawable.shape_eb6500_r100);
            } else {
                daRenItemHolder.mTvFollow.setText("已关注");
                daRenItemHolder.mTvFollow.setBackgroundResource(R.drawable.shape_cdcdcd_r100);
            }

            // The data index is stored on the view and read back at click time, which is how
            // toggleFollow learns which row was tapped.
            daRenItemHolder.mTvFollow.setTag(i);
            daRenItemHolder.mTvFollow.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    toggleFollow((Integer) v.getTag());
                }
            });
        }
        daRenItemHolder.mProductions.setText(daRenModel.getContent());

        // load and display the image
        if (!TextUtils.isEmpty(daRenModel.getAvatar())) {
            // With an empty avatar nothing is loaded, and the default head is shown instead.
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(daRenModel.getAvatar()), daRenItemHolder.ivFace, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            daRenItemHolder.ivFace.setImageResource(R.drawable.default_round_head);
        }
        daRenItemHolder.mLlRootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // The profile opens with source 0, and only for a non-empty uid.
                if (!TextUtils.isEmpty(daRenModel.getUid())) IntentUtils.openUserProfileFrom(activity, daRenModel.getUid(), 0);
            }
        });
    }

    /**
     * ButterKnife.bind fills these fields through the matching _ViewBinding class, and they become
     * null again after unbind.
     */
    static class DaRenItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView mNickName;
        @BindView(R.id.tv_follow_des)
        TextView mProductions;
        @BindView(R.id.tvfollow)
        TextView mTvFollow;
        @BindView(com.ixdatia.fitness.R.id.avatar)
        CircleImageView ivFace;
        @BindView(R.id.rl_recommend_root)
        RelativeLayout mLlRootContainer;

        public DaRenItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getDataCount() {
        // Adds one position for the header when present; for example, 10 items plus a header gives
        // 11.
        return headerView != null ? items.size() + 1 : items.size();
    }

    @Override
    public int getDataItemViewType(int position) {
        // Position 0 is reported as type 100 whatever it holds; every other position uses the base
        // class type.
        if (position == 0) {
            return 100;
        } else {
            return super.getDataItemViewType(position);
        }
    }

    private void toggleFollow(final int i) {
        // Nothing happens until the login callback fires. The DanceTeamActivity hook runs before
        // any follow request is made.
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {

            @Override
            public void onLogin() {
                if (activity instanceof DanceTeamActivity) {
                    ((DanceTeamActivity) activity).onLoginSuccess();
                }

                // A new helper is built on every toggle with the item's uid. onSuccess reads
                // is_follow when the response arrives to pick the direction, so the flag flips
                // only after the server call succeeds and a failure leaves it unchanged.
                followTask = new FollowHelper(new FollowHelper.FollowCallback() {

                    @Override
                    public void onSuccess() {
                        if (items.get(i).getIs_follow() == 1)
                            markUnfollowed(i);
                        else markFollowed(i);
                    }

                    @Override
                    public void onFailure() {
                    }
                }, activity, "" + items.get(i).getUid(), "");

                if (items.get(i).getIs_follow() == 1) { // already following: confirm before unfollowing
                    DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            followTask.unfollow();
                        }
                    }, null, "", "要取消关注 " + items.get(i).getName() + " 吗？", "取消关注", "放弃");
                } else { // not following yet
                    followTask.follow();
                }
            }
        });
    }

    /**
     * Sets is_follow to 1, posts EventDarenFollow(true, uid), redraws the row and counts a stats
     * event. notifyItemChanged receives the data index, which equals the adapter position only
     * while there is no header.
     */
    private void markFollowed(int position) {
        if (items.get(position) != null) {
            items.get(position).setIs_follow(1);
            EventBus.getDefault().post(new EventDarenFollow(true, items.get(position).getUid()));
        }
        notifyItemChanged(position);
        StatUtils.countEvent(activity, "Daren_FollowSearch");
    }

    /**
     * Mirrors markFollowed with false and 0, but counts no stats event.
     */
    private void markUnfollowed(int position) {
        if (items.get(position) != null) {
            items.get(position).setIs_follow(0);
            EventBus.getDefault().post(new EventDarenFollow(false, items.get(position).getUid()));
        }
        notifyItemChanged(position);
    }
}
