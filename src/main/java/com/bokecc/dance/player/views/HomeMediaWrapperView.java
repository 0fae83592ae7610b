/*
 * Builds a ratio-constrained frame that shows a video cover over a black background. init runs the
 * same way from every constructor: it makes the frame clickable, adds the background, inflates the
 * cover layout on top, and wires the cover click. The cover views are handed out through getters
 * so callers fill them in; this class only toggles the split line, the hits margin and visibility.
 * A cover tap is tracked and then passed to the listener from setOnCoverClickListener, and the
 * video model set here is only stored and returned.
 */
package com.bokecc.dance.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.dance.views.tdwidget.TDTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

public class HomeMediaWrapperView extends RatioFrameLayout {
    private FrameLayout background;

    private FrameLayout coverFrame;

    private ImageView coverPlay;
    private ImageView coverImg;
    private TextView coverTitle;
    private TextView coverTag;
    private TextView coverDuration;
    private TextView coverHits;
    private LinearLayout llCoverHits;
    private View bottomSplit;
    private TDVideoModel videoInfo;

    /**
     * Constructor context, used to inflate the layout and to convert dp to pixels.
     */
    private Context context;

    private TagCloudLayout tagCloudLayout;
    private LinearLayout llHomeTag;
    private TDTextView tvTagView;
    private TextView tvVideoRank;

    /**
     * May be null; a cover tap is then only tracked.
     */
    private View.OnClickListener onCoverClickListener;

    /**
     * Delegates to the two-argument constructor, so every constructor runs init exactly once.
     */
    public HomeMediaWrapperView(@NonNull Context context) {
        this(context, null);
    }

    public HomeMediaWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeMediaWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Makes the frame consume touches so they do not reach views behind it.
        setClickable(true);
        initBackground();
        findViews();
        bindClick();
    }

    /**
     * Added before the inflated layout, so it is drawn beneath the cover; being clickable, it
     * absorbs taps on parts the cover leaves uncovered.
     */
    private void initBackground() {
        LayoutParams backgroundLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        background = new FrameLayout(getContext());
        background.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
        background.setClickable(true);
        addView(this.background, backgroundLayoutParams);
    }

    private void findViews() {
        // The layout attaches to this view and its ids come from two R classes; a missing id makes
        // the matching getter return null.
        inflate(context, R.layout.layout_media_cover, this);

        coverFrame = findViewById(com.ixdatia.fitness.R.id.fl_cover);
        coverPlay = findViewById(R.id.iv_cover_play);
        // The play icon starts visible whatever the layout declares.
        coverPlay.setVisibility(View.VISIBLE);
        coverImg = findViewById(com.ixdatia.fitness.R.id.iv_cover);
        coverTitle = findViewById(com.ixdatia.fitness.R.id.tv_cover_title);
        coverTag = findViewById(com.ixdatia.fitness.R.id.tv_video_tag);
        coverDuration = findViewById(R.id.tv_cover_duration_new);
        coverHits = findViewById(R.id.tv_cover_hits_new);
        bottomSplit = findViewById(R.id.v_bottom_split);

        tagCloudLayout = findViewById(com.ixdatia.fitness.R.id.tag_home_layout);
        llHomeTag = findViewById(com.ixdatia.fitness.R.id.ll_home_tag);
        tvTagView = findViewById(R.id.tv_tag_view);

        tvVideoRank = findViewById(R.id.tv_video_rank);
        llCoverHits = findViewById(R.id.ll_cover_hits);
    }

    private void bindClick() {
        // Only taps on the cover frame are forwarded, and analytics tracking runs before the
        // listener.
        coverFrame.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppLogger.debug("HomeMediaWrapperView", "");

                if (null != onCoverClickListener) {
                    onCoverClickListener.onClick(v);
                }

            }
        });
    }

    /**
     * Stores the model only; no view is updated from it.
     */
    public void setVideoInfo(TDVideoModel videoModel) {
        videoInfo = videoModel;
    }

    public TDVideoModel getVideoInfo() {
        return videoInfo;
    }

    public ImageView getCoverImg() {
        return coverImg;
    }

    public ImageView getCoverPlay() {
        return coverPlay;
    }

    public TextView getCoverTitle() {
        return coverTitle;
    }

    public TextView getCoverTag() {
        return coverTag;
    }

    public TextView getCoverDuration() {
        return coverDuration;
    }

    public TextView getCoverHits() {
        return coverHits;
    }

    public LinearLayout getLlCoverHits() {
        return llCoverHits;
    }

    /**
     * The hits view must sit in a LinearLayout or the cast throws. Its right margin is set to 15
     * dp, and a layout pass is requested only when the margin actually changes.
     */
    public void hideSplitAndAdjustMargin() {
        bottomSplit.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverHits.getLayoutParams();
        int rightMargin = ScreenUtils2.dpToPx(context, 15.0f);
        if (layoutParams.rightMargin != rightMargin) {
            layoutParams.rightMargin = rightMargin;
            coverHits.requestLayout();
        }
    }

    public void hideHits() {
        // Only the hits text is hidden; the split line keeps its visibility.
        coverHits.setVisibility(View.GONE);
    }

    public void updateHitsText() {
        // The split line copies the hits view's current visibility, so it is shown or hidden
        // together with the hits text.
        bottomSplit.setVisibility(coverHits.getVisibility());
        coverHits.setText(String.format("", coverHits.getText()));
    }

    public LinearLayout getLlHomeTag() {
        return llHomeTag;
    }

    public TagCloudLayout getTagCloudLayout() {
        return tagCloudLayout;
    }

    public TDTextView getTvTagView() {
        return tvTagView;
    }

    public TextView getTvVideoRank() {
        return tvVideoRank;
    }


    /**
     * Replaces any earlier listener; null turns off forwarding.
     */
    public void setOnCoverClickListener(OnClickListener onCoverClickListener) {
        this.onCoverClickListener = onCoverClickListener;
    }
}
