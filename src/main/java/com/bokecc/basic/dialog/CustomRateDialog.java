/*
 * Shows a full-screen alert built from the dialog_rate layout, with a message, a checkbox and
 * confirm and cancel Buttons. Setters record values in fields and apply them only once the views
 * have been found. initViews runs during onCreate, finds the message, checkbox and both Buttons,
 * and replays the recorded values through the same setters, so configuration may happen before or
 * after show(). Cancel runs its listener and then dismisses; confirm only runs its listener.
 * Back-key and outside-touch closing are turned off in onCreate.
 */
package com.bokecc.basic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomRateDialog extends AlertDialog {

    /**
     * View references; each String setter returns early while its view is null.
     */
    TextView ct_title;
    TextView ct_message;
    TextView ct_submessage;
    CheckBox ct_checkbox;
    Button ct_confirm;
    Button ct_cancel;
    Context mContext;
    String title;
    String message;
    String submessage;
    String checkbox;
    boolean isCheck;
    String confirm;
    View.OnClickListener confirmListener;
    String cancel;
    View.OnClickListener cancelListener;

    /**
     * Unlike the other dialogs here, the constructor leaves Dialog's default cancelable behaviour;
     * onCreate turns it off.
     */
    public CustomRateDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        initViews();

        // Match-parent width and height let the layout root cover the screen; the root's click
        // handler in initViews takes the taps on it.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Set in onCreate, after the window setup, so the flags take effect from the first time
        // the dialog is created.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    private void initViews() {
        ct_message = (TextView) findViewById(R.id.message);
        ct_checkbox = (CheckBox) findViewById(R.id.checkbox);
        ct_confirm = (Button) findViewById(R.id.confirm);
        ct_cancel = (Button) findViewById(R.id.cancel);
        // Replays values recorded before creation; null or empty entries hide the views that were
        // found.
        setTitle(title);
        setMessage(message);
        setSubMessage(submessage);
        setCheckBox(checkbox, isCheck);
        setConfirm(confirm, confirmListener);
        setCancel(cancel, cancelListener);

        // Consumes clicks on the root view so they are not passed through
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Resolves the resource string first; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public void setConfirm(int id, View.OnClickListener confirmListener) {
        this.setConfirm(getContext().getString(id), confirmListener);
    }

    public void setCancel(int id, View.OnClickListener cancelListener) {
        this.setCancel(getContext().getString(id), cancelListener);
    }

    public void setTitle(int id) {
        this.setTitle(getContext().getString(id));
    }

    public void setMessage(int id) {
        this.setMessage(getContext().getString(id));
    }

    public void setSubMessage(int id) {
        this.setSubMessage(getContext().getString(id));
    }

    /**
     * Overrides AlertDialog.setTitle(CharSequence); empty or null input is ignored rather than
     * stored.
     */
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) return;
        this.setTitle(title.toString());
    }

    /**
     * Empty or null input is ignored here, while setMessage(String) with an empty value hides the
     * message view.
     */
    public void setMessage(CharSequence message) {
        if (TextUtils.isEmpty(message)) return;
        this.setMessage(message.toString());
    }

    public void setCheckBox(int id, boolean isCheck) {
        this.setCheckBox(getContext().getString(id), isCheck);
    }

    /**
     * False until initViews has found the checkbox, whatever was passed to setCheckBox.
     */
    public boolean isChecked () {
        return ct_checkbox != null && ct_checkbox.isChecked();
    }

    public void setTitle(String title) {
        this.title = title;
        if (ct_title == null) return;
        if (TextUtils.isEmpty(this.title)) {
            ct_title.setVisibility(View.GONE);
        } else {
            ct_title.setText(this.title);
            ct_title.setVisibility(View.VISIBLE);
        }
    }

    public void setSubMessage(String submessage) {
        this.submessage = submessage;
        if (ct_submessage == null) return;
        if (TextUtils.isEmpty(this.submessage)) {
            ct_submessage.setVisibility(View.GONE);
        } else {
            ct_submessage.setText(this.submessage);
            ct_submessage.setVisibility(View.VISIBLE);
        }
    }


    public void setMessage(String message) {
        this.message = message;
        if (ct_message == null) return;
        if (TextUtils.isEmpty(this.message)) {
            ct_message.setVisibility(View.GONE);
        } else {
            ct_message.setText(this.message);
            ct_message.setVisibility(View.VISIBLE);
        }
    }

    public void setCheckBox(String text, boolean isCheck) {
        this.checkbox = text;
        this.isCheck = isCheck;
        if (ct_checkbox == null) return;
        if (TextUtils.isEmpty(this.checkbox)) {
            ct_checkbox.setVisibility(View.GONE);
        } else {
            ct_checkbox.setText(this.checkbox);
            ct_checkbox.setVisibility(View.VISIBLE);
        }
        // The checked state is applied whether or not the checkbox is visible.
        ct_checkbox.setChecked(this.isCheck);
    }

    public void setConfirm(String text, final View.OnClickListener confirmListener) {
        this.confirm = text;
        this.confirmListener = confirmListener;
        if (ct_confirm == null) return;
        // Empty text clears both the stored listener and the click handler, then hides the Button.
        if (TextUtils.isEmpty(this.confirm)) {
            this.confirmListener = null;
            ct_confirm.setOnClickListener(null);
            ct_confirm.setVisibility(View.GONE);
        } else {
            // The wrapper looks up confirmListener at click time and does not dismiss; closing is
            // left to the caller's listener.
            ct_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (CustomRateDialog.this.confirmListener != null) {
                        CustomRateDialog.this.confirmListener.onClick(view);
                    }
                }
            });
            ct_confirm.setVisibility(View.VISIBLE);
        }
    }

    public void setCancel(String text, final View.OnClickListener cancelListener) {
        this.cancel = text;
        this.cancelListener = cancelListener;
        if (ct_cancel == null) return;
        if (TextUtils.isEmpty(this.cancel)) {
            this.cancelListener = null;
            ct_cancel.setOnClickListener(null);
            ct_cancel.setVisibility(View.GONE);
        } else {
            ct_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (CustomRateDialog.this.cancelListener != null) {
                        CustomRateDialog.this.cancelListener.onClick(view);
                    }
                    // Dismiss follows the caller's listener, so the listener runs while the dialog
                    // is still showing.
                    CustomRateDialog.this.dismiss();
                }
            });
            ct_cancel.setVisibility(View.VISIBLE);
        }
    }

}
