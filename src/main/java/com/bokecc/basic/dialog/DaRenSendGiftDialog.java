/*
 * Shows a centred dialog with content text, optional sub-content, confirm, cancel and close
 * controls, and an optional toggle row. Setters only store values. In onCreate, ButterKnife binds
 * the fields and the click handler, and updateViews copies the stored values to the views once.
 * All clicks go through onViewClicked. Confirm dismisses and then notifies the confirm listener.
 * The toggle row flips selected, swaps the icon and notifies the select listener. Every other
 * control only dismisses.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.dance.R;

public class DaRenSendGiftDialog extends Dialog {
    Context context;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.sub_content)
    TextView mSubContent;
    @BindView(R.id.confirm)
    TextView mConfirm;
    @BindView(R.id.cancel)
    ImageView mCancel;
    @BindView(R.id.iv_selector)
    ImageView mSelector;
    @BindView(R.id.ll_hint_container)
    LinearLayout mLlSelector;
    @BindView(R.id.fl_selector_container)
    FrameLayout mFlSelector;
    @BindView(R.id.close)
    TextView mClose;
    private String contentText;
    private String subContentText;
    private String confirmText;
    private String closeText;
    /**
     * Starts true to match the default icon state; flipped only by taps on the toggle row and read
     * through isSelected.
     */
    private boolean selected = true;
    /**
     * Fixed at construction; updateViews uses it to show the toggle row with a rounded background,
     * or to hide it with a transparent one.
     */
    private boolean showSelector = false;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener selectListener;

    public DaRenSendGiftDialog(@NonNull Context context, boolean showSelector) {
        super(context, R.style.NewDialog);
        this.context = context;
        this.showSelector = showSelector;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift);
        // Must follow setContentView so the views exist to bind; updateViews then depends on the
        // bound fields being non-null.
        ButterKnife.bind(this);
        updateViews();
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Called only from onCreate, so text setters must be used before the first show() to have any
     * effect.
     */
    private void updateViews() {
        mContent.setText(contentText);
        // A null confirmText shows an empty label, while a null closeText leaves the layout's own
        // close text in place.
        mConfirm.setText(confirmText);
        if (null != closeText) {
            mClose.setText(closeText);
        }
        // The sub-content view is only ever made visible here; with empty text it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(subContentText)) {
            mSubContent.setText(subContentText);
            mSubContent.setVisibility(View.VISIBLE);
        }

        if (showSelector) {
            mLlSelector.setVisibility(View.VISIBLE);
            mFlSelector.setBackgroundResource(R.drawable.shape_f6f6f6_r5);
        } else {
            mLlSelector.setVisibility(View.GONE);
            mFlSelector.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }

    public void setOnClickListeners(DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener selectListener) {
        this.confirmListener = confirmListener;
        this.selectListener = selectListener;
    }

    /**
     * setCancelable(false) makes the base Dialog skip cancel() on back, so this explicit dismiss
     * is what closes the dialog, without firing any cancel listener.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @OnClick({R.id.confirm, R.id.cancel, R.id.ll_hint_container, R.id.close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // Dismiss happens before the listener runs; the listener receives this dialog and
                // R.id.confirm as its which argument.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(this, R.id.confirm);
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.ll_hint_container:
                // Example: the first tap turns true into false, shows the unselected icon and
                // reports 1; a second tap restores the selected icon and reports 0.
                selected = !selected;
                if (selected) {
                    mSelector.setImageResource(R.drawable.icon_daren_select);
                } else {
                    mSelector.setImageResource(R.drawable.icon_radio_button_unselect);
                }
                // Reports 0 when selected, 1 when not
                if (selectListener != null) {
                    selectListener.onClick(this, selected ? 0 : 1);
                }
                break;
        }
    }

    public boolean isSelected() {
        return selected;
    }
}
