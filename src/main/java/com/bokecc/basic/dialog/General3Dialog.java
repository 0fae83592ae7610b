/*
 * Shows a one-action dialog with a message, an optional subtext, a confirm button and an image
 * used to close it. Setters only store values. onCreate binds the views and copies the values in
 * once, so everything must be set before the first show. Confirm dismisses the dialog and then
 * calls the confirm listener with the confirm view id, while the close image only dismisses.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.dance.R;

public class General3Dialog extends Dialog {

    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.sub_content)
    TextView mSubContent;
    @BindView(com.ixdatia.fitness.R.id.confirm)
    TextView mConfirm;
    @BindView(R.id.cancel)
    ImageView mCancel;

    private String confirmText;
    private String content;
    private String subContent;

    Context context;

    public General3Dialog(@NonNull Context context) {
        super(context, R.style.NewDialog);
        this.context = context;
        // Back and outside taps do not cancel; onBackPressed dismisses instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_general_dialog_3);
        // Binding must come after setContentView so the ids resolve in this layout.
        ButterKnife.bind(this);
        refreshViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    private void refreshViews() {
        mContent.setText(content);
        mConfirm.setText(confirmText);
        // The subtext is made visible only when it is non-empty; otherwise the layout's visibility
        // stands.
        if (!TextUtils.isEmpty(subContent)) {
            mSubContent.setText(subContent);
            mSubContent.setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    private DialogInterface.OnClickListener confirmListener;

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the super call leaves it open, and this dismiss
        // closes it.
        super.onBackPressed();
        this.dismiss();
    }


    @OnClick({R.id.cancel, com.ixdatia.fitness.R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // The close image reports nothing; it only dismisses.
                dismiss();
                break;
            case com.ixdatia.fitness.R.id.confirm:
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(this, com.ixdatia.fitness.R.id.confirm);
                }
                break;
        }
    }
}
