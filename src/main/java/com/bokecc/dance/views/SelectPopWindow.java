/*
 * Bottom-anchored, full-width popup with a select-all toggle and a delete button, each forwarding
 * to the listener given at construction. The allSelected flag is shared between the toggle's click
 * handler and resetSelectState. It decides both which callback fires and which label the toggle
 * shows. Clicks are reported to the analytics auto-track helper before being handled.
 */
package com.bokecc.dance.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SelectPopWindow extends PopupWindow {
    /**
     * Starts false, so the first toggle click selects all.
     */
    private boolean allSelected;// 全选
    private Activity activity;
    private TextView selectAllView;
    private TextView deleteView;
    private View contentView;

    public interface OnSelectActionListener {
        void onSelectAll();
        void onUnselectAll();
        void onDelete();
    }

    public SelectPopWindow(Activity context, OnSelectActionListener listener) {
        super(context);
        this.activity = context;
        contentView =
                ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.layout_select_popwindow, null);
        selectAllView = (TextView) contentView.findViewById(com.ixdatia.fitness.R.id.tv_all_select);
        deleteView = (TextView) contentView.findViewById(com.ixdatia.fitness.R.id.tv_delete);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

                // Flipping before branching means that going from false to true calls onSelectAll
                // and shows the un-select label; the next click reverses both.
                allSelected = !allSelected;
                if (allSelected) {
                    listener.onSelectAll();
                    selectAllView.setText(R.string.text_un_select_all);
                } else {
                    listener.onUnselectAll();
                    selectAllView.setText(R.string.text_select_all);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);

                // The popup dismisses itself after the listener returns.
                listener.onDelete();
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable, so it takes no key focus and the back key still reaches the
        // activity.
        setFocusable(false);
        setAnimationStyle(R.style.bottom_pop_anim);
        // Alpha 0xB0 is 176 of 255, about 69% opaque black behind the content.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Restores the unselected label and flag without calling the listener, leaving any selection
     * the listener holds untouched.
     */
    public void resetSelectState() {
        allSelected = false;
        selectAllView.setText(R.string.text_select_all);
    }

    public void setDeleteCount(int deleteCount) {
        deleteView.setText(activity.getString(R.string.text_del_number, deleteCount));
    }
}
