/*
 * Binds the photo-video editor screen's views into the activity's fields and sends clicks on back,
 * finish and the two radio buttons to the activity's single onViewClicked method, which tells them
 * apart by the View it receives. The constructor must run on the UI thread once the layout exists.
 * Every lookup is required, so a missing id or a different widget type fails at once with the
 * quoted field description. unbind undoes the binding exactly once: it drops the target, nulls
 * each bound field and detaches the four listeners kept in the view fields.
 */
package com.bokecc.photovideo.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class PhotoVideoEditorActivity_ViewBinding implements Unbinder {
    private PhotoVideoEditorActivity target;

    /**
     * Only views that get a click listener are kept here, so unbind can remove those listeners
     * later.
     */
    private View tvBackView;
    private View tvFinishView;
    private View radioMusicView;
    private View radioCoverView;

    @UiThread
    public PhotoVideoEditorActivity_ViewBinding(PhotoVideoEditorActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
        target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
        tvBackView = view;
        // A debouncing listener drops further clicks until it re-enables itself on the main
        // thread, so a fast double tap does not call onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvfinish, "field 'mTvfinish' and method 'onViewClicked'");
        target.mTvfinish = Utils.castView(view, R.id.tvfinish, "field 'mTvfinish'", TextView.class);
        tvFinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.radio_music, "field 'mRadioMusic' and method 'onViewClicked'");
        target.mRadioMusic = Utils.castView(view, com.bokecc.dance.R.id.radio_music, "field 'mRadioMusic'", RadioButton.class);
        radioMusicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.radio_cover, "field 'mRadioCover' and method 'onViewClicked'");
        target.mRadioCover = Utils.castView(view, com.bokecc.dance.R.id.radio_cover, "field 'mRadioCover'", RadioButton.class);
        radioCoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The radio group and the tips text are bound without a click handler, so only their
        // target field is set and no view field is kept.
        target.mLayoutRadiogroup = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_radiogroup, "field 'mLayoutRadiogroup'", RadioGroup.class);
        target.mTvEditTips = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_edit_tips, "field 'mTvEditTips'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        PhotoVideoEditorActivity target = this.target;
        // A second unbind throws here instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else so the guard above catches any later call.
        this.target = null;

        target.mTvBack = null;
        target.mTvfinish = null;
        target.mRadioMusic = null;
        target.mRadioCover = null;
        target.mLayoutRadiogroup = null;
        target.mTvEditTips = null;

        // Listeners are detached before the references are dropped, so these views stop calling
        // into the activity after unbind.
        tvBackView.setOnClickListener(null);
        tvBackView = null;
        tvFinishView.setOnClickListener(null);
        tvFinishView = null;
        radioMusicView.setOnClickListener(null);
        radioMusicView = null;
        radioCoverView.setOnClickListener(null);
        radioCoverView = null;
    }
}
