/*
 * Shows a centered camera-permission notice that the user must acknowledge. The close button and
 * the confirm button do the same thing: dismiss the dialog, record in AppPrefs that the guide was
 * shown, and notify the optional confirm listener.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.utils.AppPrefs;
import com.ixdatia.fitness.R;

public class DialogRecordPermission extends Dialog {
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_commit)
    TextView mTvCommit;


    private DialogInterface.OnClickListener confirmListener;
    private Context context;

    /**
     * setCancelable(false) blocks the back key and outside touches are ignored, so only the two
     * buttons close the dialog.
     */
    public DialogRecordPermission(@NonNull Context context) {
        super(context, com.bokecc.dance.R.style.NewDialog);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this, so the listener can be set in the same expression that creates the dialog.
     */
    public DialogRecordPermission setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.dialog_record_permission);
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Darkens whatever is behind the dialog to 70 percent dim.
        layoutParams.dimAmount = 0.7f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @OnClick({R.id.iv_close, R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            // Both ids fall through to one branch. The listener always receives R.id.tv_commit as
            // its "which" argument, even when the close image was tapped.
            case R.id.tv_commit:
                dismiss();
                // 已知晓
                AppPrefs.setCameraPermissionGuideShow(context, true);
                if (confirmListener != null) {
                    confirmListener.onClick(DialogRecordPermission.this, R.id.tv_commit);
                }
                break;
        }
    }

}
