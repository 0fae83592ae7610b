/*
 * Binds DaRenSendGiftDialog's eight view fields from a source view and sends clicks on its four
 * clickable views to onViewClicked. The constructor looks up each view by id and casts it to the
 * field's type, throwing if a view is missing or of the wrong type, so the layout must contain
 * them all. unbind reverses the work: it nulls the dialog's fields, detaches the click listeners
 * and clears its own references.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class DaRenSendGiftDialog_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses it to detect a second call.
     */
    private DaRenSendGiftDialog target;

    /**
     * References kept only so unbind can remove the click listeners it attached.
     */
    private View viewConfirm;
    private View viewClose;
    private View viewCancel;
    private View viewHintContainer;

    @UiThread
    public DaRenSendGiftDialog_ViewBinding(DaRenSendGiftDialog target, View source) {
        this.target = target;

        View view;
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
        target.mSubContent = Utils.findRequiredViewAsType(source, R.id.sub_content, "field 'mSubContent'", TextView.class);
        // Each clickable view is fetched once, cast for its field and given its listener; the
        // description string names the field and method in the error raised if the id is absent.
        view = Utils.findRequiredView(source, R.id.confirm, "field 'mConfirm' and method 'onViewClicked'");
        target.mConfirm = Utils.castView(view, R.id.confirm, "field 'mConfirm'", TextView.class);
        viewConfirm = view;
        // DebouncingOnClickListener ignores clicks until a reset it posts has run, so a rapid
        // double tap on confirm reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
        target.mCancel = Utils.castView(view, R.id.cancel, "field 'mCancel'", ImageView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // Fields without click handlers are looked up and cast in a single step.
        target.mSelector = Utils.findRequiredViewAsType(source, R.id.iv_selector, "field 'mSelector'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_hint_container, "field 'mLlSelector' and method 'onViewClicked'");
        target.mLlSelector = Utils.castView(view, R.id.ll_hint_container, "field 'mLlSelector'", LinearLayout.class);
        viewHintContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mFlSelector = Utils.findRequiredViewAsType(source, R.id.fl_selector_container, "field 'mFlSelector'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onViewClicked'");
        target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", TextView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        DaRenSendGiftDialog target = this.target;
        // A second unbind throws instead of silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the dialog's fields means any later use of them after unbind fails with a
        // NullPointerException.
        target.mContent = null;
        target.mSubContent = null;
        target.mConfirm = null;
        target.mCancel = null;
        target.mSelector = null;
        target.mLlSelector = null;
        target.mFlSelector = null;
        target.mClose = null;

        // Removing the listeners drops the views' references to this binding and, through it, to
        // the dialog.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewHintContainer.setOnClickListener(null);
        viewHintContainer = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
    }
}
