/*
 * Feed adapter for recommended TDVideoModel items plus one optional header. The header shows a
 * "new" count and a row of theme tiles. bindItemHolder builds on the base binding, adds the flower
 * count and attaches click listeners. onItemClick branches on item_type, and for type 4 also on a
 * string subtype, to open a video, a live room, a profile, a web page or a theme, or to send an ad
 * stat. Click reports go through ApiRequestHelper. The header exists only while themes is
 * non-empty. Its count is newTotal minus a value stored in AppPrefs, and tapping the header stores
 * newTotal.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.image.ImageRequestBuilder.ImageLoadCallback;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.TDVideoModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

public class RecommendAdapter<T> extends BaseFeedAdapter<TDVideoModel> implements ExposureAdapter {

    private LayoutInflater inflater;

    /**
     * Full screen width read once at construction. bindThemes later splits it into three tile
     * widths.
     */
    private int screenWidth3;

    /**
     * Set to true only when the header title is tapped; this class never resets it.
     */
    public boolean headerClicked = false;

    /**
     * Owned copy: setThemes clears and refills it, so later changes to the caller's list do not
     * reach the header.
     */
    private List<TDVideoModel> themes = new ArrayList<>();

    private String newTotal;

    /**
     * These ad stat fields are overwritten in onItemClick for item_type 6 right before sendAdStat
     * reads them.
     */
    private String adStatType = "3";
    private String adStatFrom;
    private String adStatVpara;
    private String adStatSort = "0";
    private String adStatOid;

    public RecommendAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.screenWidth3 = CommonUtils.getScreenWidth(this.context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View root) {
        return new ItemNewDanceHolder(root);
    }

    public void setThemes(List<TDVideoModel> themes) {
        this.themes.clear();
        // Passing null here throws from addAll after the old themes are already cleared.
        this.themes.addAll(themes);
    }

    public List<TDVideoModel> getThemes() {
        return themes;
    }

    public void setNewTotal(String newTotal) {
        this.newTotal = newTotal;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int position) {
        // The cast runs before the type check, so every header-path holder must be an
        // ItemNewDanceHolder, as createViewHolder produces.
        ItemNewDanceHolder holder = (RecommendAdapter.ItemNewDanceHolder) h;
        if (getItemViewType(position) == 0) {
            bindThemes(holder);
        }
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, final int position, int inChannelPos) {
        final ItemHolder h = (ItemHolder) holder;
        super.bindItemHolder(h, position, inChannelPos);
        final TDVideoModel model = items.get(position);

        String flower = model.getFlower_num();
        if (TextUtils.isEmpty(flower) || "0".equals(flower)) {
            h.flowerText.setVisibility(View.GONE);
        } else {
            h.flowerText.setVisibility(View.VISIBLE);
            h.flowerText.setText(TextFormatUtils.formatCountLegacy(flower));
        }

        // Items of type 7 do not get a cover click listener from this method. The description text
        // below is clickable for every type.
        if (model.getItem_type() != 7) {
            h.coverImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Runs DebouncedClickListener's own onClick before the item is dispatched.
                    super.onClick(v);
                    onItemClick(model, position, v);
                }
            });
        }

        h.descText.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                onItemClick(model, position, v);
            }
        });

        h.tagImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (!TextUtils.isEmpty(model.getUid())) {
                    // "M029" is passed as the page id, unlike the other adapters, which pass
                    // getLogPageId().
                    IntentUtils.openUserProfile((Activity) context, model.getUid(), "M029");
                }
            }
        });
    }

    private void onItemClick(TDVideoModel model, int position, View v) {
        // Dispatch by item_type: 3 tiny video, 2 live, 4 featured subtype, 5 nothing, 6 ad stat
        // only, 11 base video play. Any other type goes to the normal player.
        if (model.getItem_type() == 3) {

            this.reportItemLog(model);

            // If either dimension is 0, both are replaced. For example, 0x1280 becomes 720x960
            // before the tiny video opens.
            if (model.getWidth() == 0 || model.getHeight() == 0) {
                model.setWidth(720);
                model.setHeight(960);
            }
            IntentUtils.openTinyVideo(context, model, this.source, this.sourceId, getLogPageId(), getLogPageName());

        } else if (model.getItem_type() == 2) {
            // uid is converted to a string with + "". 16 is passed as the last argument unchanged.
            IntentUtils.openLivePlayChecked((Activity) context, model.getUid() + "", this.source, this.sourceId, 16);
        } else if (model.getItem_type() == 4) {
            String featuredType = model.getType();
            // featuredType must not be null, because a switch on a null String throws
            // NullPointerException. Unmatched values open nothing but are still reported below.
            switch (featuredType) {
                case "1":
                    IntentUtils.openTinyVideoById(context, model.getVal(), "", "");
                    break;
                case "2":
                    this.openThemeWithType(model, "扎堆", "FROM_TYPE_RECOMMEND_FEATURED_MP3", "2");
                    break;
                case "4":
                    IntentUtils.openUserProfileFrom((Activity) context, model.getVal(), 27);
                    break;
                case "5":
                    this.openFeaturedTheme(model, "专题扎堆页", "FROM_TYPE_RECOMMEND_FEATURED_THEME");
                    break;
                case "3":
                    String h5Url = model.getVal();
                    try {
                        // Two UTF-8 URL-encoded labels are appended before the page opens. If
                        // encoding fails, the page is not opened.
                        h5Url = TextFormatUtils.appendPlayParams(h5Url, URLEncoder.encode("H5活动页", "utf-8"), URLEncoder.encode("扎堆", "utf-8"));
                        IntentUtils.openWebViewNoCommon((Activity) context, true, model.getTitle(), h5Url, "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "6":
                    this.openThemeWithType(model, "精选页", "FROM_TYPE_RECOMMEND_FEATURED", "6");
                    break;
            }
            // Runs for every featured subtype, including unmatched ones, and always reports type
            // "7" with the item's id and subtype.
            this.reportTinySongClick("7", model.getId(), model.getType());
        } else if (model.getItem_type() == 5) { // 不可点击
        } else if (model.getItem_type() == 6) {
            // Fills the ad stat fields and sends them. No screen is opened for this type.
            this.adStatOid = model.getId();
            this.adStatType = "3";
            this.adStatFrom = "2";
            this.adStatSort = "0";
            this.sendAdStat();
        } else if (model.getItem_type() == 11) {
            super.openVideoPlay(model, v);
        } else {
            AppLogger.debug("", "StatUtils.EVENT_ATTENTION_CONTENT");
            this.reportItemLog(model);
            IntentUtils.playVideoForResult((Activity) context, model, source, this.sourceId, model.page, model.position, getLogPageId());
        }
    }

    private void bindThemes(final ItemNewDanceHolder holder) {
        // With newTotal "15" and a stored "12", the badge shows 3. A stored value of 15 or more
        // hides it. Non-numeric strings make parseInt throw. An empty newTotal leaves the badge as
        // it was.
        if (!TextUtils.isEmpty(newTotal)) {
            int theme_new = 0;
            String message_num = AppPrefs.getCountTinyVideoMessage(context);
            if (!TextUtils.isEmpty(message_num))
                theme_new = Integer.parseInt(message_num);
            int show_num = Integer.parseInt(newTotal) - theme_new;
            if (show_num > 0) {
                holder.mTvNew.setVisibility(View.VISIBLE);
                holder.mTvNew.setText(show_num + "");
            } else {
                holder.mTvNew.setVisibility(View.GONE);
            }
        }
        //点击header
        holder.mLlHeaderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                holder.mTvNew.setVisibility(View.GONE);
                // Storing newTotal here makes the next bind compute 0 or less, so the badge stays
                // hidden.
                AppPrefs.setCountTinyVideoMessage(context, newTotal);
                IntentUtils.openTinyNewDance(context);
                headerClicked = true;
            }
        });
        //屏幕3等分
        final int screenWidth = (int) ((screenWidth3 - CommonUtils.dpToPx(context, 10)) / 3.0f);
        if (themes.size() > 0) {
            // Old tiles are removed first so that rebinding the header does not stack duplicates.
            holder.mLlContainer.removeAllViews();
            for (int i = 0; i < themes.size(); i++) {
                // The index is captured for the listener, which reads themes at click time rather
                // than at bind time.
                final int itemIndex = i;
                View view = inflater.inflate(R.layout.layout_tiny_new_dance_head, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = CommonUtils.dpToPx(context, 4);
                view.setLayoutParams(layoutParams);
                final RatioImageView coverView = (RatioImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_pic);
                TextView titleView = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_title);
                //cover
                try {
                    // The cover loads asynchronously into coverView. Exceptions raised while
                    // starting the load are printed and the tile is still added.
                    GlideUtils.loadUrlBitmap(TextFormatUtils.addApiHost(themes.get(i).getTheme_pic()), new ImageLoadCallback() {
                        @Override
                        public void onResourceReady(Bitmap bitmap) {
                            coverView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //title
                titleView.setText("#" + themes.get(i).getTheme_name());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        TDVideoModel tdVideoModel = themes.get(itemIndex);
                        TinyMp3ItemModel model = new TinyMp3ItemModel();
                        model.setId(tdVideoModel.getTheme_id());
                        model.setName(tdVideoModel.getTheme_name());
                        model.setFromType("FROM_TYPE_TINY");
                        model.setShowType("2");
                        // This second setFromType overwrites the first, so the model carries
                        // FROM_TYPE_MESSAGE_NEW_DANCE.
                        model.setFromType("FROM_TYPE_MESSAGE_NEW_DANCE");
                        //log type=21上报
                        reportTinySongClick("21", tdVideoModel.getTheme_id(), tdVideoModel.getType());
                        IntentUtils.openExampleTinyVideo((Activity) context, model, "小视频页尝鲜", "小视频尝鲜_" + tdVideoModel.getTheme_id());
                    }
                });
                holder.mLlContainer.addView(view);
            }
        }
    }

    /**
     * Sends the click report with no callback. Any exception, including a failed cast when context
     * is not a BaseActivity, is caught and printed.
     */
    private void reportTinySongClick(String type, String id, String vpara) {
        try {
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("oid", id);
            params.put("type", type);
            params.put("vpara", vpara);
            ApiRequestHelper.getInstance().requestWithCallback((BaseActivity) context, ApiRequestHelper.getTDLogService().tinySongClick(params), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAdStat() {
        // Sends the current field values with no loader owner and no callback.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getTDLogService().adStat(this.adStatOid, this.adStatType, this.adStatFrom,
                this.adStatVpara, this.adStatSort), null);
    }

    class ItemNewDanceHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are filled by RecommendAdapter$ItemNewDanceHolder_ViewBinding through
         * ButterKnife.bind.
         */
        @BindView(R.id.tv_new)
        TextView mTvNew;
        @BindView(R.id.ll_header_title)
        RelativeLayout mLlHeaderTitle;
        @BindView(com.ixdatia.fitness.R.id.ll_container)
        LinearLayout mLlContainer;

        public ItemNewDanceHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }
    }

    public static class ItemHeadHolder extends RecyclerView.ViewHolder {
        protected ItemHeadHolder() {
            super(null);
        }
    }

    @Override
    public int headerCount() {
        // Returns 1 only while themes has entries, which ties the header's presence to setThemes.
        return themes == null || themes.isEmpty() ? 0 : 1;
    }

    @Override
    public List<? extends ExposureItem> getDataList() {
        return items;
    }

    @Override
    public int refreshHeader() {
        // Refreshes header state using the same 0-or-1 rule as headerCount.
        return headerCount();
    }


    @Override
    protected int getItemLayoutId() {
        // Gives the base class the header layout, which supplies the ids that ItemNewDanceHolder
        // binds.
        return R.layout.layout_header_tiny_new_dance;
    }
}
