package com.bokecc.dance.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.dance.R;
import com.bokecc.dance.ads.view.callback.AdVideoCallback;
import com.bokecc.dance.models.TDVideoModel;

/**
 * 首页信息流广告的默认样式（布局模式 0）：新版广告视图的默认布局，建好即可绑定。
 */
public class AdHomeFeedView extends AdHomeFeedViewNew {
    private TDVideoModel videoinfo;
    private AdVideoCallback closeListener;

    public AdHomeFeedView(Context context) {
        super(context);
        setStyle(0);
    }

    public AdHomeFeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setStyle(0);
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_list_ad, parent, false);
        return new AdViewHolder(itemView);
    }

    public TDVideoModel getVideoinfo() {
        return videoinfo;
    }

    @Override
    public void setVideoinfo(TDVideoModel videoModel) {
        this.videoinfo = videoModel;
        super.setVideoinfo(videoModel);
    }

    public AdVideoCallback getCloseListener() {
        return closeListener;
    }

    @Override
    public void setCloseListener(AdVideoCallback closeListener) {
        this.closeListener = closeListener;
        super.setCloseListener(closeListener);
    }
}
