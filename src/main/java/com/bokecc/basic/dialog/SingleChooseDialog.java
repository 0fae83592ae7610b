/*
 * Shows a list of choices, plus an optional title, message, and confirm and cancel buttons. Each
 * choice is a row of text with an optional left icon and text color. The constructors store the
 * inputs and reject a null or empty item array. onCreate inflates the layout, and initViews builds
 * one row per item with a divider between rows, then applies the title, message and button values
 * stored earlier. Tapping a row dismisses the dialog and reports the row index to the
 * SingleChooseListener. The confirm and cancel buttons also dismiss the dialog, then pass the
 * clicked view to their own listeners.
 */
package com.bokecc.basic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SingleChooseDialog extends AlertDialog {

    Context mContext;
    String title;
    String message;
    String confirm;
    String cancel;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;
    /**
     * Item labels. When rsids and colors are not null, they are indexed in step with this array.
     */
    String[] items;
    /**
     * Left-drawable resource ids, one per item. When null, rows show centered text only.
     */
    int[] rsids;
    Boolean[] checks;
    TextView ct_title;
    TextView ct_message;
    LinearLayout layoutItems;
    Button ct_confirm;
    Button ct_cancel;
    /**
     * Called with the chosen index after a row click. It is read at click time, so it may be set
     * before or after creation.
     */
    DialogFactory.SingleChooseListener singleChooseListener;
    /**
     * Optional per-item text colors. An entry of 0, or an index past the array's end, keeps the
     * layout's default color.
     */
    int colors[];

    /**
     * Throws NullPointerException when items is null or empty.
     */
    public SingleChooseDialog(Context context, String[] items)
            throws NullPointerException {
        super(context, R.style.NewDialog);
        init(context, null, items, null);
    }

    public SingleChooseDialog(Context context, int[] rsids, String[] items, Boolean[] checks)
            throws NullPointerException {
        super(context, R.style.NewDialog);
        init(context, rsids, items, checks);
    }

    public SingleChooseDialog(Context context, int[] rsids, String[] items, Boolean[] checks, int[] colors)
            throws NullPointerException {
        super(context, R.style.NewDialog);
        init(context, rsids, items, checks, colors);
    }


    private void init(Context context, int[] rsids, String[] items, Boolean[] checks) {
        init(context, rsids, items, checks, null);
    }

    private void init(Context context, int[] rsids, String[] items, Boolean[] checks, int[] colors) {
        this.mContext = context;
        this.rsids = rsids;
        this.items = items;
        this.checks = checks;
        this.colors = colors;
        // An empty array is also rejected with NullPointerException, not only null.
        if (this.items == null || items.length <= 0) {
            throw new NullPointerException("items is null.");
        }
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_single_choose);
        initViews();
    }

    private void initViews() {
        ct_title = (TextView) findViewById(R.id.title);
        ct_message = (TextView) findViewById(R.id.message);
        ct_confirm = (Button) findViewById(R.id.confirm);
        ct_cancel = (Button) findViewById(R.id.cancel);
        layoutItems = (LinearLayout) findViewById(R.id.layout_items);

        // Setters called before onCreate only stored their values; here those values are applied
        // to the newly found views.
        setTitle(title);
        setMessage(message);
        setConfirm(confirm, confirmListener);
        setCancel(cancel, cancelListener);
        for (int i = 0; i < items.length; i++) {
            // A divider is built on every pass but added only when i > 0, so three items give
            // three rows and two dividers between them.
            TextView line = new TextView(mContext);
            line.setBackgroundColor(mContext.getResources().getColor(R.color.c_e6e6e6));
            // Converts 0.5 dp to pixels and truncates the result; at density 3.0 that is 1.5,
            // which gives 1 px.
            int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, mContext.getResources().getDisplayMetrics());
            line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
            if (i > 0) {
                layoutItems.addView(line);
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_single_choose, null);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(items[i]);
            if (rsids != null) {
                // When rsids is set, it needs at least items.length entries or this index throws.
                text.setCompoundDrawablesWithIntrinsicBounds(rsids[i], 0, 0, 0);
            } else {
                text.setGravity(Gravity.CENTER);
            }

            if (colors != null && colors.length > i && colors[i] != 0) {
                text.setTextColor(colors[i]);
            }

            layoutItems.addView(view);
            // Copied into a final local so each row's listener reports its own index.
            final int position = i;
            view.findViewById(R.id.item).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Dismiss comes before the callback, so the dialog is already closed when
                    // onChoose runs.
                    SingleChooseDialog.this.dismiss();
                    if (singleChooseListener != null) {
                        singleChooseListener.onChoose(SingleChooseDialog.this, position);
                    }
                }
            });
        }
    }


    /**
     * Resolves the string through getContext and delegates, so the same empty-label rules apply.
     */
    public void setConfirm(int resid, View.OnClickListener listener) {
        setConfirm(getContext().getString(resid), listener);
    }

    public void setCancel(int resid, View.OnClickListener listener) {
        setCancel(getContext().getString(resid), listener);
    }

    @Override
    public void setTitle(int resid) {
        setTitle(getContext().getString(resid));
    }

    public void setMessage(int resid) {
        setMessage(getContext().getString(resid));
    }

    /**
     * Before initViews the views are null, so the value is only stored. The divider under the
     * title is hidden or shown together with the title.
     */
    public void setTitle(String title) {
        this.title = title;
        if (ct_title == null) {
            return;
        }
        if (TextUtils.isEmpty(this.title)) {
            ct_title.setVisibility(View.GONE);
            findViewById(R.id.title_line).setVisibility(View.GONE);

        } else {
            ct_title.setText(this.title);
            ct_title.setVisibility(View.VISIBLE);
            findViewById(R.id.title_line).setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (ct_message == null) {
            return;
        }
        if (TextUtils.isEmpty(this.message)) {
            ct_message.setVisibility(View.GONE);
        } else {
            ct_message.setText(this.message);
            ct_message.setVisibility(View.VISIBLE);

        }
    }

    /**
     * An empty label hides the button and also discards the stored listener, so a later non-empty
     * label needs the listener passed again.
     */
    public void setConfirm(String confirm,
                           View.OnClickListener listener) {
        this.confirm = confirm;
        this.confirmListener = listener;
        if (ct_confirm == null) {
            return;
        }
        if (TextUtils.isEmpty(this.confirm)) {
            confirmListener = null;
            ct_confirm.setOnClickListener(null);
            ct_confirm.setVisibility(View.GONE);

        } else {
            ct_confirm.setText(this.confirm);
            ct_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    SingleChooseDialog.this.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }
                }
            });
            ct_confirm.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Same rules as setConfirm, applied to the cancel button.
     */
    public void setCancel(String cancel,
                          View.OnClickListener listener) {
        this.cancel = cancel;
        this.cancelListener = listener;
        if (ct_cancel == null) {
            return;
        }
        if (TextUtils.isEmpty(this.cancel)) {
            cancelListener = null;
            ct_cancel.setOnClickListener(null);
            ct_cancel.setVisibility(View.GONE);

        } else {
            ct_cancel.setText(this.cancel);
            ct_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    SingleChooseDialog.this.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
            ct_cancel.setVisibility(View.VISIBLE);
        }
    }

    public DialogFactory.SingleChooseListener getSingleChooseListener() {
        return singleChooseListener;
    }

    public void setSingleChooseListener(DialogFactory.SingleChooseListener singleChooseListener) {
        this.singleChooseListener = singleChooseListener;
    }

}
