/*
 * Collects why the user is discarding something: three preset causes that can each be toggled,
 * plus free text, all sent as one request on confirm. Each preset tap flips its slot in
 * causeSelected, swaps its left icon, and adds or removes its index in the comma-separated
 * selectedCauses string, while typing keeps causeContent current. Confirm adds index 3 when text
 * is present and refuses to submit when nothing was chosen. Otherwise it fires the request without
 * waiting for a result and dismisses. Both buttons notify the optional DiscardCallback after
 * dismissing, while back presses and outside touches dismiss without notifying it.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DiscardDialog extends Dialog {

    Button confirmButton;
    Button cancelButton;
    TextView cause1Text;
    TextView cause2Text;
    TextView cause3Text;
    EditText causeEdit;
    private Activity activity;
    private String cause1Value;
    private String cause2Value;
    private String cause3Value;
    private String causeContent = "";

    /**
     * Toggle state for the three preset causes, indexed 0 to 2 to match the index strings kept in
     * selectedCauses.
     */
    private boolean[] causeSelected = new boolean[3];

    // comma-separated indexes of the selected causes
    private String selectedCauses = "";

    private DiscardCallback callback;

    /**
     * The cast requires an Activity; any other Context throws ClassCastException here.
     */
    public DiscardDialog(Context context) {
        super(context, R.style.NewDialog);
        activity = (Activity) context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_discard);
        // Resizes the window when the keyboard opens so the text field stays reachable, and starts
        // with the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        setListeners();
    }

    private void initViews() {
        confirmButton = findViewById(R.id.butnConfirm);
        cancelButton = findViewById(R.id.butnCancel);
        causeEdit = findViewById(R.id.et_cause_4);
        cause1Text = findViewById(R.id.tv_cause_1);
        cause2Text = findViewById(R.id.tv_cause_2);
        cause3Text = findViewById(R.id.tv_cause_3);
    }

    /**
     * Adds a comma only when something is already present: selecting 0 and then 2 yields "0,2".
     */
    private void appendCause(String value) {
        if (TextUtils.isEmpty(selectedCauses)) {
            selectedCauses = value;
        } else {
            selectedCauses = selectedCauses + "," + value;
        }
    }

    /**
     * Removes one index together with its separator. From "0,1,2", removing 1 matches ",1" and
     * leaves "0,2". Removing 0 from "0,2" falls to the "0," case and leaves "2". A lone value
     * becomes empty. The indexes used are single digits, so the substring match cannot hit a
     * different index.
     */
    private void removeCause(String value) {
        if (TextUtils.isEmpty(selectedCauses)) {
            return;
        }
        if (selectedCauses.contains("," + value)) {
            selectedCauses = selectedCauses.replace("," + value, "");
        } else if (selectedCauses.contains(value + ",")) {
            selectedCauses = selectedCauses.replace(value + ",", "");
        } else if (selectedCauses.equals(value)) {
            selectedCauses = selectedCauses.replace(value, "");
        }
    }

    private void setListeners() {
        cause1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Selecting stores the label text as well as the index. Deselecting clears only
                // the flag, the icon and the index.
                if (!causeSelected[0]) {
                    causeSelected[0] = true;
                    appendCause("0");
                    cause1Value = cause1Text.getText().toString();
                    CommonUtils.setLeftDrawable(cause1Text, R.drawable.icon_discard_select, activity);
                } else {
                    causeSelected[0] = false;
                    CommonUtils.setLeftDrawable(cause1Text, R.drawable.icon_discard_normal, activity);
                    removeCause("0");
                }
            }
        });

        cause2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (!causeSelected[1]) {
                    causeSelected[1] = true;
                    appendCause("1");
                    CommonUtils.setLeftDrawable(cause2Text, R.drawable.icon_discard_select, activity);
                    cause2Value = cause2Text.getText().toString();
                } else {
                    causeSelected[1] = false;
                    CommonUtils.setLeftDrawable(cause2Text, R.drawable.icon_discard_normal, activity);
                    removeCause("1");
                }
            }
        });

        cause3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                if (!causeSelected[2]) {
                    causeSelected[2] = true;
                    appendCause("2");
                    CommonUtils.setLeftDrawable(cause3Text, R.drawable.icon_discard_select, activity);
                    cause3Value = cause3Text.getText().toString();
                } else {
                    causeSelected[2] = false;
                    CommonUtils.setLeftDrawable(cause3Text, R.drawable.icon_discard_normal, activity);
                    removeCause("2");
                }
            }
        });

        causeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the latest text, so confirm reads it here instead of querying the field.
                causeContent = editable.toString();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // Non-empty text adds index 3 after the toggled ones. For example, toggles 0 and 2
                // plus text send "0,2,3" along with the text itself.
                if (!TextUtils.isEmpty(causeContent)) {
                    appendCause("3");
                }
                // Either a toggle or text is enough. With neither, a toast appears and the dialog
                // stays open.
                if (TextUtils.isEmpty(selectedCauses) && TextUtils.isEmpty(causeContent)) {
                    ToastUtil.getInstance().showToastSafe(activity, "请至少选择一项");
                } else {
                    // With a null disposable manager and a null callback, the request is sent and
                    // its response is not handled, so the dialog closes whatever the outcome.
                    ApiRequestHelper.getInstance().requestWithCallback((DisposableManager) null, ApiRequestHelper.getTDLogService().discradVideo(causeContent, selectedCauses), (SimpleResponseCallback) null);
                    dismiss();
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
            }
        });

        // Cancel closes without sending anything but still notifies the callback, so callers get
        // one onDismissed from either button.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                dismiss();
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }

    public void setCallback(DiscardCallback callback) {
        this.callback = callback;
    }

    /**
     * Invoked after dismissal by the confirm or cancel button, never by a back press or an outside
     * touch.
     */
    public interface DiscardCallback {
        void onDismissed();
    }

}
