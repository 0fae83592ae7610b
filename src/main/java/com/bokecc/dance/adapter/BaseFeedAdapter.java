/*
 * Turns a list of feed entries, each read as a TDVideoModel, into RecyclerView rows. The row
 * layout comes from layoutStyle and the binder from the model's item_type. bindItemHolder first
 * resets the views a recycled ItemHolder may still carry from an earlier row, then calls one bind
 * method; most of these end in shared helpers such as bindItemDetails, hideCloseAd and loadAvatar.
 * Ad rows either show a server-supplied creative or attach a cached or freshly loaded third-party
 * ad, and the closeAdText tag tells whether a late ad result still belongs to that row. Taps go
 * through onItemClick, which routes by item_type to IntentUtils screens and sends logs through
 * logProvider, while LikeClickListener updates the like count on screen before calling the server.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AnimationUtils2;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.VideoShare;
import com.bokecc.basic.utils.videocrop.DensityUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.SkyDexFeedNetworkResponse;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.third.FeedAdLoader;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.interfacepack.TextClickSpan;
import com.bokecc.dance.interfacepack.TextColorSpan;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.space.fragment.MineSpaceFragment;
import com.bokecc.dance.views.EllipsizeTextView;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.log.ActionLogger;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses supply the header layout and holder (getItemLayoutId, createViewHolder) and may add a
 * footer; this class owns the content rows. Despite the type parameter, bindItemHolder casts every
 * element of items to TDVideoModel, so the list must hold those objects or binding throws
 * ClassCastException.
 */
public abstract class BaseFeedAdapter<T> extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Holds the simple name of the concrete subclass, so the debug and span-click logs show which
     * feed produced them.
     */
    protected final String logTag = this.getClass().getSimpleName();
    /**
     * Backing data for content rows only; the base adapter counts headers and footers itself, and
     * the position given to bindItemHolder indexes straight into this list.
     */
    public List<T> items = new ArrayList<>();
    public Context context;

    protected int pageSize = 30;
    /**
     * Read in onCreateItemViewHolder to pick the row layout and again in bindItemHolder and
     * onItemClick to pick the binder and click statistics. Only the value 2 is ever tested, so
     * every other value behaves like 1.
     */
    protected int layoutStyle = 1;// 1是feed里面的样式：左边图片，右边描述&统计 2 广场的样式 上半部分封面 标题
    // 下半部分 点赞分享评论 左边 相关信息(播放、时间)
    protected String source;
    protected String sourceId;
    private boolean showAvatar = false;
    private int screenWidth;
    /**
     * Set once in the constructor to the item width times 0.5625; with a 522px item width that is
     * 293.
     */
    private int coverHeight;
    /**
     * Item width times 4/3, e.g. 522 → 696. bindNameItem passes it to setTextTopMargin to place
     * the live label relative to a 4:3 cover.
     */
    private int tallCoverHeight;//最高行对应的封面的高度 类型为直播
    /**
     * Assigned from the model's uid in onItemClick just before openLive reads it, so those two
     * calls must keep that order.
     */
    private String liveRoomId;
    /**
     * The five stat fields form the request built by sendAdStat. reportAdStatClick overwrites
     * type, source and position before each send; page and from are sent as they stand.
     */
    private String statType = "3";//统计页面的广告
    private String statSource;//统计页面的广告
    private String statFrom;//统计页面的广告
    private String statPage;//统计页面的广告
    private String statPosition = "0";//统计页面的广告
    private ItemActionListener itemActionListener;
    /**
     * Supplies page and module data for logs. When it is unset or its onGet returns null,
     * getLogPageId and getLogPageName return empty strings and reportItemLog sends nothing.
     */
    protected ExposureInfoProvider logProvider;
    /**
     * Receives onAdVideoClose when a failed third-party ad entry is removed from items in
     * loadThirdPartyAd.
     */
    private AdVideoCallback adListener;

    protected View headerView;
    protected View footerView;
    /**
     * Built on the first addHeaderView call and reused, so repeated calls re-register the same
     * holder instead of creating new ones.
     */
    private RecyclerViewHeaderAdapter.HeaderHolder headerHolder;
    private RecyclerViewHeaderAdapter.HeaderHolder footerHolder;

    public BaseFeedAdapter(Context context) {
        super(context);
        this.context = context;
        // The screen width is read once here; getItemWidth and both cover heights use this stored
        // value, while the coverContainer sizing in the style-2 binders reads the screen width
        // again each time.
        screenWidth = CommonUtils.getScreenWidth(this.context);
        coverHeight = (int) (getItemWidth() * 0.5625f);
        tallCoverHeight = (int) (getItemWidth() * (4f / 3));
        shareHelper = new VideoShare(context);
        likeIcon = this.context.getResources().getDrawable(R.drawable.icon_follow_love);
        likedIcon = this.context.getResources().getDrawable(R.drawable.icon_follow_loved);
        // setCompoundDrawables draws with each drawable's own bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set here or the like icons
        // would draw at zero size. Both drawables are shared by every row.
        likeIcon.setBounds(0, 0,
                likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        likedIcon.setBounds(0, 0,
                likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Replaces the contents of the existing list in place and sends no change notification, so
     * callers must refresh the adapter themselves.
     */
    public void setItems(List<T> dataList) {
        items.clear();
        items.addAll(dataList);
    }

    /**
     * Stored as source and sourceId and passed to the video, tiny-video and live screens that rows
     * open. openVideoPlay with a non-empty theme id is the one path that sends its own values
     * instead.
     */
    public void setSource(String from, String param) {
        source = from;
        sourceId = param;
    }

    /**
     * Counts content rows only; the base adapter adds headers and footers around this number.
     */
    @Override
    public int getContentCount() {
        return items.size();
    }

    /**
     * Read at bind time, so rows already on screen change only when they are bound again.
     */
    public void setShowAvatar(boolean isShow) {
        this.showAvatar = isShow;
    }


    protected Drawable likeIcon;
    protected Drawable likedIcon;

    protected VideoShare shareHelper;



    public void setLogProvider(ExposureInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    /**
     * Inflates the header from getItemLayoutId only once, removes whatever header sits at index 0,
     * then re-adds the cached holder and refreshes the whole list. Removing first keeps repeated
     * calls from stacking duplicate headers.
     */
    public void addHeaderView() {
        if (headerView == null)
            headerView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), null);
        refreshHeader();
        if (headerHolder == null && headerView != null) {
            headerHolder = new HeaderHolder<RecyclerView.ViewHolder>(0, new RecyclerView.ViewHolder(headerView) {
                @Override
                public String toString() {
                    return super.toString();
                }
            });
        }
        if (headerHolder != null) {
            addHeader(headerHolder);
            notifyDataSetChanged();
        }

    }

    /**
     * Removes the first registered header so addHeaderView can put its own holder back in that
     * slot.
     */
    private void refreshHeader() {
        removeHeader(getHeader(0));
    }

    /**
     * Unlike addHeaderView, registers the footer only when its holder is first built; later calls
     * do nothing and send no notification.
     */
    public void addFooterView() {
        if (footerView == null)
            footerView = LayoutInflater.from(getContext()).inflate(getFooterLayoutId(), null);
        if (footerHolder == null && footerView != null) {
            footerHolder = new HeaderHolder<RecyclerView.ViewHolder>(1, new RecyclerView.ViewHolder(footerView) {
                @Override
                public String toString() {
                    return super.toString();
                }
            });
            if (footerHolder != null)
                addFooter(footerHolder);
        }
    }

    /**
     * Layout used for the header row; onCreateItemViewHolder inflates it again for view type 0 and
     * hands it to createViewHolder.
     */
    protected abstract int getItemLayoutId();

    /**
     * Returns 0, which names no layout resource. addFooterView and the view-type 1 branch inflate
     * whatever this returns, so a subclass that uses a footer overrides it.
     */
    protected int getFooterLayoutId() {
        return 0;
    }


    /**
     * Builds the holder for view type 0; the base header bind callbacks are empty, so any holder
     * type the subclass returns is accepted.
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(View view);

    /**
     * Holder for view type 1, built from a fresh inflation of getFooterLayoutId; the base version
     * returns null.
     */
    protected RecyclerView.ViewHolder createExtraViewHolder(View view) {
        return null;
    }

    /**
     * View types 0 and 1 match the first arguments passed to HeaderHolder in addHeaderView and
     * addFooterView. Any other type is a content row, inflated from item_feed_one_row when
     * layoutStyle is 2 and from item_feed_base otherwise, and wrapped in ItemHolder, which accepts
     * views missing from either layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType, View view) {
        if (viewType == 0) {
            ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false);
            return createViewHolder(header);
        } else if (viewType == 1) {
            ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(getFooterLayoutId(), parent, false);
            // Detaches the supplied footer view from any parent, since Android allows a view only
            // one parent.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            return createExtraViewHolder(header);
        }
        View newView =
                layoutStyle == 2 ? LayoutInflater.from(getContext()).inflate(R.layout.item_feed_one_row, parent, false) : LayoutInflater.from(getContext()).inflate(R.layout.item_feed_base, parent, false);
        return new ItemHolder(newView);
    }

    @Override
    public void onBindSubHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Position is the content index into items; the ad click reports later add getHeaderCount() to
     * it.
     */
    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        final ItemHolder itemHolder = (ItemHolder) holder;

        final TDVideoModel model = (TDVideoModel) items.get(position);
        itemHolder.descText.setText(model.getTitle());
        // Holders are recycled across item types, so views that only some binders show (gradient,
        // theme block, retry image, bottom label, video-container click, SDK wrapper) are reset
        // here before the type-specific binder runs.
        if (itemHolder.coverGradient != null) {
            itemHolder.coverGradient.setVisibility(View.GONE);
        }
        if (itemHolder.itemType7Layout != null) {
            itemHolder.itemType7Layout.setVisibility(View.GONE);
        }
        if (itemHolder.noAdImage != null) {
            itemHolder.noAdImage.setVisibility(View.GONE);
        }
        // The tag records which ad this holder shows. loadThirdPartyAd's callbacks compare it with
        // the loaded ad's toString() and drop results for a holder that has since been bound to
        // another row; non-ad rows get "" so no late ad result matches them.
        if (itemHolder.closeAdText != null) {
            if (model.getAd() != null) {
                itemHolder.closeAdText.setTag(model.getAd().toString());
            } else {
                itemHolder.closeAdText.setTag("");
            }
            itemHolder.closeAdText.setVisibility(View.GONE);
        }
        if (itemHolder.bottomLabelImage != null) {
            itemHolder.bottomLabelImage.setImageResource(0);
        }
        if (itemHolder.videoContainer != null) {
            itemHolder.videoContainer.setOnClickListener(null);
        }
        // If an earlier bind wrapped the row in a NativeAdContainer, this unwraps it so later
        // binders work on the plain layout; bindGdtNativeAd wraps it again when needed.
        if (itemHolder.nativeAdContainer != null) {
            toggleAdContainer(false, itemHolder);
        }
        // Half the screen width minus 12dp: a 1080px screen with dpToPx(12) of 36 gives (1080 −
        // 36) / 2 = 522.
        float imageWidth = this.getItemWidth();

        // Types 2, 3 and the default each have one binder per layoutStyle; types 4, 11 and 7 use
        // one binder whatever the style.
        int type = model.getItem_type();
        switch (type) {
            case 2: // 直播
                if (layoutStyle == 2) {
                    bindLiveItem(itemHolder, model, imageWidth);
                } else {
                    bindNameItem(itemHolder, model, imageWidth);
                }
                break;
            case 3: // 短视频
                if (layoutStyle == 2) {
                    bindVerticalItem(itemHolder, model, imageWidth);
                } else {
                    bindPortraitItem(itemHolder, model, imageWidth);
                }
                break;
            case 4: // 横幅样式
                bindBannerItem(itemHolder, model, imageWidth);
                break;
            case 11: // 该节目推荐
                bindThemeItem(itemHolder, model, imageWidth);
                break;
            case 7: // 广告
                bindAdItem(position, itemHolder, model);
                break;
            default:
                // 普通视频
                if (layoutStyle == 2) {
                    bindCoverItem(itemHolder, model, imageWidth);
                } else {
                    bindNormalItem(itemHolder, model, imageWidth);
                }
                break;
        }

        // Ad rows (type 7) get their cover click from the ad binders, which clear it or set an
        // ad-specific handler, so the generic handler is not set for them.
        if (type != 7) {
            itemHolder.coverImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClick(model, v);
                }
            });
        }

        itemHolder.descText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(model, v);
            }
        });

        // tagImage shows the uploader avatar; a tap opens the uploader's profile, and an empty uid
        // makes the tap do nothing.
        itemHolder.tagImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(model.getUid()))
                    IntentUtils.openUserProfileFrom((Activity) context,
                            model.getUid(), 0);
            }
        });
    }

    /**
     * Style-1 binder for ordinary videos: a 16:9 cover, the like count, and the avatar when
     * showAvatar allows it. The Glide size matches the 0.5625 ratio, e.g. 522 × 293.
     */
    private void bindNormalItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        // 普通视频的默认样式

        // 隐藏自由设置
        hideCloseAd(itemHolder);
        // 显示封面
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        // 显示视频信息
        if (itemHolder.videoInfoLayout != null)
            itemHolder.videoInfoLayout.setVisibility(View.VISIBLE);
        // 隐藏广告信息
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);
        // 隐藏直播相关信息
        itemHolder.livingText.setVisibility(View.GONE);
        itemHolder.liveNameText.setVisibility(View.GONE);
        // 显示描述信息
        itemHolder.descText.setVisibility(View.VISIBLE);
        // 图片比例
        itemHolder.coverImage.setRatio(0.5625f);

        // 隐藏时间和播放次数，显示点赞数
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.playCountText.setVisibility(View.GONE);
        // commentsCountText shows the like total (good_total) here. When good_total is empty, the
        // text left from a previous bind stays.
        itemHolder.commentsCountText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(model.getGood_total())) {
            itemHolder.commentsCountText.setText(
                    TextFormatUtils.formatCountLegacy(model.getGood_total()));
        }

        if (showAvatar) {
            // 当上传人uid为0的时候不显示头像
            itemHolder.tagImage.setVisibility(View.GONE);
            // The avatar is hidden first and shown again only for a non-null uid other than "0";
            // loadAvatar resets it to the default head before loading.
            if (!"0".equals(model.getUid()) && model.getUid() != null) {
                itemHolder.tagImage.setVisibility(View.VISIBLE);
                loadAvatar(model.getAvatar(), itemHolder.tagImage);
            }
        } else {
            itemHolder.tagImage.setVisibility(View.GONE);
        }
        GlideUtils.displayUrlSizedRoundOffset(
                TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage,
                R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                (int) (imageWidth * 0.5625f));
    }

    /**
     * Style-2 binder for ordinary videos. The cover container is the screen width less 30dp wide
     * and 0.5625 of that high, e.g. 990 × 556 when dpToPx(30) is 90, while the Glide request still
     * uses the half-width item size. The URL goes through replaceSuffix260 before the host is
     * added, and bindItemDetails then fills the text, like, comment and share controls.
     */
    private void bindCoverItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        if (itemHolder.activityDescText != null) {
            itemHolder.activityDescText.setVisibility(View.GONE);
        }
        if (itemHolder.activityIdText != null) {
            itemHolder.activityIdText.setVisibility(View.GONE);
        }
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        if (itemHolder.coverGradient != null) {
            itemHolder.coverGradient.setVisibility(View.VISIBLE);
        }
        itemHolder.coverImage.setRatio(0.5625f);
        if (itemHolder.coverContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.coverContainer.getLayoutParams();
            layoutParams.width = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 30);
            layoutParams.height = (int) (layoutParams.width * 0.5625f);
            itemHolder.coverContainer.setLayoutParams(layoutParams);
        }
        GlideUtils.displayUrlSizedRoundOffset(
                TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(model.getPic(), "")), itemHolder.coverImage,
                R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                (int) (imageWidth * 0.5625f));
        bindItemDetails(itemHolder, model);
    }

    /**
     * Shows a placeholder cover and hides every video stat, then picks the ad path. ad_source 1
     * binds the server's own creative. Otherwise, non-empty third_params marks an SDK ad, bound
     * from what the model already holds or else by a new load. With neither, the row keeps the
     * placeholder. model.getAd() must be non-null here.
     */
    private void bindAdItem(int position, final ItemHolder itemHolder, final TDVideoModel model) {
        // 广告
        // 隐藏非广告
        itemHolder.descText.setVisibility(View.GONE);
        // 隐藏直播名字
        itemHolder.liveNameText.setVisibility(View.GONE);
        // 显示封面
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        itemHolder.coverImage.setImageResource(R.drawable.defaut_pic_littlevideo);
        itemHolder.coverImage.setOnClickListener(null);
        // The cover ratio is height / width from the model, e.g. 720 / 1280 = 0.5625. A zero in
        // either dimension falls back to 16f/9 and keeps the division from using zero.
        if (model.getHeight() == 0 || model.getWidth() == 0) {
            itemHolder.coverImage.setRatio(16f / 9);
        } else {
            itemHolder.coverImage.setRatio((float) model.getHeight() / model.getWidth());
        }
        // noAdImage stays hidden, as reset in bindItemHolder, until a load fails; its ratio is set
        // now so it is ready then.
        itemHolder.noAdImage.setRatio(16f / 9);
        // 隐藏广告标签
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);
        // 隐藏所有统计
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.commentsCountText.setVisibility(View.GONE);
        itemHolder.tagImage.setVisibility(View.GONE);
        // 隐藏直播
        itemHolder.livingText.setVisibility(View.GONE);
        if (itemHolder.videoInfoLayout != null) {
            itemHolder.videoInfoLayout.setVisibility(View.GONE);
        }
        // 显示广告关闭按钮
        if (itemHolder.closeAdText != null) {
            itemHolder.closeAdText.setVisibility(View.VISIBLE);
        }
        final AdDataInfo ad = model.getAd();
        if (ad.ad_source == 1) {
            // 定向广告
            bindDirectAd(ad, itemHolder, position);
        } else if (ad.third_params != null && !ad.third_params.isEmpty()) {
            if (tryBindThirdPartyAd(model, ad, itemHolder, position)) {
                // 先尝试用缓存绑定
            } else {
                loadThirdPartyAd(position, itemHolder, model);
            }
        }
    }

    /**
     * Starts an asynchronous load for the row's model. Both callbacks act on the holder only if
     * its closeAdText tag still equals the ad's toString(), because by then the holder may be
     * showing another row.
     */
    private void loadThirdPartyAd(final int position, final ItemHolder itemHolder, final TDVideoModel model) {
        // 三方广告
        new FeedAdLoader(context, model).loadAd(new FeedAdLoader.AdLoadListener() {

            @Override
            public <T> void onLoaded(T t, AdDataInfo adDataInfo) {
                // The loaded object t is not used here. tryBindThirdPartyAd reads the ad object
                // through the model's own getters, and if none matches current_third_id the row
                // keeps its placeholder.
                if (itemHolder.closeAdText.getTag() != null) {
                    String adInfo = (String) itemHolder.closeAdText.getTag();
                    if (!TextUtils.isEmpty(adInfo)) {
                        if (TextUtils.equals(adInfo, adDataInfo.toString())) {
                            tryBindThirdPartyAd(model, adDataInfo, itemHolder, position);
                        }
                    }
                }
            }

            @Override
            public void onFailed(AdDataInfo adDataInfo, AdDataInfo.ADError adError) {
                // Every failure is reported to the log service without a callback. App id, ad page
                // and source are added only when adDataInfo is present, and the error code and
                // message only when adError is.
                HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
                if (adDataInfo != null) {
                    hmrn.put("", adDataInfo.appid);
                    hmrn.put("ad_url", adDataInfo.ad_page);
                    hmrn.put("ad_source", adDataInfo.ad_source);
                }
                if (adError != null) {
                    hmrn.put("error_code", adError.errorCode);
                    hmrn.put("error_msg", adError.errorMsg);
                }
                ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().adError(hmrn), (SimpleResponseCallback) null);

                if (itemHolder.closeAdText.getTag() != null) {
                    String adInfo = (String) itemHolder.closeAdText.getTag();
                    if (!TextUtils.isEmpty(adInfo)) {
                        if (TextUtils.equals(adInfo, adDataInfo.toString())) {
                            itemHolder.noAdImage.setVisibility(View.VISIBLE);
                            // Tapping the retry image starts a fresh load for the same holder and
                            // model, then hides the image; DebouncedClickListener's super.onClick
                            // runs first.
                            itemHolder.noAdImage.setOnClickListener(new DebouncedClickListener() {

                                @Override
                                public void onClick(View v) {
                                    super.onClick(v);
                                    loadThirdPartyAd(position, itemHolder, model);
                                    v.setVisibility(View.GONE);
                                }
                            });
                            // Uses the position captured at bind time. Any exception from the
                            // removal, such as a position no longer inside items, is printed and
                            // swallowed, and adListener is then not called.
                            try {
                                items.remove(position);//移除广告位
                                notifyDataSetChanged();
                                if (adListener != null) {
                                    adListener.onAdVideoClose(model);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Copies the image URL and title into model.getAd(), sends a show report with the bare
     * position, and unwraps any SDK container before choosing a binder. Returns true only when
     * current_third_id is 101, 103 or 105 and the model already holds the matching ad object;
     * false sends bindAdItem on to loadThirdPartyAd.
     */
    private boolean tryBindThirdPartyAd(TDVideoModel model, AdDataInfo adDataInfo, ItemHolder holder, int position) {
        fillAdInfo(model, adDataInfo);
        AdStatLog.retryAdShowReport("13", model.getAd(), position + "");
        // 尝试绑定缓存
        toggleAdContainer(false, holder);
        if (adDataInfo.current_third_id == 101 && model.getAdGDTVideoData() != null) {
            bindGdtAd(model, holder, position);
            return true;
        } else if (adDataInfo.current_third_id == 103 && model.getNativeResponse() != null) {
            bindBaiduAd(model, holder, position);
            return true;
        } else if (adDataInfo.current_third_id == 105 && model.getTtFeedAd() != null) {
            bindTouTiaoAd(model, holder, position);
            return true;
        }
        return false;
    }

    /**
     * Uses the same id-and-object checks as tryBindThirdPartyAd; when none match, ad_url and
     * ad_title keep their previous values.
     */
    private void fillAdInfo(TDVideoModel model, AdDataInfo adDataInfo) {
        if (adDataInfo.current_third_id == 101 && model.getAdGDTVideoData() != null) {
            model.getAd().ad_url = AdStatLog.getGdtAdImageUrl(model.getAdGDTVideoData());
            model.getAd().ad_title = AdStatLog.getGdtAdTitle(model.getAdGDTVideoData());
        } else if (adDataInfo.current_third_id == 103 && model.getNativeResponse() != null) {
            model.getAd().ad_url = AdStatLog.getSkyDexAdImageUrl(model.getNativeResponse());
            model.getAd().ad_title = AdStatLog.getSkyDexAdTitle(model.getNativeResponse());
        } else if (adDataInfo.current_third_id == 105 && model.getTtFeedAd() != null) {
            model.getAd().ad_url = AdStatLog.getTTAdImageUrl(model.getTtFeedAd());
            model.getAd().ad_title = AdStatLog.getTTAdTitle(model.getTtFeedAd());
        }
    }

    /**
     * Takes the first image only for image modes 16 and 3, and only when that image is non-null
     * and valid. Otherwise realUrl stays empty and the placeholder set in bindAdItem remains.
     * Interaction is registered next, and the bottom label marks the source.
     */
    private void bindTouTiaoAd(final TDVideoModel model, BaseFeedAdapter<T>.ItemHolder holder, final int position) {
        String realUrl = "";
        if (model.getTtFeedAd().getImageMode() == 16 || model.getTtFeedAd().getImageMode() == 3) {
            if (model.getTtFeedAd().getImageList() != null && !model.getTtFeedAd().getImageList().isEmpty()) {
                TTImage image = model.getTtFeedAd().getImageList().get(0);
                if (image != null && image.isValid()) {
                    realUrl = image.getImageUrl();
                }
            }
        }
        if (!TextUtils.isEmpty(realUrl)) {
            // 绑定三方图
            GlideUtils.displayUrlWithPlaceholderSize(
                    realUrl,
                    holder.coverImage,
                    R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo);
        }
        registerTtAdInteraction(model, holder, position);
        holder.bottomLabelImage.setImageResource(R.drawable.logo_ad_tt);

    }

    /**
     * The cover is registered as both a click view and a creative view, so either SDK callback
     * sends the same click report. That report offsets the position by the header count, e.g.
     * position 4 with one header reports "5". Registration happens only when the layout has
     * videoContainer.
     */
    private void registerTtAdInteraction(final TDVideoModel model, ItemHolder holder, final int position) {
        List<View> clickViews = new ArrayList<>();
        clickViews.add(holder.coverImage);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(holder.coverImage);
        if (holder.videoContainer != null) {
            model.getTtFeedAd().registerViewForInteraction(holder.videoContainer, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    if (ad != null) {
                        // 广告点击
                        AdStatLog.resetAndReportAdWithUrl("13", "105", model.getAd(), Integer.toString(position + getHeaderCount()),
                                AdStatLog.getTTAdImageUrl(model.getTtFeedAd()), AdStatLog.getTTAdTitle(model.getTtFeedAd()));
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    if (ad != null) {
                        // 广告点击
                        AdStatLog.resetAndReportAdWithUrl("13", "105", model.getAd(), Integer.toString(position + getHeaderCount()),
                                AdStatLog.getTTAdImageUrl(model.getTtFeedAd()), AdStatLog.getTTAdTitle(model.getTtFeedAd()));
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                }
            });
        }
        // 下载类广告需要绑定Activity
        int interactionType = model.getTtFeedAd().getInteractionType();
        // For interaction type 4 the SDK is handed the Activity; when context is not an Activity,
        // nothing is set.
        if (interactionType == 4) {
            if (context instanceof Activity) {
                model.getTtFeedAd().setActivityForDownloadApp((Activity) context);
            }
        }
    }


    /**
     * Reports exposure on every bind, shows the response's icon URL when present, and on tap
     * passes the view to the response before sending the click report.
     */
    private void bindBaiduAd(final TDVideoModel model, ItemHolder holder, final int position) {
        final SkyDexFeedNetworkResponse response = model.getNativeResponse();
        response.reportExposure(holder.coverImage);
        String icon = response.getIconUrl();
        if (!TextUtils.isEmpty(icon)) {
            // 绑定三方图
            GlideUtils.displayUrlWithPlaceholderSize(
                    icon,
                    holder.coverImage,
                    R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo);
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                response.handleClick(v);
                // 广告点击
                AdStatLog.resetAndReportAdWithUrl("13", "103", model.getAd(), Integer.toString(position + getHeaderCount()),
                        AdStatLog.getSkyDexAdImageUrl(response), AdStatLog.getSkyDexAdTitle(response));
            }
        });
        holder.bottomLabelImage.setImageResource(R.drawable.logo_ad_bd);
    }

    /**
     * Picks the image by pattern type: 3 uses the first entry of getImgList, 1 and 4 use
     * getImgUrl, and other types leave the placeholder. It then clears the bottom label and binds
     * the native ad.
     */
    private void bindGdtAd(final TDVideoModel model, ItemHolder holder, final int position) {
        final NativeUnifiedADData gdtData = model.getAdGDTVideoData();
        String realUrl = "";
        if (gdtData.getAdPatternType() == 3) {
            //三小图
            if (gdtData.getImgList() != null) {
                realUrl = gdtData.getImgList().get(0);
            }
        } else if (gdtData.getAdPatternType() == 1) {
            realUrl = gdtData.getImgUrl();
        } else if (gdtData.getAdPatternType() == 4) {
            realUrl = gdtData.getImgUrl();
        }
        if (!TextUtils.isEmpty(realUrl)) {
            // 绑定三方图
            GlideUtils.displayUrlWithPlaceholderSize(
                    realUrl,
                    holder.coverImage,
                    R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo);
        }
        holder.bottomLabelImage.setImageResource(0);
        bindGdtNativeAd(gdtData, holder, position, model.getAd());//绑定广点通
    }

    /**
     * Wraps the row layout in a NativeAdContainer first, because bindAdToView takes that
     * container. The cover is the only clickable view, and bindAdToView receives 0 × 0 FrameLayout
     * params. Only clicks are reported; the exposure, error and status callbacks are empty.
     */
    private void bindGdtNativeAd(final NativeUnifiedADData gdtData, ItemHolder holder, final int position, final AdDataInfo adDataInfo) {
        // 广点通
        toggleAdContainer(true, holder);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.coverImage);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        gdtData.bindAdToView(context, holder.nativeAdContainer, layoutParams, clickableViews);
        gdtData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
            }

            @Override
            public void onADClicked() {
                // 广告点击
                AdStatLog.resetAndReportAdWithUrl("13", "101", adDataInfo, Integer.toString(position + getHeaderCount()),
                        AdStatLog.getGdtAdImageUrl(gdtData), AdStatLog.getGdtAdTitle(gdtData));
            }

            @Override
            public void onADError(AdError adError) {

            }

            @Override
            public void onADStatusChanged() {

            }
        });
    }

    /**
     * Moves adBaseLayout into or out of a NativeAdContainer at index 0 of the row's root. To wrap,
     * the layout is re-parented inside the container, which is inserted unless the root's first
     * child already is one. To unwrap, which runs only if a container with children and
     * adBaseLayout exist, the container leaves the root and the layout leaves the container. The
     * cover and label images are cleared, and the layout returns to index 0 unless a
     * RelativeLayout already sits there. Exceptions are printed and ignored.
     */
    private void toggleAdContainer(boolean toAd, ItemHolder holder) {
        AppLogger.debug("gdt_view_container", "----------" + toAd);
        try {
            if (toAd) {
                if (holder.nativeAdContainer == null) {
                    // 添加广点通容器
                    holder.nativeAdContainer = new NativeAdContainer(context);
                }
                ViewGroup itemView = (ViewGroup) holder.adBaseLayout.getParent();
                if (itemView != null) {
                    itemView.removeView(holder.adBaseLayout);
                    holder.nativeAdContainer.removeAllViews();
                    holder.nativeAdContainer.addView(holder.adBaseLayout);
                }
                // Without a parent there is no root to insert the container into, so wrapping
                // stops here.
                if (itemView == null) {
                    return;
                }
                if (itemView.getChildAt(0) instanceof NativeAdContainer) {
                    return;
                }
                itemView.addView(holder.nativeAdContainer, 0);
                AppLogger.debug("gdt_view_container", "add");
            } else {
                if (holder.nativeAdContainer == null || holder.nativeAdContainer.getChildCount() <= 0 || holder.adBaseLayout == null)
                    return;
                ViewGroup itemView = (ViewGroup) holder.nativeAdContainer.getParent();
                if (itemView != null) {
                    itemView.removeView(holder.nativeAdContainer);
                    ViewGroup p = (ViewGroup) holder.adBaseLayout.getParent();
                    if (p != null)
                        p.removeView(holder.adBaseLayout);
                    // 清空图片
                    holder.coverImage.setImageResource(0);
                    holder.bottomLabelImage.setImageResource(0);

                    if (itemView.getChildAt(0) instanceof RelativeLayout) {
                        return;
                    }
                    itemView.addView(holder.adBaseLayout, 0);
                    // Dropping the reference makes the next wrap build a fresh container.
                    holder.nativeAdContainer = null;
                    AppLogger.debug("gdt_view_container", "remove");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a server-run ad: loads pic_url through the API host, clears the label and lets
     * AdReporter track touches on the cover. A tap reports the click twice, once through
     * AdReporter and once through AdStatLog with the header-offset position, then navigates by
     * action. Actions other than 0 and 3 only report.
     */
    private void bindDirectAd(final AdDataInfo ad, final ItemHolder holder, final int position) {
        // 绑定定向广告
        if (!TextUtils.isEmpty(ad.pic_url)) {
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(ad.pic_url), holder.coverImage, R.drawable.defaut_pic_littlevideo,
                    R.drawable.defaut_pic_littlevideo);
        }
        holder.bottomLabelImage.setImageResource(0);
        AdReporter.bindTouchTracker(holder.coverImage);
        holder.coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdReporter.reportClick(ad, "");
                AdStatLog.resetAndReportAd("13", "1", ad, Integer.toString(position + getHeaderCount()));
                // 点击直接跳转
                if (ad.action == 0) { // 打开网页
                    if (!TextUtils.isEmpty(ad.target_url)) {
                        IntentUtils.startWebViewWithParams((Activity) context, ad.target_url, new HashMap<String, Object>() {{
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        }});
                    }
                } else if (ad.action == 3) { // url按照规则跳转
                    // For action 3, open_url is tried as an ACTION_VIEW intent in a new task. When
                    // open_url is empty, or starting it throws (for example when no app handles
                    // the URI), target_url opens in the web view instead, if present.
                    if (!TextUtils.isEmpty(ad.open_url)) {
                        Intent intent = null;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.open_url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            CommonUtils.getActivity(context).startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!TextUtils.isEmpty(ad.target_url)) {
                                IntentUtils.startWebViewWithParams((Activity) context, ad.target_url, new HashMap<String, Object>() {{
                                    put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                                }});
                            }
                        }
                    } else if (!TextUtils.isEmpty(ad.target_url)) {
                        IntentUtils.startWebViewWithParams((Activity) context, ad.target_url, new HashMap<String, Object>() {{
                            put("EXTRA_WEBVIEW_NO_COMMON_PARAM", true);
                        }});
                    }
                }
            }
        });
    }

    /**
     * Banner rows use a 1.55 ratio and hide all text and stats; with a 522px item width the image
     * is requested at 522 × 809.
     */
    private void bindBannerItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        // 横幅样式
        // 隐藏描述
        itemHolder.descText.setVisibility(View.GONE);
        // 隐藏广告标签
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);
        // 隐藏直播名字
        itemHolder.liveNameText.setVisibility(View.GONE);
        // 显示封面
        itemHolder.coverImage.setRatio(1.55f);
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        // 隐藏所有统计
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.commentsCountText.setVisibility(View.GONE);
        itemHolder.tagImage.setVisibility(View.GONE);
        // 隐藏直播
        itemHolder.livingText.setVisibility(View.GONE);
        if (itemHolder.videoInfoLayout != null)
            itemHolder.videoInfoLayout.setVisibility(View.GONE);

        hideCloseAd(itemHolder);
        GlideUtils.displayUrlSizedRoundOffset(
                TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage,
                R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo,
                (int) imageWidth, (int) (imageWidth * 1.55f));
    }

    /**
     * Style-1 live row: a 4:3 cover requested at 522 × 696, the live name shown instead of the
     * title, and the live label moved by setTextTopMargin using tallCoverHeight so it sits near
     * the cover's lower edge.
     */
    private void bindNameItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        // 直播

        // 隐藏非直播
        itemHolder.descText.setVisibility(View.GONE);
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);
        // 显示直播名字
        itemHolder.liveNameText.setText(model.getName());
        itemHolder.liveNameText.setVisibility(View.VISIBLE);

        itemHolder.coverImage.setRatio(4f / 3);
        itemHolder.coverImage.setVisibility(View.VISIBLE);

        // 隐藏所有统计
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.commentsCountText.setVisibility(View.GONE);
        // 显示是否在直播
        itemHolder.livingText.setVisibility(View.VISIBLE);
        setTextTopMargin(itemHolder.livingText, tallCoverHeight);
        itemHolder.tagImage.setVisibility(View.GONE);
        if (itemHolder.videoInfoLayout != null)
            itemHolder.videoInfoLayout.setVisibility(View.VISIBLE);

        hideCloseAd(itemHolder);
        GlideUtils.displayUrlSizedRoundOffset(
                TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage,
                R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                (int) (imageWidth * (4f / 3)));
    }

    /**
     * Style-2 live row, sized like bindCoverItem. It calls bindItemDetails first and then
     * overrides what that sets: live label and icon, likes and comments hidden, title in
     * liveTitleText, menu margin −10dp. The overrides must stay after that call.
     */
    private void bindLiveItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        // 直播

        if (itemHolder.activityDescText != null) {
            itemHolder.activityDescText.setVisibility(View.GONE);
        }
        if (itemHolder.activityIdText != null) {
            itemHolder.activityIdText.setVisibility(View.GONE);
        }
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        itemHolder.coverImage.setRatio(0.5625f);
        if (itemHolder.coverContainer != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.coverContainer.getLayoutParams();
            layoutParams.width = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 30);
            layoutParams.height = (int) (layoutParams.width * 0.5625f);
            itemHolder.coverContainer.setLayoutParams(layoutParams);
        }
        GlideUtils.displayUrlSizedRoundOffset(
                TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffix260(model.getPic(), "")), itemHolder.coverImage,
                R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                (int) (imageWidth * 0.5625f));
        bindItemDetails(itemHolder, model);
        if (itemHolder.livingText != null) {
            itemHolder.livingText.setVisibility(View.VISIBLE);
        }
        if (itemHolder.typeImage != null) {
            itemHolder.typeImage.setImageResource(R.drawable.icon_live_follow);
        }
        if (itemHolder.commentsCountText != null) {
            itemHolder.commentsCountText.setVisibility(View.GONE);
        }
        if (itemHolder.messageText != null) {
            itemHolder.messageText.setVisibility(View.GONE);
        }
        itemHolder.descText.setVisibility(View.GONE);
        itemHolder.liveTitleText.setVisibility(View.VISIBLE);
        // An empty title falls back to a fixed invitation text.
        if (TextUtils.isEmpty(model.getTitle())) {
            itemHolder.liveTitleText.setText("我正在直播，等你来看!");
        } else {
            itemHolder.liveTitleText.setText(model.getTitle());
        }
        setMenuTopMargin(itemHolder, -DensityUtil.dip2px(context, 10));
    }

    /**
     * Style-1 short video. A width of 736 is changed to 720, and a zero height or width becomes
     * 960 or 720, which keeps the later divisions from using zero. These writes change the model
     * itself, so openShortVideo later sees the same values.
     */
    private void bindPortraitItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        // 短视频样式

        // 隐藏非普通视频
        itemHolder.descText.setVisibility(View.GONE);
        itemHolder.liveNameText.setVisibility(View.GONE);
        // 隐藏广告
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);

        if (model.getWidth() == 736) {
            model.setWidth(720);
        }
        if (model.getHeight() == 0) {
            model.setHeight(960);
        }
        if (model.getWidth() == 0) {
            model.setWidth(720);
        }
        itemHolder.coverImage.setRatio((float) model
                .getHeight() / model.getWidth());
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        // 隐藏时间
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.commentsCountText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(model.getGood_total())) {
            itemHolder.commentsCountText.setText(
                    TextFormatUtils.formatCountLegacy(model.getGood_total()));
        }

        if (showAvatar) {
            // 当上传人uid为0的时候不显示头像
            if (!"0".equals(model.getUid())
                    && model.getUid() != null) {
                itemHolder.tagImage.setVisibility(View.VISIBLE);
                loadAvatar(model.getAvatar(), itemHolder.tagImage);
            }
        } else {
            itemHolder.tagImage.setVisibility(View.GONE);
        }

        itemHolder.livingText.setVisibility(View.GONE);
        if (itemHolder.videoInfoLayout != null) {
            itemHolder.videoInfoLayout.setVisibility(View.VISIBLE);
        }
        hideCloseAd(itemHolder);
        // calHeight is the cover height at item width, e.g. 720 × 1280 at 522 wide gives 928. A
        // cover taller than it is wide gets the little-video placeholder, otherwise the standard
        // one. Both branches load the same URL at the same size; only the placeholders differ. The
        // catch requests the image at 4:3.
        int calHeight = (int) ((float) model.getHeight() / model.getWidth() * imageWidth);
        try {
            if ((int) imageWidth < calHeight) {
                // 用小图
                GlideUtils.displayUrlSizedRoundOffset(
                        TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage,
                        R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) imageWidth,
                        (int) ((float) model.getHeight() / model.getWidth() * imageWidth));
            } else {
                // 用大图
                GlideUtils.displayUrlSizedRoundOffset(
                        TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage,
                        R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                        (int) ((float) model.getHeight() / model.getWidth() * imageWidth));
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlideUtils.displayUrlSizedRoundOffset(
                    TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage,
                    R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo,
                    (int) imageWidth,
                    (int) (imageWidth * (4f / 3)));
        }
    }

    /**
     * Style-2 short video. Models taller than wide get a fixed 227 × 295 dp container and the M480
     * URL variant, with the same placeholder choice as bindPortraitItem. Square or wide models get
     * the 16:9 container of bindCoverItem. The 736-to-720 width change applies only in the tall
     * branch, and bindItemDetails fills the rest.
     */
    private void bindVerticalItem(ItemHolder itemHolder, TDVideoModel model, float imageWidth) {
        if (model.getHeight() > model.getWidth()) {
            // 竖屏视频 调整高度
            if (model.getWidth() == 736) {
                model.setWidth(720);
            }
            itemHolder.coverImage.setRatio(0f);
            itemHolder.coverImage.setVisibility(View.VISIBLE);
            if (itemHolder.coverContainer != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.coverContainer.getLayoutParams();
                layoutParams.height = CommonUtils.dpToPx(context, 295);
                layoutParams.width = CommonUtils.dpToPx(context, 227);
                itemHolder.coverContainer.setLayoutParams(layoutParams);
            }
            // This branch has height above width, so calHeight normally exceeds the item width and
            // the little-video placeholder is chosen.
            int calHeight = (int) ((float) model.getHeight() / model.getWidth() * imageWidth);
            try {
                if ((int) imageWidth < calHeight) {
                    // 用小图
                    GlideUtils.displayUrlSizedRoundOffset(
                            TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffixM480(model.getPic(), "")), itemHolder.coverImage,
                            R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) imageWidth,
                            (int) ((float) model.getHeight() / model.getWidth() * imageWidth));
                } else {
                    // 用大图
                    GlideUtils.displayUrlSizedRoundOffset(
                            TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffixM480(model.getPic(), "")), itemHolder.coverImage,
                            R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                            (int) ((float) model.getHeight() / model.getWidth() * imageWidth));
                }
            } catch (Exception e) {
                e.printStackTrace();
                GlideUtils.displayUrlSizedRoundOffset(
                        TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffixM480(model.getPic(), "")), itemHolder.coverImage,
                        R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo,
                        (int) imageWidth,
                        (int) (imageWidth * (4f / 3)));
            }
        } else {
            // 横屏视频 正常处理
            itemHolder.coverImage.setVisibility(View.VISIBLE);
            itemHolder.coverImage.setRatio(0.5625f);
            if (itemHolder.coverContainer != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.coverContainer.getLayoutParams();
                layoutParams.width = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 30);
                layoutParams.height = (int) (layoutParams.width * 0.5625f);
                itemHolder.coverContainer.setLayoutParams(layoutParams);
            }
            GlideUtils.displayUrlSizedRoundOffset(
                    TextFormatUtils.addApiHost(TextFormatUtils.replaceSuffixM480(model.getPic(), "")), itemHolder.coverImage,
                    R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                    (int) (imageWidth * 0.5625f));
        }
        bindItemDetails(itemHolder, model);
    }

    /**
     * Theme recommendation row. It shows theme_pic with a 4:3 ratio, which the second setRatio
     * call sets whatever the model's dimensions. It also shows the theme block with "#" plus the
     * theme name and hit count.
     */
    private void bindThemeItem(final ItemHolder itemHolder, final TDVideoModel model, float imageWidth) {
        // 该节目的小视频
        // 隐藏非普通视频以外的布局
        itemHolder.descText.setVisibility(View.GONE);
        itemHolder.liveNameText.setVisibility(View.GONE);
        // 隐藏广告布局
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);

        if (model.getWidth() == 736) {
            model.setWidth(720);
        }
        itemHolder.coverImage.setRatio((float) model
                .getHeight() / model.getWidth());
        itemHolder.coverImage.setVisibility(View.VISIBLE);
        itemHolder.coverImage.setRatio(4f / 3);
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.commentsCountText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(model.getGood_total())) {
            itemHolder.commentsCountText.setText(
                    TextFormatUtils.formatCountLegacy(model.getGood_total()));
        }
        if (showAvatar) {
            if (!"0".equals(model.getUid())
                    && model.getUid() != null) {
                itemHolder.tagImage.setVisibility(View.VISIBLE);
                loadAvatar(model.getAvatar(), itemHolder.tagImage);
            }
        } else {
            itemHolder.tagImage.setVisibility(View.GONE);
        }
        itemHolder.livingText.setVisibility(View.GONE);
        itemHolder.videoInfoLayout.setVisibility(View.GONE);

        hideCloseAd(itemHolder);
        // A calHeight of zero, from a zero height or from both dimensions being zero, requests the
        // image at 4:3. Otherwise the placeholder choice works as in bindPortraitItem.
        int calHeight = (int) ((float) model.getHeight() / model.getWidth() * imageWidth);
        if (calHeight != 0) {
            try {
                if ((int) imageWidth < calHeight) {
                    // 用小图
                    GlideUtils.displayUrlSizedRoundOffset(
                            TextFormatUtils.addApiHost(model.getTheme_pic()), itemHolder.coverImage,
                            R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) imageWidth,
                            (int) ((float) model.getHeight() / model.getWidth() * imageWidth));
                } else {
                    // 用大图
                    GlideUtils.displayUrlSizedRoundOffset(
                            TextFormatUtils.addApiHost(model.getTheme_pic()), itemHolder.coverImage,
                            R.drawable.defaut_pic, R.drawable.defaut_pic, (int) imageWidth,
                            (int) ((float) model.getHeight() / model.getWidth() * imageWidth));
                }
            } catch (Exception e) {
                e.printStackTrace();
                GlideUtils.displayUrlSizedRoundOffset(
                        TextFormatUtils.addApiHost(model.getTheme_pic()), itemHolder.coverImage,
                        R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo,
                        (int) imageWidth,
                        (int) (imageWidth * (4f / 3)));
            }
        } else {
            GlideUtils.displayUrlSizedRoundOffset(
                    TextFormatUtils.addApiHost(model.getTheme_pic()), itemHolder.coverImage,
                    R.drawable.defaut_pic_littlevideo, R.drawable.defaut_pic_littlevideo, (int) imageWidth,
                    (int) (imageWidth * (4f / 3)));
        }

        itemHolder.itemType7Layout.setVisibility(View.VISIBLE);
        itemHolder.danceNameText.setText("#" + model.getTheme_name());
        itemHolder.dancePlayCountText.setText(
                TextFormatUtils.formatCountLegacy(model.getHits_total()));
        // Tapping the theme block logs the click with the theme id and model type, then opens the
        // theme's example tiny-video list with show type "2".
        itemHolder.itemType7Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TinyMp3ItemModel itemModel = new TinyMp3ItemModel();
                itemModel.setId(model.getTheme_id());
                itemModel.setName(model.getTheme_name());
                itemModel.setShowType("2");
                itemModel.setFromType("FROM_TYPE_MESSAGE_NEW_DANCE");
                sendTinySongClick(model.getTheme_id(), model.getType());
                IntentUtils.openExampleTinyVideo((Activity) context,
                        itemModel, "", model.getTheme_id() + "");
            }
        });
    }

    /**
     * Shared body of the style-2 binders (bindCoverItem, bindLiveItem, bindVerticalItem): activity
     * text with mention and topic spans, creation time, dancer name, likes, comments, share, and a
     * reset of live-only views. Only style-2 binders call it, so it relies on views from
     * item_feed_one_row such as menuContainer and liveTitleText.
     */
    private void bindItemDetails(final ItemHolder itemHolder, final TDVideoModel model) {
        // 老师上传视频或直播的详细信息
        if (itemHolder.activityDescText != null && model.getActivity_des() != null) {
            // Mentions open the mentioned user's profile with source 28; when stripping topics
            // leaves nothing, the description is hidden.
            String stripTopic = TextFormatUtils.stripTopic(context, model.getActivity_des());
            if (!TextUtils.isEmpty(stripTopic)) {
                itemHolder.activityDescText.setVisibility(View.VISIBLE);
                final ArrayList spans = TextFormatUtils.setMentionText(context, stripTopic,
                        itemHolder.activityDescText, new TextClickSpan.OnSpanClickListener() {

                    @Override
                    public void onSpanClick(View v, String spanText) {
                        Log.i(logTag, "onClick: ---------");
                        if (context instanceof Activity) {
                            IntentUtils.openUserProfileFrom((Activity) context, spanText, 28);
                        }
                    }
                });
                // When EllipsizeTextView shortens the text, the mention spans are applied again to
                // the shortened string so taps still work on what stays visible.
                if (itemHolder.activityDescText instanceof EllipsizeTextView) {
                    ((EllipsizeTextView) itemHolder.activityDescText).setEllipsizeListenner(
                            new EllipsizeTextView.EllipsizeListener() {

                                @Override
                                public void onEllipsize(int length, String text) {
                                    TextFormatUtils.setMentionSpans((Activity) context, spans, text,
                                            itemHolder.activityDescText, new TextClickSpan.OnSpanClickListener() {

                                                @Override
                                                public void onSpanClick(View v, String spanText) {
                                                    Log.i(logTag, "onClick: ---------");
                                                    if (context instanceof Activity) {
                                                        IntentUtils.openUserProfileFrom((Activity) context, spanText, 28);
                                                    }
                                                }
                                            });
                                }
                            });
                }
            } else {
                itemHolder.activityDescText.setVisibility(View.GONE);
            }
        } else {
            itemHolder.activityDescText.setVisibility(View.GONE);
        }
        if (itemHolder.activityIdText != null && model.getActivity_des() != null) {
            // setTopicText reports whether a topic span was set, and that decides visibility. A
            // tap opens a web page for activity_tab "3" or a tiny-video activity for "5", titled
            // with the span text without "#". A missing value or tab shows an offline toast; other
            // tabs do nothing.
            boolean hasContext = TextFormatUtils.setTopicText(context,
                    model.getActivity_des(),
                    itemHolder.activityIdText, new TextColorSpan.OnColorSpanClickListener() {

                        @Override
                        public void onSpanClick(View v, String spanText) {
                            Log.i(logTag, "onClick: ---------");
                            if (model.getActivity_value() != null
                                    && model.getActivity_tab() != null) {
                                if ("3".equals(model.getActivity_tab())) { // 打开web
                                    String webUrl = model.getActivity_value();
                                    try {
                                        webUrl = TextFormatUtils.appendSourceParams(webUrl,
                                                URLEncoder.encode("", "utf-8"),
                                                URLEncoder.encode("", "utf-8"));
                                        IntentUtils.openWebViewWithTitle((Activity) context,
                                                spanText.replace("#", ""), webUrl, "");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else if ("5".equals(model.getActivity_tab())) { // 跳转小视频活动
                                    TinyMp3ItemModel itemModel = new TinyMp3ItemModel();
                                    itemModel.setId(model.getActivity_value());
                                    itemModel.setFromType("FROM_TYPE_TINYVIDEO_PLAY");
                                    itemModel.setName(spanText.replace("#", ""));
                                    ActiveModel.Active active = new ActiveModel.Active();
                                    active.name = spanText.replace("#", "");
                                    active.id = model.getActivity_id();
                                    active.pid = model.getActivity_value();
                                    IntentUtils.openTinyVideoActive((Activity) context, itemModel,
                                            "小视频播放页", "小视频播放页活动", active);
                                }
                            } else {
                                ToastUtil.getInstance().showToast4("该活动已下线!", Toast.LENGTH_SHORT);
                            }
                        }
                    });
            if (hasContext) {
                itemHolder.activityIdText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.activityIdText.setVisibility(View.GONE);
            }
        } else {
            itemHolder.activityIdText.setVisibility(View.GONE);
        }

        hideCloseAd(itemHolder);
        if (itemHolder.videoInfoLayout != null)
            itemHolder.videoInfoLayout.setVisibility(View.VISIBLE);
        // 隐藏非普通视频布局
        if (itemHolder.adLogoText != null)
            itemHolder.adLogoText.setVisibility(View.GONE);
        if (itemHolder.adTitleText != null)
            itemHolder.adTitleText.setVisibility(View.GONE);
        itemHolder.livingText.setVisibility(View.GONE);
        itemHolder.liveNameText.setVisibility(View.GONE);
        itemHolder.descText.setVisibility(View.VISIBLE);
        itemHolder.timeText.setText(model.getCreatetime());
        if (showAvatar) {
            if (!"0".equals(model.getUid())
                    && model.getUid() != null) {
                itemHolder.tagImage.setVisibility(View.VISIBLE);
                loadAvatar(model.getAvatar(), itemHolder.tagImage);
            }
        }
        if (itemHolder.dancerText != null) {
            itemHolder.dancerText.setText(model.getName());
        }
        if (itemHolder.teacherInfoLayout != null) {
            itemHolder.teacherInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(model.getUid())) {
                        IntentUtils.openUserProfileFrom((Activity) context,
                                model.getUid(), 0);
                    }
                }
            });
        }

        // 关于点赞功能
        itemHolder.commentsCountText.setVisibility(View.VISIBLE);
        // An empty good_total shows "0". The like icon is chosen only when good_total is
        // non-empty: liked unless is_good is "0".
        if (!TextUtils.isEmpty(model.getGood_total())) {
            itemHolder.commentsCountText.setText(
                    TextFormatUtils.formatCountLegacy(model.getGood_total()));
        } else {
            itemHolder.commentsCountText.setText("0");
        }
        if (!TextUtils.isEmpty(model.getGood_total())) {
            if ("0".equals(model.getIs_good())) {
                itemHolder.commentsCountText.setCompoundDrawables(likeIcon,
                        null, null, null);
            } else {
                itemHolder.commentsCountText.setCompoundDrawables(likedIcon,
                        null, null, null);
            }
        } else {
            itemHolder.commentsCountText.setText("0");
        }
        // A new listener on each bind keeps the holder and model pair matched when the row is
        // recycled.
        itemHolder.commentsCountText.setOnClickListener(new LikeClickListener(itemHolder, model));
        if (itemHolder.messageText != null) {
            itemHolder.messageText.setVisibility(View.VISIBLE);
            itemHolder.messageText.setText(
                    model.getComment_total());
            // The comment tap passes its own view to onItemClick. openShortVideo checks for the
            // tv_message id to open the short video with comments; the other routes ignore the
            // view.
            itemHolder.messageText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatUtils.countEvent(context, "EVENT_FOLLOW_COMMENT_CLICK");
                    onItemClick(model, v);
                }
            });
        }
        if (itemHolder.shareText != null) {
            itemHolder.shareText.setVisibility(View.VISIBLE);
            itemHolder.shareText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatUtils.countEvent(context, "EVENT_FOLLOW_SHARE_CLICK");
                    if (shareHelper != null) {
                        shareHelper.share(model);
                    }
                }
            });
        }

        // 关于直播功能
        if (itemHolder.typeImage != null) {
            // Resets the state bindLiveItem sets (play icon, live title hidden, menu margin 0), so
            // a holder reused from a live row looks like a normal one.
            itemHolder.typeImage.setImageResource(R.drawable.icon_play_cover);
        }
        if (itemHolder.likeAnimation != null) {
            itemHolder.likeAnimation.setVisibility(View.GONE);
        }
        itemHolder.liveTitleText.setVisibility(View.GONE);
        setMenuTopMargin(itemHolder, 0);
    }

    /**
     * The cast requires menuContainer's parent to be a LinearLayout; other layout params throw
     * here.
     */
    private void setMenuTopMargin(ItemHolder itemHolder, int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemHolder.menuContainer.getLayoutParams();
        layoutParams.topMargin = margin;
        itemHolder.menuContainer.setLayoutParams(layoutParams);
    }

    /**
     * 监听item点击事件
     */
    public void onItemClick(TDVideoModel model, View v) {
        // Local placeholder entries from MineSpaceFragment do nothing. Otherwise type 2 opens the
        // live room by uid, 3 and the default log the item before opening it, 4 routes by
        // sub-type, 5 does nothing, 6 sends the ad stat and then opens the tiny video, and 11
        // opens the tiny video. Style-2 feeds also count events for live, short and ordinary
        // clicks.
        AppLogger.debug(logTag, "startPlayActivity");
        if (MineSpaceFragment.LOCAL_ID_PLACEHOLDER.equals(model.getId())
                || MineSpaceFragment.LOCAL_ID_DONE.equals(model.getId())) {
            return;
        }
        int type = model.getItem_type();
        switch (type) {
            case 2: // 直播
                if (layoutStyle == 2) {
                    StatUtils.countEvent(context, "EVENT_FOLLOW_LIVE_CLICK");
                }
                liveRoomId = model.getUid();
                openLive();
                break;
            case 3: // 短视频
                if (layoutStyle == 2) {
                    StatUtils.countEvent(context, "EVENT_FOLLOW_SVIDEO_CLICK");
                }
                reportItemLog(model);
                openShortVideo(model, v);
                break;
            case 4:
                openByType(model);
                break;
            case 5:
                break;
            case 6: // 广告
                reportAdStatClick(model, v);
                openVideoPlay(model, v);
                break;
            case 11: // 该节目推荐
                openVideoPlay(model, v);
                break;
            default:
                if (layoutStyle == 2) {
                    StatUtils.countEvent(context, "EVENT_FOLLOW_VIDEO_CLICK");
                }
                reportItemLog(model);
                openVideoDetail(model);
                break;
        }
    }

    /**
     * Returns an empty string when the provider or its data is absent; every screen-opening call
     * passes this id along.
     */
    public String getLogPageId() {
        String logPageId = "";
        if (logProvider != null) {
            if (logProvider.onGet() != null)
                logPageId = logProvider.onGet().pageId;
        }
        return logPageId;
    }

    public String getLogPageName() {
        String logPageName = "";
        if (logProvider != null) {
            if (logProvider.onGet() != null)
                logPageName = logProvider.onGet().cPage;
        }
        return logPageName;
    }

    /**
     * When provider data exists, sends two logs per tap: a video report built from the exposure
     * data and the model, and a track event with source, module, page and the model's ranking and
     * position fields, with numeric types sent as strings.
     */
    public void reportItemLog(TDVideoModel model) {
        if (logProvider != null) {
            if (logProvider.onGet() != null) {
                ExposureData data = logProvider.onGet();
                new ReportParams.Builder().applyVideoInfo(data)
                        .applyExposure(model)
                        .build().reportVideo();
                ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                        .source(data.source)
                        .module(data.cModule)
                        .pageId(data.pageId)
                        .sourceModule(data.fModule)
                        .clientModule(data.clientModule)
                        .vid(model.getVid())
                        .recinfo(model.getRecinfo())
                        .rtoken(model.getRtoken())
                        .showRank(model.getShowRank())
                        .posRank(model.getPosrank())
                        .position(model.getPosition())
                        .page(model.getPage())
                        .vidType(Integer.toString(model.getVid_type()))
                        .uid(model.getUid())
                        .itemType(Integer.toString(model.getItem_type()));
                ActionLogger.Companion.send(builder);
            }
        }


    }

    /**
     * Passes the model's own page and position so the player receives the row's paging info.
     */
    private void openVideoDetail(TDVideoModel model) {
        IntentUtils.playVideoForResult((Activity) context, model, source, sourceId, model.page, model.position, getLogPageId());
    }

    /**
     * Overwrites the shared stat fields with type "3", source "2" and position "0", then sends
     * them.
     */
    private void reportAdStatClick(TDVideoModel model, View v) {
        // 广告点击
        statType = "3";
        statSource = "2";
        statPosition = "0";
        sendAdStat();
    }

    /**
     * Banner sub-types are the strings "1" to "6", each opening a different screen with
     * model.getVal() as the id or URL; any other value opens nothing.
     */
    private void openByType(TDVideoModel model) {
        switch (model.getType()) {
            case "1":
                IntentUtils.openTinyVideoById(context, model.getVal(), "", "");
                break;
            case "2":
                openThemeWithType(model, "", "FROM_TYPE_MESSAGE_FEATURED_MP3", "2");
                break;
            case "3":
                String webUrl = model.getVal();
                // Appends source parameters to the URL before opening it without common
                // parameters; if the checked UnsupportedEncodingException is caught, it is printed
                // and no page opens.
                try {
                    webUrl = TextFormatUtils.appendSourceParams(webUrl,
                            URLEncoder.encode("", "utf-8"),
                            URLEncoder.encode("", "utf-8"));
                    IntentUtils.openWebViewNoCommon((Activity) context, true, model.getTitle(), webUrl, "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case "4":
                IntentUtils.openUserProfileFrom((Activity) context, model.getVal(), 27);
                break;
            case "5":
                openFeaturedTheme(model, "", "FROM_TYPE_MESSAGE_FEATURED_THEME");
                break;
            case "6":
                openThemeWithType(model, "", "FROM_TYPE_MESSAGE_FEATURED", "6");
                break;
        }
    }

    /**
     * Reads liveRoomId set by onItemClick; concatenating "" turns a null id into the string
     * "null".
     */
    private void openLive() {
        IntentUtils.openLivePlayChecked((Activity) context, liveRoomId + "", source, sourceId, 18);
    }

    /**
     * Missing dimensions default to 720 × 960 on the model. The expected player height scales that
     * to the screen width, e.g. 1080 / 720 × 960 = 1440.
     */
    private void openShortVideo(TDVideoModel model, View v) {
        if (model.getWidth() == 0 || model.getHeight() == 0) {
            model.setWidth(720);
            model.setHeight(960);
        }
        float imageHeight = (CommonUtils.getScreenWidth(context) * 1f)
                / model.getWidth() * model.getHeight();
        if (v != null && v.getId() == R.id.tv_message) {
            // 评论
            IntentUtils.openTinyVideo((Activity) context, model, source, sourceId, model.page, model.position, imageHeight, true, null, getLogPageId());
        } else {
            IntentUtils.openTinyVideo((Activity) context, model, source, sourceId, model.page, model.position, imageHeight, null, getLogPageId());
        }
    }

    public void openVideoPlay(TDVideoModel model, View v) {
        if (model.getWidth() == 0 || model.getHeight() == 0) {
            model.setWidth(720);
            model.setHeight(960);
        }
        float imageHeight = (CommonUtils.getScreenWidth(context) * 1f)
                / model.getWidth() * model.getHeight();
        // With a theme id, opens inside that theme: source is "", the source id is the theme id,
        // and the extra flag is true. Otherwise it makes the same call as openShortVideo's
        // non-comment branch.
        if (!TextUtils.isEmpty(model.getTheme_id())) {
            IntentUtils.openTinyVideo(context, model, "", model.getTheme_id() + "", model.page, model.position, imageHeight, true, null, getLogPageId());
        } else {
            IntentUtils.openTinyVideo((Activity) context, model, source, sourceId, model.page, model.position, imageHeight, null, getLogPageId());
        }
    }

    /**
     * Hides closeAdImage, which is a different view from the closeAdText that bindAdItem shows.
     */
    private void hideCloseAd(ItemHolder holder) {
        if (holder.closeAdImage != null)
            holder.closeAdImage.setVisibility(View.GONE);
    }

    /**
     * Builds the item model from val and title, with from and show types chosen by the caller;
     * openByType passes "2" for sub-type "2" and "6" for "6".
     */
    protected void openThemeWithType(TDVideoModel model, String attentionUserId, String fromType, String showType) {
        TinyMp3ItemModel itemModel = new TinyMp3ItemModel();
        itemModel.setId(model.getVal());
        itemModel.setFromType(fromType);
        itemModel.setShowType(showType);
        itemModel.setName(model.getTitle());
        IntentUtils.openExampleTinyVideo((Activity) context,
                itemModel, "", attentionUserId);
    }

    /**
     * Same as openThemeWithType but sets no show type and opens through the no-active variant.
     */
    protected void openFeaturedTheme(TDVideoModel model, String attentionUserId, String fromType) {
        TinyMp3ItemModel itemModel = new TinyMp3ItemModel();
        itemModel.setId(model.getVal());
        itemModel.setFromType(fromType);
        itemModel.setName(model.getTitle());
        IntentUtils.openTinyVideoActiveNoActive((Activity) context,
                itemModel, "", attentionUserId);
    }

    /**
     * Sets the default head first so a recycled view never shows the previous avatar while loading
     * or when the URL is empty; the picture is loaded as a circle through the API host.
     */
    private void loadAvatar(String url, ImageView imageView) {
        imageView.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(url))
            GlideUtils.displayUrlSizedCircle(
                    TextFormatUtils.addApiHost(url), imageView,
                    R.drawable.default_round_head, R.drawable.default_round_head);
    }

    /**
     * Subtracts half of 40dp and another 5dp from the given margin. With tallCoverHeight 696 and
     * dpToPx giving 120 and 15, the margin becomes 696 − 60 − 15 = 621. Requires RelativeLayout
     * params.
     */
    private void setTextTopMargin(TextView textView, int topMargin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = topMargin - CommonUtils.dpToPx(context, 40) / 2 - CommonUtils.dpToPx(context, 5);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Two columns across the screen less 12dp. Float division keeps the fraction, e.g. (1080 − 35)
     * / 2 = 522.5, and callers truncate it with (int).
     */
    public float getItemWidth() {
        return (screenWidth - CommonUtils.dpToPx(context, 12)) / 2f;
    }

    /**
     * Casts context to BaseActivity and sends the current stat fields with no callback.
     */
    private void sendAdStat() {
        ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getTDLogService().adStat(statPage, statType, statSource, statFrom, statPosition), null);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public interface ItemActionListener {

    }

    /**
     * One holder serves both row layouts. Each findViewById that finds nothing leaves its field
     * null, which is why binders null-check views that only one layout has. Ids come from two
     * resource classes, R and com.ixdatia.fitness.R.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Not looked up in the layout; toggleAdContainer creates it and sets it back to null.
         */
        public NativeAdContainer nativeAdContainer;
        public RelativeLayout containerLayout;// 根布局
        public RelativeLayout videoContainer;// 视频容器
        public RelativeLayout adBaseLayout;
        public ImageView tagImage;// 头像
        public DynamicHeightImageView coverImage;// 封面
        /**
         * Shown by loadThirdPartyAd's failure path as a tap-to-retry image.
         */
        public DynamicHeightImageView noAdImage;//非广告，点击获取新广告
        public ImageView coverGradient;//封面渐变色
        public TextView descText;// 描述
        public TextView timeText;// 时间
        public TextView playCountText;// 播放次数
        /**
         * Despite its name, shows the like total and carries LikeClickListener.
         */
        public TextView commentsCountText;// 点赞数
        public LottieAnimationView likeAnimation;//点赞动画
        public TextView livingText;// 直播
        public TextView liveNameText;// 直播的名字
        public ImageView exampleImage;
        public ImageView levelImage;
        public LinearLayout videoInfoLayout;//视频信息
        public TextView adLogoText;// 广告logo
        public TextView adTitleText;// 广告标题
        public ImageView closeAdImage;
        /**
         * Besides its visibility, its tag holds the bound ad's toString(), used to match
         * asynchronous ad results to this holder.
         */
        public TextView closeAdText;

        public ImageView bottomLabelImage;// 三方广告标签

        public TextView dancerText;//用户名字
        public TextView messageText;//评论
        public TextView shareText;//分享
        public TextView activityDescText;//活动描述
        public LinearLayout menuContainer;//菜单容器
        public TextView liveTitleText; //直播标题

        public TextView activityIdText;
        public FrameLayout coverContainer;//封面容器
        public ImageView typeImage;//视频类型

        public LinearLayout teacherInfoLayout;//老师信息
        public TextView flowerText;
        
        // 该节目推荐
        public RelativeLayout itemType7Layout;
        public TextView dancePlayCountText;
        public TextView danceNameText;
        public TextView courseText;
        public TagCloudLayout videoTagsLayout;//标签

        public ItemHolder(View view) {
            super(view);
            // The three container lookups are guarded, so these fields stay null when the inflated
            // layout lacks them.
            if (view.findViewById(com.ixdatia.fitness.R.id.rl_container) != null) {
                containerLayout = (RelativeLayout) view
                        .findViewById(com.ixdatia.fitness.R.id.rl_container);
            }
            if (view.findViewById(com.ixdatia.fitness.R.id.rl_video_container) != null) {
                videoContainer = (RelativeLayout) view.findViewById(com.ixdatia.fitness.R.id.rl_video_container);
            }
            if (view.findViewById(R.id.rl_ad_base) != null) {
                adBaseLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_base);
            }
            tagImage = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_tag);
            coverImage = (DynamicHeightImageView) view
                    .findViewById(com.ixdatia.fitness.R.id.iv_cover);
            noAdImage = (DynamicHeightImageView) view
                    .findViewById(R.id.iv_no_ad);
            coverGradient = (ImageView) view
                    .findViewById(R.id.iv_cover_gradient);
            descText = (TextView) view.findViewById(R.id.tv_des);
            timeText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_time);
            playCountText = (TextView) view
                    .findViewById(com.ixdatia.fitness.R.id.tv_play_count);
            commentsCountText = (TextView) view
                    .findViewById(com.ixdatia.fitness.R.id.tv_comments_count);
            likeAnimation = (LottieAnimationView) view.findViewById(com.ixdatia.fitness.R.id.lotv_zan);
            livingText = (TextView) view
                    .findViewById(R.id.tvLiving1);
            liveNameText = (TextView) view.findViewById(R.id.tv_live_name);
            exampleImage = (ImageView) view.findViewById(R.id.iv_example);
            levelImage = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_level);
            videoInfoLayout = (LinearLayout) view.findViewById(com.ixdatia.fitness.R.id.ll_video_info);
            adLogoText = (TextView) view.findViewById(R.id.tv_ad_logo);
            adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
            closeAdImage = (ImageView) view.findViewById(R.id.iv_close_ad);
            closeAdText = (TextView) view.findViewById(R.id.tv_close_ad);
            bottomLabelImage = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_bottom_label);
            dancerText = (TextView) view.findViewById(R.id.tv_dancer);
            messageText = (TextView) view.findViewById(R.id.tv_message);
            shareText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_share);
            activityDescText = (TextView) view.findViewById(R.id.tv_activity_des);
            menuContainer = (LinearLayout) view.findViewById(R.id.ll_menu_container);
            liveTitleText = (TextView) view.findViewById(R.id.tv_live_title);
            activityIdText = (TextView) view.findViewById(R.id.tv_activity_id);
            coverContainer = (FrameLayout) view.findViewById(R.id.fl_cover_container);
            typeImage = (ImageView) view.findViewById(R.id.iv_type);
            teacherInfoLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_info);
            flowerText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_flower);
            itemType7Layout = (RelativeLayout) view.findViewById(R.id.rl_item_type7);
            dancePlayCountText = (TextView) view.findViewById(R.id.tv_dance_play_count);
            danceNameText = (TextView) view.findViewById(R.id.tv_dance_name);
            courseText = (TextView) view.findViewById(R.id.tv_course);
            videoTagsLayout = (TagCloudLayout) view.findViewById(com.ixdatia.fitness.R.id.tc_video_tags);
        }
    }


    /**
     * Updates the screen and the model before the server call. Both request callbacks are empty,
     * so the server's answer never changes what is shown.
     */
    public class LikeClickListener implements View.OnClickListener {
        private ItemHolder holder;
        private TDVideoModel model;

        public LikeClickListener(ItemHolder holder, TDVideoModel model) {
            this.holder = holder;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Only an is_good of exactly "0" counts as not yet liked; empty, null or any other
            // value takes the unlike branch.
            if (!TextUtils.isEmpty(model.getIs_good())
                    && model.getIs_good().equals("0")) { // 点赞

                StatUtils.countEvent(context, "EVENT_FOLLOW_GOOD_CLICK");
                // The count is hidden during the animation and shown again with the liked icon
                // when it finishes. The new total is written at once, e.g. good_total "12" shows
                // 13 and stores "13".
                holder.commentsCountText.setVisibility(View.INVISIBLE);
                int comments_count = TextFormatUtils.parseIntSafe(model.getGood_total());
                holder.commentsCountText.setText(
                        TextFormatUtils.formatCountLegacy((comments_count + 1) + ""));
                model.setIs_good("1");
                model.setGood_total((comments_count + 1) + "");
                AnimationUtils2.INSTANCE.playLikeAnimation(holder.likeAnimation, new AnimationUtils2.AnimationCallback() {
                    @Override
                    public void onFinish() {
                        holder.commentsCountText.setCompoundDrawables(likedIcon, null,
                                null, null);
                        holder.commentsCountText.setVisibility(View.VISIBLE);
                    }
                });
                ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                        .getGood(model.getVid(), "1")
                        .enqueue(new Callback<BaseModel<GoodVideoModel>>() {

                            @Override
                            public void onFailure(Call<BaseModel<GoodVideoModel>> call,
                                                  Throwable t) {
                            }

                            @Override
                            public void onResponse(Call<BaseModel<GoodVideoModel>> call,
                                                   Response<BaseModel<GoodVideoModel>> response) {
                            }
                        });
            } else { // 取消点赞
                int comments_count = TextFormatUtils.parseIntSafe(model.getGood_total());
                // At zero the text stays "0" and good_total is left as it is; otherwise both drop
                // by one, e.g. "13" becomes "12". The icon and is_good are reset in either case.
                if (comments_count == 0) {
                    holder.commentsCountText.setText("0");
                } else {
                    holder.commentsCountText.setText(
                            TextFormatUtils.formatCountLegacy((comments_count - 1) + ""));
                    model.setGood_total((comments_count - 1) + "");
                }
                holder.commentsCountText.setCompoundDrawables(likeIcon, null,
                        null,
                        null);
                model.setIs_good("0");
                ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                        .getCancelGood(model.getVid())
                        .enqueue(new Callback<BaseModel<GoodVideoModel>>() {

                            @Override
                            public void onFailure(Call<BaseModel<GoodVideoModel>> call,
                                                  Throwable t) {
                            }

                            @Override
                            public void onResponse(Call<BaseModel<GoodVideoModel>> call,
                                                   Response<BaseModel<GoodVideoModel>> response) {
                            }
                        });
            }
        }
    }

    /**
     * Affects only holders created and rows bound afterwards, while the binders assume the style
     * matches the layout each holder was inflated with, so set it before the list creates holders.
     */
    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }


    /**
     * Logs a theme-block tap with type "22" and the model type as vpara. Any exception, such as
     * context not being a BaseActivity, is printed and ignored.
     */
    private void sendTinySongClick(String recId, String type) {
        try {
            HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
            hmrn.put("", recId);
            hmrn.put("type", "22");
            hmrn.put("vpara", type);
            ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context,
                    ApiRequestHelper.getTDLogService().tinySongClick(hmrn), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdListener(AdVideoCallback adListener) {
        this.adListener = adListener;
    }
}
