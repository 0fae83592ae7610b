/*
 * Shows a full-screen, non-cancelable update prompt built from a ReleaseInfo. It forwards install
 * and confirm taps to a listener supplied by the caller and shows download progress. Callers get
 * an instance from create and must bind the listener and release data before the dialog is first
 * shown, because initViews reads releaseInfo during onCreate. Download state comes back in through
 * setInstallReady, setDownloading and updateProgress, which use views looked up in initViews, so
 * they only work once the dialog has been created. When the context is a MainActivity, declining
 * or closing records the current time as the auto-update cancel time, and confirming clears it.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.ReleaseInfo;

public class AppInstallDialog extends Dialog {
    private Context context;
    private ImageView closeView;
    private TextView descText;
    private TextView installText;
    private ProgressBar progressBar;
    private View middleView;
    private TextView cancelText;
    private TextView confirmText;
    private TextView tipsText;
    private TextView versionText;
    private View.OnClickListener clickListener;
    private ReleaseInfo releaseInfo;
    private TextView progressText;
    private boolean installReady;
    /**
     * Read when a button is tapped, so the install and confirm handlers reveal the progress views
     * only if it is true at that moment.
     */
    private boolean downloading;

    /**
     * Passing true switches the confirm label to its install text and shows the tip. Passing false
     * only stores the flag and leaves the views as they are. confirmText is assigned in initViews,
     * so this must run after the dialog is created.
     */
    public void setInstallReady(boolean installReady) {
        this.installReady = installReady;

        if (this.installReady) {
            confirmText.setText("立即安装");
            tipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tip while downloading. Passing false leaves the tip's visibility unchanged, so it
     * is not restored here.
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        if (this.downloading) {
            tipsText.setVisibility(View.GONE);
        }
    }


    public static AppInstallDialog create(Context context) {
        return new AppInstallDialog(context);
    }

    /**
     * Must run before the dialog is first shown, because onCreate dereferences releaseInfo and
     * fails without it. Returns this so it can be chained after create.
     */
    public AppInstallDialog bind(View.OnClickListener clickListener, ReleaseInfo releaseInfo) {
        this.clickListener = clickListener;
        this.releaseInfo = releaseInfo;
        return this;
    }

    /**
     * Private, so instances come only from create. Back presses and outside touches are ignored,
     * which leaves the dialog's own controls as the only way to dismiss it.
     */
    private AppInstallDialog(Context context) {
        super(context, R.style.NewDialog);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_install);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Stretches the window over the whole screen and removes the background dim, so the layout
        // itself supplies any backdrop.
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.dimAmount = 0.f;
        window.setAttributes(wl);
        initViews();
    }

    private void initViews() {
        cancelText = findViewById(com.ixdatia.fitness.R.id.tv_cancel);
        versionText = findViewById(R.id.tv_app_version);
        confirmText = findViewById(com.ixdatia.fitness.R.id.tv_confirm);
        middleView = findViewById(R.id.v_middleView);
        descText = findViewById(R.id.tv_app_des);
        installText = findViewById(R.id.tv_app_install);
        progressBar = findViewById(R.id.down_progress);
        progressText = findViewById(com.ixdatia.fitness.R.id.tv_progress);
        tipsText = findViewById(R.id.tv_tips_down);
        closeView = findViewById(R.id.iv_app_close);
        descText.setText(TextFormatUtils.unescapeNewlines(releaseInfo.info));
        versionText.setText("v" + releaseInfo.version);
        TextPaint p = versionText.getPaint();
        p.setFakeBoldText(true);

        // 1：强制更新
        if (releaseInfo.force == 1) {
            cancelText.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        } else {
            cancelText.setVisibility(View.VISIBLE);
            middleView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);
        }

        installText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }

                // The caller's listener runs first, so if it sets downloading to true, the install
                // text gives way to the progress views on that same tap.
                if (downloading) {
                    installText.setVisibility(View.GONE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
        });

        confirmText.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }

                if (downloading) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // An empty cancel time clears any earlier decline. Dialogs hosted outside a
                // MainActivity leave the stored value untouched.
                if (context != null && context instanceof MainActivity) {
                    AppPrefs.setAutoUpdateCancelTime(context.getApplicationContext(), "");
                }
            }
        });

        cancelText.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                if (context != null && context instanceof MainActivity) {
                    // Stores the decline moment as a millisecond timestamp string before
                    // dismissing. The close icon below does the same.
                    AppPrefs.setAutoUpdateCancelTime(context.getApplicationContext(), System.currentTimeMillis() + "");
                }
                dismiss();
            }
        });

        closeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                super.onClick(v);
                if (context != null && context instanceof MainActivity) {
                    AppPrefs.setAutoUpdateCancelTime(context.getApplicationContext(), System.currentTimeMillis() + "");
                }
                dismiss();
            }
        });
    }

    /**
     * The same value goes to the label and the bar without clamping: 42 shows as "42%" and sets
     * the bar's progress to 42.
     */
    public void updateProgress(int value) {
        AppLogger.debug("", "setProgressText : " + value);
        progressText.setText(value + "%");
        progressBar.setProgress(value);
    }

}
