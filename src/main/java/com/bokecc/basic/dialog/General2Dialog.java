/*
 * Shows a two-button confirmation dialog whose texts, colors and orientation are stored by setters
 * and copied into the views once, in onCreate, after ButterKnife binds them. Configure it before
 * the first show, because onCreate runs then and refreshViews is not called again. A tap on either
 * button dismisses the dialog first and then calls the matching listener, passing that button's
 * view id as the which argument. In horizontal orientation, onContentChanged sizes the window to a
 * 300dp square when the layout is set, and show rotates the root layout by 90 degrees.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;

public class General2Dialog extends Dialog {

    /**
     * Chosen through setOrientation and read in onContentChanged and show, so it has to be set
     * before the dialog is first shown.
     */
    public enum Orientation {
        vertical, //垂直方向显示，默认
        horizontal // 水平方向显示
    }

    private General2Dialog.Orientation orientation = General2Dialog.Orientation.vertical;


    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.sub_content)
    TextView mSubContent;
    @BindView(R.id.cancel)
    TextView mCancel;
    @BindView(R.id.middle_line)
    View mMiddleLine;
    @BindView(com.ixdatia.fitness.R.id.confirm)
    TextView mConfirm;
    @BindView(R.id.rootlayout)
    RelativeLayout mRootlayout;

    private String cancelText;

    private String confirmText;
    private String content;
    private String subContent;
    private boolean subContentHighlight = true;
    /**
     * -1 means no custom color, so refreshViews keeps the layout's own colors for both buttons.
     */
    private int textColor = -1;

    Context context;

    /**
     * 0 selects the default layout in onCreate; any other layout must contain every view id bound
     * here, or binding throws.
     */
    private int layoutId = 0;


    public General2Dialog(@NonNull Context context) {
        super(context, R.style.NewDialog);
        this.context = context;
        // Neither the back key nor a tap outside cancels the dialog; onBackPressed closes it
        // explicitly instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public General2Dialog(@NonNull Context context, int layoutId) {
        super(context, R.style.NewDialog);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.layout_general_dialog);
        }
        // Has to follow setContentView, since binding looks the views up in the content that was
        // just set.
        ButterKnife.bind(this);
        refreshViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    private void refreshViews() {
        mContent.setText(content);
        mConfirm.setText(confirmText);
        if (textColor != -1) {
            mConfirm.setTextColor(textColor);
            mCancel.setTextColor(textColor);
        }

        // Runs after textColor is applied, so a highlighted confirm button takes this color while
        // cancel keeps textColor.
        if (confirmHighlight) {
            mConfirm.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        }
        // With null or empty cancelText, the cancel button and its divider are not made visible
        // here and keep whatever visibility the layout gives them.
        if (!TextUtils.isEmpty(cancelText)) {
            mCancel.setText(cancelText);
            mCancel.setVisibility(View.VISIBLE);
            mMiddleLine.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(subContent)) {
            mSubContent.setText(subContent);
            mSubContent.setVisibility(View.VISIBLE);
            // subContentHighlight starts true, so the subtext uses c_ff9800 unless a caller turns
            // highlighting off.
            if (subContentHighlight) {
                mSubContent.setTextColor(context.getResources().getColor(R.color.c_ff9800));
            } else {
                mSubContent.setTextColor(context.getResources().getColor(R.color.c_333333));
            }
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    public void setSubContentHighlight(boolean subContentHighlight) {
        this.subContentHighlight = subContentHighlight;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOrientation(General2Dialog.Orientation orientation) {
        this.orientation = orientation;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }


    private boolean confirmHighlight;

    public void setConfirmHighlight(boolean confirmHighlight) {
        this.confirmHighlight = confirmHighlight;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }


    private DialogInterface.OnClickListener confirmListener;

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
    }


    private DialogInterface.OnClickListener cancelListener;

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so the super call does not close it; the explicit dismiss
        // does, and no cancel listener is called.
        super.onBackPressed();
        this.dismiss();
    }


    @OnClick({R.id.cancel, com.ixdatia.fitness.R.id.confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Dismissing before the callback means the dialog is already closing even if the
                // listener throws.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(this, R.id.cancel);
                }
                break;
            case com.ixdatia.fitness.R.id.confirm:
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(this, com.ixdatia.fitness.R.id.confirm);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The fields are bound only in onCreate, which super.show triggers, so the rotation must
        // come after it; the 1 ms duration makes the turn effectively immediate.
        if (orientation == Orientation.horizontal) {
            mRootlayout.animate().rotation(90f).setDuration(1L).start();
        }

    }

    @Override
    public void onContentChanged() {
        // setContentView in onCreate triggers this, so the window is sized only if horizontal was
        // chosen before the first show.
        super.onContentChanged();
        if (orientation == Orientation.horizontal) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = CommonUtils.dpToPx(context, 300f);
            lp.height = CommonUtils.dpToPx(context, 300f);
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.CENTER);
        }
    }
}
