/*
 * Live preview control panel. It inflates its layout in the constructor and, once inflation
 * finishes, wires the start, back, mirror, beauty, video, course-slide and goods views to one
 * click handler. onClick forwards each click to every registered OnMenuInterface in the order they
 * were added, choosing the method by the clicked view's id. showManageGoodsBtn and
 * hideManageGoodsBtn toggle the goods button and its count badge.
 */
package com.bokecc.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewView extends RelativeLayout implements  View.OnClickListener {

    private Context mContext;
    private CheckBox mChxFrontMirror;
    /**
     * Assigned only in onFinishInflate, so the goods methods need this view to have been inflated
     * from XML. A view built directly in code leaves this field and goodsCountTv null.
     */
    private TextView mLiveMangeGoods;
    private TextView goodsCountTv;

    /**
     * Listeners are appended and never removed in this class. Adding the same listener twice makes
     * it receive each click twice.
     */
    private List<OnMenuInterface> mCallBackList = new ArrayList<OnMenuInterface>();

    public LivePreviewView(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    public LivePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI();
    }

    public LivePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initUI();
    }

    private void initUI() {
        inflate(mContext, R.layout.live_layout_preview_pannel, this);
    }

    public void addOnMenuClickCallBack(OnMenuInterface callback) {
        mCallBackList.add(callback);
    }

    public void showManageGoodsBtn(int counts) {
        mLiveMangeGoods.setVisibility(View.VISIBLE);
        // A positive count is shown on the badge and the label switches to the goods-added text;
        // for example, 3 shows "3". Zero or a negative count hides the badge and shows the
        // manage-goods text.
        if (counts > 0) {
            goodsCountTv.setText(counts + "");
            goodsCountTv.setVisibility(View.VISIBLE);
            mLiveMangeGoods.setText("已添加商品");
        } else {
            goodsCountTv.setVisibility(View.GONE);
            mLiveMangeGoods.setText("管理商品");
        }
    }

    public void hideManageGoodsBtn() {
        mLiveMangeGoods.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(com.ixdatia.fitness.R.id.tv_preview_start).setOnClickListener(this);
        findViewById(R.id.iv_preview_back).setOnClickListener(this);
        findViewById(R.id.chx_front_mirror).setOnClickListener(this);
        findViewById(R.id.ll_beauty).setOnClickListener(this);
        findViewById(R.id.tv_manage_video).setOnClickListener(this);
        findViewById(com.ixdatia.fitness.R.id.tv_course_slide).setOnClickListener(this);

        mChxFrontMirror = findViewById(R.id.chx_front_mirror);
        mLiveMangeGoods = findViewById(R.id.tv_manage_goodss);
        goodsCountTv = findViewById(R.id.tv_red_dot);
        mLiveMangeGoods.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // With no registered callbacks, a click is only tracked. The switch runs once per
        // callback, so each listener gets the same single method call.
        for (OnMenuInterface callback : mCallBackList) {
            switch (v.getId()) {
                case R.id.iv_preview_back:
                    callback.onFinish();
                    break;
                    case R.id.tv_manage_video:
                        callback.onManageVideo();
                        break;
                case R.id.chx_front_mirror:
                    // A CheckBox toggles its state before its click listener runs, so isChecked
                    // already gives the new mirror state.
                    callback.onFrontMirror(mChxFrontMirror.isChecked());
                    break;
                case R.id.ll_beauty:
                    callback.onBeauty();
                    break;
                case com.ixdatia.fitness.R.id.tv_preview_start:
                    callback.onPreviewStart();
                    break;
                case R.id.tv_manage_goodss:
                    callback.onManageGoods();
                    break;
                case com.ixdatia.fitness.R.id.tv_course_slide:
                    callback.onManageCourseSlide();
                    break;
            }
        }
    }

    /**
     * Callbacks for the preview menu. onClick dispatches to seven of these methods, one for each
     * clickable view id.
     */
    public interface OnMenuInterface{
        void onFinish();

        void onFrontMirror(boolean checked);

        void onSeekBarBrighten(int progress);

        void onSeekBarThin(int progress);

        void onPreviewBrighten();

        void onPreviewThin();

        void onPreviewStart();

        void onManageGoods();

        void onBeauty();

        void onManageVideo();

        void onManageCourseSlide();
    }
}
