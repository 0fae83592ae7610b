/*
 * Lists a team's dance videos in rows built on ItemVideoView. Each row is tagged with fixed module
 * and source labels. The remove button is shown only when the team info marks the viewer as admin.
 * replaceVideos refreshes the whole list and appendVideos announces only the new range. Removing a
 * row deletes it locally, refreshes the list and reports 0 or 1 to the count listener depending on
 * whether any videos are left.
 */
package com.bokecc.dance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.team.fragment.TeamDanceFragment;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.ItemVideoView;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamDanceAdapter extends RecyclerViewEmptyFooterAdapter {

    String tag5 = "TeamDanceAdapter";

    private ArrayList<TDVideoModel> videos = new ArrayList<TDVideoModel>();
    private TeamDanceFragment.OnLoadStateListener countListener;
    private TeamInfo teamInfo;

    public void setCountListener(TeamDanceFragment.OnLoadStateListener countListener){
        this.countListener = countListener;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    /**
     * Clears first, then refreshes everything, so the list holds exactly the given videos.
     */
    public void replaceVideos(List<TDVideoModel> fragmentVideos) {
        videos.clear();
        videos.addAll(fragmentVideos);
        notifyDataSetChanged();
    }

    public void appendVideos(List<TDVideoModel> fragmentVideos) {
        videos.addAll(fragmentVideos);
        // The inserted range starts at the old size. For example, 5 existing plus 3 new gives
        // start 5 and count 3.
        notifyItemRangeInserted(videos.size()-fragmentVideos.size(), fragmentVideos.size());
    }
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        AppLogger.info(tag5, "onCreateViewHolder");
        return new DanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_dance, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AppLogger.info(tag5, "onBindViewHolder");
        bindFooter(holder,position);
    }

    private void bindFooter(RecyclerView.ViewHolder holder, final int position) {
        // With no videos there is nothing to bind.
        if(videos.isEmpty()){
            return;
        }
        TDVideoModel fragmentModel = videos.get(position);
        DanceViewHolder footerViewHolder = (DanceViewHolder) holder;
        footerViewHolder.mItemVideoView.setClientMoudle("舞队舞单");
        footerViewHolder.mItemVideoView.setSource("舞队");
        boolean showRemoveBtn = false;
        // A missing team info hides the remove button. Only is_admin equal to "1" shows it.
        if(teamInfo != null){
            showRemoveBtn = "1".equals(teamInfo.is_admin);
        }
        footerViewHolder.mItemVideoView.setShowRemoveDance(showRemoveBtn);
        footerViewHolder.mItemVideoView.bindData(fragmentModel);
        // The listener removes the item at the index this row had when it was bound.
        footerViewHolder.mItemVideoView.setIRemoveDance(new ItemVideoView.RemoveDanceListener() {
            @Override
            public void onRemove() {
                videos.remove(position);
                notifyDataSetChanged();
                if(countListener != null){
                    // Reports 0 when the last video was removed, and 1 otherwise.
                    if(videos.isEmpty()){
                        countListener.onLoadState(0);
                    }else{
                        countListener.onLoadState(1);
                    }
                }
            }
        });
        AppLogger.info(tag5, "onBindPhotoItem");
    }


    @Override
    public int getDataCount() {
        AppLogger.info(tag5, "getItemCount");
        return videos.size();
    }

    class DanceViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.mItemVideoView)
        ItemVideoView mItemVideoView;

        public DanceViewHolder(View itemView) {
            super(itemView);
            // Fills mItemVideoView from the row view through the binding class.
            ButterKnife.bind(this, itemView);
        }
    }

}
