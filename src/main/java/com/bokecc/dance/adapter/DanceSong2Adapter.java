/*
 * Builds the rows of a dance-song ranking list on a load-more RecyclerView adapter and reports
 * clicks on videos. Each row shows a rank number, a song keyword and, when the song has at least
 * two videos, two video cards. Each card has a cover, a title, a like count and an author avatar.
 * A tap on a row opens the song's video list. A tap on a cover or title first reports the click
 * through the exposure provider's data and then plays the video if its status allows. A tap on an
 * avatar opens that author's profile. The exposure provider shares its page id and report fields
 * with the click handlers, and the song list doubles as the list of exposure items.
 */
package com.bokecc.dance.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.AspectRatioImageView;
import com.bokecc.dance.views.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.DanceSong;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.List;

public class DanceSong2Adapter extends RecyclerViewLoadMoreAdapter implements ExposureAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * List of songs given to the constructor; the adapter reads it directly for counts, binding
     * and exposure, so the caller owns it.
     */
    private ArrayList<DanceSong> songs;

    /**
     * Page and module labels passed to the player in playVideo.
     */
    private String pageName = "舞曲榜页";
    private String moduleName = "舞曲榜";
    /**
     * Source of page id and report fields; it may stay null, in which case getPageId returns ""
     * and reportVideoClick does nothing.
     */
    protected ExposureInfoProvider exposureProvider;
    public void setExposureProvider(ExposureInfoProvider exposureProvider) {
        this.exposureProvider = exposureProvider;
    }

    /**
     * The context is also cast to BaseActivity in the click handlers, so it must be a
     * BaseActivity, or taps fail with a ClassCastException.
     */
    public DanceSong2Adapter(Context context, ArrayList<DanceSong> songs) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Each data row uses the item_dance_song2 layout, inflated without attaching it to the
        // parent.
        return new Holder(inflater.inflate(R.layout.item_dance_song2, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        Holder holder = (Holder) rawHolder;

        final DanceSong song = songs.get(position);
        // The rank text comes from song.id, not from the adapter position, formatted through
        // padLeftZeros with width 2.
        holder.mIndex.setText(TextFormatUtils.padLeftZeros(String.valueOf(song.id), 2));
        //index高亮显示
        if (song.id < 4) {
            holder.mIndex.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        } else {
            holder.mIndex.setTextColor(context.getResources().getColor(R.color.c_333333));
        }
        holder.mTvname.setText(song.keyword);
        // A new listener is set on each bind so the captured song matches the current row.
        holder.mLayoutItemSong.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                StatUtils.countEvent(context, "MUSIC_RANK_MORE_CLICK");
                // Opens the song's video list with its keyword and pid.
                IntentUtils.openSongVideo((BaseActivity) context, "1", song.keyword, song.pid, null, null, false, "dance", 5);
            }
        });

        // Both cards need two entries, so a song with 0 or 1 video, or a null list, hides the
        // whole video strip (GONE). With two or more, only the first two are shown.
        if(song.videos == null || song.videos.size() < 2) {
            holder.mLayoutVideo.setVisibility(View.GONE);
        } else {

            holder.mLayoutVideo.setVisibility(View.VISIBLE);

            // Entries may still be null; a null entry blanks its card below.
            final VideoModel model = song.videos.get(0);
            final VideoModel model1 = song.videos.get(1);
            if (model != null) {
                // The flower counter is always hidden on a filled card; only the like counter is
                // shown.
                holder.tv_tutorial_flower1.setVisibility(View.GONE);
                holder.tvContent1.setVisibility(View.VISIBLE);
                holder.tv_tutorial_love1.setVisibility(View.VISIBLE);
                // An empty like total is shown as "0" rather than passed to formatCountLegacy.
                if (TextUtils.isEmpty(model.getGood_total())) {
                    holder.tv_tutorial_love1.setText("0");
                } else {
                    holder.tv_tutorial_love1.setText(TextFormatUtils.formatCountLegacy(model.getGood_total()));
                }
                // Highlight text is preferred over the title. Either passes through
                // toHighlightHtml, then unescapeHtml, then Html.fromHtml, so an "<em>" match ends
                // up drawn in the orange font colour.
                if (!TextUtils.isEmpty(model.getHighlight())) {
                    holder.tvContent1.setText(Html.fromHtml(
                            TextFormatUtils.unescapeHtml(toHighlightHtml(model.getHighlight()))));
                } else if (!TextUtils.isEmpty(model.getTitle())) {
                    holder.tvContent1.setText(Html.fromHtml(
                            TextFormatUtils.unescapeHtml(toHighlightHtml(model.getTitle()))));
                } else {
                    holder.tvContent1.setText("");
                    holder.tvContent1.setVisibility(View.GONE);
                }
                // The cover is loaded only when a pic path exists, with the API host added and a
                // size of 480x270.
                if (!TextUtils.isEmpty(model.getPic()) && context != null) {
                    GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(model.getPic()), holder.ivImageview1, R.drawable.defaut_pic, R.drawable.defaut_pic, 480, 270);

                }
                holder.iv_tag1.setVisibility(View.VISIBLE);
                // The avatar is loaded even when its URL is empty, using default_round_head for
                // both drawable arguments.
                GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(model.getAvatar()), holder.iv_tag1, R.drawable.default_round_head,
                        R.drawable.default_round_head, 200, 200);
                // The uid is stored as a tag keyed by the view id, and the listener reads it back
                // at click time; a null tag means the tap does nothing.
                holder.iv_tag1.setTag(R.id.iv_tag1, model.getUid());
                holder.iv_tag1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (v.getTag(R.id.iv_tag1) != null) {
                            String uid = v.getTag(R.id.iv_tag1).toString();
                            IntentUtils.openUserProfile((BaseActivity) context, uid, getPageId());
                        }
                    }
                });
                // The cover and the title both report the click before trying to play, so a click
                // is reported even when playVideo then declines to play.
                holder.ivImageview1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        reportVideoClick(model);
                        playVideo(TDVideoModel.convertFromNet(model));
                    }
                });
                holder.tvContent1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        reportVideoClick(model);
                        playVideo(TDVideoModel.convertFromNet(model));
                    }
                });
                // Turns the cover and title back to visible because a recycled holder may still
                // carry INVISIBLE from a null entry.
                holder.ivImageview1.setVisibility(View.VISIBLE);
                holder.tvContent1.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty card's space, so the second card
                // stays in place.
                holder.ivImageview1.setVisibility(View.INVISIBLE);
                holder.tvContent1.setVisibility(View.INVISIBLE);
                holder.iv_tag1.setVisibility(View.INVISIBLE);
                holder.tv_tutorial_love1.setVisibility(View.INVISIBLE);
            }
            // The same steps as for the first card, applied to the second video and the views that
            // end in 2.
            if (model1 != null) {
                holder.tv_tutorial_flower2.setVisibility(View.GONE);
                holder.tvContent2.setVisibility(View.VISIBLE);
                holder.tv_tutorial_love2.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(model1.getGood_total())) {
                    holder.tv_tutorial_love2.setText("0");
                } else {
                    holder.tv_tutorial_love2.setText(TextFormatUtils.formatCountLegacy(model1.getGood_total()));
                }
                if (!TextUtils.isEmpty(model1.getHighlight())) {
                    holder.tvContent2.setText(Html.fromHtml(
                            TextFormatUtils.unescapeHtml(toHighlightHtml(model1.getHighlight()))));
                } else if (!TextUtils.isEmpty(model1.getTitle())) {
                    holder.tvContent2.setText(Html.fromHtml(
                            TextFormatUtils.unescapeHtml(toHighlightHtml(model1.getTitle()))));
                } else {
                    holder.tvContent2.setText("");
                    holder.tvContent2.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(model1.getPic()) && context != null) {
                    GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(model1.getPic()), holder.ivImageview2, R.drawable.defaut_pic, R.drawable.defaut_pic, 480, 270);
                }
                holder.iv_tag2.setVisibility(View.VISIBLE);
                GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(model1.getAvatar()), holder.iv_tag2, R.drawable.default_round_head,
                        R.drawable.default_round_head, 200, 200);
                holder.iv_tag2.setTag(R.id.iv_tag2, model1.getUid());
                holder.iv_tag2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (v.getTag(R.id.iv_tag2) != null) {
                            String uid = v.getTag(R.id.iv_tag2).toString();
                            IntentUtils.openUserProfile((BaseActivity) context, uid, getPageId());
                        }

                    }
                });
                holder.ivImageview2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        reportVideoClick(model1);
                        playVideo(TDVideoModel.convertFromNet(model1));
                    }
                });
                holder.tvContent2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        reportVideoClick(model1);
                        playVideo(TDVideoModel.convertFromNet(model1));
                    }
                });

                holder.ivImageview2.setVisibility(View.VISIBLE);
                holder.tvContent2.setVisibility(View.VISIBLE);
            } else {
                holder.ivImageview2.setVisibility(View.INVISIBLE);
                holder.tvContent2.setVisibility(View.INVISIBLE);
                holder.iv_tag2.setVisibility(View.INVISIBLE);
                holder.tv_tutorial_love2.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Only the data rows; any extra rows the base load-more adapter adds are not counted here.
     */
    @Override
    public int getDataCount() {
        return songs.size();
    }

    /**
     * Fields are filled by ButterKnife through the generated DanceSong2Adapter$Holder_ViewBinding
     * when the holder is built.
     */
    public class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.index)
        TextView mIndex;
        @BindView(com.ixdatia.fitness.R.id.tvname)
        TextView mTvname;
        @BindView(R.id.layout_item_song)
        LinearLayout mLayoutItemSong;

        @BindView(com.ixdatia.fitness.R.id.layout_video)
        LinearLayout mLayoutVideo;

        @BindView(R.id.rl_item_1)
        RelativeLayout mRlItem1;
        @BindView(R.id.ivImageView1)
        AspectRatioImageView ivImageview1;
        @BindView(com.ixdatia.fitness.R.id.tvContent1)
        TextView tvContent1;
        @BindView(R.id.iv_tag1)
        CircleImageView iv_tag1;
        @BindView(R.id.tv_tutorial_love1)
        TextView tv_tutorial_love1;
        @BindView(R.id.tv_tutorial_flower1)
        TextView tv_tutorial_flower1;
        @BindView(R.id.rl_item_2)
        RelativeLayout mRlItem2;
        @BindView(R.id.ivImageView2)
        AspectRatioImageView ivImageview2;
        @BindView(R.id.tvContent2)
        TextView tvContent2;
        @BindView(R.id.iv_tag2)
        CircleImageView iv_tag2;
        @BindView(R.id.tv_tutorial_love2)
        TextView tv_tutorial_love2;
        @BindView(R.id.tv_tutorial_flower2)
        TextView tv_tutorial_flower2;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Turns "<em>" and "</em>" markers into an orange font tag. For example "a<em>b</em>" becomes
     * "a<font color='#ff9800'>b</font>". Null or empty input gives "".
     */
    private String toHighlightHtml(String title) {
        if (!TextUtils.isEmpty(title)) {
            return title.replace("<em>", "<font color='#ff9800'>").replace("</em>", "</font>");
        }
        return "";
    }

    /**
     * Plays only a converted video whose status parses to 0. A status of "1", for example, returns
     * before the stat event and the player call.
     */
    private void playVideo(TDVideoModel video) {
        if (video == null) {
            return;
        }
        if (video != null && TextFormatUtils.parseIntSafe(video.getStatus()) != 0) {
            return;
        }
        StatUtils.countEvent(context, "MUSIC_RANK_PLAY_CLICK");
        // Opens the player for a result, passing this adapter's page and module labels, the
        // video's own page and position, and the current page id.
        IntentUtils.playVideoForResult((BaseActivity) context, video, pageName, moduleName, video.page, video.position, getPageId());
    }
    @Override
    public int refreshHeader() {
        return 0;
    }

    /**
     * Every data row has view type 0, so createDataViewHolder ignores viewType.
     */
    @Override
    public int getDataItemViewType(int position) {
        return 0;
    }

    /**
     * Returns the song list itself, not a copy, as the exposure items for ExposureAdapter.
     */
    @Override
    public List<? extends ExposureItem> getDataList() {
        return songs;
    }

    /**
     * Yields "" when there is no provider or it returns null data.
     */
    public String getPageId() {
        return exposureProvider != null && exposureProvider.onGet() != null ? exposureProvider.onGet().pageId : "";
    }

    /**
     * Sends two separate reports for one click: a video report built from the exposure data and
     * the model, and an ActionLogger track event. Both are skipped when there is no provider or it
     * returns no data.
     */
    public void reportVideoClick(VideoModel model) {
        if (exposureProvider == null || exposureProvider.onGet() == null)
            return;
        // The data is fetched once here and shared by both reports.
        ExposureData exposureData = exposureProvider.onGet();
        // 上报视频数据
        new ReportParams.Builder()
                .applyVideoInfo(exposureData)
                .applyExposure(model)
                .build()
                .reportVideo();
        // 日志收集
        ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                .source(exposureData.source).pageId(exposureData.pageId)
                .module(exposureData.cModule).refresh(exposureData.refresh)
                .vid(model.getVid()).recinfo(model.getRecinfo()).rtoken(model.getRtoken())
                .showRank(model.getShowRank()).posRank(model.getPosrank())
                .position(model.getPosition()).page(model.getPage())
                .vidType(Integer.toString(model.getVid_type()))
                .uid(model.getUid()).itemType(Integer.toString(model.getItem_type()));
        // The builder combines the page context (source, page id, module, refresh) with the
        // video's own ranking and position fields; the numeric vid type and item type are sent as
        // strings.
        ActionLogger.LogSender.send(builder);
    }

}
