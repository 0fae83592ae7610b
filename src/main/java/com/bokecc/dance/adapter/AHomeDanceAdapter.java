/*
 * Feeds a recycler list of video cards, ad cards and topic, album or activity cards, with an
 * optional header view at adapter position 0. getDataItemViewType maps each position to a view
 * type, createDataViewHolder inflates a holder for it, and bindDataViewHolder fills that holder.
 * When a header is set, positions shift by one so they index videoList. layoutMode, fixed in the
 * constructor from ABParamManager flags, picks the layout variant and the margins, colors and
 * title placement applied during binding. Clicks open a player, a user profile, an album or a web
 * page and report click or exposure data; page fields come from the exposure provider and fall
 * back to empty strings when it is absent.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.experiment.ABParamManager;
import com.bokecc.basic.utils.experiment.ExperimentConfigStore;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.feed.AdMarker;
import com.bokecc.dance.ads.view.AdHomeFeedVideoView;
import com.bokecc.dance.ads.view.AdHomeFeedView;
import com.bokecc.dance.ads.view.AdHomeFeedViewNew;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.views.HomeMediaWrapperView;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.recyclerview.HorizontalItemDecoration;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.dance.views.tdwidget.TDTextView;
import com.bokecc.live.view.AvatarLiveViewNew;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ExperimentConfigModel;
import com.ixdatia.datasdk.model.Tag;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * getDataList and refreshHeader hand videoList and the header row count (0 or 1) to the
 * ExposureAdapter side.
 */
public class AHomeDanceAdapter extends RecyclerViewLoadMoreAdapter implements ExposureAdapter {
    private HorizontalItemDecoration itemDecoration;
    /**
     * Passed to each ad holder bind; stays null until setAdListener is called.
     */
    private AdMarker adListener;
    private Activity context;
    private View headerView;
    /**
     * Range 0 to 3, chosen once in the constructor. 0 selects the base layouts and 1 to 3 the new1
     * to new3 variants, so a flag change affects only adapters created afterwards.
     */
    private int layoutMode;
    private String pageFrom;
    /**
     * Title passed to the player; onItemClick restores the constructor's default when it has been
     * set empty or null.
     */
    private String recomTitle;
    /**
     * When true, a non-empty float recom tag is shown on the cover, ahead of the download-count
     * tag.
     */
    private boolean tagEnabled;
    /**
     * Replaced on each bind that shows a tag cloud, so it holds the tags of the most recently
     * bound card only.
     */
    private VideoTagAdapter tagAdapter;
    /**
     * Data rows, indexed by adapter position minus one when headerView is set. setData keeps the
     * caller's list object itself, so appendData and ad removal change that same list.
     */
    private List<TDVideoModel> videoList;
    /**
     * True when either rank flag is on; it decides whether rank text is shown when a model carries
     * rank tabs.
     */
    private boolean rankEnabled;
    /**
     * Source of page ref, page id and source for navigation and reports; without it those values
     * are empty strings and reportExposure does nothing.
     */
    private ExposureInfoProvider exposureProvider;

    /**
     * Reads the experiment flags once and stores them, so binding never queries them again.
     */
    public AHomeDanceAdapter(Activity activity) {
        this.recomTitle = "为你推荐-大屏";
        this.videoList = new ArrayList();
        this.layoutMode = 0;
        this.context = activity;
        this.tagEnabled = ABParamManager.isFeedVideoTag();
        this.itemDecoration = new HorizontalItemDecoration(ScreenUtils2.dpToPxRounded(8.0f));
        this.rankEnabled = ABParamManager.isVideoRank() || ABParamManager.isVideoResultRank();
        // The flags are checked in the order 1, 2, 3, so when several are on the lowest-numbered
        // variant wins.
        if (ABParamManager.isFeedUiOptimize1()) {
            this.layoutMode = 1;
        } else if (ABParamManager.isFeedUiOptimize2()) {
            this.layoutMode = 2;
        } else if (ABParamManager.isFeedUiOptimize3()) {
            this.layoutMode = 3;
        } else {
            this.layoutMode = 0;
        }
    }

    /**
     * getDataCount, getDataItemViewType and bindDataViewHolder all read headerView directly, so
     * setting it shifts every row's index by one; no change notification is sent here.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Stores the given list object rather than a copy and redraws every row.
     */
    public void setData(ArrayList<TDVideoModel> arrayList) {
        this.videoList = arrayList;
        notifyDataSetChanged();
    }

    public void appendData(ArrayList<TDVideoModel> arrayList) {
        // The first new adapter position is computed before addAll, from the old size plus the
        // header: with a header and 10 videos, new rows start at position 11.
        int size = this.headerView != null ? this.videoList.size() + 1 : this.videoList.size();
        this.videoList.addAll(arrayList);
        notifyItemRangeInserted(size, arrayList.size());
    }

    public void setAdListener(AdMarker adMarker) {
        this.adListener = adMarker;
    }

    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    public void setExposureProvider(ExposureInfoProvider exposureInfoProvider) {
        this.exposureProvider = exposureInfoProvider;
    }

    public void setRecomTitle(String recomTitle) {
        this.recomTitle = recomTitle;
    }

    @Override // com.bokecc.dance.adapter.RecyclerViewLoadMoreAdapter
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 1001 only occurs at position 0 with a header set, so headerView is non-null
        // here; the header is given full width and wrap-content height.
        if (viewType == 1001) {
            this.headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FullSpanHolder(this.headerView);
        }
        if (viewType == 1003) {
            return createAdViewHolder(viewGroup);
        }
        if (viewType == 1004) {
            return AdHomeFeedVideoView.createViewHolder(viewGroup);
        }
        // Picks the topic card layout by layoutMode (1 to 3 select new1 to new3, anything else the
        // base layout). All variants share TopicActiveHolder, which is why several of its fields
        // are optional and null-checked during binding.
        if (viewType == 1005) {
            return new TopicActiveHolder(this.layoutMode == 1 ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discover_active_new1, viewGroup, false) : this.layoutMode == 2 ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discover_active_new2, viewGroup, false) : this.layoutMode == 3 ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discover_active_new3, viewGroup, false) : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discover_active, viewGroup, false));
        }
        // Any other view type gets a video card.
        return new VideoHolder(createVideoView(viewGroup));
    }

    /**
     * Mode 0 uses the base ad view; modes 1 to 3 pass the mode on to the new ad view. bindAdHolder
     * makes the same split, so the two must stay in step.
     */
    private RecyclerView.ViewHolder createAdViewHolder(ViewGroup viewGroup) {
        return this.layoutMode == 0 ? AdHomeFeedView.createViewHolder(viewGroup) : AdHomeFeedViewNew.createViewHolder(viewGroup, this.layoutMode);
    }

    /**
     * Same mode-to-layout mapping as the topic cards, but inflated from the adapter's activity
     * rather than the parent's context.
     */
    private View createVideoView(ViewGroup viewGroup) {
        return this.layoutMode == 1 ? LayoutInflater.from(this.context).inflate(R.layout.item_home_list_video_preview_new1, viewGroup, false) : this.layoutMode == 2 ? LayoutInflater.from(this.context).inflate(R.layout.item_home_list_video_preview_new2, viewGroup, false) : this.layoutMode == 3 ? LayoutInflater.from(this.context).inflate(R.layout.item_home_list_video_preview_new3, viewGroup, false) : LayoutInflater.from(this.context).inflate(R.layout.item_home_list_video_preview, viewGroup, false);
    }

    @Override // com.bokecc.dance.adapter.RecyclerViewLoadMoreAdapter
    public void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows have nothing to bind. For other rows the data index is the position minus
        // one when a header is set: position 3 with a header reads videoList[2]. That index, not
        // the adapter position, is what click handlers later receive.
        if (getItemViewType(position) == 1001) {
            return;
        }
        int index = this.headerView != null ? position - 1 : position;
        TDVideoModel tDVideoModel = this.videoList.get(index);
        if (getItemViewType(position) == 1003) {
            bindAdHolder(viewHolder, tDVideoModel, index);
            return;
        }
        if (getItemViewType(position) == 1004) {
            bindAdVideoHolder(viewHolder, tDVideoModel, index);
        } else if (getItemViewType(position) == 1005) {
            bindTopicActiveHolder(viewHolder, tDVideoModel, index);
        } else {
            bindVideoHolder(viewHolder, tDVideoModel, index);
        }
    }

    /**
     * Holders are reused, so each call first clears the click listener and resets shared state
     * (image ratio, corner radius, launcher-icon avatar, hidden play overlay) before an item-type
     * branch sets labels and visibility. A branch returns early when its nested model (special
     * topic, activity or topic) is null. That leaves the title and image as the reused holder had
     * them, skips the action styling, and sets no new click listener, so the card does not respond
     * to taps.
     */
    private void bindTopicActiveHolder(RecyclerView.ViewHolder viewHolder, final TDVideoModel tDVideoModel, int position) {
        if (tDVideoModel == null) {
            return;
        }
        final TopicActiveHolder topicActiveHolder = (TopicActiveHolder) viewHolder;
        topicActiveHolder.root.setOnClickListener(null);
        // Fixed ratio of 0.5625, which is 9/16, for every item type.
        topicActiveHolder.ivPic.setRatio(0.5625f);
        if (topicActiveHolder.rcf_pic != null) {
            topicActiveHolder.rcf_pic.setRadius(ScreenUtils2.dpToPxRounded(4.0f));
        }
        if (topicActiveHolder.iv_avatar != null) {
            // The avatar is the launcher icon for every card, whatever the item.
            ImageLoader.load(this.context, Integer.valueOf(R.drawable.ic_launcher)).into(topicActiveHolder.iv_avatar);
        }
        // Hidden by default; only the type 14 branch shows the play overlay.
        if (topicActiveHolder.fl_cover_play != null) {
            topicActiveHolder.fl_cover_play.setVisibility(View.GONE);
        }
        // Type 8 reads the special topic, hides the name and description views, and sets fixed tag
        // and action labels. Title and picture are set only when non-empty, so an empty one keeps
        // the reused holder's previous content.
        if (tDVideoModel.getItem_type() == 8) {
            if (topicActiveHolder.tvDes != null) {
                topicActiveHolder.tvDes.setVisibility(View.GONE);
            }
            if (topicActiveHolder.tvName != null) {
                topicActiveHolder.tvName.setVisibility(View.GONE);
            }
            topicActiveHolder.tvTag.setText("糖豆官方");
            topicActiveHolder.tvAction.setText("立即查看");
            if (topicActiveHolder.tv_active_tag != null) {
                topicActiveHolder.tv_active_tag.setText("专辑");
            }
            if (tDVideoModel.getSpecial_topic() == null) {
                return;
            }
            if (!TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getName())) {
                topicActiveHolder.tvItemName.setText(tDVideoModel.getSpecial_topic().getName());
            }
            if (!TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getPic())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(tDVideoModel.getSpecial_topic().getPic()), topicActiveHolder.ivPic, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
        } else if (tDVideoModel.getItem_type() == 14) {
            if (topicActiveHolder.fl_cover_play != null) {
                topicActiveHolder.fl_cover_play.setVisibility(View.VISIBLE);
            }
            if (topicActiveHolder.tvDes != null) {
                topicActiveHolder.tvDes.setVisibility(View.GONE);
            }
            if (topicActiveHolder.tvName != null) {
                topicActiveHolder.tvName.setVisibility(View.GONE);
            }
            topicActiveHolder.tvTag.setText("糖豆官方");
            topicActiveHolder.tvAction.setText("立即查看");
            if (topicActiveHolder.tv_active_tag != null) {
                topicActiveHolder.tv_active_tag.setText("专辑");
            }
            if (tDVideoModel.getSpecial_topic() == null) {
                return;
            }
            if (!TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getName())) {
                topicActiveHolder.tvItemName.setText(tDVideoModel.getSpecial_topic().getName());
            }
            if (!TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getPic())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(tDVideoModel.getSpecial_topic().getPic()), topicActiveHolder.ivPic, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
        } else if (tDVideoModel.getItem_type() == 9) {
            if (topicActiveHolder.tvDes != null) {
                topicActiveHolder.tvDes.setVisibility(View.GONE);
            }
            if (topicActiveHolder.tvName != null) {
                topicActiveHolder.tvName.setVisibility(View.GONE);
            }
            if (this.layoutMode == 0) {
                topicActiveHolder.tvTag.setText("活动");
            } else {
                topicActiveHolder.tvTag.setText("糖豆官方");
            }
            topicActiveHolder.tvAction.setText("立即参加");
            if (topicActiveHolder.tv_active_tag != null) {
                topicActiveHolder.tv_active_tag.setText("活动");
            }
            if (tDVideoModel.getActivity() == null) {
                return;
            }
            if (!TextUtils.isEmpty(tDVideoModel.getActivity().getTitle())) {
                topicActiveHolder.tvItemName.setText(tDVideoModel.getActivity().getTitle());
            }
            if (!TextUtils.isEmpty(tDVideoModel.getActivity().getPic())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(tDVideoModel.getActivity().getPic()), topicActiveHolder.ivPic, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
        } else {
            if (topicActiveHolder.tvDes != null) {
                topicActiveHolder.tvDes.setVisibility(View.VISIBLE);
            }
            if (topicActiveHolder.tvName != null) {
                topicActiveHolder.tvName.setVisibility(View.VISIBLE);
            }
            topicActiveHolder.tvTag.setText("话题");
            topicActiveHolder.tvAction.setText("立即参加");
            if (topicActiveHolder.tv_active_tag != null) {
                topicActiveHolder.tv_active_tag.setText("话题");
            }
            if (tDVideoModel.getTopic() == null) {
                return;
            }
            if (!TextUtils.isEmpty(tDVideoModel.getTopic().getTitle())) {
                // tvName is optional and absent from some layout variants.
                if (topicActiveHolder.tvName != null) {
                    topicActiveHolder.tvName.setText(tDVideoModel.getTopic().getTitle());
                }
                topicActiveHolder.tvItemName.setText(tDVideoModel.getTopic().getTitle());
            }
            if (topicActiveHolder.tvDes != null && !TextUtils.isEmpty(tDVideoModel.getTopic().getDescription())) {
                topicActiveHolder.tvDes.setText(tDVideoModel.getTopic().getDescription());
            }
            if (!TextUtils.isEmpty(tDVideoModel.getTopic().getAvatar_big())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(tDVideoModel.getTopic().getAvatar_big()), topicActiveHolder.ivPic, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
        }
        // Styling from here on runs only for items that passed their branch's null check.
        if (topicActiveHolder.tv_active_tag != null) {
            topicActiveHolder.tv_active_tag.setSolidAndStrokeColor(Color.parseColor("#66000000"), 0);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topicActiveHolder.tvAction.getLayoutParams();
        // Mode 1 gives the action text a red stroke and 10x2 dp padding; the other modes draw no
        // fill or stroke and use no padding.
        if (this.layoutMode == 1) {
            topicActiveHolder.tvAction.setSolidAndStrokeColor(0, Color.parseColor("#FFFE4545"));
            topicActiveHolder.tvAction.setPadding(ScreenUtils2.dpToPxRounded(10.0f), ScreenUtils2.dpToPxRounded(2.0f), ScreenUtils2.dpToPxRounded(10.0f), ScreenUtils2.dpToPxRounded(2.0f));
        } else {
            topicActiveHolder.tvAction.setPadding(0, 0, 0, 0);
            topicActiveHolder.tvAction.setSolidAndStrokeColor(0, 0);
        }
        // setCompoundDrawables uses the drawable's bounds as given, so the 12x13 dp size must be
        // set first or the icon would not show.
        Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_ad_detail_a_red);
        drawable.setBounds(0, 0, ScreenUtils2.dpToPx(this.context, 12.0f), ScreenUtils2.dpToPx(this.context, 13.0f));
        topicActiveHolder.tvAction.setCompoundDrawables(drawable, null, null, null);
        topicActiveHolder.tvAction.setTextColor(this.context.getResources().getColor(R.color.c_FE4545));
        topicActiveHolder.tvAction.setCompoundDrawablePadding(ScreenUtils2.dpToPx(this.context, 3.0f));
        // The item type is checked again at tap time, so the path taken follows the model as it is
        // when tapped.
        topicActiveHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                String id;
                String url;
                String name;
                // Type 8 opens the special topic URL in a web view titled with its name and passes
                // its picture along, then sends a click with codes "16" and "2". An empty URL
                // makes the tap do nothing.
                if (tDVideoModel.getItem_type() == 8) {
                    if (!TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getUrl())) {
                        StatUtils.countEvent(AHomeDanceAdapter.this.context, "Event_Recommend_Special_Join_Click");
                        IntentUtils.openWebViewWithTitle(CommonUtils.getActivity((Context) AHomeDanceAdapter.this.context), tDVideoModel.getSpecial_topic().getName(), tDVideoModel.getSpecial_topic().getUrl(), tDVideoModel.getSpecial_topic().getPic());
                        new ItemTypeInfoModel().pushSongClick(tDVideoModel.getSpecial_topic().getId(), "16", "2");
                        return;
                    }
                    return;
                }
                // Type 9 navigates through ItemTypeInfoModel using the activity's type, with its
                // value as the id, then sends a click with codes "16" and "3". An empty value
                // makes the tap do nothing.
                if (tDVideoModel.getItem_type() == 9) {
                    if (!TextUtils.isEmpty(tDVideoModel.getActivity().getVal())) {
                        StatUtils.countEvent(AHomeDanceAdapter.this.context, "Event_Recommend_Activity_Join_Click");
                        ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
                        itemTypeInfoModel.setType(tDVideoModel.getActivity().getType());
                        itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                        itemTypeInfoModel.setId(tDVideoModel.getActivity().getVal());
                        itemTypeInfoModel.setName(tDVideoModel.getActivity().getTitle());
                        itemTypeInfoModel.setActivity(CommonUtils.getActivity((Context) AHomeDanceAdapter.this.context));
                        itemTypeInfoModel.itemOnclick();
                        itemTypeInfoModel.pushSongClick(tDVideoModel.getActivity().getId(), "16", "3");
                        return;
                    }
                    return;
                }
                // For the remaining types, only type 14 with a special topic yields an id and URL;
                // any other type ends with both empty and the tap does nothing. An empty URL with
                // an id opens the album and reports extra "1"; a URL is routed as type "3" and
                // reports extra "2", matching onItemClick.
                if (tDVideoModel.getItem_type() == 14 && tDVideoModel.getSpecial_topic() != null) {
                    id = tDVideoModel.getSpecial_topic().getId();
                    url = tDVideoModel.getSpecial_topic().getUrl();
                    name = tDVideoModel.getSpecial_topic().getName();
                } else {
                    id = "";
                    url = null;
                    name = null;
                }
                if (TextUtils.isEmpty(url)) {
                    if (!TextUtils.isEmpty(id)) {
                        IntentUtils.openVideoAlbum(AHomeDanceAdapter.this.context, id, "M011");
                        AHomeDanceAdapter.this.reportSpecialClick(tDVideoModel, "1");
                        return;
                    }
                    return;
                }
                ItemTypeInfoModel itemTypeInfoModel2 = new ItemTypeInfoModel();
                itemTypeInfoModel2.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                itemTypeInfoModel2.setType("3");
                itemTypeInfoModel2.setId(url);
                itemTypeInfoModel2.setName(name);
                itemTypeInfoModel2.setActivity(AHomeDanceAdapter.this.context);
                itemTypeInfoModel2.itemOnclick();
                AHomeDanceAdapter.this.reportSpecialClick(tDVideoModel, "2");
            }
        });
    }

    private void bindAdHolder(RecyclerView.ViewHolder viewHolder, TDVideoModel tDVideoModel, int position) {
        // Both callbacks remove the given model from videoList and redraw every row. remove
        // matches by equals, so a model not in the list leaves it unchanged; exceptions are
        // printed rather than thrown.
        AdVideoCallback adVideoCallback = new AdVideoCallback() {
            @Override // com.bokecc.dance.ads.view.callback.AdVideoCallback
            public void onAdVideoClick(TDVideoModel tDVideoModel2) {
                try {
                    AHomeDanceAdapter.this.videoList.remove(tDVideoModel2);
                    AHomeDanceAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // com.bokecc.dance.ads.view.callback.AdVideoCallback
            public void onAdVideoClose(TDVideoModel tDVideoModel2) {
                try {
                    AHomeDanceAdapter.this.videoList.remove(tDVideoModel2);
                    AHomeDanceAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Must match createAdViewHolder's choice, since that method created the holder being bound
        // here.
        if (this.layoutMode == 0) {
            AdHomeFeedView.bindViewHolder(viewHolder, tDVideoModel, this.adListener, adVideoCallback);
        } else {
            AdHomeFeedViewNew.bindViewHolder(viewHolder, tDVideoModel, this.adListener, adVideoCallback);
        }
    }

    private void bindAdVideoHolder(RecyclerView.ViewHolder viewHolder, TDVideoModel tDVideoModel, int position) {
        // Uses the video ad view in every layout mode, with the same remove-and-redraw callbacks
        // as bindAdHolder.
        AdHomeFeedVideoView.bindViewHolder(viewHolder, tDVideoModel, this.adListener, new AdVideoCallback() {
            @Override // com.bokecc.dance.ads.view.callback.AdVideoCallback
            public void onAdVideoClick(TDVideoModel tDVideoModel2) {
                try {
                    AHomeDanceAdapter.this.videoList.remove(tDVideoModel2);
                    AHomeDanceAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override // com.bokecc.dance.ads.view.callback.AdVideoCallback
            public void onAdVideoClose(TDVideoModel tDVideoModel2) {
                try {
                    AHomeDanceAdapter.this.videoList.remove(tDVideoModel2);
                    AHomeDanceAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills a video card in stages: cover tag and title, duration and hits, tap targets,
     * thumbnail, then bindVideoInfo, the play icon and bindItemName, and finally title placement
     * by layoutMode. Later stages override earlier ones. bindItemName hides the duration and swaps
     * the cover for type 14, and the last stage decides whether the title shows on the cover or
     * below it.
     */
    private void bindVideoHolder(RecyclerView.ViewHolder viewHolder, final TDVideoModel tDVideoModel, final int position) {
        String tagText;
        String tagColor;
        final VideoHolder videoHolder = (VideoHolder) viewHolder;
        // A non-empty sorttitle shows the vTop view above the card.
        if (!TextUtils.isEmpty(tDVideoModel.sorttitle)) {
            videoHolder.vTop.setVisibility(View.VISIBLE);
        } else {
            videoHolder.vTop.setVisibility(View.GONE);
        }
        // The cover tag is hidden by default and shown only when a tag text is found below.
        videoHolder.mediaWrapperView.getCoverTag().setVisibility(View.GONE);
        videoHolder.llVideoBottom.setVisibility(View.VISIBLE);
        String title = tDVideoModel.getTitle();
        // Type 14 cards with a special topic use the album name as their title.
        if (tDVideoModel.getItem_type() == 14 && tDVideoModel.getSpecial_topic() != null) {
            title = tDVideoModel.getSpecial_topic().getName();
        }
        if (!TextUtils.isEmpty(title)) {
            // Tag text and color come from the first non-empty source: rtag, then recom_tag, then
            // the special topic's recom_tag. The color always comes from the same source as the
            // text.
            if (!TextUtils.isEmpty(tDVideoModel.getRtag())) {
                tagText = tDVideoModel.getRtag();
                tagColor = tDVideoModel.getRcolor();
            } else if (!TextUtils.isEmpty(tDVideoModel.getRecom_tag())) {
                tagText = tDVideoModel.getRecom_tag();
                tagColor = tDVideoModel.getRecom_color();
            } else if (tDVideoModel.getSpecial_topic() != null && !TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getRecom_tag())) {
                tagText = tDVideoModel.getSpecial_topic().getRecom_tag();
                tagColor = tDVideoModel.getSpecial_topic().getRecom_color();
            } else {
                tagText = "";
                tagColor = tagText;
            }
            if (!TextUtils.isEmpty(tagText)) {
                // The default color stays when the tag color is empty or unparseable:
                // Color.parseColor throws IllegalArgumentException on a bad string, and the catch
                // keeps the default.
                int backgroundColor = Color.parseColor("#F32055");
                try {
                    if (!TextUtils.isEmpty(tagColor)) {
                        backgroundColor = Color.parseColor(tagColor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(backgroundColor);
                gradientDrawable.setCornerRadius(ScreenUtils2.dpToPx(this.context, 4.0f));
                videoHolder.mediaWrapperView.getCoverTag().setBackground(gradientDrawable);
                videoHolder.mediaWrapperView.getCoverTag().setVisibility(View.VISIBLE);
                videoHolder.mediaWrapperView.getCoverTag().setText(tagText);
                // The title is indented so its first line starts after the tag drawn over it.
                videoHolder.mediaWrapperView.getCoverTitle().setText(buildIndentedTitle(tagText, title));
            } else {
                videoHolder.mediaWrapperView.getCoverTitle().setText(title);
            }
        } else {
            // With no title, the tag is hidden too, even when tag text exists.
            videoHolder.mediaWrapperView.getCoverTitle().setText("");
            videoHolder.mediaWrapperView.getCoverTag().setVisibility(View.GONE);
        }
        // Duration is in seconds, so "95" becomes 95000 ms. A non-numeric duration throws here,
        // clears the duration text and also skips the hits update below.
        try {
            videoHolder.mediaWrapperView.getCoverDuration().setVisibility(View.GONE);
            if (!TextUtils.isEmpty(tDVideoModel.getDuration())) {
                videoHolder.mediaWrapperView.getCoverDuration().setText(DurationFormatter.formatDuration(Integer.parseInt(tDVideoModel.getDuration()) * 1000));
                videoHolder.mediaWrapperView.getCoverDuration().setVisibility(View.VISIBLE);
            }
            // Hits are formatted with formatCountLegacy here, but bindVideoInfo runs later and
            // rewrites the same view with formatCount.
            if (TextFormatUtils.parseIntSafe(tDVideoModel.getHits_total()) > 0) {
                videoHolder.mediaWrapperView.getCoverHits().setVisibility(View.VISIBLE);
                videoHolder.mediaWrapperView.getCoverHits().setText(TextFormatUtils.formatCountLegacy(tDVideoModel.getHits_total()));
            } else {
                videoHolder.mediaWrapperView.hideHits();
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoHolder.mediaWrapperView.getCoverDuration().setText("");
        }
        // The card root and cover open the item; the avatar and name open the uploader's profile
        // with the current page ref.
        videoHolder.rlVideoRoot.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AHomeDanceAdapter.this.onItemClickAt(tDVideoModel, position);
            }
        });
        videoHolder.ivHomeHeader.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AHomeDanceAdapter.this.jumpToUserSpace(tDVideoModel, AHomeDanceAdapter.this.getPageRef());
            }
        });
        videoHolder.tvHomeName.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AHomeDanceAdapter.this.jumpToUserSpace(tDVideoModel, AHomeDanceAdapter.this.getPageRef());
            }
        });
        // Uses the thumbnail, falling back to pic when it is empty; with neither, the cover keeps
        // whatever image the reused holder last loaded.
        String thumbnail = !TextUtils.isEmpty(tDVideoModel.getThumbnail()) ? tDVideoModel.getThumbnail() : tDVideoModel.getPic();
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoader.load(this.context, TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(thumbnail, "!s640"))).centerCrop().placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic).dontAnimate().into(videoHolder.mediaWrapperView.getCoverImg());
        }
        // The order matters: bindItemName runs after bindVideoInfo and the duration step, so its
        // type 14 hiding and cover swap win.
        bindVideoInfo(videoHolder, tDVideoModel, position);
        bindPlayIcon(videoHolder);
        bindItemName(videoHolder, tDVideoModel);
        // The cover title is hidden by default; only the mode 0 path at the end shows it again.
        videoHolder.mediaWrapperView.getCoverTitle().setVisibility(View.GONE);
        // Mode 1 moves the title below the cover and shows the bottom view and the title row, then
        // stops.
        if (this.layoutMode == 1) {
            if (videoHolder.tv_item_title != null) {
                videoHolder.tv_item_title.setVisibility(View.VISIBLE);
                videoHolder.tv_item_title.setText(title);
            }
            if (videoHolder.v_item_bottom != null) {
                videoHolder.v_item_bottom.setVisibility(View.VISIBLE);
            }
            if (videoHolder.ll_item_title != null) {
                videoHolder.ll_item_title.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Modes 2 and 3 also move the title below the cover, and round the media wrapper's corners
        // by 4 dp.
        if (this.layoutMode == 2 || this.layoutMode == 3) {
            if (videoHolder.tv_item_title != null) {
                videoHolder.tv_item_title.setVisibility(View.VISIBLE);
                videoHolder.tv_item_title.setText(title);
            }
            if (videoHolder.rl_media_wrapper_view != null) {
                videoHolder.rl_media_wrapper_view.setVisibility(View.VISIBLE);
                videoHolder.rl_media_wrapper_view.setRadius(ScreenUtils2.dpToPxRounded(4.0f));
            }
            if (videoHolder.v_item_bottom != null) {
                videoHolder.v_item_bottom.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        // Mode 0 hides the below-cover title views and keeps the title on the cover instead.
        if (videoHolder.tv_item_title != null) {
            videoHolder.tv_item_title.setVisibility(View.GONE);
        }
        if (videoHolder.v_item_bottom != null) {
            videoHolder.v_item_bottom.setVisibility(View.GONE);
        }
        if (videoHolder.ll_item_title != null) {
            videoHolder.ll_item_title.setVisibility(View.GONE);
        }
        videoHolder.mediaWrapperView.getCoverTitle().setVisibility(View.VISIBLE);
    }

    /**
     * Resets rlItemName, then changes more only for type 14: it hides the duration and bottom bar,
     * shows rlItemName, sets a 15 dp right margin on the hits view, and replaces the cover with
     * the album picture.
     */
    private void bindItemName(VideoHolder viewHolder, TDVideoModel tDVideoModel) {
        viewHolder.rlItemName.setVisibility(View.GONE);
        if (tDVideoModel.getItem_type() == 14) {
            viewHolder.mediaWrapperView.getCoverDuration().setVisibility(View.GONE);
            viewHolder.llVideoBottom.setVisibility(View.GONE);
            viewHolder.rlItemName.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.mediaWrapperView.getCoverHits().getLayoutParams();
            int rightMargin = ScreenUtils2.dpToPx(this.context, 15.0f);
            // requestLayout runs only when the margin actually changes, so rebinding a recycled
            // holder adds no extra layout pass.
            if (layoutParams.rightMargin != rightMargin) {
                layoutParams.rightMargin = rightMargin;
                viewHolder.mediaWrapperView.getCoverHits().requestLayout();
            }
            viewHolder.mediaWrapperView.hideSplitAndAdjustMargin();
            // Without a special topic, the cover loaded earlier from the thumbnail is kept.
            if (tDVideoModel.getSpecial_topic() != null) {
                String pic = tDVideoModel.getSpecial_topic().getPic();
                ImageLoader.load(this.context, TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(pic, "!s640"))).centerCrop().placeholder(R.drawable.defaut_pic).error(R.drawable.defaut_pic).dontAnimate().into(viewHolder.mediaWrapperView.getCoverImg());
            }
        }
    }

    /**
     * Indents only the first line of the title by the room the tag takes: tag length times 14 dp,
     * plus 23 dp. With 14 dp = 28 px and 23 dp = 46 px, a 2-character tag gives 2*28+46 = 102 px.
     */
    private SpannableString buildIndentedTitle(String tagText, String title) {
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new LeadingMarginSpan.Standard((tagText.length() * ScreenUtils2.dpToPx(this.context, 14.0f)) + ScreenUtils2.dpToPx(this.context, 23.0f), 0), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void bindPlayIcon(VideoHolder viewHolder) {
        viewHolder.mediaWrapperView.getCoverPlay().setImageResource(R.drawable.icon_home_play_normal);
    }

    /**
     * Does nothing when the uid is empty.
     */
    private void jumpToUserSpace(TDVideoModel tDVideoModel, String fModule) {
        if (!TextUtils.isEmpty(tDVideoModel.getUid())) {
            IntentUtils.openUserProfile(this.context, tDVideoModel.getUid(), fModule);
        }
    }

    /**
     * Live status 1 with a non-empty uid shows the animated live avatar. The static avatar becomes
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void bindAvatar(VideoHolder viewHolder, TDVideoModel tDVideoModel) {
        AppLogger.debug(this.tag, "handlerNewAvatar: --- liveStatus=" + tDVideoModel.getLive_status() + "  video.getUid() = " + tDVideoModel.getUid() + "  name = " + tDVideoModel.getName());
        if (tDVideoModel.getLive_status() == 1 && !TextUtils.isEmpty(tDVideoModel.getUid())) {
            viewHolder.ivHomeHeader.setVisibility(View.INVISIBLE);
            viewHolder.avatarLiveView.setVisibility(View.VISIBLE);
            viewHolder.avatarLiveView.startAnim(tDVideoModel.getAvatar(), tDVideoModel.getUid(), "0");
        } else {
            viewHolder.ivHomeHeader.setVisibility(View.VISIBLE);
            viewHolder.avatarLiveView.setVisibility(View.GONE);
        }
        viewHolder.tvHomeName.setText(tDVideoModel.getName());
        // The static avatar image is loaded in both cases, even while it is hidden behind the live
        // view.
        if (!TextUtils.isEmpty(tDVideoModel.getAvatar())) {
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(tDVideoModel.getAvatar()), viewHolder.ivHomeHeader, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            viewHolder.ivHomeHeader.setImageResource(R.drawable.default_round_head);
        }
    }

    /**
     * Changes the model itself: for type 14 with album data, the album's hits and tags are copied
     * onto the video model before display, so later reads of this model see the album values.
     */
    private void bindVideoInfo(final VideoHolder viewHolder, final TDVideoModel tDVideoModel, final int position) {
        if (tDVideoModel.getItem_type() == 14 && tDVideoModel.getSpecial_topic() != null && !TextUtils.isEmpty(tDVideoModel.getSpecial_topic().getHits_total())) {
            tDVideoModel.setHits_total(tDVideoModel.getSpecial_topic().getHits_total());
        }
        viewHolder.mediaWrapperView.setVideoInfo(tDVideoModel);
        // Hits show only when they parse to a positive number; zero or unparseable text hides the
        // view.
        if (TextFormatUtils.parseIntSafe(tDVideoModel.getHits_total()) > 0) {
            viewHolder.mediaWrapperView.getCoverHits().setVisibility(View.VISIBLE);
            viewHolder.mediaWrapperView.getCoverHits().setText(TextFormatUtils.formatCount("" + tDVideoModel.getHits_total()));
        } else {
            viewHolder.mediaWrapperView.getCoverHits().setVisibility(View.GONE);
        }
        viewHolder.mediaWrapperView.updateHitsText();
        if (tDVideoModel.getItem_type() == 14 && tDVideoModel.getSpecial_topic() != null && tDVideoModel.getSpecial_topic().getTags() != null && !tDVideoModel.getSpecial_topic().getTags().isEmpty()) {
            tDVideoModel.setTags(tDVideoModel.getSpecial_topic().getTags());
        }
        // Decides what sits at the cover's corner. With no rank tabs, the float recom tag (when
        // tagEnabled) comes first, then the download tag, and the tag cloud is shown only when
        // neither applies. With rank tabs and rankEnabled, the rank text replaces all tags. With
        // rank tabs but no rankEnabled, nothing is shown.
        viewHolder.mediaWrapperView.getTvTagView().setVisibility(View.GONE);
        if (TextUtils.isEmpty(tDVideoModel.getRank_tab()) && TextUtils.isEmpty(tDVideoModel.getRank_suggest_tab())) {
            viewHolder.mediaWrapperView.getTvVideoRank().setVisibility(View.GONE);
            if (this.tagEnabled && !TextUtils.isEmpty(tDVideoModel.getFloat_recom_tag())) {
                // Type 4 here, or 1 from bindDownloadTag, is stored on the model and sent as
                // p_type when the tag is tapped.
                tDVideoModel.videoTagType = 4;
                viewHolder.mediaWrapperView.getTvTagView().setVisibility(View.VISIBLE);
                viewHolder.mediaWrapperView.getTvTagView().setCompoundDrawables(null, null, null, null);
                viewHolder.mediaWrapperView.getTvTagView().setText(tDVideoModel.getFloat_recom_tag());
                viewHolder.mediaWrapperView.getTvTagView().setSolidAndStrokeColor(ContextCompat.getColor(this.context, R.color.c_ccf00f00), ContextCompat.getColor(this.context, R.color.c_ccf00f00));
            } else if (shouldShowDownloadTag(tDVideoModel)) {
                bindDownloadTag(viewHolder, tDVideoModel);
            }
            // The listener is set even when the tag view stays hidden.
            viewHolder.mediaWrapperView.getTvTagView().setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    AHomeDanceAdapter.this.onItemClickAt(tDVideoModel, position);
                    HashMap map = new HashMap();
                    map.put("p_type", Integer.valueOf(tDVideoModel.videoTagType));
                    map.put("p_vid", tDVideoModel.getVid());
                    map.put("event_id", "e_video_tag_click");
                    EventLog.sendEvent(map);
                }
            });
            // The tag cloud shows only when the single tag view is hidden and the model has at
            // least one tag; mode 0 or 1 uses 12/7 dp margins and the other modes 5/5 dp.
            if (viewHolder.mediaWrapperView.getTvTagView().getVisibility() != View.GONE || tDVideoModel.getTags() == null || tDVideoModel.getTags().size() <= 0) {
                viewHolder.mediaWrapperView.getLlHomeTag().setVisibility(View.GONE);
                viewHolder.mediaWrapperView.getTagCloudLayout().setVisibility(View.GONE);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.mediaWrapperView.getLlHomeTag().getLayoutParams();
                if (this.layoutMode == 1 || this.layoutMode == 0) {
                    layoutParams.leftMargin = CommonUtils.dpToPx(this.context, 12.0f);
                    layoutParams.bottomMargin = CommonUtils.dpToPx(this.context, 7.0f);
                } else {
                    layoutParams.leftMargin = CommonUtils.dpToPx(this.context, 5.0f);
                    layoutParams.bottomMargin = CommonUtils.dpToPx(this.context, 5.0f);
                }
                viewHolder.mediaWrapperView.getLlHomeTag().setVisibility(View.VISIBLE);
                viewHolder.mediaWrapperView.getTagCloudLayout().setVisibility(View.VISIBLE);
                // A new tag adapter is made for each bind, and removeAllTags clears the previous
                // card's tags before it is attached.
                this.tagAdapter = new VideoTagAdapter(this.context, tDVideoModel.getTags());
                viewHolder.mediaWrapperView.getTagCloudLayout().removeAllTags();
                viewHolder.mediaWrapperView.getTagCloudLayout().setAdapter(this.tagAdapter);
            }
        } else if (this.rankEnabled) {
            viewHolder.mediaWrapperView.getTvVideoRank().setVisibility(View.VISIBLE);
            // The rank suggest tab is preferred over the rank tab when both are set.
            if (!TextUtils.isEmpty(tDVideoModel.getRank_suggest_tab())) {
                viewHolder.mediaWrapperView.getTvVideoRank().setText(tDVideoModel.getRank_suggest_tab());
            } else if (!TextUtils.isEmpty(tDVideoModel.getRank_tab())) {
                viewHolder.mediaWrapperView.getTvVideoRank().setText(tDVideoModel.getRank_tab());
            }
            viewHolder.mediaWrapperView.getLlHomeTag().setVisibility(View.GONE);
            viewHolder.mediaWrapperView.getTagCloudLayout().setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) viewHolder.mediaWrapperView.getTvVideoRank().getLayoutParams();
            if (this.layoutMode == 2 || this.layoutMode == 3) {
                layoutParams2.leftMargin = ScreenUtils2.dpToPxRounded(5.0f);
                layoutParams2.bottomMargin = ScreenUtils2.dpToPxRounded(5.0f);
            } else {
                layoutParams2.leftMargin = ScreenUtils2.dpToPxRounded(14.0f);
                layoutParams2.bottomMargin = ScreenUtils2.dpToPxRounded(10.0f);
            }
        } else {
            // Reached when rank tabs exist but ranking is disabled; the tag view was already
            // hidden above, so the corner stays empty.
            viewHolder.mediaWrapperView.getTvVideoRank().setVisibility(View.GONE);
            viewHolder.mediaWrapperView.getLlHomeTag().setVisibility(View.GONE);
            viewHolder.mediaWrapperView.getTagCloudLayout().setVisibility(View.GONE);
        }
        viewHolder.mediaWrapperView.getTagCloudLayout().setItemClickListener(new TagCloudLayout.TagClickListener() {
            @Override // com.bokecc.dance.views.tagcloudlayout.TagCloudLayout.TagClickListener
            public void onItemClick(int tagIndex) {
                AHomeDanceAdapter.this.onItemClickAt(tDVideoModel, tagIndex);
            }
        });
        viewHolder.mediaWrapperView.setOnCoverClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AHomeDanceAdapter.this.onItemClickAt(tDVideoModel, position);
            }
        });
        // The hits container's margins follow the same mode split as the tags: 12/8 dp for modes 0
        // and 1, 4/6 dp otherwise.
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) viewHolder.mediaWrapperView.getLlCoverHits().getLayoutParams();
        if (this.layoutMode == 1 || this.layoutMode == 0) {
            layoutParams3.rightMargin = CommonUtils.dpToPx(this.context, 12.0f);
            layoutParams3.bottomMargin = CommonUtils.dpToPx(this.context, 8.0f);
        } else {
            layoutParams3.rightMargin = CommonUtils.dpToPx(this.context, 4.0f);
            layoutParams3.bottomMargin = CommonUtils.dpToPx(this.context, 6.0f);
        }
        bindAvatar(viewHolder, tDVideoModel);
    }

    // Only the first configured tag with order id 1 decides whether the download tag is shown.
    private boolean shouldShowDownloadTag(TDVideoModel tDVideoModel) {
        int downloadCount;
        ExperimentConfigModel config = ExperimentConfigStore.getConfig();
        if (config == null || config.getVideo_tag() == null) {
            return false;
        }
        Iterator<Tag> it = config.getVideo_tag().iterator();
        while (it.hasNext()) {
            Tag next = it.next();
            if (next.getOrder_id() == 1) {
                int trigger_num = next.getTrigger_num();
                downloadCount = 0;
                try {
                    if (!TextUtils.isEmpty(tDVideoModel.getDownload_total())) {
                        downloadCount = Integer.parseInt(tDVideoModel.getDownload_total());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return downloadCount >= trigger_num;
            }
        }
        return false;
    }

    private void bindDownloadTag(VideoHolder viewHolder, TDVideoModel tDVideoModel) {
        // Marks the model with tag type 1 so the tag-tap report can tell it apart from the float
        // tag.
        tDVideoModel.videoTagType = 1;
        viewHolder.mediaWrapperView.getTvTagView().setVisibility(View.VISIBLE);
        viewHolder.mediaWrapperView.getTvTagView().setCompoundDrawables(null, null, null, null);
        // The text is the kilo-formatted download count followed by a fixed suffix.
        viewHolder.mediaWrapperView.getTvTagView().setText(String.format("%s人下载", TextFormatUtils.formatCountKilo(tDVideoModel.getDownload_total())));
        viewHolder.mediaWrapperView.getTvTagView().setSolidAndStrokeColor(ContextCompat.getColor(this.context, R.color.c_ccf00f00), ContextCompat.getColor(this.context, R.color.c_ccf00f00));
        // Margins follow the mode split: 12/7 dp for modes 0 and 1, 5/5 dp otherwise.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.mediaWrapperView.getTvTagView().getLayoutParams();
        if (this.layoutMode == 1 || this.layoutMode == 0) {
            layoutParams.leftMargin = ScreenUtils2.dpToPxRounded(12.0f);
            layoutParams.bottomMargin = ScreenUtils2.dpToPxRounded(7.0f);
        } else {
            layoutParams.leftMargin = ScreenUtils2.dpToPxRounded(5.0f);
            layoutParams.bottomMargin = ScreenUtils2.dpToPxRounded(5.0f);
        }
    }

    /**
     * Items other than type 14 send exposure only when z is false and then open a player; z true
     * also swaps the page ref for "M072". Type 14 opens the album or URL instead and reports a
     * special click rather than exposure.
     */
    private void onItemClick(TDVideoModel tDVideoModel, int position, boolean z) {
        String id;
        String url;
        String name;
        if (tDVideoModel.getItem_type() != 14) {
            if (!z) {
                reportExposure(tDVideoModel);
            }
            // Restores the constructor's default when the title was set empty or null.
            if (TextUtils.isEmpty(this.recomTitle)) {
                this.recomTitle = "为你推荐-大屏";
            }
            if (tDVideoModel.getItem_type() == 3) {
                // The passed height scales the video to screen width. For example, screen 1080,
                // width 720 and height 1280 give 1080 / 720 * 1280 = 1920. The division is in
                // float, so a width of 0 gives Infinity rather than an exception.
                IntentUtils.openTinyVideo(this.context, tDVideoModel, this.pageFrom, this.recomTitle, tDVideoModel.page, tDVideoModel.position, ((CommonUtils.getScreenWidth((Context) this.context) * 1.0f) / tDVideoModel.getWidth()) * tDVideoModel.getHeight(), null, getPageRef(), getPageSource());
                return;
            } else if (z) {
                IntentUtils.playVideoForResult(this.context, tDVideoModel, this.pageFrom, this.recomTitle, tDVideoModel.page, tDVideoModel.position, "M072", getPageSource());
                return;
            } else {
                IntentUtils.playVideoForResult(this.context, tDVideoModel, this.pageFrom, this.recomTitle, tDVideoModel.page, tDVideoModel.position, getPageRef(), getPageSource());
                return;
            }
        }
        // Without a special topic, both id and URL are empty, so the tap does nothing.
        if (tDVideoModel.getSpecial_topic() != null) {
            id = tDVideoModel.getSpecial_topic().getId();
            url = tDVideoModel.getSpecial_topic().getUrl();
            name = tDVideoModel.getSpecial_topic().getName();
        } else {
            id = "";
            url = null;
            name = null;
        }
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(id)) {
                IntentUtils.openVideoAlbum(this.context, id, "M011");
                reportSpecialClick(tDVideoModel, "1");
                return;
            }
            return;
        }
        ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
        itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
        itemTypeInfoModel.setType("3");
        itemTypeInfoModel.setId(url);
        itemTypeInfoModel.setName(name);
        itemTypeInfoModel.setActivity(this.context);
        itemTypeInfoModel.itemOnclick();
        reportSpecialClick(tDVideoModel, "2");
    }

    /**
     * Every tap path shown here passes z as false, so exposure is sent and the normal page ref is
     * used.
     */
    private void onItemClickAt(TDVideoModel tDVideoModel, int position) {
        onItemClick(tDVideoModel, position, false);
    }

    /**
     * Callers reach this only after reading a non-empty id or URL from the special topic, so the
     * topic is non-null here.
     */
    private void reportSpecialClick(TDVideoModel tDVideoModel, String extraParams) {
        String id = tDVideoModel.getSpecial_topic().getId();
        String rtoken = tDVideoModel.getRtoken();
        String recinfo = tDVideoModel.getRecinfo();
        String showRank = tDVideoModel.getShowRank();
        String posRank = tDVideoModel.getPosRank();
        // The page id is sent as the refresh number, with fixed type "26" and module "M011"; the
        // extra parameter is "1" for an album open and "2" for a URL.
        new ReportParams.Builder().setObjectId(id).setRequestToken(rtoken).setRecInfo(recinfo).setShowRank(showRank).setPosRank(posRank).setRefreshNo(getPageId()).setType("26").setModuleName("M011").setExtraParams(extraParams).build().reportClick();
    }

    /**
     * Each of these three getters calls onGet up to twice and returns an empty string when the
     * provider or its data is null.
     */
    private String getPageRef() {
        ExposureInfoProvider exposureInfoProvider = this.exposureProvider;
        return (exposureInfoProvider == null || exposureInfoProvider.onGet() == null) ? "" : this.exposureProvider.onGet().fModule;
    }

    private String getPageId() {
        ExposureInfoProvider exposureInfoProvider = this.exposureProvider;
        return (exposureInfoProvider == null || exposureInfoProvider.onGet() == null) ? "" : this.exposureProvider.onGet().pageId;
    }

    private String getPageSource() {
        ExposureInfoProvider exposureInfoProvider = this.exposureProvider;
        return (exposureInfoProvider == null || exposureInfoProvider.onGet() == null) ? "" : this.exposureProvider.onGet().source;
    }

    /**
     * Without a provider or its data, nothing is reported. Otherwise the same exposure goes out
     * twice: as a ReportParams video report, and as an ActionLogger track event built from the
     * page data and the model.
     */
    public void reportExposure(TDVideoModel tDVideoModel) {
        if (this.exposureProvider == null || this.exposureProvider.onGet() == null) {
            return;
        }
        ExposureData exposureData = this.exposureProvider.onGet();
        ReportParams.Builder builder = new ReportParams.Builder();
        builder.applyVideoInfo(exposureData).applyExposure(tDVideoModel);
        builder.build().reportVideo();
        ActionLogger.LogSender.send(new ActionLogger.TrackEventBuilder().setFrom(exposureData.source).setPageName(exposureData.cPage).setPageRef(exposureData.fModule).setModule(exposureData.cModule).setPageId(exposureData.pageId).setPageSource(exposureData.source).setVid(tDVideoModel.getVid()).setRecinfo(tDVideoModel.getRecinfo()).setRtoken(tDVideoModel.getRtoken()).setShowRank(tDVideoModel.getShowRank()).setPosRank(tDVideoModel.getPosrank()).setPosition(tDVideoModel.getPosition()).setPage(tDVideoModel.getPage()).setVidType(Integer.toString(tDVideoModel.getVid_type())).setUid(tDVideoModel.getUid()).setItemType(Integer.toString(tDVideoModel.getItem_type())));
    }

    @Override
    public int getDataCount() {
        // The header adds one row to the data count.
        return this.headerView != null ? this.videoList.size() + 1 : this.videoList.size();
    }

    @Override
    public int getDataItemViewType(int position) {
        if (this.headerView != null && position == 0) {
            return 1001;
        }
        int index = this.headerView != null ? position - 1 : position;
        TDVideoModel tDVideoModel = this.videoList.get(index);
        if (tDVideoModel.getItem_type() == 7) {
            if (tDVideoModel.getAd() != null && tDVideoModel.getAd().ad_source == 2 && tDVideoModel.getAd2() != null && tDVideoModel.getAd2().ad_source == 2 && tDVideoModel.getAd().third_params != null && tDVideoModel.getAd2().third_params != null) {
                return 1007;
            }
            return (tDVideoModel.getAd() == null || tDVideoModel.getAd().type != 1) ? 1003 : 1004;
        }
        if (tDVideoModel.getItem_type() == 8 || tDVideoModel.getItem_type() == 9 || tDVideoModel.getItem_type() == 10) {
            return 1005;
        }
        return ((this.layoutMode == 1 || this.layoutMode == 2 || this.layoutMode == 3) && tDVideoModel.getItem_type() == 14) ? 1005 : super.getDataItemViewType(position);
    }

    /**
     * Returns the live list rather than a copy, so removals and appends are visible through it.
     */
    @Override
    public List<? extends ExposureItem> getDataList() {
        return this.videoList;
    }

    /**
     * Header row count, 0 or 1, matching the offset used in getDataCount.
     */
    @Override
    public int refreshHeader() {
        return this.headerView != null ? 1 : 0;
    }

    /**
     * Spans every column only when the view already carries StaggeredGridLayoutManager params;
     * with other params it is a plain holder.
     */
    static class FullSpanHolder extends RecyclerView.ViewHolder {
        public FullSpanHolder(View view) {
            super(view);
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * The fields marked Nullable are absent from some layout variants and are bound as optional,
     * so binding code must check them for null.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(com.ixdatia.fitness.R.id.view_avatar_live)
        AvatarLiveViewNew avatarLiveView;
        @BindView(com.ixdatia.fitness.R.id.iv_home_header)
        CircleImageView ivHomeHeader;
        @BindView(R.id.ll_item_title)
        @Nullable
        LinearLayout ll_item_title;
        @BindView(com.ixdatia.fitness.R.id.ll_video_bottom)
        LinearLayout llVideoBottom;
        @BindView(com.ixdatia.fitness.R.id.media_wrapper_view)
        HomeMediaWrapperView mediaWrapperView;
        @BindView(com.ixdatia.fitness.R.id.rl_item_name)
        RelativeLayout rlItemName;
        @BindView(R.id.rl_item_header)
        @Nullable
        RelativeLayout rl_item_header;
        @BindView(R.id.rl_media_wrapper_view)
        @Nullable
        RCRatioRelativeLayout rl_media_wrapper_view;
        @BindView(com.ixdatia.fitness.R.id.rl_video_root)
        RCRatioRelativeLayout rlVideoRoot;
        @BindView(com.ixdatia.fitness.R.id.tv_home_name)
        TextView tvHomeName;
        @BindView(com.ixdatia.fitness.R.id.tv_item_title)
        @Nullable
        TextView tv_item_title;
        @BindView(com.ixdatia.fitness.R.id.v_top)
        View vTop;
        @BindView(R.id.v_item_bottom)
        @Nullable
        View v_item_bottom;

        public VideoHolder(View view) {
            super(view);
            // ButterKnife fills the annotated fields through the generated binding, then the card
            // is set to span every column in a staggered grid.
            ButterKnife.bind(this, view);
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * The fields marked Nullable are absent from some of the four topic layouts and are bound as
     * optional, so they are null-checked during binding.
     */
    static class TopicActiveHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.fl_cover_play)
        @Nullable
        FrameLayout fl_cover_play;
        @BindView(com.ixdatia.fitness.R.id.iv_pic)
        DynamicHeightImageView ivPic;
        @BindView(com.ixdatia.fitness.R.id.iv_avatar)
        @Nullable
        CircleImageView iv_avatar;
        @BindView(R.id.rcf_pic)
        @Nullable
        RCRatioRelativeLayout rcf_pic;
        @BindView(com.ixdatia.fitness.R.id.ll_root)
        RelativeLayout root;
        @BindView(R.id.tv_item_look)
        @Nullable
        TDTextView tvAction;
        @BindView(R.id.tv_des)
        @Nullable
        TextView tvDes;
        @BindView(R.id.tv_item_name)
        TextView tvItemName;
        @BindView(com.ixdatia.fitness.R.id.tv_name)
        @Nullable
        TextView tvName;
        @BindView(R.id.tv_item_tag)
        TextView tvTag;
        @BindView(R.id.tv_active_tag)
        @Nullable
        TDTextView tv_active_tag;

        public TopicActiveHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
            }
        }
    }
}
