/*
 * Shows a team's photo posts in a RecyclerView. Each row has the poster's avatar, name and time, a
 * grid of up to nine photos, and delete, upload and report actions. The owner supplies data
 * through setTeamInfo and replaceFeeds or appendFeeds. The overridden hooks getDataCount,
 * createDataViewHolder and bindDataViewHolder then build rows, and bindDataViewHolder hands each
 * row to bindFooter to fill. teamInfo decides which actions appear and is read again when they are
 * clicked. A delete first confirms in a dialog, then calls the server, then removes the row
 * locally and notifies emptyListener once nothing is left.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.ImageShowActivity;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.ActionCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamDetailAdapter extends RecyclerViewEmptyFooterAdapter {
    /**
     * Tag for the AppLogger calls in the adapter hooks.
     */
    String logTag = "TeamDetailAdapter";
    /**
     * Set by setTeamInfo. If it is null or has an empty teamid, bindFooter skips the whole action
     * block, so the delete, upload and report views keep whatever state the layout or an earlier
     * binding left them in.
     */
    private TeamInfo teamInfo;

    /**
     * Backing list. A row's position indexes it directly in bindFooter and in the delete callback.
     */
    private ArrayList<TeamFeedModel> feeds = new ArrayList<>();
    private Activity activity;

    public TeamDetailAdapter(Activity activity) {
        super();

        this.activity = activity;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    /**
     * Replaces all rows and redraws everything. models must be non-null because addAll reads it.
     */
    public void replaceFeeds(List<TeamFeedModel> models) {
        feeds.clear();
        feeds.addAll(models);

        notifyDataSetChanged();
    }

    public void appendFeeds(List<TeamFeedModel> models) {
        feeds.addAll(models);

        // The inserted range starts at the old size. With 10 rows and 5 new models, size becomes
        // 15 and the call announces positions 10 to 14.
        notifyItemRangeInserted(feeds.size() - models.size(), models.size());
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int i) {
        AppLogger.info(logTag, "onCreateViewHolder");
        // Passing false for attachToRoot leaves adding the row to RecyclerView itself. parent is
        // passed only so the row's layout params resolve.
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_detail_photos, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppLogger.info(logTag, "onBindViewHolder");
        bindFooter(holder, position);


    }

    /**
     * Fills one row from feeds.get(position). It returns without touching the row when feeds is
     * empty.
     */
    private void bindFooter(RecyclerView.ViewHolder holder, int position) {
        if (feeds.isEmpty()) {

            return;
        }
        final TeamFeedModel model = feeds.get(position);
        final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;

        // Holders are reused, so every photo cell is hidden first and only the cells for this
        // model's pictures are shown again below. The loop counts llPhotos1's children, so the
        // other two rows need at least as many.
        for (int i = 0; i < photoViewHolder.llPhotos1.getChildCount(); i++) {
            photoViewHolder.llPhotos1.getChildAt(i).setVisibility(View.INVISIBLE);
            photoViewHolder.llPhotos2.getChildAt(i).setVisibility(View.INVISIBLE);
            photoViewHolder.llPhotos3.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        if (model.pics != null && !model.pics.isEmpty()) {
            // The number of rows follows the picture count. One to three pictures show one row,
            // four to six show two, and seven or more show all three.
            if (model.pics.size() <= 3) {
                photoViewHolder.llPhotos1.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos2.setVisibility(View.GONE);
                photoViewHolder.llPhotos3.setVisibility(View.GONE);
            } else if (model.pics.size() <= 6) {
                photoViewHolder.llPhotos1.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos2.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos3.setVisibility(View.GONE);
            } else {
                photoViewHolder.llPhotos1.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos2.setVisibility(View.VISIBLE);
                photoViewHolder.llPhotos3.setVisibility(View.VISIBLE);
            }

            // photos holds every picture, including any past nine, so the viewer can page through
            // all of them even though only nine cells exist.
            final String[] photos = new String[model.pics.size()];
            for (int j = 0; j < model.pics.size(); j++) {
                // url keeps its full form for the thumbnail. For example, a path ending
                // "p.jpg!small" loads as is here, while photos[j] ends at "p.jpg".
                String url = TextFormatUtils.addApiHost(model.pics.get(j));
                // Copy of j for the click listener, which needs the index the viewer opens at.
                final int finalJ = j;
                // URL without the part from '!' on, used by the full-size viewer
                photos[j] = url.indexOf("!") >= 0 ? url.substring(0, url.indexOf("!")) : url;
                // Picture j goes to row j / 3 and cell j % 3. With 5 pictures, j = 3 and 4 land in
                // cells 0 and 1 of llPhotos2, and cell 2 stays invisible. Pictures from index 9 on
                // get no cell.
                ImageView imageView = null;
                if (j < 3) {
                    imageView = (ImageView) photoViewHolder.llPhotos1.getChildAt(j);
                } else if (j < 6) {
                    imageView = (ImageView) photoViewHolder.llPhotos2.getChildAt(j - 3);
                } else if (j < 9) {
                    imageView = (ImageView) photoViewHolder.llPhotos3.getChildAt(j - 6);
                }
                // imageView is null only when j is 9 or more.
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            StatUtils.countEvent(activity, "EVENT_GCW_WDPHOTO_BIG");
                            // Opens the viewer on the whole list with the clicked picture
                            // selected. A fresh ArrayList is built on each click.
                            ImageShowActivity.showImages(activity, new ArrayList<String>(Arrays.asList(photos)), finalJ);
                        }
                    });
                    GlideUtils.displayUrlWithPlaceholderSize(url, imageView, R.drawable.default_pic_small,
                            R.drawable.default_pic_small);
                }
            }
        }

        // Avatar, name and time are set on every bind, unlike the action views, which depend on
        // teamInfo.
        GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(model.avatar), photoViewHolder.ivHeader,
                R.drawable.default_round_head,
                R.drawable.default_round_head);
        photoViewHolder.ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Tapping an avatar whose post has no uid does nothing.
                if (!TextUtils.isEmpty(model.uid)) {
                    IntentUtils.openUserProfileFrom(activity, model.uid, 32);
                }
            }
        });
        photoViewHolder.tvName.setText(model.name);
        photoViewHolder.tvTime.setText(model.addtime);

        // The divider above a row is hidden only on the first row.
        if (position == 0) {
            photoViewHolder.vTopLine.setVisibility(View.GONE);
        } else {
            photoViewHolder.vTopLine.setVisibility(View.VISIBLE);
        }
        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
            // The tag stores the holder, so the click can read the row's current layout position.
            // After inserts or removals, that position may differ from the one captured at bind
            // time.
            photoViewHolder.tvDeletePhoto.setTag(holder);
            boolean isAdmin = TextUtils.equals("1", teamInfo.is_admin);
            boolean isMember = TextUtils.equals("1", teamInfo.is_member);
            // Delete shows for admins on every post and for members on their own posts. A value of
            // "1" in is_admin or is_member counts as true.
            if (isAdmin || (isMember && TextUtils.equals(model.uid, AccountUtils.getUserId()))) {
                photoViewHolder.tvDeletePhoto.setVisibility(View.VISIBLE);
                photoViewHolder.tvDeletePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // The button stays disabled while the delete is pending. The dialog's
                        // cancel button and both request outcomes re-enable it.
                        v.setEnabled(false);
                        int position = ((RecyclerView.ViewHolder) v.getTag()).getLayoutPosition();
                        deletePhoto2(model, v, position);
                    }
                });
            } else {
                photoViewHolder.tvDeletePhoto.setVisibility(View.GONE);
            }

            // Upload shows only on the first row and only for members.
            if (isMember && position == 0) {
                photoViewHolder.tvUploadPhoto.setVisibility(View.VISIBLE);
            } else {
                photoViewHolder.tvUploadPhoto.setVisibility(View.GONE);
            }
            // Report is hidden on the user's own posts. Logged-out users do see it, but tapping it
            // runs the login check instead of the report dialog.
            if (AccountUtils.isLoggedIn()) {
                if (TextUtils.equals(model.uid, AccountUtils.getUserId())) {
                    photoViewHolder.ivReport.setVisibility(View.GONE);
                } else {
                    photoViewHolder.ivReport.setVisibility(View.VISIBLE);
                    photoViewHolder.ivReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            // The report screen opens from onCancel; onConfirm does nothing.
                            DialogFactory.showVideoReportDialog(activity, new ActionCallback() {

                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                    IntentUtils.openReport(activity, model.id, 2);
                                }
                            });
                        }
                    });
                }
            } else {
                photoViewHolder.ivReport.setVisibility(View.VISIBLE);
                photoViewHolder.ivReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                            @Override
                            public void onLogin() {
                                // After login, every row is rebound, so the checks above run again
                                // with the new user id.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the post on the server and drops it from feeds. It
     * returns without showing a dialog when the team id or post id is empty. activity must be a
     * BaseActivity because of the cast in the request.
     */
    private void deletePhoto2(TeamFeedModel model, View clickedView, int position) {
        if (teamInfo == null || TextUtils.isEmpty(teamInfo.teamid)
                || TextUtils.isEmpty(model.id)) {

            return;
        }
        final String photo_id = model.id;
        DialogFactory.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                ApiRequestHelper
                        .getInstance()
                        .requestWithCallback(
                                (BaseActivity) activity,
                                ApiRequestHelper
                                        .getBasicService2()
                                        .deletePhoto(
                                                teamInfo.teamid,
                                                photo_id),
                                new SimpleResponseCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object model, ResponseCallback.ResponseInfo info) throws Exception {
                                        ToastUtil.getInstance().showToast5("删除成功");
                                        // Removes the entry at the layout position read at click
                                        // time. A full notify follows because every later position
                                        // shifts down by one.
                                        feeds.remove(position);
                                        notifyDataSetChanged();

                                        // emptyListener is optional; when it is null, the empty
                                        // callback is skipped.
                                        if (feeds.isEmpty() && emptyListener != null) {
                                            // 空回调
                                            emptyListener.onEmpty();
                                        }

                                        // Re-enables the button on success too, because the view
                                        // belongs to a reused holder that will show other posts.
                                        clickedView.setEnabled(true);
                                    }

                                    @Override
                                    public void onFailure(String message, int errorNo) throws Exception {
                                        ToastUtil.getInstance().showToast5(message);
                                        clickedView.setEnabled(true);
                                    }
                                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                clickedView.setEnabled(true);
            }
        }, "删除照片", "确定删除当前的照片？", "确定", "取消");
    }

    /**
     * Row count for the data part of the list; it equals the size of feeds.
     */
    @Override
    public int getDataCount() {
        AppLogger.info(logTag, "getItemCount");
        return feeds.size();
    }

    /**
     * Holds one row's views. ButterKnife.bind fills the annotated fields through the matching
     * binding class.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.v_top_line)
        View vTopLine;
        @BindView(R.id.iv_header)
        ImageView ivHeader;
        @BindView(com.ixdatia.fitness.R.id.tv_name)
        TextView tvName;
        @BindView(com.ixdatia.fitness.R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_delete_photo)
        TextView tvDeletePhoto;
        @BindView(R.id.tv_upload_photo)
        TextView tvUploadPhoto;
        @BindView(R.id.iv_photo1)
        ImageView ivPhoto1;
        @BindView(R.id.iv_photo2)
        ImageView ivPhoto2;
        @BindView(R.id.iv_photo3)
        ImageView ivPhoto3;
        @BindView(R.id.ll_photos1)
        LinearLayout llPhotos1;
        @BindView(R.id.iv_photo4)
        ImageView ivPhoto4;
        @BindView(R.id.iv_photo5)
        ImageView ivPhoto5;
        @BindView(R.id.iv_photo6)
        ImageView ivPhoto6;
        @BindView(R.id.ll_photos2)
        LinearLayout llPhotos2;
        @BindView(R.id.iv_photo7)
        ImageView ivPhoto7;
        @BindView(R.id.iv_photo8)
        ImageView ivPhoto8;
        @BindView(R.id.iv_photo9)
        ImageView ivPhoto9;
        @BindView(R.id.ll_photos3)
        LinearLayout llPhotos3;
        @BindView(R.id.iv_report)
        ImageView ivReport;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The upload listener is set once per holder, not on each bind, so it reads teamInfo
            // when clicked rather than when bound.
            initUploadClick();
        }

        private void initUploadClick() {
            tvUploadPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
                        // Clicks made before teamInfo has a non-empty teamid do nothing.
                        IntentUtils.openTeamImageSelector(activity, 1011, teamInfo.teamid, false, 9, null);
                    }
                }
            });
        }
    }

    /**
     * Optional. It is notified after a successful delete leaves feeds empty.
     */
    private EmptyListener emptyListener;

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public interface EmptyListener {
        void onEmpty();
    }

}
