/*
 * Builds a popup card from one FansActivities record. It shows a title, the uploader's name and
 * avatar, a video picture and description, and an action button, with colours taken from the
 * record. onCreate inflates and binds the layout, keeps the keyboard hidden, fills the views and
 * counts a show event. Tapping the button or the video area runs jumpToActivity, which may open a
 * web page or play a video, then counts a click and dismisses. The back key is handed to the
 * owning activity.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.interfacepack.BaseOnClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FansActivities;
import com.ixdatia.fitness.R;

/**
 * 首页弹出 助力码弹框
 */

public class DialogFansActivities extends Dialog {
    @BindView(com.bokecc.dance.R.id.image)
    ImageView mImage;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.iv_video_pic)
    ImageView mIvVideoPic;
    @BindView(com.bokecc.dance.R.id.iv_cover_gradient)
    ImageView mIvCoverGradient;
    @BindView(com.bokecc.dance.R.id.tv_video_des)
    TextView mTvVideoDes;
    @BindView(R.id.fl_video_container)
    FrameLayout mFlVideoContainer;
    @BindView(com.bokecc.dance.R.id.tv_comment_btn)
    TextView mTvComment;
    @BindView(com.bokecc.dance.R.id.window)
    LinearLayout mWindow;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.rl_root)
    RelativeLayout mRlRoot;

    private FansActivities fansActivities;
    private Activity activity;

    /**
     * The context is cast to Activity, so any other context throws ClassCastException. Touches
     * outside the card do not cancel it.
     */
    public DialogFansActivities(@NonNull Context context, FansActivities fansActivities) {
        super(context, com.bokecc.dance.R.style.NewDialog);
        this.activity = (Activity) context;
        this.fansActivities = fansActivities;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.dialog_fans_activities);
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bindData();

        StatUtils.countEvent(activity, "EVENT_TDCODE_SHOW");
    }

    private void bindData() {
        // A null record leaves every view at its layout defaults, with no click handlers,
        // including on the close icon.
        if (fansActivities == null) return;

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
            }
        });

        mTvComment.setOnClickListener(new BaseOnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The base listener's handling runs before the jump.
                super.onClick(v);
                jumpToActivity();
            }
        });

        mFlVideoContainer.setOnClickListener(new BaseOnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                jumpToActivity();
            }
        });

        mTvTitle.setText(fansActivities.getActivity_title());
        mTvUserName.setText(fansActivities.getVideo_user_name());
        mTvVideoDes.setText(fansActivities.getVideo_title());
        mTvComment.setText(fansActivities.getButton_title());


//        设置背景颜色
        if (!TextUtils.isEmpty(fansActivities.getActivity_bg_colour())) {
            try {
                // The background must be a GradientDrawable, since only IllegalArgumentException
                // is caught. A colour string Color.parseColor rejects, such as one missing its
                // '#', is logged and leaves the layout colour in place.
                GradientDrawable drawable = (GradientDrawable) mRlRoot.getBackground();
                drawable.setColor(Color.parseColor(fansActivities.getActivity_bg_colour()));
                mRlRoot.setBackground(drawable);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
//        设置按钮文字颜色
        if (!TextUtils.isEmpty(fansActivities.getButton_title_color())) {
            try {
                mTvComment.setTextColor(Color.parseColor(fansActivities.getButton_title_color()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
//        设置按钮背景色
        if (!TextUtils.isEmpty(fansActivities.getButton_bg())) {
            try {
                // As with the root, the button background must be a GradientDrawable for the cast
                // to work.
                GradientDrawable drawable = (GradientDrawable) mTvComment.getBackground();
                drawable.setColor(Color.parseColor(fansActivities.getButton_bg()));
                mTvComment.setBackground(drawable);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
//        设置标题颜色
        if (!TextUtils.isEmpty(fansActivities.getActivity_title_colour())) {
            try {
                // The title colour is applied to both the title and the uploader name.
                int color = Color.parseColor(fansActivities.getActivity_title_colour());
                mTvTitle.setTextColor(color);
                mTvUserName.setTextColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
//        设置按钮文字颜色
        if (!TextUtils.isEmpty(fansActivities.getButton_title_color())) {
            try {
                int color = Color.parseColor(fansActivities.getButton_title_color());
                mTvComment.setTextColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
//        加载图片
        GlideUtils.displayUrlPlaceholderRound(TextFormatUtils.addApiHost(fansActivities.getVideo_user_avatar()), mIvAvatar, com.bokecc.dance.R.drawable.default_round_head);
        GlideUtils.displayUrlWithPlaceholder(TextFormatUtils.addApiHost(fansActivities.getVideo_pic()), mIvVideoPic, com.bokecc.dance.R.drawable.default_pic2);
    }

    private void jumpToActivity() {
        // Type "1" needs a non-empty h5url, and type "2" needs a non-empty video vid. Any other
        // type, or an empty target, skips navigation but still counts the click and dismisses.
        String jump_type = fansActivities.getJump_type();
        if ("1".equals(jump_type) && !TextUtils.isEmpty(fansActivities.getH5url())) {
            IntentUtils.openWebViewWithTitle(activity, null, fansActivities.getH5url(), null);
        } else if ("2".equals(jump_type) && !TextUtils.isEmpty(fansActivities.getVideo_vid())) {
            IntentUtils.playDance(activity, fansActivities.getVideo_vid(), "首页", "助力码弹框");
        }
        StatUtils.countEvent(activity, "EVENT_TDCODE_CLICK");
        dismiss();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a tracked, uncanceled back release is forwarded. Since super.onKeyUp is not called,
        // the dialog's own back cancel does not run here, and the activity decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            activity.onBackPressed();
        }
        return false;
    }
}
