/*
 * Shows a centered, dimmed tip dialog with main text, optional sub text, a confirm button, a close
 * button and an optional toggle row. The text and flag fields are read only once in refreshViews
 * during onCreate, so they must hold their values before the dialog is first shown. All taps go
 * through onViewClicked. That method dismisses the dialog for close and confirm and only flips the
 * toggle for the selector row.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.dance.R;

public class CollectListTipDialog extends Dialog {
    Context  mContext;
    private String content;
    private String subContent;
    private String confirmText;
    private String closeText;
    private boolean selectorVisible;
    private boolean selected;
    @BindView(R.id.close)
    TextView                  mClose;
    @BindView(com.ixdatia.fitness.R.id.confirm)
    TextView                  mConfirm;
    @BindView(R.id.content)
    TextView                  mContent;
    @BindView(R.id.fl_selector_container)
    FrameLayout               mFlSelector;
    @BindView(R.id.sub_content)
    TextView                  mSubContent;
    @BindView(R.id.cancel)
    ImageView                 mCancel;
    @BindView(R.id.ll_hint_container)
    LinearLayout              mLlSelector;
    @BindView(R.id.iv_selector)
    ImageView                 mSelector;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener selectorListener;

    /**
     * mContext keeps the context given here; the dialog itself reads resources through
     * getContext().
     */
    protected CollectListTipDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound right after the layout is set, and refreshViews runs only after binding,
        // since it writes to the bound views.
        setContentView(R.layout.dialog_collect_list_tip);

        ButterKnife.bind(this);
        refreshViews();

        Window          window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // 0.8 on a 0 to 1 scale darkens most of the screen behind the dialog.
        params.dimAmount = 0.8f;
        window.setAttributes(params);
    }

    private void refreshViews() {
        mContent.setText(this.content);
        mConfirm.setText(this.confirmText);
        // A null closeText keeps the button text from the layout.
        if (closeText != null)
            mClose.setText(closeText);
        // With no sub text this method leaves the sub text view's visibility as the layout sets
        // it.
        if (!TextUtils.isEmpty(this.subContent)) {
            mSubContent.setText(subContent);
            mSubContent.setVisibility(View.VISIBLE);
        }
        // Both branches set visibility and background, so the container looks the same for a given
        // flag.
        if (selectorVisible){
            mLlSelector.setVisibility(View.VISIBLE);
            mFlSelector.setBackgroundResource(R.drawable.shape_f6f6f6_r5);
        }else {
            mLlSelector.setVisibility(View.GONE);
            mFlSelector.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * One handler serves four views; cancel and close behave alike and only dismiss.
     */
    @OnClick({R.id.cancel, com.ixdatia.fitness.R.id.confirm, R.id.ll_hint_container, R.id.close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
            case R.id.close:
                dismiss();
                return;
            case R.id.ll_hint_container:
                // The listener's second argument is 0 when the row has just become selected and 1
                // when it has just been cleared: starting from false, the first tap sets selected
                // to true and reports 0.
                selected = !selected;
                if (selected){
                    mSelector.setImageResource(R.drawable.icon_green_select);
                }else {
                    mSelector.setImageResource(R.drawable.icon_radio_button_unselect);
                }
                if (selectorListener!=null)
                    selectorListener.onClick(CollectListTipDialog.this,!selected?1:0);
                return;
            case com.ixdatia.fitness.R.id.confirm:
                // Dismisses first, then reports the confirm view id as the which argument.
                dismiss();
                if (confirmListener != null)
                    confirmListener.onClick(CollectListTipDialog.this, com.ixdatia.fitness.R.id.confirm);
                return;
            default:
                return;
        }
    }

}
