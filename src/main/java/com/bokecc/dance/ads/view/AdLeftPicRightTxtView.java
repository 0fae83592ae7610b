/*
 * Shows one feed ad as a cover image on the left with a title, description and round icon on the
 * right, or a reload row when the ad failed. Callers hand over a TDVideoModel through
 * setVideoModel or the base class calls onAdLoaded, and both paths run refreshView. refreshView
 * resets the cell, then picks a renderer from the ad's ad_source and current_third_id. Each
 * renderer gathers strings and passes them to fillAdViews, and some then register SDK trackers.
 * The views bound in init are shared by all of these methods, which rely on the layout holding
 * every bound id.
 */
package com.bokecc.dance.ads.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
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

import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageLoader;
import com.bokecc.basic.utils.videocrop.DensityUtil;
import com.bokecc.dance.ads.click.AdReporter;
import com.bokecc.dance.ads.feed.PageStateChecker;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.AdStatLog;
import com.bokecc.dance.serverlog.TdLogTracker;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.ixdatia.datasdk.model.AdDataInfo;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The base class supplies the fields used here, including context, videoModel, videoPlayer, adType
 * and autoPlayEnabled.
 */
public class AdLeftPicRightTxtView extends BaseAdView {

    @Nullable
    @BindView(R.id.ivItemCover)
    DynamicHeightImageView ivItemCover;
    @Nullable
    @BindView(R.id.iv_tag)
    CircleImageView ivItemHead;
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvItemTitle;
    @Nullable
    @BindView(R.id.iv_bottom_label)
    ImageView ivLabel;
    @Nullable
    @BindView(com.bokecc.dance.R.id.tv_des)
    TextView tvItemDes;
    @Nullable
    @BindView(com.bokecc.dance.R.id.rlItemContainer)
    RelativeLayout rlItemContainer;
    @Nullable
    @BindView(com.bokecc.dance.R.id.llItemReloadAd)
    LinearLayout mLlNoAd;
    @Nullable
    @BindView(com.bokecc.dance.R.id.ivmaskbg)
    ImageView ivmaskbg;
    private AdVideoCallback adCloseListener;

    /**
     * Cover image size in pixels passed to the image loader's resize, 540x360 until setImageWidth
     * changes it.
     */
    private float imageWidth = 540.0F;
    private float imageHeight = 360.0F;

    /**
     * Icon size in pixels; init replaces the 200 default with 25dp converted to pixels.
     */
    private int headSize = 200;

    public AdLeftPicRightTxtView(Context context) {
        super(context);
        init(context);
    }

    public AdLeftPicRightTxtView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdLeftPicRightTxtView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // The host page is kept as videoPlayer only when the context implements PageStateChecker;
        // otherwise the base class value stays.
        if (context instanceof PageStateChecker) {
            this.videoPlayer = (PageStateChecker) context;
        }
        headSize = DensityUtil.dip2px(this.context, 25);
        // The layout must be inflated and bound here, before bindReloadClick, because that
        // method dereferences mLlNoAd.
        inflateViews();
        bindReloadClick();
    }

    private void inflateViews() {
        // 初始化界面
        ButterKnife.bind(View.inflate(context, com.bokecc.dance.R.layout.item_left_pic_right_txt_view, this));

        // 设置默认描述文案
        tvItemDes.setText("广而告之，优秀的平台，优秀的商品，优秀的伙伴，糖豆，不会让你失望！");
    }

    private void bindReloadClick() {
        // "重新加载"按钮点击
        mLlNoAd.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Reloads with isScrolled false, then hides the reload row so it cannot be tapped
                // again while the load is running.
                loadAd(false);
                v.setVisibility(View.GONE);
            }
        });
    }

    public void setAdCloseListener(AdVideoCallback adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    private void refreshView() {
        // With no model there is nothing to show, so the cell keeps its current views untouched.
        if (videoModel == null) return;

        // 页面显示，重新加载隐藏; the source logo is cleared so the previous ad's label never stays on a reused cell
        resetView();
        if (videoModel.getAd() == null) {
            return;
        }


        // 返回错误的情况
        if (videoModel.getAd().adError != null) { // 如果广告返回错误
            // 重新加载显示
            mLlNoAd.setVisibility(VISIBLE);

            // 页面隐藏
            ivItemCover.setVisibility(GONE);
            ivmaskbg.setVisibility(GONE);
            tvItemTitle.setVisibility(GONE);
            tvItemDes.setVisibility(GONE);
            // Resource 0 clears the source logo, so a failed ad never shows another ad's label.
            ivLabel.setImageResource(0);
            return;
        }

        // The touch tracker and click listener are set again on every refresh, and each new
        // listener replaces the old one.
        AdReporter.bindTouchTracker(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(v);
            }
        });

        dispatchAd(videoModel.getAd());


        if (autoPlayEnabled) {
            // Posted so the runnable runs after the current layout pass; the wrapper class name
            // suggests the view is held weakly.
            this.post(new WeakViewRunnable(this));
        }
    }

    @Override
    public void onAdLoaded(AdDataInfo ad, boolean isScrolled) {
        refreshView();
    }

    @Override
    public void onAdFailed() {
        // The reload row is shown but the content views are not hidden here, unlike the adError
        // branch in refreshView.
        mLlNoAd.setVisibility(VISIBLE);
        if (adCloseListener != null) {
            // The close callback receives the current model, which may be null if no model has
            // been set.
            adCloseListener.onAdVideoClose(videoModel);
        }
    }

    private void dispatchAd(AdDataInfo ad) {
        // ad_source 1 means the ad's content comes from the model's own fields; any other value is
        // routed by third-party id.
        if (ad.ad_source == 1) {
            showLocalAd();
        } else {
            showAdBySource(ad, false);
        }
    }

    /**
     * Returns true only when the id matches and the matching SDK data is present. For example, id
     * 101 with no GDT data falls through and returns false, and the cell keeps the reset, unfilled
     * state.
     */
    public boolean showAdBySource(AdDataInfo ad, boolean isScrolled) {
        if (ad.current_third_id == 100 && videoModel.getIxdatiaAd() != null) {
            showIxdatiaAd(isScrolled);
            return true;
        } else if (ad.current_third_id == 101 && videoModel.getAdGDTVideoData() != null) {
            showGdtAd(isScrolled);
            return true;
        } else if (ad.current_third_id == 103 && videoModel.getNativeResponse() != null) {
            showBaiduAd(isScrolled);
            return true;
        } else if (ad.current_third_id == 105 && videoModel.getTtFeedAd() != null) {
            showToutiaoAd(isScrolled);
            return true;
        }
        return false;
    }

    private void showIxdatiaAd(boolean isScrolled) {
        // Exposure and the event are reported only for the scrolled case, so the plain refresh
        // path (isScrolled false) reports nothing here.
        if (isScrolled) {
            AdReporter.reportExposure(videoModel.getIxdatiaAd());
            reportAdEvent("1");
        }

        // 数据初始化
        AdDisplayInfo info = buildIxdatiaInfo();
        // UI填充
        fillAdViews(info.imageUrl, info.title, info.description, info.iconUrl, 100);
    }

    private void showLocalAd() {
        // 下载类广告，记录下载地址
        if (videoModel.getAd().action == 2) {
            String downloadUrl = "";
            if (videoModel.getAd().appinfo != null && videoModel.getAd().appinfo.android != null) {
                downloadUrl = videoModel.getAd().appinfo.android.download_url;
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                setTag(downloadUrl);
            }
        }

        // Relative paths get the API host prepended, as with the cover URL below.
        String headUrl = TextFormatUtils.addApiHost(getHeadUrl()); // 头像

        // UI填充
        fillAdViews(TextFormatUtils.addApiHost(videoModel.getAd().pic_url), videoModel.getAd().title, videoModel.getAd().describe, headUrl, 100);
    }

    private void showGdtAd(boolean isScrolled) {
        // The outer try keeps a failure in reporting or filling from leaving this method; the
        // inner one guards only the container move and SDK binding.
        try {
            if (isScrolled) {
                reportAdEvent("101");
            }
            // 数据初始化
            AdDisplayInfo info = buildGdtInfo();

            // 填充UI
            fillAdViews(info.imageUrl, info.title, info.description, info.iconUrl, 101);

            // 绑定数据
            try {
                // Moves rlItemContainer into a NativeAdContainer, then adds the container to the
                // old parent as its last child, unless it already sits in one, which is reused.
                // The container is what bindAdToView receives.
                NativeAdContainer mContainer;
                ViewGroup groupView = (ViewGroup) rlItemContainer.getParent();
                // On a later refresh the container is already the parent, so the view is not moved
                // again.
                if (groupView instanceof NativeAdContainer) {
                    mContainer = (NativeAdContainer) groupView;
                } else {
                    mContainer = new NativeAdContainer(context);
                    groupView.removeView(this.rlItemContainer);
                    mContainer.addView(this.rlItemContainer);
                    // The container is added last, so it may sit at a different position among its
                    // siblings than rlItemContainer did.
                    groupView.addView(mContainer);
                }

                bindGdtVideo(videoModel.getAdGDTVideoData(), mContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 绑定
    private void bindGdtVideo(NativeUnifiedADData dataModel, NativeAdContainer mContainer) {
        List<View> clickViews = new ArrayList<>();
        // Only the cover is passed as a click view, so only taps on the cover reach the SDK click
        // callback.
        clickViews.add(ivItemCover);
        // A 0x0 size is passed for the SDK's video area, so no visible space is given to a video.
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(0, 0);
        dataModel.bindAdToView(context, mContainer, videoLayoutParams, clickViews);
        dataModel.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {

            }

            @Override
            public void onADClicked() {
                // Clicks are logged twice: once by target URL and once as stat event 10 for source
                // 101, with the GDT image and title.
                TdLogTracker.reportClick(videoModel.getAd().target_url);
                AdStatLog.resetAndReportAdWithUrl("10", "101", videoModel.getAd(),
                        videoModel.position, AdStatLog.getGdtAdImageUrl(videoModel.getAdGDTVideoData()),
                        AdStatLog.getGdtAdTitle(videoModel.getAdGDTVideoData()));
            }

            @Override
            public void onADStatusChanged() {

            }

            @Override
            public void onADError(AdError adError) {

            }
        });

    }

    private void showBaiduAd(boolean isScrolled) {
        AdDisplayInfo info = null;
        // Exposure is reported on every call, outside the try and whatever isScrolled is, so an
        // exception here leaves the method.
        videoModel.getNativeResponse().reportExposure(this);
        try {
            if (isScrolled) {
                reportAdEvent("103");
            }

            info = buildNativeInfo();
            fillAdViews(info.imageUrl, info.description, info.title, info.iconUrl, 103);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToutiaoAd(boolean isScrolled) {
        AdDisplayInfo info = null;
        try {
            if (isScrolled) {
                reportAdEvent("105");
            }

            info = buildTtInfo();
            fillAdViews(info.imageUrl, info.title, info.description, info.iconUrl, 105);
            // The ad is registered after the views are filled, so the SDK sees the views that now
            // hold its content.
            registerTtNativeAd(videoModel.getTtFeedAd());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 填充
    private void fillAdViews(String imgUrl, String title, String desc, String headUrl, int thirdId) {
        // 图片地址
        if (!TextUtils.isEmpty(imgUrl)) {
            // The cast requires the view's context to be an Activity; any other context throws
            // ClassCastException here. Sizes are truncated to int, so a width of 540.7 loads at
            // 540.
            ImageLoader.loadUrl((Activity) context, imgUrl)
                    .resize((int) imageWidth, (int) imageHeight).into(ivItemCover);
        } else {
            ivItemCover.setImageResource(com.bokecc.dance.R.drawable.default_pic2);
        }
        // 头像
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.loadUrl((Activity) context, headUrl).resize(headSize, headSize).into(ivItemHead);
        } else {
            ivItemHead.setImageResource(com.bokecc.dance.R.drawable.ic_launcher);
        }

        if (!TextUtils.isEmpty(desc)) {
            tvItemDes.setVisibility(VISIBLE);
            tvItemDes.setText(desc);
        } else {
            tvItemDes.setVisibility(VISIBLE);
            tvItemDes.setText("");
        }

        if (!TextUtils.isEmpty(title)) {
            tvItemTitle.setText(title);
        } else {
            tvItemTitle.setText("");
        }

        // Only ids 103 and 105 get a source logo; 100, 101 and local ads clear it with resource 0.
        if (thirdId == 103) {
            ivLabel.setImageResource(com.bokecc.dance.R.drawable.logo_ad_bd);
        } else if (thirdId == 105) {
            ivLabel.setImageResource(com.bokecc.dance.R.drawable.logo_ad_tt);
        } else {
            ivLabel.setImageResource(0);
        }
    }


    public void setVideoModel(TDVideoModel model) {
        this.videoModel = model;
        // Setting the model always redraws, even when the same model is set again.
        refreshView();
    }

    public void setImageWidth(float width) {
        imageWidth = width;
        // The height keeps a 9:16 ratio to the width; for example 640 gives 640 x 0.5625 = 360.
        imageHeight = width * 0.5625F;
    }

    @Override
    public void setADType(String AD_TYPE) {
        this.adType = AD_TYPE;
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates a different layout from the one this view uses, attached to the parent only for
        // layout params (attach false), as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(com.bokecc.dance.R.layout.item_search_result_single_ad, parent, false);
        return new AdViewHolder(view);
    }

    /**
     * Holds only the item view and adds no state or binding of its own.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Puts a recycled cell back to the content state (cover, mask, title and text shown, reload
     * view hidden, source logo cleared) before a new model is set.
     */
    public void resetView() {
        ivItemCover.setVisibility(VISIBLE);
        ivmaskbg.setVisibility(VISIBLE);
        tvItemTitle.setVisibility(VISIBLE);
        tvItemDes.setVisibility(VISIBLE);
        mLlNoAd.setVisibility(GONE);
        ivLabel.setImageResource(0);
    }
}
