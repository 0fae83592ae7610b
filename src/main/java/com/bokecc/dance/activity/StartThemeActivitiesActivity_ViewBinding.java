/*
 * Connects the activity's view fields to the views in the inflated layout by id, checking that
 * each view exists and has the declared type. It routes clicks on back and done to the activity's
 * onClick through a debouncing listener. unbind undoes all of this once: it nulls every field and
 * removes both listeners, and a second call throws.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class StartThemeActivitiesActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the bindings as cleared.
     */
    private StartThemeActivitiesActivity target;

    /**
     * The two clickable views are kept so unbind can detach their listeners after the target's
     * fields are nulled.
     */
    private View tvBackView;
    private View tvfinishView;

    @UiThread
    public StartThemeActivitiesActivity_ViewBinding(final StartThemeActivitiesActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with the given description if the layout lacks this id, so a
        // layout change shows up when the screen opens.
        view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
        target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
        tvBackView = view;
        // The debouncing listener drops clicks that come in rapid succession, which keeps a quick
        // double tap from calling onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tvfinish, "field 'tvfinish' and method 'onClick'");
        target.tvfinish = Utils.castView(view, R.id.tvfinish, "field 'tvfinish'", TextView.class);
        tvfinishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.headerPublic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.header_public, "field 'headerPublic'", RelativeLayout.class);
        target.etAt = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.et_at, "field 'etAt'", EditText.class);
        target.tvAtCancel = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_at_cancel, "field 'tvAtCancel'", TextView.class);
        target.llAt = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_at, "field 'llAt'", LinearLayout.class);
        target.ivAtEtsearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_at_etsearch, "field 'ivAtEtsearch'", ImageView.class);
        target.ivAtSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_at_search, "field 'ivAtSearch'", ImageView.class);
        target.rlAtSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_at_search, "field 'rlAtSearch'", RelativeLayout.class);
        target.rlSearch = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_search, "field 'rlSearch'", RelativeLayout.class);
        // vLine is declared as a plain View, so no type check or cast is needed.
        target.vLine = Utils.findRequiredView(source, R.id.v_line, "field 'vLine'");
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RelativeLayout.class);
        target.edtActivityName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_activity_name, "field 'edtActivityName'", EditText.class);
        target.edtActivityDes = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.edt_activity_des, "field 'edtActivityDes'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StartThemeActivitiesActivity target = this.target;
        // Calling unbind a second time fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments tvfinish is null, which is what the submit callbacks check to
        // skip work on a torn-down screen.
        target.tvBack = null;
        target.title = null;
        target.tvfinish = null;
        target.headerPublic = null;
        target.etAt = null;
        target.tvAtCancel = null;
        target.llAt = null;
        target.ivAtEtsearch = null;
        target.ivAtSearch = null;
        target.rlAtSearch = null;
        target.rlSearch = null;
        target.vLine = null;
        target.header = null;
        target.edtActivityName = null;
        target.edtActivityDes = null;

        // Detaching the listeners keeps the views from calling into the activity after unbind.
        tvBackView.setOnClickListener(null);
        tvBackView = null;
        tvfinishView.setOnClickListener(null);
        tvfinishView = null;
    }
}
