/*
 * Bottom-sheet dialog with two Weixin share buttons for the image identified by shareId; the QQ
 * and QZone buttons of the shared layout are hidden. onCreate sets the layout, binds the cancel
 * view through ButterKnife, wires the cancel button, sizes and dims the window, and then wires the
 * share buttons. Each button ends by notifying the optional ShareCallback, then dismissing the
 * optional parent dialog and this dialog, so both close together. The share buttons also set
 * GlobalApplication.isOtherLoginOrShare and log a click event chosen by isGameShare.
 */
package com.bokecc.fitness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.login.WeixinShareLogin;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.serverlog.EventLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DialogFitScoreShare extends Dialog {

    @BindView(R.id.tvCancelShare)
    TextView mTvCancelShare;
    private Activity activity;
    private ShareCallback shareCallback;
    private boolean isGameShare;
    private String source;
    private Dialog parentDialog;
    private String shareBrand;

    private String shareId;
    private View shareToFriendLayout;

    /**
     * parentDialog may be null, since it is checked before each dismiss. The dialog can also be
     * closed by the back key or an outside touch; these skip the callback and leave the parent
     * open.
     */
    public DialogFitScoreShare(Activity activity,
                               String shareId,
                               boolean isGameShare,
                               Dialog parentDialog,
                               String source) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
        this.shareId = shareId;
        this.isGameShare = isGameShare;
        this.parentDialog = parentDialog;
        this.source = source;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_share);
        Window window = this.getWindow();
        // Binding must follow setContentView and come before setupCancelListener, which would
        // otherwise dereference a null mTvCancelShare.
        ButterKnife.bind(this);
        setupCancelListener();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Dims the activity behind to 55%. Together with the gravity and widths here, this
            // shows the dialog as a full-width panel at the bottom.
            lp.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle);
            // shareBrand gets its default only when getWindow returned a window.
            if (TextUtils.isEmpty(shareBrand)) {
                shareBrand = "舞乐";
            }
        }

        // Runs after setContentView because it looks up views in the dialog's layout.
        setupShareOptions();
    }

    private void setupCancelListener() {
        mTvCancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (shareCallback != null) {
                    shareCallback.onShareCancelled();
                }
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                DialogFitScoreShare.this.dismiss();
            }
        });
    }

    /**
     * Looks up child views inside shareToFriend; if the layout lacks any of these ids, a
     * NullPointerException is thrown here.
     */
    public void setupShareOptions() {
        shareToFriendLayout = findViewById(R.id.shareToFriend);

        View qqShare = shareToFriendLayout.findViewById(R.id.tvShareqq);
        qqShare.setVisibility(View.GONE);
        View qZoneShare = shareToFriendLayout.findViewById(R.id.tvQQZone);
        qZoneShare.setVisibility(View.GONE);

        shareToFriendLayout.findViewById(R.id.tvShareWeixin).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                GlobalApplication.isOtherLoginOrShare = true;
                // isGameShare picks which of two event names is logged, with source attached.
                if (isGameShare) {
                    EventLog.reportEventWithSource("e_followdance_game_share_click", source);
                } else {
                    EventLog.reportEventWithSource("e_followdance_share_bar_click", source);
                }
                // The flag, the event name and the close sequence match the other share button.
                // Only the second argument of shareImage differs: 1 here, 0 there.
                WeixinShareLogin.shareImage(shareId, 1);
                // onShareFinished is called as soon as shareImage returns.
                if (shareCallback != null) {
                    shareCallback.onShareFinished();
                }
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                DialogFitScoreShare.this.dismiss();
            }
        });
        View shareWeixinQuaView = shareToFriendLayout.findViewById(R.id.tvShareWeixinQuan);
        shareWeixinQuaView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                GlobalApplication.isOtherLoginOrShare = true;
                if (isGameShare) {
                    EventLog.reportEventWithSource("e_followdance_game_share_click", source);
                } else {
                    EventLog.reportEventWithSource("e_followdance_share_bar_click", source);
                }
                WeixinShareLogin.shareImage(shareId, 0);
                if (shareCallback != null) {
                    shareCallback.onShareFinished();
                }
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                DialogFitScoreShare.this.dismiss();
            }
        });
    }

    /**
     * The listeners read this field at click time, so it can be set at any point before a tap;
     * null means no notifications.
     */
    void setShareCallback(ShareCallback callback) {
        this.shareCallback = callback;
    }

    /**
     * onShareFinished follows a share button and onShareCancelled follows the cancel button;
     * closing by back key or outside touch calls neither.
     */
    interface ShareCallback {
        void onShareFinished();

        void onShareCancelled();
    }
}
