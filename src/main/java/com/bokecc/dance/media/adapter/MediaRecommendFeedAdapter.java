/*
 * A RecyclerView adapter that shows a list of video models between optional header, sub-header and
 * footer rows managed by RecyclerViewHeaderAdapter. Content rows get type 3 from the base class.
 * getItemViewType turns rows whose model has item_type 7 into an AdFeedController mode, and that
 * controller then creates and binds those rows. Other rows use ItemHolder. Their covers use a
 * fixed 0.5625 height-to-width ratio, except item_type 3, whose ratio comes from the model's own
 * width and height. Clicks on a card go through startPlay, which reports the click through the
 * exposure provider and then opens either the player or the tiny-video screen.
 */
package com.bokecc.dance.media.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageRequestBuilder;
import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.recommend.AdFeedController;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.tinyvideo.widget.rclayout.RCRatioRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the header and sub-header layouts and holders. Type numbers 0, 1 and 2 for
 * header, sub-header and footer are shared between the add*View methods and
 * onCreateItemViewHolder.
 */
public abstract class MediaRecommendFeedAdapter extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Log tag used by startPlay, taken from the runtime subclass name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Holds content rows only. The adapter position of items[i] is i plus the header count plus
     * the sub-header count. getItems returns this same list, not a copy.
     */
    protected List<TDVideoModel> items = new ArrayList<>();
    /**
     * May be null. getLogSourceId and logItemClick check both the provider and its onGet() result
     * before using them.
     */
    protected ExposureInfoProvider logProvider;
    /**
     * Set through setPageParams and passed unchanged into the player and tiny-video intents. Stays
     * null until setPageParams is called.
     */
    protected String pageTag;
    protected String pageSource;
    /**
     * Cast to Activity in openPlayer and in the profile click handlers, so those paths need an
     * Activity context.
     */
    protected Context context;

    protected View headerView;
    private HeaderHolder headerHolder;
    protected View subHeaderView;
    private HeaderHolder subHeaderHolder;
    protected View footerView;
    private HeaderHolder footerHolder;

    /**
     * Read once in the constructor and never refreshed afterwards.
     */
    private int screenWidth;

    /**
     * Computed once from screenWidth. It sets both the cover layout size and the requested image
     * size.
     */
    private float coverWidth;

    /**
     * screenWidth must be assigned before computeCoverWidth runs, because that method reads it.
     */
    public MediaRecommendFeedAdapter(Context context){
        super(context);
        this.context = context;
        this.screenWidth = CommonUtils.getScreenWidth(this.context);
        this.coverWidth = computeCoverWidth();
    }

    /**
     * Unlike addItems, this sends no change notification, so the RecyclerView learns of the
     * removal only from a notify call made elsewhere.
     */
    public void clearItems(){
        this.items.clear();
    }

    /**
     * The insert position is taken before addAll, after the header rows. Example: 1 header, 0
     * sub-headers and 4 existing items, then adding 6 gives notifyItemRangeInserted(5, 6). The
     * footer is not counted because it follows the content.
     */
    public void addItems(ArrayList<TDVideoModel> items){
        int position = this.items.size() + getHeaderCount() + getSubHeaderCount();
        this.items.addAll(items);
        notifyItemRangeInserted(position, items.size());
    }

    public List<TDVideoModel> getItems(){
        return this.items;
    }

    public void setPageParams(String pageTag, String pageSource){
        this.pageTag = pageTag;
        this.pageSource = pageSource;
    }

    @Override
    public int getContentCount() {
        return items.size();
    }
    public void setLogProvider(ExposureInfoProvider logProvider){
        this.logProvider = logProvider;
    }

    /**
     * The header view is inflated once with no parent and kept. refreshHeaderState removes the
     * header at index 0 before headerHolder is added again.
     */
    public void addHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(),null);
        }

        refreshHeaderState();

        if (headerHolder == null && headerView != null) {
            // Type 0 here must match the header branch in onCreateItemViewHolder. The sub-header uses 1
            // and the footer 2.
            headerHolder = new HeaderHolder<>(0, new RecyclerView.ViewHolder(headerView) {
                // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
                // this override only delegates to the parent.
                @Override
                public String toString() {
                    return super.toString();
                }
            });
        }
        if (headerHolder != null) {
            addHeader(headerHolder);
        }
    }

    /**
     * Unlike addHeaderView, nothing is removed before addFooter is called.
     */
    public void addFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(getFooterLayoutId(),null);
        }

        if (footerHolder == null && footerView != null) {
            footerHolder = new HeaderHolder<>(2, new RecyclerView.ViewHolder(footerView) {
                @Override
                public String toString() {
                    return super.toString();
                }
            });
        }
        if (footerHolder != null) {
            addFooter(footerHolder);
        }
    }

    /**
     * Follows the same lazy pattern as the footer: the view and its holder are created on the
     * first call and reused after that.
     */
    public void addSubHeaderView() {
        if (subHeaderView == null) {
            subHeaderView = LayoutInflater.from(getContext()).inflate(getSubHeaderLayoutId(),null);
        }

        if (subHeaderHolder == null && subHeaderView != null) {
            subHeaderHolder = new HeaderHolder<>(1, new RecyclerView.ViewHolder(subHeaderView) {
                @Override
                public String toString() {
                    return super.toString();
                }
            });
        }
        if (subHeaderHolder != null) {
            addSubHeader(subHeaderHolder);
        }
    }

    public View getSubHeaderView(){
        return subHeaderView;
    }

    /**
     * Passes whatever getHeader(0) returns to removeHeader.
     */
    private void refreshHeaderState() {
        removeHeader(getHeader(0));
    }

    /**
     * Only content rows (base type 3) are inspected. The items index subtracts the header rows;
     * for example, with 1 header and 0 sub-headers, position 3 reads items[2]. An item_type 7
     * model takes its type from its ad's banner style, and any other row keeps the base type.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if(type == 3){
            int i = position-getHeaderCount() - getSubHeaderCount();
            TDVideoModel tdVideoModel = items.get(i);
            if(tdVideoModel != null && tdVideoModel.getItem_type() == 7){
                type = AdFeedController.modeForStyle(tdVideoModel.getAd().ad_banner_style);
            }
        }
        return type;
    }

    /**
     * Header, sub-header and footer rows get a freshly inflated layout rather than the passed
     * header view. The passed view is only detached from any parent it currently has. The ad
     * branch is checked after types 0 to 2, and anything else falls through to the regular card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, View header) {
        if (viewType == 0) {
            View headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(), parent, false);
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return createHeaderHolder(headerView);
        }else if (viewType == 1) {
            View subHeaderView = (ViewGroup) LayoutInflater.from(getContext()).inflate(getSubHeaderLayoutId(), parent, false);
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return createSubHeaderHolder(subHeaderView);
        } else if (viewType == 2) {
            View footerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(getFooterLayoutId(), parent, false);
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new FooterHolder(footerView);
        } else if (AdFeedController.isSupportedMode(viewType)) {
            // Ad rows inflate item_video_recommend_holder and hand it to AdFeedController as the
            // container for the given mode.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_recommend_holder, parent, false);
            return AdFeedController.createViewHolder(viewType, (ViewGroup) view);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_feed, parent, false);
        return new ItemHolder(view);
    }

    /**
     * realPos indexes items. The view type is recomputed from the adapter position so that the
     * cast below matches the holder class created for this row. Non-ad holders are cast to
     * ItemHolder.
     */
    @Override
    public void bindItemHolder(RecyclerView.ViewHolder viewHolder, int realPos, int position) {
        TDVideoModel item = items.get(realPos);
        int type = getItemViewType(position);
        if (AdFeedController.isSupportedMode(type)) {
            AdFeedController.bindViewHolder(viewHolder, item, getDefaultSourceId(), coverWidth);
        } else {
            ItemHolder holder = (ItemHolder) viewHolder;
            bindItem(holder, item);
            if (item.getItem_type() != 3) {
                bindVideoCard(holder, item, coverWidth);
            } else {
                bindSizedVideoCard(holder, item,  coverWidth);
            }
        }
    }

    /**
     * Cover, play and duration visibility is reset on each bind because holders are reused across
     * items. The image load callbacks in the card binders change this state later.
     */
    private void bindItem(ItemHolder holder, TDVideoModel item) {
        setTitle(holder, item.getName());
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.tvItemDes.setVisibility(View.VISIBLE);
            setDescription(holder, item.getTitle());
        } else {
            holder.tvItemDes.setVisibility(View.GONE);
        }
        holder.rlDefaultCover.setVisibility(View.GONE);
        holder.ivItemCover.setVisibility(View.VISIBLE);
        holder.rlSubItemCover.setVisibility(View.VISIBLE);
        holder.ivItemPlay.setVisibility(View.GONE);
        holder.flItemDuration.setVisibility(View.GONE);
        // The duration text is multiplied by 1000 before formatting, so "95" becomes 95000. Text
        // that is not an integer makes Integer.parseInt throw a NumberFormatException.
        if (!TextUtils.isEmpty(item.getDuration())){
            holder.tvItemDuration.setText(DurationFormatter.formatDuration(Integer.parseInt(item.getDuration()) * 1000));
        }
        // Empty like and comment counts are shown as "0" rather than being passed to the
        // formatter.
        if(!TextUtils.isEmpty(item.getGood_total())){
            holder.tvItemLike.setText(TextFormatUtils.formatCountLegacy(item.getGood_total()));
        }else {
            holder.tvItemLike.setText("0");
        }
        if(!TextUtils.isEmpty(item.getComment_total())){
            holder.tvFollowCommentLeft.setText(TextFormatUtils.formatCountLegacy(item.getComment_total()));
        }else {
            holder.tvFollowCommentLeft.setText("0");
        }
        if ("1".equals(item.getIs_good())) {
            holder.ivItemLike.setImageResource(R.drawable.icon_player_love);
        }else {
            holder.ivItemLike.setImageResource(R.drawable.icon_player_love);
        }
        if (!TextUtils.isEmpty(item.getItem_name())) {
            holder.tvItemType.setText(item.getItem_name());
        }
        // The default type icon is set before the optional remote load, so a reused holder does
        // not keep the previous item's icon.
        holder.ivItemType.setImageResource(R.drawable.icon_feed_ad);
        if (!TextUtils.isEmpty(item.getItem_icon())){
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(item.getItem_icon()), holder.ivItemType, R.drawable.icon_feed_ad, R.drawable.icon_feed_ad);
        }
        // Both tags start hidden. The title tag is shown only when the item has both a recommend
        // tag and a title.
        holder.tvPlayTag.setVisibility(View.GONE);
        holder.tvTitleTag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.getRecom_tag())&&!TextUtils.isEmpty(item.getTitle())){
            String recom_tag = item.getRecom_tag();
            String recom_color = item.getRecom_color();
            // This is the fallback colour. A recom_color that Color.parseColor rejects throws, the
            // exception is caught, and the fallback stays.
            int color = Color.parseColor("#F32055");
            try {
                if (!TextUtils.isEmpty(recom_color)) {
                    color = Color.parseColor(recom_color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            gradientDrawable.setCornerRadius(ScreenUtils2.dpToPx(context, 4.0f));
            holder.tvTitleTag.setBackground(gradientDrawable);
            holder.tvTitleTag.setVisibility(View.VISIBLE);
            holder.tvTitleTag.setText(recom_tag);
            // This replaces the description set by setDescription with an indented copy, so the
            // text begins beside the tag badge.
            SpannableString spannableString = buildIndentedTitle(recom_tag, item.getTitle());
            holder.tvItemDes.setText(spannableString);
        }
    }
    /**
     * Indents only the first line of the title: the first LeadingMarginSpan argument is 13dp plus
     * 11dp per tag character, and the second argument of 0 applies to the other lines. Example at
     * density 2 with the tag "hot": 26 + 3 × 22 = 92 px.
     */
    private SpannableString buildIndentedTitle(String tag, String title) {
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(
                new LeadingMarginSpan.Standard(
                        ScreenUtils2.dpToPx(context, 13.0f) + tag.length() * ScreenUtils2.dpToPx(context, 11.0f), 0
                ),
                0,
                title.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    private void setTitle(ItemHolder holder, String title) {
        holder.tvItemTitle.setText(title);
    }

    /**
     * Empty text is ignored here; bindItem has already hidden tvItemDes in that case.
     */
    private void setDescription(ItemHolder holder, String des) {
        if (TextUtils.isEmpty(des)) {
            return;
        }
        holder.tvItemDes.setText(des);
    }

    /**
     * These receive the freshly inflated header and sub-header layouts from onCreateItemViewHolder
     * and return the holder to use for those rows.
     */
    protected abstract RecyclerView.ViewHolder createHeaderHolder(View header);
    protected abstract RecyclerView.ViewHolder createSubHeaderHolder(View header);

    /**
     * The header, sub-header and footer bind hooks do nothing here; subclasses override them to
     * fill those rows.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onBindSubHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Passed to AdFeedController.bindViewHolder for ad rows. Subclasses can override it to pass a
     * different id.
     */
    public String getDefaultSourceId() {
        return "10";
    }

    protected static class ItemHolder extends RecyclerView.ViewHolder{
        @Nullable
        @BindView(com.ixdatia.fitness.R.id.ivItemCover)
        DynamicHeightImageView ivItemCover;
        @Nullable
        @BindView(R.id.rlSubItemCover)
        RCRatioRelativeLayout rlSubItemCover;
        @Nullable
        @BindView(R.id.rlDefaultCover)
        RCRatioRelativeLayout rlDefaultCover;
        @Nullable
        @BindView(R.id.ivItemPlay)
        ImageView ivItemPlay;
        @Nullable
        @BindView(R.id.tvItemDuration)
        TextView tvItemDuration;
        @Nullable
        @BindView(R.id.flItemDuration)
        FrameLayout flItemDuration;
        @Nullable
        @BindView(R.id.rlItemCover)
        RelativeLayout rlItemCover;
        @Nullable
        @BindView(com.ixdatia.fitness.R.id.tvItemDes)
        TextView tvItemDes;
        @Nullable
        @BindView(R.id.ivItemAvatar)
        CircleImageView ivItemAvatar;
        @Nullable
        @BindView(R.id.tvItemTitle)
        TextView tvItemTitle;
        @Nullable
        @BindView(R.id.llItemTitle)
        LinearLayout llItemTitle;
        @Nullable
        @BindView(R.id.ivItemLike)
        ImageView ivItemLike;
        @Nullable
        @BindView(R.id.ivItemType)
        ImageView ivItemType;
        @Nullable
        @BindView(R.id.tvItemType)
        TextView tvItemType;
        @Nullable
        @BindView(R.id.tvItemLike)
        TextView tvItemLike;
        @Nullable
        @BindView(R.id.rlItemName)
        RelativeLayout rlItemName;
        @Nullable
        @BindView(R.id.llItemBottom)
        LinearLayout llItemBottom;
        @Nullable
        @BindView(R.id.rlItemContainer)
        RelativeLayout rlItemContainer;
        @Nullable
        @BindView(R.id.tv_follow_comment_left)
        TextView tvFollowCommentLeft;
        @Nullable
        @BindView(R.id.tv_play_tag)
        TextView tvPlayTag;
        @Nullable
        @BindView(R.id.tvTitleTag)
        TextView tvTitleTag;

        ItemHolder(View itemView) {
            super(itemView);
            // Field ids must exist in the item_recommend_feed layout inflated in onCreateItemViewHolder.
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Binds a card with a fixed 0.5625 height-to-width cover, which is 16:9. The click listeners
     * are replaced on every bind. A container click plays the item unless it is item_type 7, and a
     * title click opens the uploader's profile when a uid exists. The cover URL is the thumbnail,
     * or the pic when the thumbnail is empty.
     */
    private void bindVideoCard(ItemHolder holder, TDVideoModel item, float cardWidth) {
        holder.rlItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(item.getItem_type() != 7){
                    startPlay(item, v);
                }
            }
        });
        holder.llItemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(!TextUtils.isEmpty(item.getUid())){
                    IntentUtils.openUserProfileFrom((Activity) context, item.getUid(), 0);
                }
            }
        });
        // The ratio is applied both to the view and, through setCoverRatio, to its layout params.
        holder.ivItemCover.setRatio(0.5625f);
        loadAvatar(item.getAvatar(), holder.ivItemAvatar);
        String picUrl = item.getThumbnail();
        if (TextUtils.isEmpty(picUrl)){
            picUrl = item.getPic();
        }
        setCoverRatio(holder, 0.5625f);

        // The requested size matches the layout. For example, a cardWidth of 525 asks for 525 ×
        // 295. On failure the default cover is shown; both outcomes show the duration box.
        GlideUtils.displayUrlSizedWithListener(
                TextFormatUtils.addApiHost(picUrl), CommonUtils.dpToPx(context, 4.0f), holder.ivItemCover,
                (int) cardWidth, (int) (0.5625f * cardWidth),
                // 图片加载结果回调
                new ImageRequestBuilder.ImageLoadCallback2() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        holder.rlDefaultCover.setVisibility(View.GONE);
                        holder.flItemDuration.setVisibility(View.VISIBLE);
                        holder.ivItemPlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed() {
                        holder.rlDefaultCover.setVisibility(View.VISIBLE);
                        holder.flItemDuration.setVisibility(View.VISIBLE);
                        holder.ivItemPlay.setVisibility(View.GONE);
                    }

                }
        );
    }

    /**
     * Sizes the cover from the model's own dimensions, and otherwise matches bindVideoCard's
     * listeners and URL fallback.
     */
    private void bindSizedVideoCard(ItemHolder holder, TDVideoModel item, float cardWidth) {
        holder.rlItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(item.getItem_type() != 7){
                    startPlay(item, v);
                }
            }
        });
        holder.llItemTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(!TextUtils.isEmpty(item.getUid())){
                    IntentUtils.openUserProfileFrom((Activity) context, item.getUid(), 0);
                }
            }
        });
        // 容错
        if(item.getWidth() == 736){
            item.setWidth(720);
        }
        if(item.getHeight() == 0){
            item.setHeight(960);
        }
        if(item.getWidth() == 0){
            item.setWidth(720);
        }
        loadAvatar(item.getAvatar(), holder.ivItemAvatar);
        float imgWidth = item.getWidth();
        float imgHeight = item.getHeight();
        // cardHeight is the height-to-width ratio, never below 0.5625. Example: 720 × 1280 gives
        // about 1.78, while 1920 × 800 gives about 0.42, which is raised to 0.5625.
        float cardHeight = imgHeight / imgWidth;
        if (cardHeight < 0.5625f) {
            cardHeight = 0.5625f;
        }
        String picUrl;
        try {
            holder.ivItemCover.setRatio(cardHeight);
            picUrl = item.getThumbnail();
            if (TextUtils.isEmpty(picUrl)){
                picUrl = item.getPic();
            }
            setCoverRatio(holder, cardHeight);
            GlideUtils.displayUrlSizedWithListener(
                    TextFormatUtils.addApiHost(picUrl), CommonUtils.dpToPx(context, 4.0f), holder.ivItemCover,
                    (int) cardWidth, (int) (cardHeight * cardWidth),
                    // 图片加载结果回调
                    new ImageRequestBuilder.ImageLoadCallback2() {
                        @Override
                        public void onLoadSuccess(Drawable drawable) {
                            holder.flItemDuration.setVisibility(View.VISIBLE);
                            holder.rlDefaultCover.setVisibility(View.GONE);
                            holder.ivItemPlay.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed() {
                            holder.rlDefaultCover.setVisibility(View.VISIBLE);
                            holder.flItemDuration.setVisibility(View.VISIBLE);
                            holder.ivItemPlay.setVisibility(View.GONE);
                        }

                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the block above falls back to a 4/3 height-to-width cover. The load
            // is repeated with the same URL rule and callbacks.
            holder.ivItemCover.setRatio(4/3f);
            picUrl = item.getThumbnail();
            if (TextUtils.isEmpty(picUrl)){
                picUrl = item.getPic();
            }
            setCoverRatio(holder, 4/3f);
            GlideUtils.displayUrlSizedWithListener(
                    TextFormatUtils.addApiHost(picUrl), CommonUtils.dpToPx(context, 4.0f), holder.ivItemCover,
                    (int) cardWidth, (int) (4/3f * cardWidth),
                    // 图片加载结果回调
                    new ImageRequestBuilder.ImageLoadCallback2() {
                        @Override
                        public void onLoadSuccess(Drawable drawable) {
                            holder.flItemDuration.setVisibility(View.VISIBLE);
                            holder.ivItemPlay.setVisibility(View.GONE);
                            holder.rlDefaultCover.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed() {
                            holder.rlDefaultCover.setVisibility(View.VISIBLE);
                            holder.flItemDuration.setVisibility(View.VISIBLE);
                            holder.ivItemPlay.setVisibility(View.GONE);
                        }

                    }

            );
        }
    }
    /**
     * Returns without acting for model ids "-1" and "-2". Both branches report the click first.
     * item_type 3 goes to the tiny-video screen with the clicked view, and other types preload the
     * pic and then open the player.
     */
    public void startPlay(TDVideoModel model, View v) {
        AppLogger.debug(tag, "startPlayActivity");
        if("-1".equals(model.getId()) || "-2".equals(model.getId())){
            return;
        }
        if(model.getItem_type() != 3){
            logItemClick(model);
            if(!TextUtils.isEmpty(model.getPic())){
                GlideUtils.preload(TextFormatUtils.addApiHost(model.getPic()));
            }
            openPlayer(model);
        }else {
            logItemClick(model);
            openVideoWithView(model, v);
        }
    }

    /**
     * Returns the provider's exposure pageId, or an empty string when the provider or its data is
     * missing. onGet() is called twice.
     */
    public String getLogSourceId(){
        return logProvider!=null&&logProvider.onGet()!=null?logProvider.onGet().pageId:"";
    }
    /**
     * Reports only when both the provider and its exposure data are present. The report combines
     * the page-level data with the clicked model.
     */
    public void logItemClick(TDVideoModel model){
        if(logProvider!=null && logProvider.onGet() != null){
            // 上报埋点
            ExposureData data = logProvider.onGet();
            new ReportParams.Builder()
                    .applyVideoInfo(data)
                    .applyExposure(model)
                    .build()
                    .reportVideo();
        }
    }
    /**
     * Passes the model's page and position fields along with this adapter's page parameters and
     * log source id.
     */
    private void openPlayer(TDVideoModel model){
        IntentUtils.playVideoNewTask((Activity) context,model, pageTag, pageSource, model.page, model.position, getLogSourceId());
    }
    /**
     * If either dimension is zero, both are replaced with 720 × 960. scale is the height the video
     * takes at full screen width: a 1080 px screen with a 720 × 960 video gives 1.5 × 960 = 1440.
     */
    private void openVideoWithView(TDVideoModel model, View v){
        if(model.getWidth() == 0 || model.getHeight() == 0){
            model.setWidth(720);
            model.setHeight(960);
        }
        float scale = CommonUtils.getScreenWidth(context) * 1.0f / model.getWidth() * model.getHeight();
        // 留言
        if(v != null && v.getId() == R.id.tv_message){
            IntentUtils.openTinyVideo(context, model, pageTag, pageSource, model.page, model.position, scale, true, null, getLogSourceId());
        }else {
            IntentUtils.openTinyVideo(context, model, pageTag, pageSource, model.page, model.position, scale, null, getLogSourceId());
        }
    }
    /**
     * The default head image is set first, so a reused view never shows the previous avatar while
     * loading or when the URL is empty.
     */
    private void loadAvatar(String iconUrl, ImageView defIv) {
        defIv.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(iconUrl)) {
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(iconUrl), defIv, R.drawable.default_round_head, R.drawable.default_round_head);
        }
    }

    /**
     * Relies on the layout params created when the item layout was inflated. Example: coverWidth
     * 525 with ratio 0.5625 gives 525 × 295, with the height truncated from 295.3.
     */
    private void setCoverRatio(ItemHolder holder, float ratio){
        ViewGroup.LayoutParams layoutParams = holder.ivItemCover.getLayoutParams();
        layoutParams.width = (int) coverWidth;
        layoutParams.height = (int) (coverWidth * ratio);
        holder.ivItemCover.setLayoutParams(layoutParams);
    }

    /**
     * Subtracts 10dp from the screen width and halves the result. Example: a 1080 px screen at
     * density 3 gives (1080 − 30) / 2 = 525.
     */
    private float computeCoverWidth(){
        int extra = CommonUtils.dpToPx(context, 10.0f);
        int actualWidth = screenWidth - extra;
        float cardWidth = actualWidth / 2.0f;
        return cardWidth;
    }

    /**
     * Footer rows get this plain holder; onBindFooterViewHolder leaves its content unchanged.
     */
    static class FooterHolder extends RecyclerView.ViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Used by addHeaderView and addSubHeaderView, and again in onCreateItemViewHolder for every
     * header or sub-header holder it creates.
     */
    protected abstract int getHeaderLayoutId();
    protected abstract int getSubHeaderLayoutId();
    /**
     * Subclasses may override the footer layout. Both addFooterView and onCreateItemViewHolder inflate it.
     */
    protected int getFooterLayoutId(){
        return R.layout.com_footer_view;
    }
}
