/*
 * Shows theme videos as equal two-column cards in a staggered grid with load-more support, and
 * feeds the exposure logger through ExposureAdapter. Each card's size is worked out once in the
 * constructor from the screen width. Tapping the bottom bar opens the theme's example page, and
 * tapping the cover reports the click, then opens the tiny-video page with a copy of the item. The
 * tracker set through setTracker supplies both the click report and the page tag passed on;
 * without it, neither report nor tag is sent.
 */
package com.bokecc.tinyvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.RecyclerViewLoadMoreAdapter;
import com.bokecc.dance.models.TDVideoModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;

import java.util.ArrayList;
import java.util.List;

public class TinyNewDanceAdapter extends RecyclerViewLoadMoreAdapter implements ExposureAdapter {
    String TAG = "TinyNewDanceAdapter";
    List<TDVideoModel> items = new ArrayList<TDVideoModel>();
    private LayoutInflater inflater;
    private int screenWidth;
    private int itemWidth;
    private int itemHeight;
    Context context;
    // 数据埋点
    private ExposureInfoProvider tracker;

    public TinyNewDanceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        screenWidth = CommonUtils.getScreenWidth(this.context);
        // Example: a 1080 px wide screen at density 3 loses 36 px to the 12 dp gap, giving 522 px
        // wide cards that are 696 px tall, a 3:4 shape.
        itemWidth = (int) computeItemWidth();
        itemHeight = (int) (itemWidth * 1.3333334f);
    }

    public void setTracker(ExposureInfoProvider tracker) {
        this.tracker = tracker;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_tiny_new_dance, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final TDVideoModel video = items.get(position);
        // The cast requires the RecyclerView to use StaggeredGridLayoutManager; any other manager
        // fails here.
        StaggeredGridLayoutManager.LayoutParams params =
                (StaggeredGridLayoutManager.LayoutParams) itemHolder.mRlRoot.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        itemHolder.mRlRoot.setLayoutParams(params);
        GlideUtils.displayUrlRaw(TextFormatUtils.addApiHost(video.getTheme_pic()),
                itemHolder.mIvDanceNewCover);
        itemHolder.mTvDanceNewCount.setText(TextFormatUtils.formatCountLegacy(video.getHits_total()));
        itemHolder.mTvDanceNewTitle.setText("#" + video.getTheme_name());
        itemHolder.mRlBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TinyMp3ItemModel model = new TinyMp3ItemModel();
                model.setId(video.getTheme_id());
                model.setName(video.getTheme_name());
                model.setShowType("2");
                model.setFromType("FROM_TYPE_MESSAGE_NEW_DANCE");

                // The adapter must be built with an Activity context, since it is cast here.
                IntentUtils.openExampleTinyVideo((Activity) context, model, "新舞尝鲜聚合页", "新舞尝鲜_" + video.getTheme_id());
            }
        });
        itemHolder.mIvDanceNewCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick(video);

                // Only the fields the video page uses are copied over, with the theme id in both
                // id and theme id and the theme's mp3 url, name and picture in place of the
                // video's own.
                TDVideoModel videotemp = new TDVideoModel();
                videotemp.setId(video.getTheme_id());
                videotemp.setMp3url(video.getTheme_mp3url());
                videotemp.setName(video.getTheme_name());
                videotemp.setPic(video.getTheme_pic());
                videotemp.setHits_total(video.getHits_total());
                videotemp.setVid(video.getVid());
                videotemp.setTheme_id(video.getTheme_id());
                videotemp.setPosition(video.getPosition());
                videotemp.setPage(video.getPage());
                videotemp.setShowRank(video.getShowRank());
                openVideoPage(videotemp, v);
            }
        });
    }

    public void openVideoPage(TDVideoModel model, View view) {
        // A missing size falls back to 720x960, the same 3:4 shape as the cards, which also keeps
        // the division below from hitting zero.
        if (model.getWidth() == 0 || model.getHeight() == 0) {
            model.setWidth(720);
            model.setHeight(960);
        }
        // Height the video takes when shown at full screen width, e.g. 1080 / 720 * 960 = 1440.
        float e = CommonUtils.getScreenWidth(context) * 1.0f / model.getWidth() * model.getHeight();
        IntentUtils.openTinyVideo(context, model,
                "新舞尝鲜页", "新舞尝鲜_" + model.getTheme_id(),
                model.page, model.position, e,
                true, null, getTrackingPageTag());

    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    public void setItems(List<TDVideoModel> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_dance_new_cover)
        ImageView mIvDanceNewCover;
        @BindView(R.id.tv_new_dance_count)
        TextView mTvDanceNewCount;
        @BindView(R.id.tv_new_dance_title)
        TextView mTvDanceNewTitle;
        @BindView(com.ixdatia.fitness.R.id.rl_root)
        RelativeLayout mRlRoot;
        @BindView(R.id.rl_bottom_container)
        RelativeLayout mRlBottom;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public float computeItemWidth() {
        return (screenWidth - CommonUtils.dpToPx(context, 12f)) / 2f;
    }

    @Override
    public List<? extends ExposureItem> getDataList() {
        // Returns the live list, so the exposure logger sees the same positions the grid shows.
        return items;
    }

    @Override
    public int refreshHeader() {
        return 0;
    }

    /**
     * 获取当前页面埋点标记
     */
    private String getTrackingPageTag() {
        // Falls back to an empty string when no tracker is set or it has no data.
        return tracker != null && tracker.onGet() != null ? tracker.onGet().cPage : "";
    }

    /**
     * 点击事件上报
     */
    public void reportClick(TDVideoModel tdVideoModel) {
        // Without tracker data no click is reported, though the page still opens.
        if (tracker != null && tracker.onGet() != null) {
            ExposureData parms = tracker.onGet();
            new ReportParams.Builder().applyVideoInfo(parms)
                    .applyExposure(tdVideoModel).build().reportVideo();
        }
    }
}
