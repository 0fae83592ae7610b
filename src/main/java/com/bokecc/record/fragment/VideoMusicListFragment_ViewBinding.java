/*
 * Wires a VideoMusicListFragment to the views of its inflated layout. The constructor looks up
 * each view under source, writes it into the fragment's fields and attaches click listeners that
 * forward to the fragment's handler methods. unbind reverses all of that. Four clicked views are
 * kept in this binding's own fields so their listeners can be removed later, including tv_back and
 * tv_upload_guide, which the fragment never stores. The constructor must run on the UI thread once
 * the layout exists, and unbind may be called only once.
 */
package com.bokecc.record.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.ixdatia.fitness.R;

/**
 * 音乐列表
 */
public class VideoMusicListFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound. unbind sets it to null, which is how a second unbind call is detected.
     */
    private VideoMusicListFragment target;

    /**
     * Clicked views are held here only so unbind can detach their listeners.
     */
    private View viewTvUploadGuide;
    private View viewTvBack;
    private View viewLlBottom;
    private View viewTvFeedback;

    @UiThread
    public VideoMusicListFragment_ViewBinding(final VideoMusicListFragment target, View source) {
        this.target = target;

        View view;
        // An optional lookup leaves the field null when the layout lacks the id. The fragment must
        // therefore null-check mRecyclerView, iv_play1, edtSearch, tvCancel and ll_top before
        // using them.
        target.mRecyclerView = Utils.findOptionalViewAsType(source, R.id.rec_view, "field 'mRecyclerView'", RecyclerView.class);
        target.iv_play1 = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.iv_play1, "field 'iv_play1'", ImageView.class);
        target.edtSearch = Utils.findOptionalViewAsType(source, R.id.edt_search, "field 'edtSearch'", ClearableSearchSongEditText.class);
        target.tvCancel = Utils.findOptionalViewAsType(source, com.bokecc.dance.R.id.tvCancel, "field 'tvCancel'", TextView.class);
        // findRequiredView throws IllegalStateException naming the handler if ll_bottom is
        // missing. castView then checks that the same view is a LinearLayout before storing it.
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_bottom, "method 'on_ll_bottom_Click'");
        target.ll_bottom = Utils.castView(view, com.bokecc.dance.R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
        viewLlBottom = view;
        // The debouncing listener drops a repeated click that arrives before it re-enables itself,
        // so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.on_ll_bottom_Click();
            }
        });
        // This is a plain findViewById, so a missing v_bottom gives null with no error and no type
        // check.
        target.v_bottom = source.findViewById(com.bokecc.dance.R.id.v_bottom);
        target.ll_top = Utils.findOptionalViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'on_tv_feedback_Click'");
        target.tv_feedback = Utils.castView(view, R.id.tv_feedback, "field 'tv_feedback'", TextView.class);
        viewTvFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.on_tv_feedback_Click();
            }
        });
        target.tvBottom = Utils.findRequiredViewAsType(source, R.id.tv_bottom, "field 'tvBottom'", TextView.class);
        target.layoutSurvey = Utils.findRequiredViewAsType(source, R.id.layout_survey, "field 'layoutSurvey'", LinearLayout.class);
        // tv_back is bound only for its click; the fragment gets no field for it.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'onbackClick'");
        viewTvBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onbackClick();
            }
        });
        view = Utils.findRequiredView(source, com.bokecc.dance.R.id.tv_upload_guide, "method 'onUploadGuideClick'");
        viewTvUploadGuide = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onUploadGuideClick();
            }
        });
    }


    @CallSuper
    @Override
    public void unbind() {
        VideoMusicListFragment target = this.target;
        // A second unbind fails fast instead of clearing an already-released fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
        target.iv_play1 = null;
        target.edtSearch = null;
        target.tvCancel = null;
        target.ll_bottom = null;
        target.v_bottom = null;
        target.ll_top = null;
        target.tv_feedback = null;
        target.tvBottom = null;
        target.layoutSurvey = null;

        // Detaching the listeners stops a late click from calling into the fragment after its
        // views are released.
        viewLlBottom.setOnClickListener(null);
        viewLlBottom = null;
        viewTvFeedback.setOnClickListener(null);
        viewTvFeedback = null;
        viewTvBack.setOnClickListener(null);
        viewTvBack = null;
        viewTvUploadGuide.setOnClickListener(null);
        viewTvUploadGuide = null;
    }
}
