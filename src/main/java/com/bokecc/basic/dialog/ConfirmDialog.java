/*
 * Shows a centered confirm dialog with a title, an HTML-rendered message and up to three buttons:
 * confirm, extra and cancel. Setters can run before or after the dialog is created. Before
 * creation they only store values in fields, and bindViews applies those values once onCreate has
 * inflated the layout, hiding any view whose text is empty. After creation the setters also update
 * the bound views directly. Each button dismisses the dialog first and then calls its listener,
 * with which = 0 for confirm and extra and 1 for cancel.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bokecc.basic.utils.TextHighlighter;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class ConfirmDialog extends Dialog {

    private Button cancelButton;
    private Button extraButton;
    private Button confirmButton;
    /**
     * Button labels. A null or empty label hides the matching button when the views are bound.
     */
    private String cancelText;
    private String extraText;
    private String confirmText;
    private TextView titleView;
    private TextView messageView;

    private String title;
    private String message;
    /**
     * These fields are read at click time, so a listener stored after creation still reaches the
     * click handlers that bindViews installed.
     */
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener extraListener;
    private DialogInterface.OnClickListener cancelListener;

    private int titleSize = 18;
    private int messageSize = 16;
    /**
     * Used to resolve string resources in setTitle(int).
     */
    private Activity activity;
    private View middleView;

    public ConfirmDialog(Context context) {
        super(context, R.style.NewDialog);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews looks up views inside this layout, so it must run after setContentView.
        setContentView(R.layout.dialog_delete);
        bindViews();
        Window dialogWindow = getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Applies the text stored before creation. For example, with confirmText "OK" and cancelText
     * null, the confirm button shows while both the cancel button and middleView are hidden.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvContent);
        middleView = findViewById(R.id.middleView);

        confirmButton = (Button) findViewById(R.id.butnConfirm);
        extraButton = (Button) findViewById(R.id.butnConfirm1);
        cancelButton = (Button) findViewById(R.id.butnCancel);
        if (TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(extraText)) {
            extraButton.setVisibility(View.GONE);
        } else {
            extraButton.setText(extraText);
            extraButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
            // middleView is hidden only here, together with the cancel button.
            middleView.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            // The message is parsed as HTML, so markup tags are rendered rather than shown as
            // literal text.
            messageView.setText(Html.fromHtml(message));
            messageView.setVisibility(View.VISIBLE);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The dialog is dismissed before the listener runs, so it is already closed when
                // the callback fires.
                ConfirmDialog.this.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ConfirmDialog.this.dismiss();
                if (extraListener != null) {
                    extraListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ConfirmDialog.this.dismiss();
                if (cancelListener != null) {
                    // Cancel reports which = 1, while confirm and extra both report 0.
                    cancelListener.onClick(ConfirmDialog.this, 1);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title is ignored, and the previous title stays.
        if (TextUtils.isEmpty(title)) return;
        this.title = String.valueOf(title);
        // Before onCreate the view is not bound yet; bindViews applies the stored title later.
        if (titleView == null) return;
        if (TextUtils.isEmpty(this.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setMessage(CharSequence message) {
        // A null or empty message is ignored, and the previous message stays. Stored messages are
        // rendered as HTML.
        if (TextUtils.isEmpty(message)) return;
        this.message = String.valueOf(message);
        if (messageView == null) return;
        if (TextUtils.isEmpty(this.message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(Html.fromHtml(this.message));
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmText(CharSequence text) {
        // An empty label is ignored, so these setters never hide a button that already has a
        // label.
        if (TextUtils.isEmpty(text)) return;
        confirmText = String.valueOf(text);
        if (confirmButton == null) return;
        confirmButton.setText(confirmText);
        if (TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCancelText(CharSequence text) {
        if (TextUtils.isEmpty(text)) return;
        cancelText = String.valueOf(text);
        if (cancelButton == null) return;
        cancelButton.setText(cancelText);
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before creation only the field is stored; afterwards the click handler is replaced with one
     * that behaves like the one from bindViews.
     */
    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
        if (confirmButton == null) return;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ConfirmDialog.this.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelButton == null) return;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                ConfirmDialog.this.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(ConfirmDialog.this, 1);
                }
            }
        });
    }

    /**
     * messageView is bound only after onCreate, so this call depends on the dialog having been
     * created.
     */
    public void setMessageItems(ArrayList<String> items) {
        TextHighlighter.highlight(messageView, items);
    }

}
