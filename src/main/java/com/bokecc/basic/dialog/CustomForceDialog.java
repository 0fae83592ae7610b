/*
 * Shows a full-screen alert with an optional title, message, sub-message, checkbox, confirm button
 * and cancel button, which the back key and outside touches cannot close. Each setter saves its
 * value in a field. Once the views exist, the setter also applies the value to its view. Before
 * onCreate the views are null, so setters only record; initViews then replays every recorded value
 * through the same setters, so callers may configure the dialog before or after show(). Empty or
 * null text hides the matching view. Cancel dismisses after its listener; confirm never dismisses
 * by itself.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomForceDialog extends AlertDialog {

    /**
     * View references stay null until initViews finds them; every String setter checks its view
     * for null before touching it.
     */
    TextView ct_title;
    TextView ct_message;
    TextView ct_submessage;
    CheckBox ct_checkbox;
    TextView ct_confirm;
    TextView ct_cancel;
    Context mContext;
    /**
     * Recorded values that let initViews apply settings made before the dialog was created.
     */
    String title;
    String message;
    String submessage;
    String checkbox;
    boolean isCheck;
    String confirm;
    View.OnClickListener confirmListener;
    String cancel;
    View.OnClickListener cancelListener;

    public CustomForceDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        mContext = context;
        // With both flags off, the dialog closes only through the cancel button's dismiss or
        // through the caller's own code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        initViews();

        // The window fills the parent in both directions, so the layout root covers the screen;
        // the root's click handler set in initViews takes taps outside the dialog content.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initViews() {
        ct_title = (TextView) findViewById(R.id.title);
        ct_message = (TextView) findViewById(R.id.message);
        ct_submessage = (TextView) findViewById(R.id.subMessage);
        ct_checkbox = (CheckBox) findViewById(R.id.checkbox);
        ct_confirm = (TextView) findViewById(R.id.confirm);
        ct_cancel = (TextView) findViewById(R.id.cancel);
        // Replays the recorded values now that the views exist; any that are still null or empty
        // hide their views.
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
     * Resolves the string resource and delegates; getString throws Resources.NotFoundException for
     * an unknown id.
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
     * Overrides AlertDialog.setTitle(CharSequence): empty or null input is ignored and the current
     * title is kept, unlike setTitle(String), which hides the title view.
     */
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) return;
        this.setTitle(title.toString());
    }

    /**
     * Same rule as setTitle(CharSequence): empty input leaves the message untouched instead of
     * hiding it.
     */
    public void setMessage(CharSequence message) {
        if (TextUtils.isEmpty(message)) return;
        this.setMessage(message.toString());
    }

    public void setCheckBox(int id, boolean isCheck) {
        this.setCheckBox(getContext().getString(id), isCheck);
    }

    /**
     * Returns false before onCreate, even after setCheckBox(text, true), because the CheckBox does
     * not exist yet.
     */
    public boolean isChecked () {
        return ct_checkbox != null && ct_checkbox.isChecked();
    }

    /**
     * Example: setTitle("") before show stores "" and returns at the null check; initViews later
     * calls this again and the empty value sets the title to GONE.
     */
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
        // The checked state is applied even when the box is hidden, so isChecked can return true
        // for an invisible checkbox.
        ct_checkbox.setChecked(this.isCheck);
    }

    public void setConfirm(String text, final View.OnClickListener confirmListener) {
        this.confirm = text;
        this.confirmListener = confirmListener;
        if (ct_confirm == null) return;
        if (TextUtils.isEmpty(this.confirm)) {
            // Dropping both the stored listener and the view's click handler means a hidden button
            // cannot fire a stale callback.
            this.confirmListener = null;
            ct_confirm.setOnClickListener(null);
            ct_confirm.setVisibility(View.GONE);
        } else {
            ct_confirm.setText(this.confirm);
            // The wrapper reads the listener field at click time, so a later setConfirm call
            // changes which listener runs. The wrapper does not dismiss, so the caller's listener
            // must close the dialog.
            ct_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (CustomForceDialog.this.confirmListener != null) {
                        CustomForceDialog.this.confirmListener.onClick(view);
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
            ct_cancel.setText(this.cancel);
            ct_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    if (CustomForceDialog.this.cancelListener != null) {
                        CustomForceDialog.this.cancelListener.onClick(view);
                    }
                    // Dismiss runs after the caller's listener, so the listener still sees the
                    // dialog showing and can read isChecked before it closes.
                    CustomForceDialog.this.dismiss();
                }
            });
            ct_cancel.setVisibility(View.VISIBLE);
        }
    }

}
