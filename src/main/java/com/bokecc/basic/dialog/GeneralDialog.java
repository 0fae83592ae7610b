/*
 * Shows a dialog with an optional title, an HTML-formatted message and up to three buttons
 * (confirm, a second confirm and cancel), each hidden when its text is empty. Setters store their
 * value, and once onCreate has run initViews they also update the views at once; before that,
 * initViews reads the stored values. Every button dismisses the dialog and then calls its
 * listener, passing 0 for both confirm buttons and 1 for cancel. Clicks are passed to the Sensors
 * analytics helper before the dialog handles them.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.TextHighlighter;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class GeneralDialog extends Dialog {

    public enum Orientation {
        vertical, //垂直方向显示
        horizontal // 水平方向显示
    }

    private GeneralDialog.Orientation orientation = GeneralDialog.Orientation.horizontal;
    /**
     * When true, initViews shows the close image and makes it dismiss the dialog without calling
     * any listener.
     */
    private Boolean showClose = false;
    private int titleSize = 18;
    private int buttonSize = 16;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView contentText;
    private TextView confirmButton;
    private TextView confirm1Button;
    private View middleView;
    private TextView cancelButton;
    private ImageView closeButton;

    private Activity activity;
    private String titleString;
    private String contentString;
    /**
     * Words for TextHighlighter to mark in the message; null skips highlighting.
     */
    private ArrayList<String> contentList;

    private String confirmString;
    private String confirm1String;

    private String cancelString;

    public GeneralDialog(Context context) {
        super(context, R.style.NewDialog);

        // The context must be an Activity or this cast throws; setTitle(int) resolves strings
        // through it.
        activity = (Activity) context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        initViews();
        getWindow().setGravity(Gravity.CENTER);
    }

    private void initViews() {
        titleLayout = (RelativeLayout)findViewById(R.id.rl_title);
        titleText = (TextView)findViewById(R.id.tvTitle);
        contentText = (TextView)findViewById(com.ixdatia.fitness.R.id.tvContent);
        middleView = findViewById(R.id.middleView);
        confirmButton = (TextView)findViewById(R.id.butnConfirm);
        confirm1Button = (TextView)findViewById(R.id.butnConfirm1);
        cancelButton = (TextView)findViewById(R.id.butnCancel);
        closeButton = (ImageView)findViewById(R.id.close);

        // GONE rather than INVISIBLE, so an unused button takes no space.
        if(TextUtils.isEmpty(confirmString)) confirmButton.setVisibility(View.GONE);
        else {
            confirmButton.setText(confirmString);
            confirmButton.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(confirm1String)) confirm1Button.setVisibility(View.GONE);
        else {
            confirm1Button.setText(confirm1String);
            confirm1Button.setVisibility(View.VISIBLE);
        }

        // Without cancel text the divider is hidden too, leaving the remaining button alone.
        if(TextUtils.isEmpty(cancelString)) {
            cancelButton.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
        }
        else {
            cancelButton.setText(cancelString);
            cancelButton.setVisibility(View.VISIBLE);
        }

        if(showClose) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    dismiss();
                }
            });
        }

        // An empty title hides the whole title bar, not just the text.
        if(TextUtils.isEmpty(titleString)) titleLayout.setVisibility(View.GONE);
        else {
            titleText.setText(titleString);
            titleText.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(contentString)) contentText.setVisibility(View.GONE);
        else {
            // Here the message is parsed as HTML, so for example "<b>hi</b>" shows in bold;
            // setContent after creation shows plain text instead.
            contentText.setText(Html.fromHtml(contentString));
            contentText.setVisibility(View.VISIBLE);
        }
        // Runs after the message text is set, so the highlighting acts on the displayed text.
        if(contentList != null) TextHighlighter.highlight(contentText, contentList);

        // The listener reads confirmListener at click time, so a listener set before or after
        // creation is the one called.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(GeneralDialog.this, 0);
                }
            }
        });

        confirm1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
                if (confirm1Listener != null) {
                    confirm1Listener.onClick(GeneralDialog.this, 0);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(GeneralDialog.this, 1);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty input is ignored, so this cannot clear a title; before creation the value is only
        // stored.
        if(TextUtils.isEmpty(title)) return;
        titleString = String.valueOf(title);
        if(titleText == null) return;
        if(TextUtils.isEmpty(titleString)) titleText.setVisibility(View.GONE);
        else {
            titleText.setText(titleString);
            titleText.setVisibility(View.VISIBLE);
            // The title bar is shown as well, because initViews hides it when no title was set.
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(activity.getString(titleId));
    }

    public void setContent(CharSequence content) {
        if(TextUtils.isEmpty(content)) return;
        contentString = String.valueOf(content);
        if(contentText == null) return;
        if(TextUtils.isEmpty(contentString)) contentText.setVisibility(View.GONE);
        else {
            // Turns each two-character backslash-n into a line break, so "a\\nb" shows a on one
            // line and b on the next.
            contentText.setText(contentString.replace("\\n", "\n"));
            contentText.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmText(CharSequence text) {
        // Empty text is ignored, so an existing button label cannot be cleared this way.
        if(TextUtils.isEmpty(text)) return;
        confirmString = String.valueOf(text);
        if(confirmButton == null) return;
        confirmButton.setText(confirmString);
        if (TextUtils.isEmpty(confirmString)) confirmButton.setVisibility(View.GONE);
        else confirmButton.setVisibility(View.VISIBLE);
    }

    public void setCancelText(CharSequence text) {
        if(TextUtils.isEmpty(text)) return;
        cancelString = String.valueOf(text);
        if(cancelButton == null) return;
        cancelButton.setText(cancelString);
        if (TextUtils.isEmpty(cancelString)) cancelButton.setVisibility(View.GONE);
        else cancelButton.setVisibility(View.VISIBLE);
    }

    private DialogInterface.OnClickListener confirmListener;

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
        // Before creation only the field is stored, and the listener installed by initViews reads
        // it.
        if(confirmButton == null) return;
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(GeneralDialog.this, 0);
                }
            }
        });
    }

    private DialogInterface.OnClickListener confirm1Listener;

    private DialogInterface.OnClickListener cancelListener;

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
        // Before creation only the field is stored, and the cancel handler installed in initViews
        // picks it up.
        if(cancelButton == null) return;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(GeneralDialog.this, 1);
                }
            }
        });
    }

    public void setContentList(ArrayList<String> list) {
        // contentText is only assigned in initViews, so before the dialog is created the list is
        // stored and applied there.
        contentList = list;
        if(contentText == null) return;
        TextHighlighter.highlight(contentText, list);
    }

    @Override
    public void onBackPressed() {
        // Since the dialog is not cancelable, the super call leaves it open; dismiss closes it
        // without calling any listener.
        super.onBackPressed();
        this.dismiss();
    }
}
