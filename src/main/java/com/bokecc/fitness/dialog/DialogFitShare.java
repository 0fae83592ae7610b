/*
 * Bottom-sheet share dialog on the dialog_live_share layout. Its only wired control is the cancel
 * button, which dismisses an optional parent dialog and then this dialog. onCreate sets the
 * layout, binds mTvCancelShare, attaches the listener, and sizes, dims and animates the window.
 */
package com.bokecc.fitness.dialog;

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

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DialogFitShare extends Dialog {

    @BindView(R.id.tvCancelShare)
    TextView mTvCancelShare;
    private String brandName;
    private Dialog parentDialog;

    /**
     * Passes no Context to Dialog; parentDialog and brandName start out null.
     */
    protected DialogFitShare() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_share);
        Window window = this.getWindow();
        // Must come after setContentView and before setupCancelListener, which reads the bound
        // field.
        ButterKnife.bind(this);
        setupCancelListener();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle);
            // brandName gets its default only when getWindow returned a window.
            if (TextUtils.isEmpty(brandName)) {
                brandName = "舞乐";
            }
        }
    }

    private void setupCancelListener() {
        mTvCancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The parent closes first, then this dialog; a null parent is skipped.
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                DialogFitShare.this.dismiss();
            }
        });
    }

}
